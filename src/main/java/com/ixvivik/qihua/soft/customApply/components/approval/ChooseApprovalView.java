/*
 * Builds an ordered chain of approval levels. Each level is a comma-separated user-id string in
 * userGroups, matched at the same index by an ApprovalItemView in itemViews and by a child view of
 * container. Adding or widening a level sets optGroup (or insertIndex with optGroup -1), fills
 * recvUserHelper and launches the picker with this instance's requestcode. The host must then pass
 * the result to dealActivityResult, which writes it back through setOptApprovalView. Deletions
 * arrive through delUser, and DisableUserListener hears about changes with type 2. getValue joins
 * levels with "|" and setValue splits them back.
 */
package com.ixvivik.qihua.soft.customApply.components.approval;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 审批
 */
public class ChooseApprovalView extends BaseComponentView implements ApprovalUserCallback {
    /**
     * Shared static counter: each three-argument constructor takes the current value as its
     * requestcode and then increments it, so several instances on one screen get distinct codes
     * (200, 201, ...). The one-argument constructor keeps 12.
     */
    public static int APPROVAL_REQUEST_CODE = 200;

    private int next = 0;
    /**
     * optGroup is the level index the next picker result applies to. A value equal to
     * userGroups.size() means append a new level, and -1 means insert a new level at insertIndex.
     */
    private int optGroup = 0, insertIndex = 0;
    private ImageView addImage;
    private LinearLayout container;
    /**
     * Index i here, itemViews.get(i) and container's child i always describe the same level, so
     * every add or remove touches all three together.
     */
    private List<String> userGroups;
    // 子审批人视图
    private List<ApprovalItemView> itemViews;

    private RecvUserHelper recvUserHelper;
    private DisableUserListener disableUserListener;
    private TextView nextLevelTv;

    private String tag="flow2";
    private int requestcode=12;
    /**
     * Maximum number of levels, compared with container's child count (one child per level) before
     * another level may be added.
     */
    int FLOW2APPROVALH=QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2UserLimit(1);
    /**
     * Maximum number of users in one level, checked in the same-level branch of showAddPop.
     */
    int FLOW2APPROVALW=QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2UserLimit(0);
    int lwCont=0;
    // 抄送人已禁用用户id
    private ArrayList<String> copyUserArray = new ArrayList<>();

    public ChooseApprovalView(Activity context) {
        super(context);
    }

    public ChooseApprovalView(Activity context, String attrs, String name) {
        super(context, attrs, name);
        requestcode=APPROVAL_REQUEST_CODE++;
    }

    public void setCopyUserArray(ArrayList<String> copyUserList) {
        this.copyUserArray = copyUserList;
    }

    public void setDisableUserListener(DisableUserListener listener) {
        this.disableUserListener = listener;
    }

    @Override
    protected void init() {
        recvUserHelper = new RecvUserHelper();
        userGroups = new ArrayList<>();
        itemViews = new ArrayList<ApprovalItemView>();
    }

