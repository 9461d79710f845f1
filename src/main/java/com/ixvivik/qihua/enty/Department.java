/*
 * Serializable department node that links to its parent, its child departments and its member
 * users, and carries UI flags for selection and expansion.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 部门
 */
public class Department implements Serializable {
    private static final long serialVersionUID = -3236443847451171788L;
    /**
     * Starts at 0 rather than null, as isTop does; CompID, ParentID, SortOrder and Deleted start
     * null and throw if they are unboxed while unset.
     */
    public Integer DeptID = 0; // 部门主键值
    public long CreateTime;
    public Integer CompID;
    public String Leader;   //领导
    public String Deptname; //部门名称
    public Integer ParentID; //父部门
    public Integer SortOrder; //排序号
    public Integer Deleted; //是否已被删除
    public String Notes; //备注
    public long Datetime; //时间
    public ArrayList<UserInfor> users;
    public ArrayList<Department> childDepts;
    public Department parrentDept;
    public Integer isTop = 0;//是否置顶 1是 0否
    public Date topTime;
    public boolean isChoosed;//是否被选中(企业通讯录)
    public int NODE;//节点下人数
    public boolean isexpd;//是否展开该节点
}
