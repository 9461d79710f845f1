package com.ixvivik.qihua.soft.customApply.activities;

import android.content.Intent;
import android.os.Bundle;

import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;

/**
 * 审批意见 for a custom application. Started by ApplyOptManager.approvalFlow with int "state"
 * (1 同意, 2 不同意) and "flow2"; returns RESULT_OK with "state", "reason" and "fwUsers" (extra copy
 * users). It is the shared comments screen with the title and the copy-user picker the approval
 * inbox also uses for flow2.
 */
public class ApplyOptCommentActivity extends InputCommentsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int state = intent.getIntExtra("state", 1);
        if (intent.getStringExtra("title") == null) {
            intent.putExtra("title", state == 2 ? "不同意" : "同意");
        }
        if (intent.getStringExtra("notice") == null) {
            intent.putExtra("notice", state == 2 ? "申请将退回给申请人" : "您确认后将跳转到下一级审批");
        }
        if (intent.getStringExtra("hint") == null) {
            intent.putExtra("hint", state == 2 ? "请输入不同意的理由" : "请输入审批意见(选填)");
        }
        // Shows the row for adding copy users to the application.
        if (intent.getStringExtra("approvlcopy") == null) {
            intent.putExtra("approvlcopy", "approvlcopy");
        }
        super.onCreate(savedInstanceState);
    }
}
