/*
 * Entry screen for approvals. On each onResume it rebuilds three cards from counts in the local
 * database, and the same rebuild runs when the native layer sends one of five application replies.
 * mbid is read once in onCreate and passed to every count query. It also goes in a Bundle to each
 * card's target screen, so all three lists stay on one template, or on all of them when it is 0.
 * The add action opens the new-application form directly for a single template, or the type picker
 * first when mbid is 0.
 */
package com.ixvivik.qihua.soft.customApply.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.enty.Flow2template;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.soft.customApply.views.ApplyManagerView;
import com.ixvivik.qihua.utils.FastClickUtil;

/**
 * 审批 hub: cards for 我发起的, 待我审批的 and 抄送我的 with their unread counts, and "+" to start a
 * new application. An int "mbid" (or "template", from a template tile on the 应用 tab) limits
 * everything to that template; 0 covers all templates.
 */
public class ApplyManagerActivity extends CoreBaseActivity {
    private LinearLayout cardParent;
    private TextView configTv;
    private int mbid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_manager);
        // "mbid" wins over "template"; an intent with only template 7 gives mbid 7, and one with
        // neither gives 0.
        mbid = getIntent().getIntExtra("mbid", getIntent().getIntExtra("template", 0));
        String title = "审批";
        // The title stays 审批 when mbid is 0 or the template is no longer in the local database.
        if (mbid != 0) {
            Flow2template template = ApplyDbManager.getInstance().getFlow2templateById(mbid);
            if (template != null) {
                title = template.title;
            }
        }
        initTitle(title);
        // The add icon's tap lands in addAction.
        showAddIcon();
        cardParent = (LinearLayout) findViewById(R.id.apply_manager_cards);
        configTv = (TextView) findViewById(R.id.apply_manager_config);
        // Choosing the template tiles of the 应用 tab only makes sense from the general hub.
        configTv.setVisibility(mbid == 0 ? View.VISIBLE : View.GONE);
        configTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                startActivity(new Intent(ApplyManagerActivity.this, ApplyConfigSoftActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are read again each time the screen comes back to the front.
        refreshCards();
    }

    /**
     * Rebuilds the three cards with fresh counts.
     */
    private void refreshCards() {
        ApplyDbManager db = ApplyDbManager.getInstance();
        // One Bundle is shared by all three cards and carries only mbid.
        Bundle bundle = new Bundle();
        bundle.putInt("mbid", mbid);
        // Old cards are removed first; otherwise each refresh would append three more.
        cardParent.removeAllViews();

        int createdUnread = db.getFLow2UnreadCreatedCount(mbid);
        // A positive count picks the subtitle, e.g. 3 gives 3条申请审批中; 0 gives the fixed hint.
        int createdInApproval = db.getFLow2CreatedApproveCount(mbid);
        cardParent.addView(new ApplyManagerView.Builder(this)
                .setIconRes(R.drawable.apply_app_icon)
                .setTitle("我发起的")
                .setContent(createdInApproval > 0 ? createdInApproval + "条申请审批中" : "查看我提交的申请")
                .setNotReadCount(createdUnread)
                .setDestActivity(ApplyCreatedActivity.class)
                .setExtra(bundle)
                .build().getView());

        int approvalUnread = db.getFLow2UnreadApprovalCount(mbid);
        // Unlike the other counts, the waiting count also depends on the current user ID from the
        // native layer.
        int approvalWaiting = db.getFLow2CApproveUnhandleCount(mbid, mQihuaJni.GetUserID());
        cardParent.addView(new ApplyManagerView.Builder(this)
                .setIconRes(R.drawable.news_shenpizhong)
                .setTitle("待我审批的")
                .setContent(approvalWaiting > 0 ? approvalWaiting + "条申请等待我审批" : "没有等待我审批的申请")
                .setNotReadCount(approvalUnread)
                .setDestActivity(WaitForApprovalActivity.class)
                .setExtra(bundle)
                .build().getView());

        int copyUnread = db.getFLow2UnreadCopyCount(mbid);
        cardParent.addView(new ApplyManagerView.Builder(this)
                .setIconRes(R.drawable.wenjiangui_zf)
                .setTitle("抄送我的")
                .setContent("查看抄送给我的申请")
                .setNotReadCount(copyUnread)
                .setDestActivity(SendMeApplyActivity.class)
                .setExtra(bundle)
                .build().getView());
    }

    @Override
    protected void addAction() {
        if (FastClickUtil.isFastClick()) {
            return;
        }
        // A single template needs no type choice, so its mbid goes straight to the form.
        if (mbid != 0) {
            Intent intent = new Intent(this, ApplyAddActivity.class);
            intent.putExtra("mbid", mbid);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, ApplyTypeManagerActivity.class));
        }
    }

    @Override
    protected void titleBack() {
        finish();
    }

    @Override
    public void HanderRecvMsg(int type, int status, int id, String s1, String s2, String s3) {
        super.HanderRecvMsg(type, status, id, s1, s2, s3);
        // New or changed applications arrive with these replies; the counts follow.
        switch (type) {
            case 200900:
            case 200901:
            case 200902:
            case 200903:
            case 200904:
                refreshCards();
                break;
        }
    }
}
