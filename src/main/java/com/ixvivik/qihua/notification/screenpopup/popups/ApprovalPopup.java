package com.ixvivik.qihua.notification.screenpopup.popups;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.db.DBServiceOfBoardRoom;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.BoardRoomNew;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.soft.customApply.activities.ApplyDetailActivity;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 待我审批的快速审批事项：用车/用章 (servtype 3), custom applications (4) and room bookings (5).
 */
public class ApprovalPopup extends BasePopup<ApproveMsg> {

    private static ApprovalPopup instance;

    public static synchronized ApprovalPopup getInstance() {
        if (instance == null) {
            instance = new ApprovalPopup();
        }
        return instance;
    }

    private ApprovalPopup() {
    }

    @Override
    public int getType() {
        return ScreenPopupManager.TYPE_APPROVAL;
    }

    @Override
    protected List<ApproveMsg> loadUnread() {
        List<ApproveMsg> list = new ArrayList<>();
        for (ApproveMsg msg : db().getUnreadFastApprovalMsg()) {
            // the popup reads the flow by ServID, so a message without one is left out
            if (db().getFlowInfoBySerID(msg.ServID) != null) {
                list.add(msg);
            }
        }
        for (ApproveMsg msg : db().getUnreadFastApprovalMsg2()) {
            if (ApplyDbManager.getInstance().getFlow2ByServID(msg.ServID) != null) {
                list.add(msg);
            }
        }
        for (ApproveMsg msg : db().getUnreadFastApprovalMsg3()) {
            if (DBServiceOfBoardRoom.getInstance().getBoardRoomOrderByServID(msg.ServID) != null) {
                list.add(msg);
            }
        }
        return list;
    }

    @Override
    protected int getId(ApproveMsg item) {
        return item.ID;
    }

    @Override
    protected boolean openDetail(Activity activity, ApproveMsg item) {
        Intent intent = null;
        if (item.servtype == 3) {
            if (item.yqflowInfo == null) {
                item.yqflowInfo = db().getFlowInfoBySerID(item.ServID);
            }
            if (item.yqflowInfo != null) {
                jni().SetSeeInfo(10, item.yqflowInfo.ID);
                intent = new Intent(activity, item.yqflowInfo.flowtype == 1
                        ? ApplyCarDetailActivity.class : ApplySealDetailActivity.class);
                intent.putExtra("flowId", item.yqflowInfo.ID);
                intent.putExtra("from", "approval");
            }
        } else if (item.servtype == 4) {
            if (item.flow2flowinfo == null) {
                item.flow2flowinfo = ApplyDbManager.getInstance().getFlow2ByServID(item.ServID);
            }
            if (item.flow2flowinfo != null) {
                jni().SetSeeInfo(13, item.flow2flowinfo.id);
                intent = new Intent(activity, ApplyDetailActivity.class);
                intent.putExtra("flow2", item.flow2flowinfo);
            }
        } else if (item.servtype == 5) {
            BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean order =
                    DBServiceOfBoardRoom.getInstance().getBoardRoomOrderByServID(item.ServID);
            if (order != null) {
                jni().SetSeeInfo(16, order.id);
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("key_webView_loadUrl", order.detailurl)
                        .putExtra("key_webviewpagetitle", "预订详情")
                        .putExtra("data", order)
                        .putExtra("titleType", "预订详情");
            }
        }
        if (intent == null) {
            return false;
        }
        activity.startActivityForResult(intent, REQUEST_CODE_DETAIL);
        return true;
    }
}
