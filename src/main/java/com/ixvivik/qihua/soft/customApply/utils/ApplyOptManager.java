/*
 * Decides which action labels the bottom bar of a flow detail screen shows, and carries out the
 * one the user picks. getBottomMenu chooses a creator, approver or copy menu from the flags of the
 * held flow record, reading approval rows and message counts through ApplyDbManager. optFlow maps
 * the chosen label back to an action: opening the edit, message or comment screen, or confirming a
 * revoke that goes to the native RevokeFlow2 call. Agreeing or disagreeing takes two steps:
 * approvalFlow opens the comment screen for a result, and dealActivityResult sends ApproveFlow2
 * when that result comes back, so the host activity must forward its results here.
 */
package com.ixvivik.qihua.soft.customApply.utils;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.enty.Flow2approvalinfo;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.enty.Flow2template;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.customApply.activities.ApplyAddActivity;
import com.ixvivik.qihua.soft.customApply.activities.ApplyLeaveMessageActivity;
import com.ixvivik.qihua.soft.customApply.activities.ApplyOptCommentActivity;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ApplyOptManager {

    private Flow2flowinfo flow2;
    private CoreBaseActivity activity;
    /**
     * Request code that approvalFlow starts the comment screen with and that dealActivityResult
     * checks for.
     */
    public static final int APPLY_APPROVAL_REQUEST_CODE=0x3e8;

    public ApplyOptManager(CoreBaseActivity activity, Flow2flowinfo bean){
        this.activity=activity;
        this.flow2 = bean;
    }

    /**
     * Menus built and actions run after this call use the new record. Nothing is rebuilt here.
     */
    public void setFlow2(Flow2flowinfo flow2) {
        this.flow2 = flow2;
    }

    /**
     * A record with sendflag set gets the creator menu even if approvflag is also set. flow2 must
     * be non-null here, because its fields are read directly.
     */
    public List<String> getBottomMenu() {
        if(flow2.sendflag==1) {
            return getCreateMenu();
        }else if(flow2.approvflag==1){
            return getApprovalMenu();
        }else{
            return getCopyMenu();
        }
    }

    /**
     * Labels shown in the menu. optFlow compares the chosen text against these same constants, so
     * changing one changes both what is shown and what is matched.
     */
    class FlowOpt{
        public static final String FLOW_OPT_REVOKE="撤回";
        public static final String FLOW_OPT_MODIFY="修改";
        public static final String FLOW_OPT_AGREE="同意";
        public static final String FLOW_OPT_DISAGREE="不同意";
        public static final String FLOW_OPT_LEAVE="留言";
    }

    /**
     * While the flow is unhandled, agree and disagree are offered only when no approval row has
     * state 2 and the current user's own row exists with state 0. In every other case the menu
     * holds only the message entry.
     */
    private List<String> getApprovalMenu(){
        List<String> menu=new ArrayList<>();
        String leaveCount = getLeaveMsgCount();
        if(flow2.handlestate==0){
            List<Integer> states = new LinkedList<>();
            List<Flow2approvalinfo> list = ApplyDbManager.getInstance().getFlow2ApprovalListById(flow2.id);
            for(Flow2approvalinfo item : list) {
                states.add(item.state);
            }
            if(states.contains(2))
            {
                menu.add(FlowOpt.FLOW_OPT_LEAVE+leaveCount);
            }
            else {
                //查询我自己
                Flow2approvalinfo bean = ApplyDbManager.getInstance().getFlow2ApprovalInfoById(flow2.id,QihuaJni.getInstance(CoreApp.INSTANCE).GetUserID());
                if(bean!=null&&bean.state == 0)
                {
                    menu.add(FlowOpt.FLOW_OPT_AGREE);
                    menu.add(FlowOpt.FLOW_OPT_DISAGREE);
                    menu.add(FlowOpt.FLOW_OPT_LEAVE+leaveCount);
                }
                else
                {
                    menu.add(FlowOpt.FLOW_OPT_LEAVE+leaveCount);
                }

            }

        }else{
            menu.add(FlowOpt.FLOW_OPT_LEAVE+leaveCount);
        }

        return menu;
    }

    private List<String> getCopyMenu(){
        List<String> menu=new ArrayList<>();
        String leaveCount = getLeaveMsgCount();
        menu.add(FlowOpt.FLOW_OPT_LEAVE+leaveCount);
        return menu;
    }

    private List<String> getCreateMenu(){
        List<String> menu=new ArrayList<>();
        // A revoked record, or one with handlestate 2, can be edited. Otherwise the creator is
        // offered revoke.
        if(flow2.Revoke == 1 || flow2.handlestate == 2){
            menu.add(FlowOpt.FLOW_OPT_MODIFY);
        }else{
            menu.add(FlowOpt.FLOW_OPT_REVOKE);
        }

        String leaveCount="";
        leaveCount = getLeaveMsgCount();
        menu.add(FlowOpt.FLOW_OPT_LEAVE+leaveCount);

        return menu;
    }

    /**
     * Builds the suffix for the message label. It is empty when there are no messages and
     * otherwise holds the count in brackets, so 3 messages add "(3)". It returns an empty suffix
     * when flow2 is null.
     */
    private String getLeaveMsgCount(){
        String leaveCount="";
        int flowMessageCount =0;
        if (flow2!=null){
            flowMessageCount = ApplyDbManager.getInstance().getFlowMessageCount(flow2.id);
        }

        leaveCount = flowMessageCount==0?"":("("+flowMessageCount+")");
        return leaveCount;
    }

    public void optFlow(String opt){
        if(TextUtils.isEmpty(opt)){
            return;
        }

        // The suffix is recomputed here so that a label built with a count still matches, and a
        // label without a count is accepted too. An unknown label does nothing.
        if(opt.equals("留言"+getLeaveMsgCount()) || opt.equals("留言")){
            leaveMessage();
        }else if(opt.equals(FlowOpt.FLOW_OPT_REVOKE)){
            revokeFlow();
        }else if(opt.equals(FlowOpt.FLOW_OPT_MODIFY)){
            modifyFlow();
        }else if(opt.equals(FlowOpt.FLOW_OPT_AGREE)){
            approvalFlow(1);
        }else if(opt.equals(FlowOpt.FLOW_OPT_DISAGREE)){
            approvalFlow(2);
        }
    }

    /**
     * 修改申请
     */
    private void modifyFlow(){
        // The edit screen needs the record's template. If the template cannot be loaded, a toast
        // is shown and no screen opens.
        Flow2template flow2template = ApplyDbManager.getInstance().getFlow2templateById(flow2.mbid);
        if(flow2template == null){
            Toast.makeText(activity,"原模板不存在，不能修改",Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent=new Intent(activity, ApplyAddActivity.class);
        intent.putExtra("flow2",flow2);
        //申请修改标识
        intent.putExtra("update", "update");
        activity.startActivity(intent);
    }

    private void revokeFlow(){
        UIAlertView uiAlertView = new UIAlertView();
        // Revoke runs only after the user confirms. The loading dialog is shown before the native
        // call and is not closed anywhere in this class.
        uiAlertView.show("撤回申请", "确定要撤回申请吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean sure) {
                if (sure) {
                    activity.showLoadingDialog();
                    activity.mQihuaJni.RevokeFlow2(flow2.id);
                }
            }
        }, activity);
    }

    /**
     * 审批留言
     */
    private void leaveMessage(){
        Intent intent = new Intent(activity, ApplyLeaveMessageActivity.class);
        intent.putExtra("flow2",flow2);
        activity.startActivity(intent);
    }

    /**
     * 审批
     * @param state 1 同意, 2 不同意
     *
     */
    public void approvalFlow(int state){
        Intent intent = new Intent(activity, ApplyOptCommentActivity.class);
        intent.putExtra("state",state);
        intent.putExtra("flow2",flow2);
        activity.startActivityForResult(intent,APPLY_APPROVAL_REQUEST_CODE);
    }

    /**
     * Handles only the approval request code, and only when the result is RESULT_OK and data is
     * non-null. A missing state defaults to 0. Appending an empty string turns a missing reason or
     * fwUsers extra into the text "null".
     */
    public void dealActivityResult(int requestCode, int resultCode, Intent data){
        switch(requestCode){
            case APPLY_APPROVAL_REQUEST_CODE:
                if(resultCode==activity.RESULT_OK){
                    if(data!=null){
                        activity.showLoadingDialog();
                        int state=data.getIntExtra("state",0);
                        String reason=data.getStringExtra("reason")+"";
                        String fwUsers=data.getStringExtra("fwUsers")+"";
                        QihuaJni.getInstance(CoreApp.INSTANCE).ApproveFlow2(flow2.id,state,reason,fwUsers);
                    }
                }
                break;
        }
    }
}
