/*
 * Detail screen shared by car and seal applications; subclasses add their own field rows and
 * handler actions. refresh reloads the flow from the local database on every onResume and rebuilds
 * the header, fields, approvers, executors, handling records, messages and bottom menu. A menu tap
 * either calls a native method directly or opens the comments screen, whose result triggers the
 * call. startBusy then blocks further taps until a matching result message arrives in
 * HanderRecvMsg, which refreshes on success. Messages that arrive while idle simply refresh the
 * screen.
 */
package com.ixvivik.qihua.soft.apply.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.FlowHandle;
import com.ixvivik.qihua.enty.FlowText;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.AddApprovePsInfoAdapter;
import com.ixvivik.qihua.soft.apply.YqflowDbHelper;
import com.ixvivik.qihua.soft.apply.YqflowState;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.NewApply.SpecificApprovalOpinionActivity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.FlowBottomBar;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.UIAlertView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Detail of one car or seal application (int "flowId", the local ID; optional "from" = "Apply",
 * "inform" or "approval"). Shows the applicant, the fields, the approvers, the handling records and
 * the messages, and offers what the current user may do:
 * the applicant 撤回 (RevokeFlow, 200702), 修改 (a revoked or refused one), 取消 (FlowCancel, 200709);
 * the approver whose turn it is 同意 / 不同意 / 驳回 (ApproveFlow state 1/2/3, 200703);
 * the handler 派车 (FlowOutCar, 200706), 收车 (FlowCloseCar, 200707), 已盖章 / 无法办理
 * (FlowFinish 4/5, 200708); everyone 留言 (SendFlowText 200710, RemoveFlowText 200711).
 */
