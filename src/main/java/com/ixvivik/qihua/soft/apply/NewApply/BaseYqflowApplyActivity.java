/*
 * Template activity for the two application forms. onCreate builds flowInfo from the optional
 * record, lets the subclass fill its views, shows the shared fields and then takes a snapshot for
 * change detection. Submit and back both read the subclass views and the shared views into
 * flowInfo; submit then validates and asks for confirmation, while back offers a draft only when
 * something changed. sendFlow hands the record to the natives and marks the screen as sending, and
 * HanderRecvMsg ends that state on the matching event and removes the replaced record on success.
 * The approver and informed-user lists exclude each other and the applicant.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.RecvUserHelper;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.UIAlertView;
import com.ixvivik.qihua.view.datepicker.PickerType;
import com.ixvivik.qihua.view.datepicker.YxtTimePickerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared form of the car and seal applications (qihua_yqflowinfo). Extra "YqflowInfo" reopens a
 * draft, or a revoked/refused application to send again ("update" = "update").
 *
 * Sending (submit, or 保存草稿 with draft 1) goes through the flow natives:
 * id = CreateFlow(flowtype, startTime, endTime, reason, isFast, draft); then the other fields by
 * the column index that DBSevice.getFlowInfo reads them from: SetFlowParam(id, 7 localDocFile,
 * 9 approvalUsers, 10 exeuser, 12 driverMan, 13 fromPlace, 14 toPlace, 15 passPlace) and
 * SetFlowIntParam(id, 11 useCarType, 16 personCount, 17 sealType, 18 sealCount); then
 * SendFlow(id). The reply is event 200701 (status 0 = sent).
 */
