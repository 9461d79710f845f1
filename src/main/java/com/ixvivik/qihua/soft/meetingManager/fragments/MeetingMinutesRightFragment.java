/*
 * Turns the minutes list into the written tab. written returns true so queries read the user's own
 * minutes. open and the row icon send drafts and failed items either to AddMinuteActivity or to a
 * resend. A resend shows a loading dialog that stays until message 200033 arrives in
 * HanderRecvMsg, unless the native call fails at once.
 */
package com.ixvivik.qihua.soft.meetingManager.fragments;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMinuteActivity;
import com.ixvivik.qihua.soft.meetingManager.adapters.MeetingMinutesRightAdapter;
import com.ixvivik.qihua.utils.ConUtil;

/**
 * 我编写的会议纪要（含草稿和发送失败的）。草稿点开继续编辑；行上的图标：发送失败的重发，其余修改。
 */
public class MeetingMinutesRightFragment extends MeetingMinutesLeftFragment {

    @Override
    protected boolean written() {
        return true;
    }

    @Override
    protected BaseAdapter newAdapter() {
        return new MeetingMinutesRightAdapter(list, getActivity(), mdbSevice, this);
    }

    @Override
    protected void open(ConfNoticeSummary summary) {
        // Drafts and failed sends (SendStatus 1) open the editor; other minutes open the detail
        // page, and unlike the base open they are not marked read.
        if (summary.draftflag == 1 || summary.SendStatus == 1) {
            editMinute(summary);
        } else {
            openPage(summary);
        }
    }

    /**
     * 行上图标：发送失败的重发，其余打开编辑
     */
    public void ImgOnClick(ConfNoticeSummary summary) {
        if (summary == null) {
            return;
        }
        if (summary.SendStatus == 1) {
            if (!ConUtil.isConn(getActivity())) {
                showToast("请检查网络");
                return;
            }
            showLoadingDialog("发送中...");
            // A return of 0 means the resend did not start, so the dialog is closed here instead
            // of by message 200033.
            if (mQihuaJni.RepeatSendConfNoticeSummary(summary.id) == 0) {
                dismissDialog();
                showToast("发送失败");
            }
        } else {
            editMinute(summary);
        }
    }

    private void editMinute(ConfNoticeSummary summary) {
        Intent intent = new Intent(getActivity(), AddMinuteActivity.class);
        intent.putExtra("confNoticeSummary", summary);
        startActivity(intent);
    }

    @Override
    public void HanderRecvMsg(int msgId, int status, int arg, String s1, String s2, String s3) {
        // Handled before super, so the dialog closes and a nonzero status is reported before the
        // base class reloads the list.
        if (msgId == 200033) {
            dismissDialog();
            if (getActivity() != null && status != 0) {
                showToast("发送失败");
            }
        }
        super.HanderRecvMsg(msgId, status, arg, s1, s2, s3);
    }
}
