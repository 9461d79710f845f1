/*
 * Asks the server whether boardroom bookings need approval, and reports the answer through a
 * one-method callback. checkBoardroomApproval builds a compid/userid query from the QihuaJni
 * instance and sends it with ThisMouth to the approval-switch path. On reply it reads the integer
 * "data" field: a nonzero value calls approvalCallBack(true) and zero calls it with false.
 */
package com.ixvivik.qihua.soft.ReserveRooms.activitys;

import android.app.Activity;

import com.ixvivik.qihua.jni.QihuaJni;

import java.util.LinkedHashMap;
import java.util.Map;

public class BoardRoomManager {
    private ThisMouth requester=null;
    private BoardroomApprovalPermissionCheck boardroomApprovalPermissionCheck;
    public BoardRoomManager()
    {
        if (requester==null)
            requester=new ThisMouth();
    }

    private String ACTION_BOARDROOM_APPROVAL="/PZDF_MS_MOBILE/boardroom/getApprovalSwitch.do?";
    public interface BoardroomApprovalPermissionCheck
    {
        public void approvalCallBack(boolean needApproval);
    }

    public void checkBoardroomApproval(Activity activity, QihuaJni jni, final BoardroomApprovalPermissionCheck boardroomApprovalPermissionCheck)
    {
        // Returns without sending a request, and so without calling back, only when both arguments
        // are null.
        if(jni==null&&activity==null)return;

        this.boardroomApprovalPermissionCheck=boardroomApprovalPermissionCheck;
        Map<String,String> values=new LinkedHashMap<String,String>();
        values.put("compid",""+jni.GetCompID());
        values.put("userid",""+jni.GetUserID());
        requester.setBoardAuthority(ACTION_BOARDROOM_APPROVAL, values, new ThisMouth.Realization() {
            @Override
            public void requestUrl(String s) {
                // A reply whose data is 1 gives the callback true, and 0 gives false. When no
                // callback was passed, the reply is read and then dropped.
                int data=requester.getJsonInteger(s,"data");
                if (boardroomApprovalPermissionCheck!=null)
                {
                    if (data!=0)
                    {
                        boardroomApprovalPermissionCheck.approvalCallBack(true);
                    }
                    else{
                        boardroomApprovalPermissionCheck.approvalCallBack(false);
                    }
                }
            }
        },activity);
    }


}
