/*
 * Activity for composing a report: a subject, body text, attachments from an AttachmentView2, a
 * list of recipients and a list of copy users, optionally pre-filled from a ReportEntity passed in
 * the launching Intent. onCreate builds the views, loads any passed entity into them, and then
 * snapshots the starting values so changeInfo can tell whether anything was edited. Submitting
 * validates the form and sends it through mQihuaJni.CreateReport with flag 0, while leaving with
 * unsaved edits offers to save it with flag 1 and the entity id. The outcome of both comes back as
 * message 201101 in HanderRecvMsg, which reports it, broadcasts and closes the screen. User
 * pickers launch Message_Choose and read the chosen users back from ChooseHelper.allSelectedUser.
 */
package com.ixvivik.qihua.soft.report.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.db.DBServiceOfReport;
import com.ixvivik.qihua.enty.ReportEntity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.UserInfoUtil;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.UIAlertView;
import com.ixvivik.qihua.view.attachmentView.AttachmentView2;

import java.util.ArrayList;
import java.util.Map;

public class NewReportInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText new_report_theme_EDIT, new_report_content_EDIT;
    private LinearLayout new_report_attachment_box;
    private TextView submit, title;
    private RelativeLayout back;
    private AttachmentView2 attachmentView;
    /**
     * Null for a new report unless the Intent carries one; setReport creates it on first use, and
     * a nonzero id marks a stored draft that is deleted after a successful send or save.
     */
    private ReportEntity reportEntity;

    private RelativeLayout reportUser_range_RL;
    private TextView reportUser_range_TV;

    private RelativeLayout reportCopyUser_range_RL;
    private TextView reportCopyUser_range_TV;
    /**
     * Recipients and copy users; both lists are replaced wholesale by reSetViewContent and by
     * onActivityResult, and at least one recipient is required to submit.
     */
    private ArrayList<UserInfor> sendUserRange = new ArrayList<>();
    private ArrayList<UserInfor> copyUserRange = new ArrayList<>();


    // 用于暂存初始的汇报信息，判断是否有修改
    private String report_theme;
    /**
     * Each snapshot is compared with equals in changeInfo, so each must be non-null; the three
     * path snapshots come from getPathByKey, which never returns null.
     */
    private String report_content;
    private String report_sendUSer;
    private String report_copyUser;
    private String report_imagePaths;
    private String report_docPaths;
    private String report_audioPaths;
    /**
     * Request codes that tell the two user-picker results apart in onActivityResult.
     */
    private final int CHOOSE_COPY_USER_RANGE_CODE = 100, CHOOSE_SEND_USER_RANGE_CODE = 200;

    /**
     * Set just before a draft save so the shared result message 201101 can choose between save and
     * send wording; reset after a save result.
     */
    private boolean isSaveDraft = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_report_layout);
        // initView must run before initData because reSetViewContent writes into the edit fields
        // and the attachment view, and initReportInfo must run last so the snapshot includes a
        // loaded draft.
        initView();
        initData();
        initTitleBar();
        initReportInfo();
    }

    /**
     * Records the starting form state for changeInfo and shows the recipient labels, which needs
     * the user lists already loaded by initData.
     */
    private void initReportInfo() {
        this.report_theme = new_report_theme_EDIT.getText().toString();
        this.report_content = new_report_content_EDIT.getText().toString();
        // The user lists are kept as the string built by bulidSendUserRange, the same form
        // setReport stores and changeInfo compares.
        report_sendUSer = UserInfoUtil.getInstance().bulidSendUserRange(sendUserRange);
        report_copyUser = UserInfoUtil.getInstance().bulidSendUserRange(copyUserRange);
        setSendRangeLabel();
        setCopyRangeLabel();
        Map<String, String> maps = attachmentView.getAttachments();
        this.report_docPaths = getPathByKey(maps, "files") + "";
        this.report_imagePaths = getPathByKey(maps, "images") + "";
        this.report_audioPaths = getPathByKey(maps, "record") + "";
    }

    private void initTitleBar() {
        back = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        back.setOnClickListener(this);

        title = (TextView) findViewById(R.id.title_layout_title);
        title.setText("汇报");

        submit = (TextView) findViewById(R.id.title_right_menu);
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(this);
        submit.setText("提交");
    }

    private void initView() {
        new_report_theme_EDIT = findViewById(R.id.new_report_theme_EDIT);
        new_report_content_EDIT = findViewById(R.id.new_report_content_EDIT);

        reportUser_range_RL = findViewById(R.id.reportUser_range_RL);
        reportUser_range_RL.setOnClickListener(this);
        reportUser_range_TV  = findViewById(R.id.reportUser_range_TV);


        reportCopyUser_range_RL = findViewById(R.id.reportCopyUser_range_RL);
        reportCopyUser_range_RL.setOnClickListener(this);
        reportCopyUser_range_TV = findViewById(R.id.reportCopyUser_range_TV);

        new_report_attachment_box = (LinearLayout) findViewById(R.id.new_report_attachment_box);
        // initAttachmentView creates the attachment view on first call, so it exists before
        // initData fills it.
        new_report_attachment_box.addView(initAttachmentView().getView());
    }

    private void initData() {
        // Only an Intent carrying a "reportEntity" extra turns the screen into editing an existing
        // report; otherwise the form starts empty.
        if (getIntent() != null && getIntent().getSerializableExtra("reportEntity") != null) {
            reportEntity = (ReportEntity) getIntent().getSerializableExtra("reportEntity");
            reSetViewContent();
        }
    }


    private void reSetViewContent() {
        if (reportEntity == null) {
            return;
        }
        new_report_theme_EDIT.setText(reportEntity.subject);
        new_report_content_EDIT.setText(reportEntity.content);

        attachmentView.setAttachments(reportEntity.LocalPicFile, reportEntity.LocalDocFile, reportEntity.LocalRecFile);

        // The stored user strings are turned back into lists, so the pickers and labels show the
        // draft's recipients and copy users.
        sendUserRange = UserInfoUtil.getInstance().splitSendUserId(reportEntity.remarkusers);
        copyUserRange = UserInfoUtil.getInstance().splitSendUserId(reportEntity.fwusers);
    }

    public AttachmentView2 initAttachmentView() {
        if (attachmentView == null) {
            attachmentView = new AttachmentView2();
            attachmentView.setActivity(this);
        }
        // Applied on every call, not just when the view is first created.
        attachmentView.setFileMaxSize(3);
        return attachmentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reportUser_range_RL://汇报对象
                chooseSendRange();
                break;

            case R.id.reportCopyUser_range_RL://抄送人员
                chooseCopyRange();
                break;

            case R.id.title_right_menu://提交
                submitReport();
                break;

            case R.id.title_layout_leftRel:
                saveDraft();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (returns true) so the screen is not closed directly; saveDraft
        // decides whether to prompt, save or finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveDraft();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //保存草稿
    private void saveDraft()
    {
        // With no change against the snapshot the screen just closes; otherwise setReport copies
        // the form into reportEntity before the dialog so the confirm callback sends the current
        // values.
        if (changeInfo()) {
            // 是否保存到草稿
            setReport();
            UIAlertView uiAlertView = new UIAlertView();
            uiAlertView.show("提示", "信息尚未发送，是否保存到“我编写的”?", "取消", "确认", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean confirm) {
                    if (confirm) {
                        isSaveDraft = true ;
                        showLoadingDialog("保存中...");
                        // Flag 1 with the entity id saves a draft; cancelling closes the screen
                        // and discards the edits.
                        mQihuaJni.CreateReport(reportEntity.subject,reportEntity.content,
                                reportEntity.LocalDocFile,reportEntity.LocalPicFile
                                , reportEntity.LocalRecFile,reportEntity.remarkusers,reportEntity.fwusers,
                                1,reportEntity.id);
                    } else {
                        finish();
                    }
                }
            }, this);
        } else {
            finish();
        }
    }

    // 选择汇报对象
    private void chooseSendRange() {
        // On a worker thread, builds the picker input: recipients with isInCompany == 0 are
        // preselected, and the current user plus copy users with isInCompany == 0 are disabled so
        // one person cannot take both roles. Example: recipients {5}, copy {7}, current user 3
        // gives preselected ["5"] and disabled ["3","7"].
        new Thread() {
            public void run() {
                final ArrayList<String> _users = new ArrayList<>();
                final ArrayList<String> _disableUsers = new ArrayList<>();
                for (UserInfor user : sendUserRange) {
                    if (user.isInCompany == 0) {
                        _users.add(user.UserID + "");
                    }
                }
                _disableUsers.add(mQihuaJni.GetUserID() + "");
                for (UserInfor user : copyUserRange) {
                    if (user.isInCompany == 0) {
                        _disableUsers.add(user.UserID + "");
                    }
                }

                // Starting the picker touches the UI, so it is posted back to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(NewReportInfoActivity.this, Message_Choose.class);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", _users);
                        intent.putStringArrayListExtra("organize_disable_users", _disableUsers);
                        intent.putExtra("fromType", "report");
                        startActivityForResult(intent, CHOOSE_SEND_USER_RANGE_CODE);
                    }
                });
            }
        }.start();
    }

    // 选择抄送人
    private void chooseCopyRange() {
        // Mirror of chooseSendRange with the roles swapped: copy users are preselected and
        // recipients are disabled alongside the current user.
        showLoadingDialog("请稍候...");
        new Thread() {
            public void run() {
                final ArrayList<String> _users = new ArrayList<>();
                final ArrayList<String> _disableUsers = new ArrayList<>();
                for (UserInfor user : copyUserRange) {
                    if (user.isInCompany == 0) {
                        _users.add(user.UserID + "");
                    }
                }
                _disableUsers.add(mQihuaJni.GetUserID() + "");
                for (UserInfor user : sendUserRange) {
                    if (user.isInCompany == 0) {
                        _disableUsers.add(user.UserID + "");
                    }
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(NewReportInfoActivity.this, Message_Choose.class);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", _users);
                        intent.putStringArrayListExtra("organize_disable_users", _disableUsers);
                        intent.putExtra("fromType", "report");
                        startActivityForResult(intent, CHOOSE_COPY_USER_RANGE_CODE);
                    }
                });

            }
        }.start();
    }

    private void submitReport() {
        sethideInputOnTouchOutside(true);
        // A result of 0 is treated as no network and stops submission with a toast before any
        // validation.
        if (Utility.isNetworkAvailable(this) == 0) {
            showToast("请检查网络是否打开");
            return;
        }
        if (!checkEmpty())//输入校验
        {
            return;
        }
        // The entity is filled from the form before the confirmation dialog so the callback sends
        // what was on screen.
        setReport();
        UIAlertView uiAlertView = new UIAlertView();
        uiAlertView.show("提示", "您确认要提交吗？", "取消", "确认", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean confirm) {
                if (confirm) {
                    showLoadingDialog("发送中...");
                    // Flag 0 and id 0 send the report; a loaded draft is not referenced here and
                    // is removed in HanderRecvMsg once the send succeeds.
                    mQihuaJni.CreateReport(reportEntity.subject, reportEntity.content,
                            reportEntity.LocalDocFile, reportEntity.LocalPicFile
                            , reportEntity.LocalRecFile, reportEntity.remarkusers, reportEntity.fwusers,
                            0, 0);
                }
            }
        }, this);
    }

    /**
     * Overwrites every content field of the entity from the current views while keeping its id,
     * creating the entity if none was loaded.
     */
    private void setReport() {
        if (reportEntity == null) {
            reportEntity = new ReportEntity();
        }
        reportEntity.subject = new_report_theme_EDIT.getText().toString();
        reportEntity.content = new_report_content_EDIT.getText().toString();

        Map<String, String> maps = attachmentView.getAttachments();
        reportEntity.LocalDocFile = getPathByKey(maps, "files") + "";
        reportEntity.LocalPicFile = getPathByKey(maps, "images") + "";
        reportEntity.LocalRecFile = getPathByKey(maps, "record") + "";

        reportEntity.remarkusers = UserInfoUtil.getInstance().bulidSendUserRange(sendUserRange);
        reportEntity.fwusers = UserInfoUtil.getInstance().bulidSendUserRange(copyUserRange);
    }

    /**
     * Returns "" for a null map, a missing key or an empty value, never null. Example: {"images":
     * "a.jpg"} with key "files" gives "".
     */
    private String getPathByKey(Map<String, String> maps, String key) {
        String ret = "";
        if (maps != null) {
            ret = maps.get(key);
        }
        if (TextUtils.isEmpty(ret)) {
            ret = "";
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the attachment view first, so attachment picks are handled whatever
        // the request code.
        attachmentView.onActivityResult(requestCode, resultCode, data);

        // The recipient result needs only non-null data, while the copy result below also requires
        // RESULT_OK.
        if(requestCode == CHOOSE_SEND_USER_RANGE_CODE && data != null)
        {
            // A shallow copy of the shared selection, so removing entries here leaves
            // ChooseHelper.allSelectedUser unchanged.
            sendUserRange = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
            for(UserInfor user : sendUserRange){
               // The current user is dropped from the recipients; the break right after remove
               // stops the for-each, which would otherwise throw ConcurrentModificationException
               // on its next step.
               if(user.UserID == mQihuaJni.GetUserID()){
                   sendUserRange.remove(user);
                   break;
               }
            }

            // Anyone already a copy user is removed from the newly chosen recipients, so the
            // existing copy list wins any overlap.
            filterUser(sendUserRange,copyUserRange);
            setSendRangeLabel();
        }

        if(requestCode == CHOOSE_COPY_USER_RANGE_CODE)
        {
            if(resultCode==RESULT_OK && data != null)
            {

                copyUserRange = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
                for(UserInfor user:copyUserRange){
                    if(user.UserID == mQihuaJni.GetUserID()){
                        copyUserRange.remove(user);
                        break;
                    }
                }
                // Same rule the other way: newly chosen copy users lose anyone already a
                // recipient.
                filterUser(copyUserRange,sendUserRange);
                setCopyRangeLabel();
            }
        }
    }

    // 去重（汇报对象，抄送对象）
    private void filterUser(ArrayList<UserInfor> r_users,ArrayList<UserInfor> k_users)
    {
        // Collects entries of r_users whose UserID appears in k_users and removes them after both
        // loops, so no index shifts while scanning; k_users is never changed. Example: r_users IDs
        // [4,6] and k_users IDs [6,9] leave r_users as [4].
        ArrayList<UserInfor> duplicates= new ArrayList<>();
        for(int i=0;i<r_users.size();i++){
            for(int j=0;j<k_users.size();j++){
                if(r_users.get(i).UserID==k_users.get(j).UserID){
                    duplicates.add(r_users.get(i));
                }
            }

        }
        r_users.removeAll(duplicates);
    }

    /**
     * One copy user shows the name looked up by ID through dbSevice with a leading space; more
     * show the count, e.g. 3 gives "3个同事"; an empty or null list clears the label.
     */
    private void setCopyRangeLabel() {
        if(copyUserRange!=null&&copyUserRange.size()>0){
            if(copyUserRange.size()==1){
                UserInfor s=copyUserRange.get(0);
                UserInfor use =dbSevice.getUserInfor(s.UserID);
                reportCopyUser_range_TV.setText(" " + use.Name);
            }else{
                reportCopyUser_range_TV.setText(copyUserRange.size() + "个同事");
            }
            reportCopyUser_range_TV.setTextColor(Color.BLACK);
        }else{
            reportCopyUser_range_TV.setText("");
        }
    }

    /**
     * Same labelling rule as setCopyRangeLabel, applied to the recipients.
     */
    private void setSendRangeLabel() {
        if(sendUserRange!=null&&sendUserRange.size()>0){
            if(sendUserRange.size()==1){
                UserInfor s = sendUserRange.get(0);
                UserInfor use = dbSevice.getUserInfor(s.UserID);
                reportUser_range_TV.setText(" " + use.Name);
            }else{
                reportUser_range_TV.setText(sendUserRange.size()+"个同事");
            }
            reportUser_range_TV.setTextColor(Color.BLACK);
        }else{
            reportUser_range_TV.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the attachment view free its resources when the screen is destroyed.
        if (attachmentView != null) {
            attachmentView.release();
        }
    }

    /**
     * Checks subject, then content, then recipients, and stops at the first empty one with its own
     * toast; copy users are optional.
     */
    private boolean checkEmpty() {
        if (TextUtils.isEmpty(new_report_theme_EDIT.getText().toString())) {
            showToast("请填写汇报主题");
            return false;
        } else if (TextUtils.isEmpty(new_report_content_EDIT.getText().toString())) {
            showToast("请填写汇报内容");
            return false;
        }else if(sendUserRange.size() == 0){
            showToast("请选择汇报对象");
            return false;
        }
        return true;
    }

    private boolean changeInfo() {
        // 主题是否改变
        if (!report_theme.equals(new_report_theme_EDIT.getText().toString())) {
            return true;
        }
        if (!report_content.equals(new_report_content_EDIT.getText().toString())) {
            return true;
        }
        // 汇报对象

        if(!this.report_sendUSer.equals( UserInfoUtil.getInstance().bulidSendUserRange(sendUserRange)))
        {
            return true;
        }

        // 抄送人
        if(!this.report_copyUser.equals(UserInfoUtil.getInstance().bulidSendUserRange(copyUserRange)))
        {
            return true;
        }
        // 附件改变
        Map<String, String> maps = attachmentView.getAttachments();
        if (!this.report_imagePaths.equals(getPathByKey(maps, "images"))) {
            return true;
        } else if (!report_docPaths.equals(getPathByKey(maps, "files"))) {
            return true;
        } else if (!report_audioPaths.equals(getPathByKey(maps, "record"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only message 201101, the result of CreateReport for both send and draft save, is handled
     * here; every outcome dismisses the loader, broadcasts and finishes.
     */
    @Override
    public void HanderRecvMsg(int msgtype, int errorcode, int paramvalue, String param,
                    String paramuser, String paramtype) {
        super.HanderRecvMsg(msgtype, errorcode, paramvalue, param, paramuser, paramtype);
        switch (msgtype) {
            case 201101: // 提交汇报
                dismissDialog();
                if (errorcode == 0) {
                    // 已提交的草稿从本地数据库中删除
                    if(this.reportEntity!=null&&this.reportEntity.id != 0) {
                        DBServiceOfReport.getInstance().deleteReportById(reportEntity.id) ;
                    }

                    if (isSaveDraft) {
                        showToast("保存成功");
                        isSaveDraft = false ;
                    } else {
                        showToast("发送成功");
                    }
                    // The broadcast with this action lets receivers registered for it react to the
                    // send or save; it is sent on failure too.
                    sendBroadcast(new Intent("com.ixvivik.qihua.soft.report.activity"));
                    finish();
                } else {
                    if (isSaveDraft) {
                        showToast("保存失败");
                        isSaveDraft = false ;
                    } else {
                        showToast("发送失败");
                    }
                    sendBroadcast(new Intent("com.ixvivik.qihua.soft.report.activity"));
                    finish();
                }
                break;

            default:
                break;
        }
    }
}
