/*
 * Shows one approver's decision on an application: the approver's avatar and name, a colored state
 * label, and for a decided step the decision time and comment. onCreate reads both intent extras
 * in init before the title and views are built, because initTitle and initView both read the user
 * passed in. initView picks one of three setters from the approval state, and each setter only
 * changes the views handed to it.
 */
package com.ixvivik.qihua.soft.customApply.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.enty.Flow2approvalinfo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

public class ApplyApprovalDetailActivity extends CoreBaseActivity {
    /**
     * Approver from the "userInfo" extra; its Name feeds both the title and the name view, and its
     * user_icon builds the avatar URL.
     */
    private UserInfor userInfor;
    /**
     * Decision from the "approvalinfo" extra; a null value is shown the same way as a pending
     * step.
     */
    private Flow2approvalinfo approvalinfo;

    private ImageView avatarImage;
    private TextView nameTv;
    private TextView stateTv;
    private TextView timeTv;
    private TextView contentTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_approval_detail);
        // Must run before initTitle, which reads userInfor.Name.
        init();
        initTitle(userInfor.Name+"的审批意见");
        initView();
    }

    @Override
    protected void titleBack() {
        finish();
    }

    private void init(){
        userInfor = (UserInfor) getIntent().getSerializableExtra("userInfo");
        approvalinfo = (Flow2approvalinfo) getIntent().getSerializableExtra("approvalinfo");
    }

    private void initView(){
        avatarImage = (ImageView)findViewById(R.id.imgHead);
        nameTv = (TextView)findViewById(R.id.nameTV);
        stateTv = (TextView)findViewById(R.id.appType);
        timeTv = (TextView)findViewById(R.id.timeTV);
        contentTV = (TextView)findViewById(R.id.contentTV);

        // The avatar URL is the server prefix that CoreApp picks for this icon path followed by
        // the path itself; the default icon shows until the load finishes, and the image is
        // cropped to a circle.
        Glide.with(ApplyApprovalDetailActivity.this)
                .load(CoreApp.getSeverUrl(userInfor.user_icon)+userInfor.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(ApplyApprovalDetailActivity.this))
                .into(avatarImage);
        nameTv.setText(userInfor.Name);
        // Set visible first because setWaitView hides these two views; a state other than 0, 1 or
        // 2 leaves the label as the layout defines it, with both views still shown.
        timeTv.setVisibility(View.VISIBLE);
        contentTV.setVisibility(View.VISIBLE);

        if(approvalinfo == null) {
            setWaitView(stateTv, timeTv, contentTV);
        } else {
            switch (approvalinfo.state) {
                case 0://待审批
                    setWaitView(stateTv, timeTv, contentTV);
                    break;
                case 1://同意
                    setAgreeView(approvalinfo,stateTv, timeTv, contentTV);
                    break;
                case 2://拒绝
                    setRejectView(approvalinfo,stateTv, timeTv, contentTV);
                    break;
                default:
                    break;
            }
        }
    }

    private void setRejectView(Flow2approvalinfo approvalinfo, TextView stateTv, TextView timeTv, TextView contentTV){
        stateTv.setText("(不同意)");
        stateTv.setTextColor(ContextCompat.getColor(ApplyApprovalDetailActivity.this, R.color.flow_state_red));
        // crtime is formatted by StringUtils.getNewsData, and concatenating with "" turns its
        // result into text.
        timeTv.setText(""+ StringUtils.getNewsData(approvalinfo.crtime,true));
        contentTV.setText(approvalinfo.content);
    }

    private void setAgreeView(Flow2approvalinfo approvalinfo, TextView stateTv, TextView timeTv, TextView contentTV){
        stateTv.setText("(同意)");
        stateTv.setTextColor(ContextCompat.getColor(ApplyApprovalDetailActivity.this, R.color.flow_state_green));
        timeTv.setText(""+ StringUtils.getNewsData(approvalinfo.crtime,true));
        contentTV.setText(approvalinfo.content);
    }

    /**
     * A pending step has no time or comment, so both views are hidden instead of filled.
     */
    private void setWaitView(TextView stateTv, TextView timeTv, TextView contentTV){
        stateTv.setText("(待审批)");
        stateTv.setTextColor(ContextCompat.getColor(ApplyApprovalDetailActivity.this, R.color.flow_state_warning));
        timeTv.setVisibility(View.GONE);
        contentTV.setVisibility(View.GONE);
    }

}
