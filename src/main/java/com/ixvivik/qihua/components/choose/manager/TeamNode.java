/*
 * Plain mutable node for the team page's tree. Group nodes use parentId -1 and the group id as
 * nodeId, while member nodes point to their group through parentId.
 */
package com.ixvivik.qihua.components.choose.manager;

import com.ixvivik.qihua.enty.UserInfor;

/**
 * "组"页面树的一个节点：常用组(isgroup)或组内成员
 */
public class TeamNode {
    /** 组是否展开 */
    public boolean expand;
    /** 是否选中 */
    public boolean isChoosed;
    /** 是否为组节点 */
    public boolean isgroup;
    /** 是否可以改变选中状态 */
    public boolean enable = true;
    /** 父节点id(组节点为 -1) */
    public int parentId;
    /** 节点id(组节点为组ID) */
    public int nodeId;
    /** 0 组织内用户, 1 手机联系人 */
    public int isInCompany;
    public String name;
    public String account;
    public UserInfor userInfor;
}
