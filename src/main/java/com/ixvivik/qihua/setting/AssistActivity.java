/*
 * Clears stored history: chat messages, call records and conference-call records. A tap on a row
 * opens a confirmation dialog keyed by that row's view id. The dialog callback reuses the id to
 * pick which dbSevice delete runs and which toast appears. The call and meeting rows are shown
 * only when mQihuaJni.SupportService reports a non-zero value for service codes 17 and 5. Clearing
 * chats also sends a local broadcast so a listener can reload its list.
 */
package com.ixvivik.qihua.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.UIAlertView;

public class AssistActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.assist_layout);

        init();
    }

    private void init() {
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);

        findViewById(R.id.title_layout_rightRel).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_layout_title)).setText("清空记录");

        findViewById(R.id.assist_layout_chatRel).setOnClickListener(this);

        findViewById(R.id.assist_layout_callRel).setOnClickListener(this);
        // A return of 0 from SupportService(17) hides the call-history row; any other value shows
        // it.
        if (mQihuaJni.SupportService(17)==0){
            findViewById(R.id.assist_layout_callRel).setVisibility(View.GONE);
        }else {
            findViewById(R.id.assist_layout_callRel).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.assist_layout_meetingRel).setOnClickListener(this);
        // The same check with service code 5 decides whether the conference-record row appears.
        if (mQihuaJni.SupportService(5)==0){
            findViewById(R.id.assist_layout_meetingRel).setVisibility(View.GONE);
        }else {
            findViewById(R.id.assist_layout_meetingRel).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        // Only the back button and the three clear rows have this listener. Each clear row passes
        // its own id straight through to showDeleteDialog.
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;

            case R.id.assist_layout_chatRel:
                showDeleteDialog(R.id.assist_layout_chatRel);
                break;

            case R.id.assist_layout_callRel:
                showDeleteDialog(R.id.assist_layout_callRel);
                break;
            case R.id.assist_layout_meetingRel:
                showDeleteDialog(R.id.assist_layout_meetingRel);
                break;
        }
    }

    /**
     * The id must be one of the three row ids. For any other id, tip stays empty, and confirming
     * matches no case, so nothing is deleted.
     */
    public void showDeleteDialog(final int id) {
        UIAlertView alertview = new UIAlertView();

        String tip = "";
        switch (id) {
            case R.id.assist_layout_chatRel:
                tip = "确定清空全部聊天记录？";
                break;
            case R.id.assist_layout_callRel:
                tip = "确定清空全部通话记录？";
                break;
            case R.id.assist_layout_meetingRel:
                tip = "确定清空全部电话会议记录吗？";
                break;
        }

        // Confirmation is asynchronous. The callback captures the final id, so the delete it later
        // runs matches the row that opened this dialog.
        alertview.show("提示", tip, "取消", "确定", new UIAlertView.AlertCallBack() {

            @Override
            public void onCallBack(boolean isLeftClick) {
                // Records are deleted only when the callback reports a left click; any other
                // result leaves the data untouched.
                if (isLeftClick) {

                    Intent intent;
                    switch (id) {
                        case R.id.assist_layout_chatRel:
                            dbSevice.DeleteMessage();
                            ConUtil.showToast(AssistActivity.this, "聊天记录已全部清空");
                            intent = new Intent();
                            // The refresh goes through LocalBroadcastManager, so only receivers
                            // registered in this app's process get it. Clearing calls or meetings
                            // sends no broadcast.
                            intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY");
                            LocalBroadcastManager.getInstance(AssistActivity.this).sendBroadcast(intent);
                            break;
                        case R.id.assist_layout_callRel:
                            dbSevice.DeleteCallphone();
                            ConUtil.showToast(AssistActivity.this, "通话记录已全部清空");
                            break;
                        case R.id.assist_layout_meetingRel:
                            dbSevice.DeleteMeeTing();
                            ConUtil.showToast(AssistActivity.this,"清空电话会议记录成功");
                            break;
                    }
                }
            }
        }, this);
    }
}
