/*
 * Keeps one list of copy recipients, shown in a single ApprovalcopyItemView whose user-id string
 * recvUserHelper mirrors. addUser checks the recipient limit and opens the picker with a fixed
 * request code. The host must pass the result to dealActivityResult, which displays the picked
 * users and reports them to DisableUserListener with type 1. delUser removes one id and reports
 * the remaining ones, and getValue reads the ids from the helper.
 */
package com.ixvivik.qihua.soft.customApply.components.approval;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.components.choose.RecvUserHelper;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.customApply.components.BaseComponentView;
import com.ixvivik.qihua.utils.FastClickUtil;

import java.util.ArrayList;

/**
 * 抄送人
 */

public class ChooseCopyView extends BaseComponentView implements ApprovalUserCallback {
    /**
     * This is a constant, so every instance issues and accepts the same code.
     */
    public static final int CHOOSE_COPY_USER_REQUEST_CODE = 1001;

    private ApprovalcopyItemView itemView;
    private RecvUserHelper recvUserHelper;
    private LinearLayout container;
    protected boolean isRequired = false;
    private DisableUserListener disableUserListener;
    private String tag="flow2Copy";

    // 审批人已禁用用户id
    private ArrayList<String> approvalUserArray = new ArrayList<>();

    public ChooseCopyView(Activity context) {
        super(context);
    }

    public ChooseCopyView(Activity context, String attrs) {
        super(context, attrs);
    }

    public ChooseCopyView(Activity context, String attrs, String name) {
        super(context, attrs, name);
    }

    public void setApprovalUserArray(ArrayList<String> approvalUserList) {
        this.approvalUserArray = approvalUserList;
    }

    public void setDisableUserListener(DisableUserListener listener) {
        this.disableUserListener = listener;
    }

    @Override
    protected void init() {
        super.init();
        recvUserHelper = new RecvUserHelper();
    }

    @Override
    protected void initView() {
        super.initView();
        container = (LinearLayout) view.findViewById(R.id.copy_user_container);
        // The item starts empty and is the only child added to container; every later change goes
        // through setUserIds on it.
        itemView = new ApprovalcopyItemView(context);
        itemView.setCopyItem(true);
        itemView.setUserIds("");
        itemView.setApprovalUserCallback(this);
        container.addView(itemView.getView());
    }

    @Override
    public void addUser(String tag) {
        // The helper is reloaded from the item's ids so the count and the picker's preselection
        // match what is shown. The limit comes from GetFlow2UserLimit(2).
        recvUserHelper.setRecvUserIds(itemView.getUserIds());
        int FLOW2COPYW=QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2UserLimit(2);
        if(recvUserHelper.getRecvUsers(itemView.getUserIds()).size()>=FLOW2COPYW) {
            Toast.makeText(CoreApp.INSTANCE,"抄送人限制为"+FLOW2COPYW+"人",Toast.LENGTH_LONG).show();
            return;
        }
        chooseUser();
    }

    @Override
    public void delUser(String tag, String userId) {
        String userIds = getLeftUserIDs(userId);
        itemView.setUserIds(userIds);
        if (disableUserListener != null) {
            // When the last recipient is removed, "".split(",") yields one empty element, so the
            // list holds a single empty string.
            disableUserListener.deletedChangeUser(getUserIdToArray(userIds),1);
        }

        // Keeping the helper in step means getValue and the next addUser no longer include the
        // deleted id.
        recvUserHelper.setRecvUserIds(userIds);
    }

    private ArrayList<String> getUserIdToArray(String userIds) {
        ArrayList<String> userArray = new ArrayList<>();
        String[] userId = userIds.split(",");
        for (String id : userId) {
            userArray.add(id);
        }
        return userArray;
    }

    private String getLeftUserIDs(String userId) {
        String[] ids = itemView.getUserIds().split(",");
        String userIds = "";
        for (String id : ids) {
            if (!id.equals(userId)) {
                userIds += ("," + id);
            }
        }

        if (!TextUtils.isEmpty(userIds))
            userIds = userIds.substring(1);
        return userIds;
    }

    private void chooseUser() {
        if (FastClickUtil.isFastClick()) {
            return;
        }
        // The current user and the approvers cannot be picked. The approver list is also passed to
        // setfilterNum.
        ArrayList<String> disableList = getDisableUserList();
        recvUserHelper.setDisableUserIds(disableList);
        //禁止添加人员
        recvUserHelper.setfilterNum(approvalUserArray);
        recvUserHelper.chooseUser((CoreBaseActivity) context, Message_Choose.class,tag,CHOOSE_COPY_USER_REQUEST_CODE);
    }

    private ArrayList<String> getDisableUserList() {
        ArrayList<String> disableList = new ArrayList<>();
        disableList.add(QihuaJni.getInstance(CoreApp.INSTANCE).GetUserID() + "");
        disableList.addAll(approvalUserArray);
        return disableList;
    }

    @Override
    public boolean allowGenerateContent() {
        return false;
    }

    public void dealActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSE_COPY_USER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The shared static selection is cloned before it is stored, as in the approval view.
            recvUserHelper.setWorksArray((ArrayList) ChooseHelper.allSelectedUser.clone());
            itemView.setUserIds(recvUserHelper.getRecvUsers());
            if (disableUserListener != null)
                disableUserListener.disableUsers(recvUserHelper.getWordArrayUserIds(), 1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.component_choose_copy_view;
    }

    @Override
    public String getValue() {
        String copyPersonIds = "";
        // The value is whatever ids the helper holds, so setValue, delUser and dealActivityResult
        // must all update the helper.
        copyPersonIds=recvUserHelper.getRecvUsers();
        return copyPersonIds;
    }

    @Override
    public void setValue(String value) {
        // Both the helper and the item are set so the stored value and the display agree.
        recvUserHelper.setRecvUserIds(value);
        itemView.setUserIds(value);
    }

    @Override
    public boolean isValueEnable() {
        String copyPersonIds = getValue();

        return super.isValueEnable();
    }
}
