/*
 * Contract between the people-picker host and its pages and adapters. Pages query it for selection
 * rules such as the contact permission and the maximum size. After changing a selection they
 * report back through notifyChosenChange and setChosenUserCountLabel.
 */
package com.ixvivik.qihua.components.choose;

import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

/**
 * 选人界面(ChoosePeopleActivity)与各页面/适配器之间的回调
 */
public interface OnChooseListener {

    /** 选中变化的来源 */
    enum ChooseChangeType {
        /**
         * Passed to notifyChosenChange to tell the host which page or list produced the change.
         */
        CHOOSE_CHANGE_TYPE_ORGANIZE,
        CHOOSE_CHANGE_TYPE_CONTACT,
        CHOOSE_CHANGE_TYPE_TEAM_CONTACT,
        CHOOSE_CHANGE_TYPE_TEAM_USER,
        CHOOSE_CHANGE_TYPE_MANAGER_USER,
        CHOOSE_CHANGE_TYPE_MANAGER_CONTACT
    }

    /** 计算屏蔽用户 */
    boolean calculateDisableUser();

    /** 已选中的用户类型 */
    int getAlreadyChosenNodeType();

    /** 是否允许选择联系人 */
    boolean isAllowChooseContact();

    /** 是否显示"组"页面 */
    boolean showGroupFragment();

    /** 是否显示未登录的用户 */
    boolean isShowNoLoginUser();

    /** 某一页选中变化时通知其它页面 */
    void notifyChosenChange(ArrayList<String> chosenIds, boolean hasAdd, ChooseChangeType changeType);

    /** 再选 selectCount 个是否超出最大可选数 */
    boolean outOfMaxChosenSize(int selectCount);

    /** 刷新"已选择"标签 */
    void setChosenUserCountLabel();

    /** 是否设置了最大可选数 */
    boolean isSetMaxChosenSize();

    /** 确认按钮点击后操作 */
    void btnYesClicked();

    /** 是否允许选择该用户 */
    boolean isUserAllowToChoose(UserInfor infor);
}