    @Override
    protected void initView() {
        addImage = (ImageView) view.findViewById(R.id.add_image);
        nextLevelTv =  (TextView)view.findViewById(R.id.next_level_tv);
        container = (LinearLayout) view.findViewById(R.id.approval_user_container);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                // For example, with a limit of 3 and three levels shown, the tap only shows the
                // toast.
                if(container.getChildCount()>=FLOW2APPROVALH) {
                    Toast.makeText(CoreApp.INSTANCE,"下级审批限制为"+FLOW2APPROVALH+"级",Toast.LENGTH_LONG).show();
                    return;
                }
                // Pointing optGroup one past the last level makes setOptApprovalView append.
                // Clearing the work array opens the picker with nothing preselected.
                optGroup = userGroups.size();
                recvUserHelper.clearWorksArray();
                chooseUser();
            }
        });

        // With an empty selection and no item at optGroup, this call changes nothing.
        setOptApprovalView(recvUserHelper.getRecvUsers());
    }

    private void chooseUser() {
        // A repeated quick tap returns without opening a second picker.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        // Users already in other levels, the current user and copy recipients cannot be picked, so
        // no one appears twice across roles.
        ArrayList<String> disableList = getDisableUserList();
        recvUserHelper.setDisableUserIds(disableList);

        recvUserHelper.chooseUser((CoreBaseActivity)context, Message_Choose.class,tag,requestcode);
    }

    @NonNull
    private ArrayList<String> getDisableUserList() {
        ArrayList<String> disableList = new ArrayList<>();
        String disableStr = "";
        // For example, with levels ["1,2","3"] and optGroup 1, disableStr becomes ",1,2". When
        // optGroup is size() or -1, every level is excluded.
        for (int i = 0; i < userGroups.size(); i++)
            if (optGroup != i)
                disableStr += "," + userGroups.get(i);
        // The leading comma is stripped before splitting. disableStr stays empty when the only
        // level is the one being edited.
        if (!TextUtils.isEmpty(disableStr))
            disableList.addAll(Arrays.asList(disableStr.substring(1).split(",")));
        disableList.add(QihuaJni.getInstance(CoreApp.INSTANCE).GetUserID() + "");
        disableList.addAll(copyUserArray);
        return disableList;
    }

    private ApprovalItemView generateItemView() {
        return generateItemView(-1);
    }

    /**
     * A non-negative index inserts the view and the list entry at the same position so the indexes
     * stay aligned. -1 appends both.
     */
    private ApprovalItemView generateItemView(int index) {
        ApprovalItemView itemView = new ApprovalItemView(context);
        itemView.setApprovalUserCallback(this);
        if (index >= 0) {
            container.addView(itemView.getView(), index);
            itemViews.add(index, itemView);
        }
        else {
            container.addView(itemView.getView());
            itemViews.add(itemView);
        }

        return itemView;
    }

    public void dealActivityResult(int requestCode, int resultCode, Intent data) {
        // Results carrying other request codes, or not RESULT_OK, are ignored, so several
        // components can be handed the same result.
        if (requestCode == requestcode && resultCode == Activity.RESULT_OK) {
            // ChooseHelper.allSelectedUser is a shared static list; a shallow clone keeps later
            // picks from changing this helper's array.
            recvUserHelper.setWorksArray((ArrayList) ChooseHelper.allSelectedUser.clone());
            setOptApprovalView(recvUserHelper.getRecvUsers());
            if (disableUserListener != null)
                disableUserListener.disableUsers(recvUserHelper.getWordArrayUserIds(), 2);
            // The label reads "添加" while there are no levels and "下一级" once at least one exists.
            if (userGroups.size()==0){
                nextLevelTv.setText("添加");
            }else {
                nextLevelTv.setText("下一级");
            }
        }
    }

    /**
     * 将已选择审批人显示到主界面
     * @param userIds
     */
    private void setOptApprovalView(String userIds) {
        // Four cases: an existing item at optGroup gets new ids, or the level is removed if the
        // pick came back empty; optGroup -1 inserts at insertIndex; otherwise a level is appended.
        // For example, with levels A and B, choosing next level on A gives insertIndex 1, and the
        // new level lands between A and B.
        ApprovalItemView itemView = null;
        // When optGroup is -1 or equals size(), no existing item is chosen and itemView stays
        // null.
        if (itemViews.size() > optGroup && optGroup != -1)
            itemView = itemViews.get(optGroup);

        if (!TextUtils.isEmpty(userIds)) {
            if (itemView == null) {
                if (optGroup == -1) {
                    generateItemView(insertIndex).setUserIds(userIds);

                    userGroups.add(insertIndex, userIds);
                    // After an insert both fields go back to 0, so a result arriving without a
                    // fresh optGroup edits the first level.
                    optGroup = 0;
                    insertIndex = 0;
                }
                else {
                    generateItemView().setUserIds(userIds);
                    userGroups.add(userIds);
                }
            }
            else {
                itemView.setUserIds(userIds);
                userGroups.set(optGroup, userIds);
            }
        }
        else {
            // An empty pick on an existing level deletes that level from all three collections.
            if (itemView != null) {
                container.removeView(itemView.getView());
                itemViews.remove(itemView);
                userGroups.remove(optGroup);
            }
        }
    }

    /**
     * 响应添加用户回调
     * @param tag
     */
    @Override
    public void addUser(String tag) {
        showAddPop(tag);
    }

    /**
     * 删除用户时调用该方法
     * @param tag : 下一级，同级
     * @param userId
     */
    @Override
    public void delUser(String tag, String userId) {
        // The tag is an item view's toString(), matched in getItemViewIndexByTag.
        int itemIndex = getItemViewIndexByTag(tag);
        ApprovalItemView itemView = itemViews.get(itemIndex);
        if (itemView == null)
            return;

        String userIds = getLeftUserIDs(tag, userId, itemIndex);
        // Removing a level's last user removes the whole level rather than keeping an empty entry.
        if (TextUtils.isEmpty(userIds)) {
            container.removeView(itemView.getView());
            itemViews.remove(itemView);
            userGroups.remove(itemIndex);
        }
        else {
            itemView.setUserIds(userIds);
            userGroups.set(itemIndex, userIds);
        }
        if (disableUserListener != null) {
            // The listener receives the helper's work-array ids with userId taken out.
            disableUserListener.deletedChangeUser(UserChanged(userId),2);
        }
        if (userGroups.size()==0){
            nextLevelTv.setText("添加");
        }else {
            nextLevelTv.setText("下一级");
        }
    }

    /**
     * 将已删除用户从全局变量中移出
     * @return
     */
    private ArrayList<String> UserChanged(String userId){
        ArrayList<String> disableUserList =recvUserHelper.getWordArrayUserIds();
        if(disableUserList.contains(userId)){
            // List.remove(Object) drops only the first matching id.
            disableUserList.remove(userId);
        }
        return disableUserList;
    }

    /**
     * 将已删除用户从userIds中移出
     * @param tag
     * @param userId
     * @param itemIndex
     * @return
     */
    private String getLeftUserIDs(String tag, String userId, int itemIndex) {
        // For example, "5,7,9" with userId "7" builds ",5,9", which is trimmed to "5,9".
        String[] ids = userGroups.get(itemIndex).split(",");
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

    /**
     * 获取操作下拉框位置
     * @param tag
     * @return
     */
    private int getItemViewIndexByTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            for (int i = 0; i < itemViews.size(); i++) {
                ApprovalItemView itemView = itemViews.get(i);
                // Item views are identified by toString(). The method returns -1 for an empty tag
                // or when no item matches.
                if (itemView.toString().equals(tag))
                    return i;
            }
        }
        return -1;
    }

    public void showAddPop(final String tag) {
        ListPopup listPopup = new ListPopup(context);
        String[] typeList = context.getResources().getStringArray(R.array.approval_pop);
        listPopup.show(container, Arrays.asList(typeList), new ListPopup.ClickItemListener() {
            @Override
            public void onClick(int position) {
                if (position == 0)  {// 同级
                    int optIndex = getItemViewIndexByTag(tag);
                    optGroup = optIndex;
                    // That level's ids are loaded into the helper so the picker preselects them
                    // and the count can be checked against FLOW2APPROVALW.
                    String selectedUserId=userGroups.get(optIndex);
                    recvUserHelper.setRecvUserIds(selectedUserId);

                    lwCont=recvUserHelper.getRecvUsers(selectedUserId).size();

                    if (recvUserHelper.getRecvUsers(selectedUserId).size()>=FLOW2APPROVALW) {
                        Toast.makeText(CoreApp.INSTANCE,"同级审批限制为"+FLOW2APPROVALW+"人",Toast.LENGTH_LONG).show();
                        return;
                    }
                    chooseUser();
                }
                else {// 下一级
                    if(container.getChildCount()>=FLOW2APPROVALH) {
                        Toast.makeText(CoreApp.INSTANCE,"下级审批限制为"+FLOW2APPROVALH+"级",Toast.LENGTH_LONG).show();
                        return;
                    }
                    int optIndex = getItemViewIndexByTag(tag);
                    // The new level goes right after the tapped one. optGroup -1 tells
                    // setOptApprovalView to insert rather than edit.
                    insertIndex = optIndex + 1;
                    optGroup = -1;
                    next++;
                    recvUserHelper.clearWorksArray();
                    chooseUser();
                }
            }
        });
    }

    @Override
    public String getValue() {
        String value = "";
        // For example, levels ["1,2","3"] give "1,2|3". With no levels the result is "".
        for (String s: userGroups)
            value += "|" + s;
        if (!TextUtils.isEmpty(value))
            value = value.substring(1);
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
        if (!TextUtils.isEmpty(value)) {
            // split takes a regex, so the pipe is escaped. Each segment becomes a newly appended
            // level.
            String[] values = value.split("\\|");
            for (String userIds : values) {
                ApprovalItemView itemView = generateItemView();
                itemView.setUserIds(userIds);
                userGroups.add(userIds);
            }
        }
    }

    @Override
    public boolean isValueEnable() {
        // With no levels this shows a toast and returns false before the base class checks run.
        if (TextUtils.isEmpty(getValue())) {
            Toast.makeText(context, "请选择审批人", Toast.LENGTH_SHORT).show();
            return false;
        }
        return super.isValueEnable();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.component_choose_approval_view;
    }
}
