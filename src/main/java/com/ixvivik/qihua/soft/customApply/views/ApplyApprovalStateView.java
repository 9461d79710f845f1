/*
 * Builds the approver list of an approval flow. For each user it inflates one row, looks up that
 * user's approval record for the flow in ApplyDbManager, and fills the avatar, name, state label,
 * time and opinion from it. The three private set*View helpers style the label and the time and
 * opinion lines for the waiting, agreed and rejected states. Tapping a row opens the approval
 * detail screen, and tapping the avatar opens a profile screen.
 */
package com.ixvivik.qihua.soft.customApply.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.enty.Flow2approvalinfo;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.soft.customApply.activities.ApplyApprovalDetailActivity;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.List;

/**
 * 审批意见列表item
 */

public class ApplyApprovalStateView extends LinearLayout {
    public ApplyApprovalStateView(Context context) {
        super(context);
    }

    public ApplyApprovalStateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ApplyApprovalStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rows are appended to whatever children the layout already holds and nothing is removed
     * first, so each call adds one row per user. The rounded white background is used only for two
     * or more users: 3 users get the card shape, while 1 user gets no background.
     */
    public void setFlowApprovalUsers(Flow2flowinfo flowInfo, List<UserInfor> users){
        setOrientation(VERTICAL);
        if(users.size() > 1 ){
            setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.shape_corner_white_bg));
        } else {
            setBackgroundResource(0);
        }
        for(UserInfor userInfor : users){

            final View view = LayoutInflater.from(getContext()).inflate(R.layout.apply_approval_state_view,null,true);
            ImageView headImage = (ImageView) view.findViewById(R.id.imgHead);
            TextView nameTv = (TextView) view.findViewById(R.id.nameTV);
            TextView appTypeTv = (TextView) view.findViewById(R.id.appType);
            TextView timeTv = (TextView) view.findViewById(R.id.timeTV);
            TextView contentTv = (TextView) view.findViewById(R.id.contentTV);

            // The record is keyed by this flow's id and the user's id. A null record means the
            // user has not acted yet and is handled like state 0.
            final Flow2approvalinfo approvalinfo = ApplyDbManager.getInstance().getFlow2ApprovalInfoById(flowInfo.id,userInfor.UserID);
            // Avatar and name show for every approver, so a waiting row tells whom it waits on;
            // content is filled only when a record exists.
            Glide.with(getContext())
                    .load(CoreApp.getSeverUrl(userInfor.user_icon)+userInfor.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(getContext()))
                    .into(headImage);
            // Names are cut by StringUtils.subStr with a limit of 10.
            nameTv.setText(StringUtils.subStr(userInfor.Name, 10));
            // Visibility is reset here because the wait case hides time and content. An opinion
            // that renders as empty text stays hidden even for agree or reject.
            if(approvalinfo != null){
                contentTv.setText(""+approvalinfo.content);

                timeTv.setVisibility(View.VISIBLE);
                contentTv.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(contentTv.getText().toString())){
                    contentTv.setVisibility(View.GONE);
                }
            }

            if(approvalinfo == null){
                setWaitView(appTypeTv,timeTv,contentTv);
            } else {
                // 0: 待审批, 1: 同意, 2: 不同意
                switch (approvalinfo.state){
                    // A state outside 0 to 2 matches no case. The label then keeps its text from
                    // the layout, while time and content stay visible.
                    case 0:
                        setWaitView(appTypeTv,timeTv,contentTv);
                        break;
                    case 1:
                        setAgreeView(approvalinfo,appTypeTv,timeTv,contentTv);
                        break;
                    case 2:
                        setRejectView(approvalinfo,appTypeTv,timeTv,contentTv);
                        break;
                }
            }
            addView(view);
            // Each row's listener captures that row's user and record. The "approvalinfo" extra is
            // added only when a record exists, so a waiting approver with no record opens the
            // detail screen with only "userInfo".
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ApplyApprovalDetailActivity.class);
                    intent.putExtra("userInfo",userInfor);
                    if(approvalinfo != null){
                        intent.putExtra("approvalinfo",approvalinfo);
                    }
                    getContext().startActivity(intent);
                }
            });
            headImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userInfor",userInfor);
                    // The current user's own avatar opens PersonalInfoActivity, and anyone else's
                    // opens UserInforAcitvity. Both receive the user under the "userInfor" key.
                    Intent intent = new Intent(getContext(),userInfor.UserID ==  SharedPreferencesUtil.getUserId(getContext()) ?
                            PersonalInfoActivity.class : UserInforAcitvity.class);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
            });

        }
    }

    /**
     * Reject and agree differ only in label text and colour. Both format crtime through
     * StringUtils.getNewsData and rewrite the opinion text without changing the visibility set
     * earlier.
     */
    private void setRejectView(Flow2approvalinfo approvalinfo,TextView appTypeTv, TextView timeTv, TextView contentTv) {
        appTypeTv.setText("(不同意)");
        appTypeTv.setTextColor(getResources().getColor(R.color.flow_state_red));
        timeTv.setText(""+ StringUtils.getNewsData(approvalinfo.crtime,true));
        contentTv.setText(approvalinfo.content);
    }

    private void setAgreeView(Flow2approvalinfo approvalinfo,TextView appTypeTv, TextView timeTv, TextView contentTv) {
        appTypeTv.setText("(同意)");
        appTypeTv.setTextColor(getResources().getColor(R.color.flow_state_green));
        timeTv.setText(""+StringUtils.getNewsData(approvalinfo.crtime,true));
        contentTv.setText(approvalinfo.content);
    }

    /**
     * Needs no record: it marks the row as pending and hides the time and opinion lines.
     */
    private void setWaitView(TextView appTypeTv,TextView timeTv,TextView contentTv) {
        appTypeTv.setText("(待审批)");
        appTypeTv.setTextColor(getResources().getColor(R.color.flow_state_warning));
        timeTv.setVisibility(View.GONE);
        contentTv.setVisibility(View.GONE);
    }
}