public abstract class ApplyFlowDetailActivity extends BaseActivity implements View.OnClickListener,
        FlowBottomBar.OnFlowBarMenuClickListener {
    /**
     * These codes identify the comments-screen results handled in onActivityResult. Subclasses
     * must pick other codes for their own requests.
     */
    protected static final int REQUEST_APPROVE = 3001;
    protected static final int REQUEST_LEAVE_MESSAGE = 3002;
    protected static final int REQUEST_CANCEL = 3003;
    protected static final int REQUEST_CANNOT_HANDLE = 3004;
    protected static final int REQUEST_FINISH = 3005;

    /**
     * These labels are both the text shown in the bottom bar and the keys that onMenuClick
     * compares, so changing one changes the other.
     */
    private static final String MENU_REVOKE = "撤回";
    private static final String MENU_MODIFY = "修改";
    private static final String MENU_AGREE = "同意";
    private static final String MENU_DISAGREE = "不同意";
    private static final String MENU_REJECT = "驳回";
    private static final String MENU_CANNOT_HANDLE = "无法办理";
    private static final String MENU_LEAVE = "留言";

    /**
     * These are the keys read from a handling record's content through decode, for both the record
     * list and the opinion screen.
     */
    public static final String KEY_REMARK = "remark";
    public static final String KEY_CAR_NUMBER = "carnumber";
    public static final String KEY_DRIVER = "driver";
    public static final String KEY_END_TIME = "endtime";
    public static final String KEY_MILEAGE = "mileage";

    /**
     * Defaults to 0 when the "flowId" extra is missing.
     */
    protected int flowId;
    protected String from;
    protected YqflowInfo flowInfo;
    /**
     * The approval state chosen in approve, used if the comments screen returns no "state".
     */
    private int approveState;
    /**
     * Set by startBusy and cleared when one of the result messages arrives. While it is set, menu
     * taps are ignored and pushed updates do not refresh the screen.
     */
    private boolean busy = false;

    private ImageView headImage;
    private TextView nameTv;
    private TextView typeTv;
    private TextView urgentTv;
    private TextView stateTv;
    private TextView timeTv;
    private LinearLayout fieldsLayout;
    private LinearLayout approvalLayout;
    private TextView exeUsersTv;
    private LinearLayout handleParent;
    private LinearLayout handleLayout;
    private LinearLayout messageLayout;
    private TextView messageTitleTv;
    private FlowBottomBar bottomBar;

    /**
     * Adds this flow type's own rows with addField.
     */
    protected abstract void addTypeFields(YqflowInfo info);

    /**
     * Menu entries of the handler for the current state.
     */
    protected abstract void addHandlerMenus(YqflowInfo info, List<String> menus);

    /**
     * Runs a handler menu entry; returns false if the entry is not one of this type's.
     */
    protected abstract boolean onHandlerMenu(String menu);

    /**
     * Only binds views and the title here. Data loads in onResume through refresh, so returning
     * from any other screen shows fresh data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_flow_detail);
        flowId = getIntent().getIntExtra("flowId", 0);
        from = getIntent().getStringExtra("from");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_layout_title);
        if ("approval".equals(from)) {
            title.setText("审批详情");
        } else if ("inform".equals(from)) {
            title.setText("办理详情");
        } else {
            title.setText("申请详情");
        }
        headImage = (ImageView) findViewById(R.id.imgHead);
        nameTv = (TextView) findViewById(R.id.txtName);
        typeTv = (TextView) findViewById(R.id.txtType);
        urgentTv = (TextView) findViewById(R.id.urgent);
        stateTv = (TextView) findViewById(R.id.state);
        timeTv = (TextView) findViewById(R.id.time);
        fieldsLayout = (LinearLayout) findViewById(R.id.flow_fields);
        approvalLayout = (LinearLayout) findViewById(R.id.flow_approval_list);
        exeUsersTv = (TextView) findViewById(R.id.flow_exe_users);
        handleParent = (LinearLayout) findViewById(R.id.flow_handle_parent);
        handleLayout = (LinearLayout) findViewById(R.id.flow_handle_list);
        messageLayout = (LinearLayout) findViewById(R.id.flow_message_list);
        messageTitleTv = (TextView) findViewById(R.id.flow_message_title);
        bottomBar = (FlowBottomBar) findViewById(R.id.flowBar);
        bottomBar.setOnFlowBarMenuClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * showApprovals must run before buildMenus because isMyApprovalTurn reads the approvals field
     * it fills. Every block clears its layout first, so refresh can run again at any time.
     */
    protected void refresh() {
        flowInfo = dbSevice.getFlowInfoByID(flowId);
        if (flowInfo == null) {
            showToast("申请不存在");
            finish();
            return;
        }
        showHeader();
        fieldsLayout.removeAllViews();
        addTypeFields(flowInfo);
        addField("申请事由", flowInfo.reason);
        if (!TextUtils.isEmpty(flowInfo.docfile)) {
            addField("附件", flowInfo.docfile);
        }
        // The cancellation note is shown only for a cancelled flow that has one.
        if (flowInfo.handlestate == YqflowState.STATE_CANCELLED && !TextUtils.isEmpty(flowInfo.canceldesc)) {
            addField("取消说明", flowInfo.canceldesc);
        }
        if (!TextUtils.isEmpty(flowInfo.handletext)) {
            addField("办理说明", flowInfo.handletext);
        }
        showApprovals();
        showExeUsers();
        showHandles();
        showMessages();
        bottomBar.setData(buildMenus());
    }

    /**
     * Besides filling the header, this stores the sender's record on flowInfo.sendUserInfo. The
     * name comes from sendname when set, otherwise from the sender's record.
     */
    private void showHeader() {
        UserInfor sender = dbSevice.getUserInfor(flowInfo.sendUser);
        flowInfo.sendUserInfo = sender;
        String name = flowInfo.sendname;
        if (TextUtils.isEmpty(name) && sender != null) {
            name = sender.Name;
        }
        nameTv.setText(name == null ? "" : name);
        if (sender != null) {
            // The avatar URL is the server base that getSeverUrl picks for this icon path,
            // followed by the path. The placeholder is shown while loading.
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(sender.user_icon) + sender.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(headImage);
        }
        typeTv.setText(YqflowState.getTypeName(flowInfo.flowtype));
        urgentTv.setVisibility(flowInfo.isFast == 1 ? View.VISIBLE : View.GONE);
        stateTv.setText(YqflowState.getStateText(flowInfo));
        stateTv.setTextColor(ContextCompat.getColor(this, YqflowState.getStateColor(flowInfo)));
        timeTv.setText(flowInfo.crtime == null ? "" : StringUtils.getNewsData(flowInfo.crtime));
    }

    /**
     * One "label: value" row in the fields block; an empty value shows as 无.
     */
    protected void addField(String label, String value) {
        // The row is inflated without attaching it so that addView adds it exactly once.
        View row = LayoutInflater.from(this).inflate(R.layout.item_flow_detail_field, fieldsLayout, false);
        ((TextView) row.findViewById(R.id.field_label)).setText(label);
        ((TextView) row.findViewById(R.id.field_value)).setText(TextUtils.isEmpty(value) ? "无" : value);
        fieldsLayout.addView(row);
    }

    /**
     * Unknown users show as their numeric id.
     */
    protected String userName(int userId) {
        UserInfor user = dbSevice.getUserInfor(userId);
        return user == null ? String.valueOf(userId) : user.Name;
    }

    /**
     * Ids are split on commas or pipes and joined with 、. A piece that is not a number is kept as
     * written. For example, "3,abc|" gives the name of user 3, then 、, then abc.
     */
    protected String userNames(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split("[,|]")) {
            id = id.trim();
            if (id.isEmpty()) {
                continue;
            }
            try {
                // The separator is added before parsing, so a non-numeric piece still gets one.
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(userName(Integer.parseInt(id)));
            } catch (NumberFormatException e) {
                sb.append(id);
            }
        }
        return sb.toString();
    }

    /**
     * Filled by showApprovals and read later by isMyApprovalTurn.
     */
    private List<Flowapproval> approvals = new ArrayList<>();

    private void showApprovals() {
        approvals = new YqflowDbHelper(mQihuaJni).getFlowApprovals(flowInfo);
        approvalLayout.removeAllViews();
        AddApprovePsInfoAdapter adapter = new AddApprovePsInfoAdapter(this, approvals);
        // The adapter builds rows only, with no recycling (convertView is null). Its positions
        // match approvals, which is why approvals.get(i) gives each row's record.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, approvalLayout);
            final Flowapproval approval = approvals.get(i);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickUtil.isFastClick()) {
                        return;
                    }
                    Intent intent = new Intent(ApplyFlowDetailActivity.this, SpecificApprovalOpinionActivity.class);
                    intent.putExtra("apply", approval);
                    intent.putExtra("name", approval.userInfor == null ? "" : approval.userInfor.Name);
                    startActivity(intent);
                }
            });
            approvalLayout.addView(row);
        }
        // An empty list shows a single 无 line instead of an empty block.
        if (approvals.isEmpty()) {
            TextView none = new TextView(this);
            none.setText("无");
            none.setPadding(30, 20, 30, 20);
            approvalLayout.addView(none);
        }
    }

    private void showExeUsers() {
        String names = userNames(flowInfo.exeuser);
        exeUsersTv.setText(TextUtils.isEmpty(names) ? "无" : names);
    }

    private void showHandles() {
        List<FlowHandle> handles = dbSevice.getFlowHandlesByFlowId(flowInfo.ID);
        handleLayout.removeAllViews();
        // The whole handling section is hidden when there are no records.
        handleParent.setVisibility(handles == null || handles.isEmpty() ? View.GONE : View.VISIBLE);
        if (handles == null) {
            return;
        }
        for (final FlowHandle handle : handles) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_flow_detail_field, handleLayout, false);
            final UserInfor handler = dbSevice.getUserInfor(handle.userid);
            // The state text is computed once per row and reused for the opinion screen, so both
            // show the same label.
            final String stateText = getHandleStateText(handle);
            ((TextView) row.findViewById(R.id.field_label)).setText(handler == null ? String.valueOf(handle.userid) : handler.Name);
            String remark = decode(handle, KEY_REMARK);
            String time = handle.crtime == null ? "" : StringUtils.getNewsData(handle.crtime);
            ((TextView) row.findViewById(R.id.field_value)).setText(stateText + "  " + time
                    + (TextUtils.isEmpty(remark) ? "" : "\n" + remark));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickUtil.isFastClick()) {
                        return;
                    }
                    openHandleOpinion(handle, handler, stateText);
                }
            });
            handleLayout.addView(row);
        }
    }

    /**
     * Empty content returns "" without calling decodeContent, and a missing key also yields "", so
     * callers never get null.
     */
    protected String decode(FlowHandle handle, String key) {
        if (TextUtils.isEmpty(handle.content)) {
            return "";
        }
        String value = handle.decodeContent(key);
        return value == null ? "" : value;
    }

    /**
     * Dispatch and car-return records carry their own state. Any other record takes its label from
     * the flow's current handlestate, so it changes when the flow moves on.
     */
    private String getHandleStateText(FlowHandle handle) {
        if (handle.state == FlowHandle.FLOW_HANDLE_STATE_OUT_CAR) {
            return "(已派车)";
        }
        if (handle.state == FlowHandle.FLOW_HANDLE_STATE_CLOSE) {
            return "(已收车)";
        }
        switch (flowInfo.handlestate) {
            case YqflowState.STATE_FINISHED:
                return flowInfo.flowtype == YqflowState.FLOW_TYPE_CAR ? "(已收车)" : "(已盖章)";
            case YqflowState.STATE_CANNOT_HANDLE:
                return "(无法办理)";
            case YqflowState.STATE_CANCELLED:
                return flowInfo.flowtype == YqflowState.FLOW_TYPE_CAR ? "(取消用车)" : "(取消用章)";
            default:
                return "(待办理)";
        }
    }

    /**
     * The handler's opinion screen takes v1 state, v2 time, v3 remark, v4 car, v5 driver, v6 close
     * time.
     */
    private void openHandleOpinion(FlowHandle handle, UserInfor handler, String stateText) {
        // The driver value is a user id, shown as name plus mobile when the user is known and as
        // written otherwise. v6 is filled only when a close time exists, with mileage optional:
        // end time T and mileage 35 give "收车时间：T  里程：35公里".
        Intent intent = new Intent(this, SpecificApprovalOpinionActivity.class);
        intent.putExtra("name", handler == null ? String.valueOf(handle.userid) : handler.Name);
        if (handler != null) {
            intent.putExtra("sendUserInfo", handler);
        }
        intent.putExtra("v1", stateText);
        intent.putExtra("v2", handle.crtime == null ? "" : StringUtils.getNewsData(handle.crtime));
        intent.putExtra("v3", decode(handle, KEY_REMARK));
        String carNumber = decode(handle, KEY_CAR_NUMBER);
        String driver = decode(handle, KEY_DRIVER);
        String driverText = "";
        if (!TextUtils.isEmpty(driver)) {
            try {
                UserInfor driverUser = dbSevice.getUserInfor(Integer.parseInt(driver.trim()));
                driverText = driverUser == null ? driver
                        : driverUser.Name + (TextUtils.isEmpty(driverUser.Mobile) ? "" : " " + driverUser.Mobile);
            } catch (NumberFormatException e) {
                driverText = driver;
            }
        }
        intent.putExtra("v4", TextUtils.isEmpty(carNumber) ? "" : "车辆：" + carNumber);
        intent.putExtra("v5", TextUtils.isEmpty(driverText) ? "" : "司机：" + driverText);
        String endTime = decode(handle, KEY_END_TIME);
        String mileage = decode(handle, KEY_MILEAGE);
        String close = "";
        if (!TextUtils.isEmpty(endTime)) {
            close = "收车时间：" + endTime + (TextUtils.isEmpty(mileage) ? "" : "  里程：" + mileage + "公里");
        }
        intent.putExtra("v6", close);
        startActivity(intent);
    }

    private void showMessages() {
        ArrayList<FlowText> texts = dbSevice.getFlowMessageByFlowID(flowInfo.ID);
        messageLayout.removeAllViews();
        // The title counts 0 when there is no message list.
        messageTitleTv.setText("留言(" + (texts == null ? 0 : texts.size()) + ")");
        if (texts == null) {
            return;
        }
        // Only the current user's own messages get the long-press that offers deletion.
        int me = mQihuaJni.GetUserID();
        for (final FlowText text : texts) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_flow_detail_field, messageLayout, false);
            String name = text.userInfor == null ? String.valueOf(text.userID) : text.userInfor.Name;
            ((TextView) row.findViewById(R.id.field_label)).setText(name);
            String time = text.crtime == null ? "" : StringUtils.getNewsData(text.crtime);
            ((TextView) row.findViewById(R.id.field_value)).setText((text.content == null ? "" : text.content) + "\n" + time);
            if (text.userID == me) {
                row.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        confirmRemoveMessage(text);
                        return true;
                    }
                });
            }
            messageLayout.addView(row);
        }
    }

    /**
     * After confirmation, the deletion goes through the native call, and its 200711 reply
     * refreshes the list.
     */
    private void confirmRemoveMessage(final FlowText text) {
        new UIAlertView().show("", "您确定要删除留言吗？", "取消", "删除", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean ok) {
                if (ok) {
                    startBusy();
                    mQihuaJni.RemoveFlowText(text.msgID);
                }
            }
        }, this);
    }

    // ---- menus ----

    private List<String> buildMenus() {
        // Sender actions never apply to drafts. Modify is offered after revoke, disagree or
        // reject; revoke while approving; cancel while waiting or after dispatch. Approval entries
        // need the user's turn, and handler entries need handleflag 1 on an unrevoked flow. 留言 is
        // always offered, last.
        List<String> menus = new ArrayList<>();
        int me = mQihuaJni.GetUserID();
        boolean isSender = flowInfo.sendUser == me;
        if (isSender && flowInfo.draftFlag != 1) {
            if (flowInfo.revoke == 1 || flowInfo.handlestate == YqflowState.STATE_DISAGREE
                    || flowInfo.handlestate == YqflowState.STATE_REJECT) {
                menus.add(MENU_MODIFY);
            } else if (flowInfo.handlestate == YqflowState.STATE_APPROVING) {
                menus.add(MENU_REVOKE);
            } else if (flowInfo.handlestate == YqflowState.STATE_WAIT_HANDLE
                    || flowInfo.handlestate == YqflowState.STATE_OUT_CAR) {
                menus.add(getCancelMenu());
            }
        }
        if (isMyApprovalTurn()) {
            menus.add(MENU_AGREE);
            menus.add(MENU_DISAGREE);
            menus.add(MENU_REJECT);
        }
        if (flowInfo.handleflag == 1 && flowInfo.revoke != 1) {
            addHandlerMenus(flowInfo, menus);
        }
        menus.add(MENU_LEAVE);
        return menus;
    }

    private String getCancelMenu() {
        return flowInfo.flowtype == YqflowState.FLOW_TYPE_CAR ? "取消用车" : "取消用章";
    }

    /**
     * The current user's approver row is waiting and every earlier approver has agreed.
     */
    private boolean isMyApprovalTurn() {
        // Only an unrevoked flow still in the approving state can have a turn.
        if (flowInfo.revoke == 1 || flowInfo.handlestate != YqflowState.STATE_APPROVING) {
            return false;
        }
        int me = mQihuaJni.GetUserID();
        // The user's own row is read from the database rather than from approvals, so it must
        // exist and still be waiting (state 0).
        Flowapproval mine = dbSevice.getflowapprovalState(flowInfo.ID, me);
        if (mine == null || mine.state != 0) {
            return false;
        }
        // Every other approver with a smaller sortorder must have agreed (state 1). For example,
        // with approvers at orders 0 and 1 and the user at 1, the turn comes only once order 0 has
        // state 1.
        for (Flowapproval approval : approvals) {
            if (approval.userid != me && approval.sortorder < mine.sortorder && approval.state != 1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onMenuClick(String menu) {
        // Quick repeat taps, taps while a call is pending, and taps before the flow has loaded are
        // ignored.
        if (FastClickUtil.isFastClick() || busy || flowInfo == null) {
            return;
        }
        if (MENU_REVOKE.equals(menu)) {
            new UIAlertView().show("撤回申请", "确定要撤回申请吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean ok) {
                    if (ok) {
                        startBusy();
                        mQihuaJni.RevokeFlow(flowInfo.ID);
                    }
                }
            }, this);
        } else if (MENU_MODIFY.equals(menu)) {
            modify();
        } else if (getCancelMenu().equals(menu)) {
            openComments(REQUEST_CANCEL, getCancelMenu(), "请输入取消原因", 0);
        } else if (MENU_AGREE.equals(menu)) {
            approve(1, "同意", "您确认后将跳转到下一级审批");
        } else if (MENU_DISAGREE.equals(menu)) {
            approve(2, "不同意", "申请将退回给申请人");
        } else if (MENU_REJECT.equals(menu)) {
            approve(3, "驳回", "申请将返回给申请人");
        } else if (MENU_CANNOT_HANDLE.equals(menu)) {
            // 无法办理 is added by subclasses through addCannotHandleMenu but is dispatched here.
            openComments(REQUEST_CANNOT_HANDLE, MENU_CANNOT_HANDLE, "请输入无法办理的原因", 0);
        } else if (MENU_LEAVE.equals(menu)) {
            openComments(REQUEST_LEAVE_MESSAGE, MENU_LEAVE, "请输入留言内容", 0);
        } else {
            // Any other label goes to the subclass, for example 派车 or 收车.
            onHandlerMenu(menu);
        }
    }

    /**
     * Lets subclasses add 无法办理 with the exact label that onMenuClick recognises.
     */
    protected void addCannotHandleMenu(List<String> menus) {
        menus.add(MENU_CANNOT_HANDLE);
    }

    private void approve(int state, String title, String notice) {
        // States 1, 2 and 3 are agree, disagree and reject. The state is kept in case the result
        // lacks it.
        approveState = state;
        Intent intent = new Intent(this, InputCommentsActivity.class);
        intent.putExtra("state", state);
        intent.putExtra("id", flowInfo.ID);
        intent.putExtra("title", title);
        intent.putExtra("notice", notice);
        intent.putExtra("hint", state == 1 ? "请输入审批意见(选填)" : "请输入理由");
        startActivityForResult(intent, REQUEST_APPROVE);
    }

    /**
     * Opens the comments screen for non-approval input. The typed text comes back as "reason"
     * under the given request code.
     */
    protected void openComments(int requestCode, String title, String hint, int state) {
        Intent intent = new Intent(this, InputCommentsActivity.class);
        intent.putExtra("state", state);
        intent.putExtra("id", flowInfo.ID);
        intent.putExtra("title", title);
        intent.putExtra("notice", "");
        intent.putExtra("hint", hint);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the car or seal form in update mode with this flow, and closes the detail screen.
     */
    private void modify() {
        Class<?> target = flowInfo.flowtype == YqflowState.FLOW_TYPE_CAR
                ? com.ixvivik.qihua.soft.apply.NewApply.AddVehicleApply.class
                : com.ixvivik.qihua.soft.apply.NewApply.AddChapterApply.class;
        Intent intent = new Intent(this, target);
        intent.putExtra("YqflowInfo", flowInfo);
        intent.putExtra("update", "update");
        startActivity(intent);
        finish();
    }

    /**
     * Asks for a remark (and for the car, the mileage) before a handling step; returns the two
     * values to the callback.
     */
    protected void askRemark(String title, boolean withMileage, final RemarkCallback callback) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        // The padding is 16dp converted to pixels.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad / 2, pad, 0);
        // The mileage field is always created but added only when asked for, so the callback then
        // gets an empty mileage.
        final EditText mileageEdit = new EditText(this);
        if (withMileage) {
            mileageEdit.setHint("里程(公里)");
            mileageEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.addView(mileageEdit);
        }
        final EditText remarkEdit = new EditText(this);
        remarkEdit.setHint("备注(选填)");
        box.addView(remarkEdit);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(box)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both values are trimmed; the cancel button calls nothing.
                        callback.onRemark(mileageEdit.getText().toString().trim(), remarkEdit.getText().toString().trim());
                    }
                })
                .show();
    }

    protected interface RemarkCallback {
        void onRemark(String mileage, String remark);
    }

    protected static String now() {
        // The time is given to the minute, in device time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    protected void startBusy() {
        busy = true;
        showLoadingDialog("请稍候...");
    }

    /**
     * Only successful results with data are used, and only once the flow has loaded. The car
     * pickers' results never reach here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || flowInfo == null) {
            return;
        }
        String reason = data.getStringExtra("reason");
        if (reason == null) {
            reason = "";
        }
        switch (requestCode) {
            case REQUEST_APPROVE:
                startBusy();
                // The state returned by the comments screen wins; the remembered approveState is
                // the fallback.
                mQihuaJni.ApproveFlow(flowInfo.ID, data.getIntExtra("state", approveState), reason);
                break;
            case REQUEST_LEAVE_MESSAGE:
                // An empty message is refused before startBusy, so the screen is never left busy.
                if (TextUtils.isEmpty(reason.trim())) {
                    showToast("留言内容不能为空");
                    return;
                }
                startBusy();
                mQihuaJni.SendFlowText(flowInfo.ID, reason.trim());
                break;
            case REQUEST_CANCEL:
                startBusy();
                mQihuaJni.FlowCancel(flowInfo.ID, reason);
                break;
            case REQUEST_CANNOT_HANDLE:
                startBusy();
                mQihuaJni.FlowFinish(flowInfo.ID, YqflowState.STATE_CANNOT_HANDLE, reason);
                break;
            case REQUEST_FINISH:
                startBusy();
                mQihuaJni.FlowFinish(flowInfo.ID, YqflowState.STATE_FINISHED, reason);
                break;
            default:
                break;
        }
    }

    @Override
    public void HanderRecvMsg(int type, int status, int id, String s1, String s2, String s3) {
        // Each listed type is the reply to one of this screen's native calls.
        super.HanderRecvMsg(type, status, id, s1, s2, s3);
        switch (type) {
            case 200702: // 撤回
            case 200703: // 审批
            case 200706: // 派车
            case 200707: // 收车
            case 200708: // 办结
            case 200709: // 取消
            case 200710: // 留言
            case 200711: // 删除留言
                if (!busy) {
                    // Another screen's action, or a change pushed by the server.
                    refresh();
                    return;
                }
                // The first of these replies ends the busy state, whatever its id. On success the
                // flow is marked as seen and reloaded; on failure only a toast is shown.
                busy = false;
                dismissDialog();
                if (status == 0) {
                    mQihuaJni.SetSeeInfo(10, flowId);
                    refresh();
                } else {
                    showToast("操作失败");
                }
                break;
            case 200700: // 流程更新
                // While a call is pending, the refresh is left to the reply that ends it.
                if (!busy) {
                    refresh();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The back button in the title bar closes the screen.
        if (v.getId() == R.id.title_layout_leftRel) {
            finish();
        }
    }
}
