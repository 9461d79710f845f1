/*
 * Plain record of a room manager's departments and approver, with string start and stop times.
 */
package com.ixvivik.qihua.enty;

/**
 * 指定会议室管理员
 */

public class BoardRoomManage {
    public int compid;
    public int manageid;
    public String createtime;
    public String deparmenttid;//部门id集合
    public String stoptime;//失效时间
    public String starttime;//生效时间
    public String approveuser;//审批人
}
