/*
 * Displays the boardroom info layout and nothing more: onCreate only sets the content view, the
 * title-bar back action finishes the activity, and received messages go to CoreBaseActivity
 * unchanged.
 */
package com.ixvivik.qihua.soft.ReserveRooms.activitys;

import android.os.Bundle;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.enty.BoardRoom;

public class BoardroomInfoActivity extends CoreBaseActivity {
    private String date = "";
    private BoardRoom boardRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boardroom_info);
    }
    @Override
    protected void titleBack() {
        // Back from the title bar just closes the screen without setting a result.
        finish();
    }

    private void initView() {

    }

    @Override
    public void HanderRecvMsg(int MsgType, int para1, int para2, String strpara1, String strpara2, String strpara3) {
        super.HanderRecvMsg(MsgType, para1, para2, strpara1, strpara2, strpara3);
    }
}