public abstract class BaseYqflowApplyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * HanderRecvMsg handles only this event type, and only while sending is set.
     */
    public static final int EVENT_SEND_FLOW = 200701;
    /**
     * The two request codes tell onActivityResult which list the chooser result belongs to, and
     * chooseUsers uses them to pick the chooser's mode string.
     */
    protected static final int REQUEST_APPROVAL_USER = 2001;
    protected static final int REQUEST_EXE_USER = 2002;

    public static final int PARAM_LOCAL_DOC_FILE = 7;
    public static final int PARAM_APPROVAL_USERS = 9;
    public static final int PARAM_EXE_USER = 10;
    public static final int PARAM_USE_CAR_TYPE = 11;
    public static final int PARAM_DRIVER_MAN = 12;
    public static final int PARAM_FROM_PLACE = 13;
    public static final int PARAM_TO_PLACE = 14;
    public static final int PARAM_PASS_PLACE = 15;
    public static final int PARAM_PERSON_COUNT = 16;
    public static final int PARAM_SEAL_TYPE = 17;
    public static final int PARAM_SEAL_COUNT = 18;

    /**
     * The record being edited; subclasses read and write its fields directly, and sendFlow sends
     * it.
     */
    protected YqflowInfo flowInfo;
    /**
     * The record this form was opened with (draft or re-edit); null for a new application.
     */
    protected YqflowInfo sourceInfo;
    /**
     * True when the "update" extra equals "update"; after a successful send the source record is
     * then deleted even if it was not a draft.
     */
    protected boolean isUpdate;
    /**
     * Snapshot of flowInfo taken right after the views were filled; askSaveDraft compares against
     * it to see whether anything was edited.
     */
    private YqflowInfo tempFlow;

    protected TextView titleTv;
    protected EditText reasonEdit;
    protected CheckBox fastCheck;
    protected TextView approvalUsersTv;
    protected TextView exeUsersTv;

    protected RecvUserHelper approvalHelper = new RecvUserHelper();
    protected RecvUserHelper exeHelper = new RecvUserHelper();
    /**
     * Set when SendFlow is called and cleared when event 200701 arrives; while it is set, submit
     * and back handling do nothing.
     */
    private boolean sending = false;
    /**
     * Remembers which kind of send is pending, so the result toast can say saved or submitted.
     */
    private int sendingDraft = 0;

    protected abstract int getFlowType();

    protected abstract int getLayoutId();

    protected abstract String getFormTitle();

    /**
     * Finds the form's own views and shows flowInfo's values in them.
     */
    protected abstract void initFormView();

    /**
     * Copies the form's own views into flowInfo.
     */
    protected abstract void readFormView();

    /**
     * Checks the form's own fields; shows a toast and returns false on the first problem.
     */
    protected abstract boolean checkFormView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initCommonView and initFormView look up their views.
        setContentView(getLayoutId());
        sourceInfo = (YqflowInfo) getIntent().getSerializableExtra("YqflowInfo");
        isUpdate = "update".equals(getIntent().getStringExtra("update"));
        if (sourceInfo != null) {
            // The editable record starts from the source's values and also takes the source's ID
            // and draft flag.
            flowInfo = sourceInfo.generateTempFlow();
            flowInfo.ID = sourceInfo.ID;
            flowInfo.draftFlag = sourceInfo.draftFlag;
        } else {
            flowInfo = new YqflowInfo();
        }
        // The flow type is forced to the subclass's type, even for a reopened record.
        flowInfo.flowtype = getFlowType();
        initCommonView();
        initFormView();
        showCommonValues();
        // Taken last, after every view shows flowInfo, so the snapshot holds the starting values.
        tempFlow = flowInfo.generateTempFlow();
    }

    private void initCommonView() {
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        View right = findViewById(R.id.title_layout_rightRel);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        ((TextView) findViewById(R.id.tvRight)).setText("提交");
        titleTv = (TextView) findViewById(R.id.title_layout_title);
        titleTv.setText(getFormTitle());
        reasonEdit = (EditText) findViewById(R.id.apply_reason);
        fastCheck = (CheckBox) findViewById(R.id.apply_fast);
        approvalUsersTv = (TextView) findViewById(R.id.apply_approval_users);
        exeUsersTv = (TextView) findViewById(R.id.apply_exe_users);
        approvalUsersTv.setOnClickListener(this);
        exeUsersTv.setOnClickListener(this);
    }

    private void showCommonValues() {
        reasonEdit.setText(flowInfo.reason == null ? "" : flowInfo.reason);
        // Only isFast 1 checks the box; any other value leaves it unchecked.
        fastCheck.setChecked(flowInfo.isFast == 1);
        // Both helpers start from the stored id strings, and showUsers draws the labels from them.
        approvalHelper.setRecvUserIds(flowInfo.approvalUsers);
        exeHelper.setRecvUserIds(flowInfo.exeuser);
        showUsers();
    }

    private void showUsers() {
        approvalUsersTv.setText(approvalHelper.getLabel2());
        exeUsersTv.setText(exeHelper.getLabel2());
    }

    private void readCommonView() {
        flowInfo.reason = reasonEdit.getText().toString().trim();
        flowInfo.isFast = fastCheck.isChecked() ? 1 : 0;
        flowInfo.approvalUsers = approvalHelper.getRecvUsers();
        flowInfo.exeuser = exeHelper.getRecvUsers();
        // A null attachment path is set to "" here; nothing on this screen sets it otherwise.
        if (flowInfo.localDocFile == null) {
            flowInfo.localDocFile = "";
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_layout_leftRel) {
            // The title's back button goes through the same draft prompt as the hardware back key.
            askSaveDraft();
        } else if (id == R.id.title_layout_rightRel) {
            submit();
        } else if (id == R.id.apply_approval_users) {
            chooseUsers(approvalHelper, exeHelper, REQUEST_APPROVAL_USER);
        } else if (id == R.id.apply_exe_users) {
            chooseUsers(exeHelper, approvalHelper, REQUEST_EXE_USER);
        }
    }

    /**
     * The applicant and the users picked on the other list cannot be picked here.
     */
    private void chooseUsers(RecvUserHelper helper, RecvUserHelper other, int requestCode) {
        // Quick repeat taps are dropped so the chooser opens only once.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        // Example: if user 12 is already an informed user and the applicant is 5, opening the
        // approver chooser disables 12 and 5.
        ArrayList<String> disabled = new ArrayList<>(other.getWordArrayUserIds());
        disabled.add(String.valueOf(mQihuaJni.GetUserID()));
        helper.setDisableUserIds(disabled);
        // The mode string is "flowApproval" for approvers and "flowExe" for informed users.
        helper.chooseUser(this, Message_Choose.class, requestCode == REQUEST_APPROVAL_USER ? "flowApproval" : "flowExe", requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser leaves both lists as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_APPROVAL_USER) {
            // ChooseHelper.allSelectedUser is a static list, so a shallow copy is taken before it
            // is filtered and stored.
            approvalHelper.setWorksArray(removeDisabled((ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone(), exeHelper));
            showUsers();
        } else if (requestCode == REQUEST_EXE_USER) {
            exeHelper.setWorksArray(removeDisabled((ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone(), approvalHelper));
            showUsers();
        }
    }

    /**
     * The chooser returns the users it showed as disabled (the applicant, the other list) among the
     * chosen ones; they are left out here.
     */
    private ArrayList<UserInfor> removeDisabled(ArrayList<UserInfor> users, RecvUserHelper other) {
        // The result goes into a new list, so the copy passed in is left unchanged.
        ArrayList<UserInfor> result = new ArrayList<>();
        int me = mQihuaJni.GetUserID();
        ArrayList<String> otherIds = other.getWordArrayUserIds();
        if (users != null) {
            for (UserInfor user : users) {
                // Null entries, the applicant and anyone already on the other list are dropped;
                // ids are compared as strings against the other list.
                if (user != null && user.UserID != me && !otherIds.contains(String.valueOf(user.UserID))) {
                    result.add(user);
                }
            }
        }
        return result;
    }

    private void submit() {
        // Nothing happens while a send is pending or on a rapid second tap.
        if (FastClickUtil.isFastClick() || sending) {
            return;
        }
        // The views are read before any check, so flowInfo holds the typed values even when
        // validation fails.
        readFormView();
        readCommonView();
        // The form's own checks run first; the shared reason and approver checks follow only when
        // they pass.
        if (!checkFormView()) {
            return;
        }
        if (TextUtils.isEmpty(flowInfo.reason)) {
            showToast("请填写申请事由");
            return;
        }
        if (TextUtils.isEmpty(flowInfo.approvalUsers)) {
            showToast("请选择审批人");
            return;
        }
        new UIAlertView().show("提示", "确定提交" + getFormTitle() + "吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean ok) {
                if (ok) {
                    // Only the dialog's confirm button sends; cancelling leaves the form open.
                    sendFlow(0);
                }
            }
        }, this);
    }

    private void askSaveDraft() {
        // While a send is pending the back press is swallowed, so the screen stays open until the
        // reply comes.
        if (sending) {
            return;
        }
        readFormView();
        readCommonView();
        // An unedited form closes at once without a prompt.
        if (!flowInfo.isChanged(tempFlow)) {
            finish();
            return;
        }
        new UIAlertView().show("提示", "申请未提交，是否保存草稿？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean ok) {
                if (ok) {
                    // Saving sends the same record with draft 1 and HanderRecvMsg closes the
                    // screen on success; declining discards the edits by finishing.
                    sendFlow(1);
                } else {
                    finish();
                }
            }
        }, this);
    }

    /**
     * @param draft 1 saves a draft, 0 sends the application
     */
    protected void sendFlow(int draft) {
        showLoadingDialog(draft == 1 ? "正在保存..." : "正在提交...");
        int id = mQihuaJni.CreateFlow(getFlowType(), nonNull(flowInfo.startTime), nonNull(flowInfo.endTime),
                nonNull(flowInfo.reason), flowInfo.isFast, draft);
        // A non-positive id means the flow could not be created; no parameters are set and sending
        // stays false, so the user can try again.
        if (id <= 0) {
            dismissDialog();
            showToast(draft == 1 ? "保存失败" : "提交失败");
            return;
        }
        // Every parameter is set for both flow types; fields a form does not use go out as
        // whatever flowInfo holds, with "" for null strings.
        mQihuaJni.SetFlowParam(id, PARAM_LOCAL_DOC_FILE, nonNull(flowInfo.localDocFile));
        mQihuaJni.SetFlowParam(id, PARAM_APPROVAL_USERS, nonNull(flowInfo.approvalUsers));
        mQihuaJni.SetFlowParam(id, PARAM_EXE_USER, nonNull(flowInfo.exeuser));
        mQihuaJni.SetFlowParam(id, PARAM_DRIVER_MAN, nonNull(flowInfo.driverMan));
        mQihuaJni.SetFlowParam(id, PARAM_FROM_PLACE, nonNull(flowInfo.fromPlace));
        mQihuaJni.SetFlowParam(id, PARAM_TO_PLACE, nonNull(flowInfo.toPlace));
        mQihuaJni.SetFlowParam(id, PARAM_PASS_PLACE, nonNull(flowInfo.passPlace));
        mQihuaJni.SetFlowIntParam(id, PARAM_USE_CAR_TYPE, flowInfo.useCarType);
        mQihuaJni.SetFlowIntParam(id, PARAM_PERSON_COUNT, flowInfo.personCount);
        mQihuaJni.SetFlowIntParam(id, PARAM_SEAL_TYPE, flowInfo.sealType);
        mQihuaJni.SetFlowIntParam(id, PARAM_SEAL_COUNT, flowInfo.sealCount);
        // sending is set before SendFlow, so a reply that arrives at any point after the call is
        // accepted.
        sending = true;
        sendingDraft = draft;
        mQihuaJni.SendFlow(id);
    }

    /**
     * Maps null to ""; any other string passes through unchanged.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    public void HanderRecvMsg(int type, int status, int id, String s1, String s2, String s3) {
        // The base class handles every event first; this screen then reacts only to its own send
        // reply.
        super.HanderRecvMsg(type, status, id, s1, s2, s3);
        if (type != EVENT_SEND_FLOW || !sending) {
            return;
        }
        // Cleared on any reply, success or not, so a failed send can be retried.
        sending = false;
        dismissDialog();
        if (status == 0) {
            // The reopened draft, or the old application sent again, is replaced by the new one.
            if (sourceInfo != null && sourceInfo.ID != 0 && (sourceInfo.draftFlag == 1 || isUpdate)) {
                // Example: reopening draft 42 and submitting it deletes row 42 once the new flow
                // is confirmed, so no old draft remains; a new form with no source deletes
                // nothing.
                dbSevice.delyqFlowById(sourceInfo.ID);
            }
            showToast(sendingDraft == 1 ? "保存成功" : "提交成功");
            finish();
        } else {
            // On failure the screen stays open with the entered values.
            showToast(sendingDraft == 1 ? "保存失败" : "提交失败");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed here; askSaveDraft decides whether to finish.
            askSaveDraft();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ---- helpers for the forms ----

    /**
     * Opens the date-time picker and writes the result into the text view.
     */
    protected void pickTime(final TextView target, PickerType pickerType) {
        // The picker opens at the view's current text, and only a confirmed, non-null result
        // replaces it.
        new YxtTimePickerDialog.Builder(this)
                .showClear(false)
                .setDate(target.getText().toString().trim())
                .setPickerType(pickerType)
                .setDatePickerCallBack(new YxtTimePickerDialog.DatePickerCallBack() {
                    @Override
                    public void onCallBack(boolean isConfirm, String currentTime) {
                        if (isConfirm && currentTime != null) {
                            target.setText(currentTime);
                        }
                    }

                    @Override
                    public void clearCallBack() {
                        // Clearing empties the view, which the forms' checks then treat as no time
                        // chosen.
                        target.setText("");
                    }
                }).show();
    }

    /**
     * Lets the user pick one of the subtypes of this flow type (qihua_flowtypetoname).
     */
    protected void pickSubtype(final TextView target, final SubtypeListener listener) {
        // Subtypes are read from the database on each call, so the list reflects the current rows.
        final List<FlowType> types = dbSevice.getFlowSubtypeByType(getFlowType());
        if (types == null || types.isEmpty()) {
            showToast("暂无可选类型");
            return;
        }
        List<String> names = new ArrayList<>();
        for (FlowType t : types) {
            // Null names are shown as empty entries so that indexes stay aligned with types.
            names.add(t.name == null ? "" : t.name);
        }
        new ListPopup(this).show(target, names, new ListPopup.ClickItemListener() {
            @Override
            public void onClick(int index) {
                // Out-of-range indexes are ignored; otherwise the view shows the name and the
                // listener stores the subtype number.
                if (index >= 0 && index < types.size()) {
                    target.setText(types.get(index).name);
                    listener.onSubtype(types.get(index).subtype);
                }
            }
        });
    }

    protected String getSubtypeName(int subtype) {
        // Returns "" when the subtype is unknown or has no name.
        FlowType type = dbSevice.getFlowSubtypeByTypeID(getFlowType(), subtype);
        return type == null || type.name == null ? "" : type.name;
    }

    /**
     * Any failure, including null or non-numeric text, yields 0; e.g. " 7 " gives 7 and "7a" gives
     * 0.
     */
    protected static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Callback through which pickSubtype hands the chosen subtype number to the form.
     */
    protected interface SubtypeListener {
        void onSubtype(int subtype);
    }
}
