package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 手机办公快捷方式第一级菜单
 */
public class Flow2template implements Serializable {
    public int ID;   //菜单ID
    /**
     * Equals Flow2group.ID. Flow2group.templates holds the same link from the other side.
     */
    public int groupid; //所属菜单的groupid,Flow2Group.ID
    public String title; //菜单名
    public String descinfo; //附属信息
    public String seeinfo; //需要接收的部门或用户
    public String crname; //最后修改人
    public String crtime; //创建时间,最后修改时间
    public String fwuser; //转发人信息
    public String approveuser;//审批人信息
    public int sortindex; //菜单显示顺序
    public int state;
    public String picurl; //菜单图标地址
    public int version; //菜单版本
}
