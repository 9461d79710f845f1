package com.ixvivik.qihua.db;

import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

/**
 * Reads the local contact and message tables through qihuaJni's handle-based query calls. Every
 * query follows the same pattern: execute, treat a 0 handle as "no result", read cells by row and
 * column index, then release the handle. qihuaJni must be set before any method runs.
 */
public class DBSevice{
    protected QihuaJni qihuaJni;

    //获取全部员工
    public ArrayList<UserInfor> getAllEmpoyeesList(int lastpulldate){
        ArrayList<UserInfor> userInforList = new ArrayList<>();
        String sql ="SELECT a.UserID,a.CompID,a.Account,a.Mobile,a.PhoneExt,a.CompID," +
                    "a.Name,a.FullSpell,a.InitSpell,a.Email,a.Phone1,a.Phone2," +
                    "a.Gender,a.Birthday,a.Position,a.Address,a.Postcode,a.Note," +
                    "a.UserRole,a.UserLevel,a.UserSerial,a.Ringtone_id,a.photo_id,a.user_icon," +
                    "a.PhoneBookUri,a.Deleted,a.CreateTime,a.UpdateTime,a.SeeFlag,a.user_bigicon,a.userstate" +
                    " FROM qihua_userinfo a, qihua_employees b, qihua_department c "+
                    " WHERE a.UserID = b.UserID "+
                    " AND b.DeptID = c.DeptID  "+
                    " AND a.SeeFlag = 1 "+
                    " AND a.Deleted = 0 "+
                    " AND a.UserState = 0 "+
                    " AND b.Deleted = 0 "+
                    " AND c.SeeFlag = 1 "+ " GROUP BY a.UserID";

        long sqlResultHandle = qihuaJni.DBExecSql(sql);
        if(sqlResultHandle == 0){
            qihuaJni.DBRelease(sqlResultHandle);
            return userInforList;
        }

        int recordCount = qihuaJni.DBGetRecordCount(sqlResultHandle);

        for(int i = 0; i < recordCount; i++){
            UserInfor userInfor = new UserInfor();
            //a.UserID,a.CompID,a.Account,a.Mobile,a.PhoneExt,a.CompID,
            userInfor.UserID = qihuaJni.DBGetIntValue(sqlResultHandle,i,0);
            userInfor.CompID = qihuaJni.DBGetIntValue(sqlResultHandle,i,1);
            userInfor.Account = qihuaJni.DBGetStrValue(sqlResultHandle,i,2);
            userInfor.Mobile = qihuaJni.DBGetStrValue(sqlResultHandle,i,3);
            userInfor.PhoneExt = qihuaJni.DBGetStrValue(sqlResultHandle,i,4);
            userInfor.Password  = qihuaJni.DBGetStrValue(sqlResultHandle,i,5);

            //a.Name,a.FullSpell,a.InitSpell,a.Email,a.Phone1,a.Phone2,
            userInfor.Name  = qihuaJni.DBGetStrValue(sqlResultHandle,i,6);
            userInfor.FullSpell  = qihuaJni.DBGetStrValue(sqlResultHandle,i,7);
            userInfor.InitSpell = qihuaJni.DBGetStrValue(sqlResultHandle,i,8);
            userInfor.Email  = qihuaJni.DBGetStrValue(sqlResultHandle,i,9);
            userInfor.Phone1  = qihuaJni.DBGetStrValue(sqlResultHandle,i,10);
            userInfor.Phone2  = qihuaJni.DBGetStrValue(sqlResultHandle,i,11);

            //a.Gender,a.Birthday,a.Position,a.Address,a.Postcode,a.Note,a.UserRole,
            userInfor.Gender = qihuaJni.DBGetIntValue(sqlResultHandle,i,12);
            userInfor.Birthday = qihuaJni.DBGetStrValue(sqlResultHandle,i,13);
            userInfor.Position = qihuaJni.DBGetStrValue(sqlResultHandle,i,14);
            userInfor.Address = qihuaJni.DBGetStrValue(sqlResultHandle,i,15);
            userInfor.Postcode = qihuaJni.DBGetStrValue(sqlResultHandle,i,16);
            userInfor.Note = qihuaJni.DBGetStrValue(sqlResultHandle,i,17);
            userInfor.UserRole = qihuaJni.DBGetIntValue(sqlResultHandle,i,18);

            //a.UserLevel,a.UserSerial,a.Ringtone_id,a.photo_id,a.user_icon,
            userInfor.UserLevel = qihuaJni.DBGetIntValue(sqlResultHandle,i,19);
            userInfor.UserSerial = qihuaJni.DBGetIntValue(sqlResultHandle,i,20);
            userInfor.Ringtone_id = qihuaJni.DBGetIntValue(sqlResultHandle,i,21);
            userInfor.photo_id = qihuaJni.DBGetIntValue(sqlResultHandle,i,22);
            userInfor.user_icon = qihuaJni.DBGetStrValue(sqlResultHandle,i,23);

            //a.PhoneBookUri,a.Deleted,a.CreateTime,a.UpdateTime,a.SeeFlag
            userInfor.PhoneBookUri = qihuaJni.DBGetStrValue(sqlResultHandle,i,24);
            userInfor.Deleted = qihuaJni.DBGetIntValue(sqlResultHandle,i,25);
            userInfor.CreateTime = qihuaJni.DBGetStrValue(sqlResultHandle,i,26);
            userInfor.UpdateTime = qihuaJni.DBGetStrValue(sqlResultHandle,i,27);
            userInfor.SeeFlag = qihuaJni.DBGetIntValue(sqlResultHandle,i,28);

            //a.user_bigicon a.userstate
            userInfor.user_bigicon = qihuaJni.DBGetStrValue(sqlResultHandle,i,29);
            userInfor.userstate = qihuaJni.DBGetIntValue(sqlResultHandle, i, 30);
            userInforList.add(userInfor);
        }

        qihuaJni.DBRelease(sqlResultHandle);
        return userInforList;
    }

    //获取用户部门id
    public ArrayList<Integer> getUserDepts(int UserID){
        String sql="select DeptID from qihua_employees where UserID = " + UserID + " and SeeFlag = 1 order by SortOrder asc";
        ArrayList<Integer> deptList = new ArrayList<>();
        long sqlResultHandle = qihuaJni.DBExecSql(sql);
        if(sqlResultHandle == 0){
            qihuaJni.DBRelease(sqlResultHandle);
            return deptList;
        }

        int recordCount = qihuaJni.DBGetRecordCount(sqlResultHandle);
        if(recordCount == 0){
            qihuaJni.DBRelease(sqlResultHandle);
            return deptList;
        }

        for(int i = 0; i< recordCount;i++){
            Integer deptID = qihuaJni.DBGetIntValue(sqlResultHandle, i, 0);
            deptList.add(deptID);
        }

        qihuaJni.DBRelease(sqlResultHandle);
        return deptList;
    }

    //首选部门
    public Integer getUserDeptid(int UserID){
        String sql="select DeptID from qihua_employees where UserID = " + UserID + " and SeeFlag = 1 and FirstDept = 1 and deleted = 0 order by SortOrder asc";
        long sqlResultHandle = qihuaJni.DBExecSql(sql);
        if(sqlResultHandle == 0){
            qihuaJni.DBRelease(sqlResultHandle);
            return 0;
        }

        int recordCount = qihuaJni.DBGetRecordCount(sqlResultHandle);
        if(recordCount == 0){
            qihuaJni.DBRelease(sqlResultHandle);
            return 0;
        }

        Integer deptID = qihuaJni.DBGetIntValue(sqlResultHandle, 0, 0);
        qihuaJni.DBRelease(sqlResultHandle);
        return deptID;
    }

    //获取最上层部门数据，包括置顶和非置顶数据
    public ArrayList<Department> getAllParrentDepartment(){
        ArrayList<Department> departList = new ArrayList<>();
        //置顶查询
        String sql = "select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder," +
                "SeeFlag,toptime from qihua_department " +
                "where Deleted = 0 and SeeFlag = 1 and ParentID= 0 and istop=1 order by toptime desc";//一层数据
        long sqlResultHandle = qihuaJni.DBExecSql(sql);
        if (sqlResultHandle == 0) {
            qihuaJni.DBRelease(sqlResultHandle);
            return departList;
        }
        int recordCount = qihuaJni.DBGetRecordCount(sqlResultHandle);
        for (int i = 0; i < recordCount; i++) {
            Department department = new Department();
            // NODE 0 marks the top level. SeeFlag (column 7) is selected but not read.
            department.NODE = 0;
            department.DeptID = qihuaJni.DBGetIntValue(sqlResultHandle, i, 0);
            department.ParentID = qihuaJni.DBGetIntValue(sqlResultHandle, i, 1);
            department.CompID = qihuaJni.DBGetIntValue(sqlResultHandle, i, 2);
            department.Deptname = qihuaJni.DBGetStrValue(sqlResultHandle, i, 3);
            department.Leader = qihuaJni.DBGetStrValue(sqlResultHandle, i, 4);
            department.Notes = qihuaJni.DBGetStrValue(sqlResultHandle, i, 5);
            department.SortOrder = qihuaJni.DBGetIntValue(sqlResultHandle, i, 6);
            department.SortOrder = qihuaJni.DBGetIntValue(sqlResultHandle, i, 6);
            department.isTop = 1;
            // toptime is parsed from its stored string form for both passes, even though only the
            // pinned list is ordered by it.
            department.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(sqlResultHandle,i,8));
            department.users = getAllUserInDept(department);
            if (isHaveDepts(department)) {
                department.childDepts = getChildDepts(department);
            }

            departList.add(department);

        }
        // The first handle is released before the variable is reused for the second query.
        qihuaJni.DBRelease(sqlResultHandle);

        //非置顶查询
        sql = "select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder," +
                "SeeFlag,toptime from qihua_department " +
                "where Deleted = 0 and SeeFlag = 1 and ParentID= 0 and istop=0 order by sortorder asc";//一层数据
        // If this second query fails, only the pinned departments are returned.
        sqlResultHandle = qihuaJni.DBExecSql(sql);
        if (sqlResultHandle == 0) {
            qihuaJni.DBRelease(sqlResultHandle);
            return departList;
        }
        recordCount = qihuaJni.DBGetRecordCount(sqlResultHandle);
        for (int i = 0; i < recordCount; i++) {
            Department department = new Department();
            department.NODE = 0;
            department.DeptID = qihuaJni.DBGetIntValue(sqlResultHandle, i, 0);
            department.ParentID = qihuaJni.DBGetIntValue(sqlResultHandle, i, 1);
            department.CompID = qihuaJni.DBGetIntValue(sqlResultHandle, i, 2);
            department.Deptname = qihuaJni.DBGetStrValue(sqlResultHandle, i, 3);
            department.Leader = qihuaJni.DBGetStrValue(sqlResultHandle, i, 4);
            department.Notes = qihuaJni.DBGetStrValue(sqlResultHandle, i, 5);
            department.SortOrder = qihuaJni.DBGetIntValue(sqlResultHandle, i, 6);
            department.isTop = 0;
            department.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(sqlResultHandle,i,8));
            department.users = getAllUserInDept(department);
            if (isHaveDepts(department)) {
                department.childDepts = getChildDepts(department);
            }

            departList.add(department);

        }
        qihuaJni.DBRelease(sqlResultHandle);
        return departList;
    }

    //获取所有部门信息
    public ArrayList<Department> getDepartment(int UserID, int Lastpulldate, int node, ArrayList<Department> departList) {
        String sql = "select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder," +
                "SeeFlag from qihua_department " +
                "where Deleted = 0 and SeeFlag = 1  order by parentid ,istop desc," +
                " case when istop=1 then toptime end desc,  case when istop=0 then SortOrder end ";//所有数据
        long sqlResultHandle = qihuaJni.DBExecSql(sql);

        // On failure, departList is returned unchanged.
        if (sqlResultHandle == 0) {
            return departList;
        }
        //获取数据表中有多少条记录
        int recordCount = qihuaJni.DBGetRecordCount(sqlResultHandle);
        Department department;
        for (int i = 0; i < recordCount; i++) {
            department = new Department();
            department.NODE = node;
            department.DeptID = qihuaJni.DBGetIntValue(sqlResultHandle, i, 0);
            department.ParentID = qihuaJni.DBGetIntValue(sqlResultHandle, i, 1);
            department.CompID = qihuaJni.DBGetIntValue(sqlResultHandle, i, 2);
            department.Deptname = qihuaJni.DBGetStrValue(sqlResultHandle, i, 3);
            department.Leader = qihuaJni.DBGetStrValue(sqlResultHandle, i, 4);
            department.Notes = qihuaJni.DBGetStrValue(sqlResultHandle, i, 5);
            department.SortOrder = qihuaJni.DBGetIntValue(sqlResultHandle, i, 6);
            departList.add(department);
        }
        qihuaJni.DBRelease(sqlResultHandle);
        return departList;
    }

    //搜索条件查询
    public ArrayList<UserInfor> getFindUserInfor(String key) {
        // Defaults to not filtering on userState.
        return getFindUserInfor(key, false);
    }

    //搜索条件查询
    public ArrayList<UserInfor> getFindUserInfor(String key, boolean isQueryEmpl) {
        String condition = "";
        String conditionTemp = "";
        ArrayList<UserInfor> findUserList = new ArrayList<>();

        // Upper-casing the key suits the spell columns, which are matched with a case-sensitive
        // LIKE only where the database treats LIKE as case-sensitive.
        key = key.toUpperCase();
        // escape quotes for the SQL string literal
        key = key.replace("'", "''");


        if (isQueryEmpl) {
            conditionTemp += " userState != 1 " + " and ";
        }
        condition = conditionTemp + " (a.userid = b.userid and b.SeeFlag = 1) and b.deptId = c.deptID and c.seeflag=1 and a.deleted = 0 and b.deleted=0 and ";
        String conditionInitSpell = " a.InitSpell like '%" + key + "%' ";
        // FullSpell is a prefix match; every other field is a substring match.
        String conditionFullSpell = " a.FullSpell like '" + (key + "%") + "' ";
        String conditionName = " a.name like '%" + key + "%' ";
        String conditionMobile = " a.mobile like '%" + key + "%' ";
        String conditionPhone1 = " a.Phone1 like '%" + key + "%' ";
        String conditionPhone2 = " a.Phone2 like '%" + key + "%' ";
        String conditionPhone3 = " a.Phone3 like '%" + key + "%' ";
        String conditionPosition = " a.position like '%" + key + "%' ";


        String sql = "select  a.UserID,a.CompID,a.Account,a.Mobile," +
                "a.PhoneExt,a.PhoneExt,a.Name,a.FullSpell,a.InitSpell,a.Email,a.Phone1," +
                "a.Phone2,a.Gender,a.Birthday,a.Position,a.Address,a.Postcode,a.Note,a.UserRole,a.UserLevel," +
                "a.UserSerial,a.Ringtone_id,a.photo_id,a.user_icon,a.PhoneBookUri,a.Deleted,a.CreateTime,a.UpdateTime," +
                "a.SeeFlag,a.Phone3,a.userstate,b.DeptId  from qihua_userinfo a, qihua_employees b,qihua_department c  where "
                + condition + " ( " + conditionInitSpell + " or " + conditionFullSpell + " or " + conditionName + " or " +
                conditionMobile + " or " + conditionPhone1 + " or " + conditionPhone2 + " or " +
                conditionPhone3 + " or " + conditionPosition + " ) " +
                "group by a.userid " +
                "order by (case " +
                " when " + conditionInitSpell + " then 1 " +
                " when " + conditionFullSpell + " then 2 " +
                " when " + conditionName + " then 3 " +
                " when " + conditionMobile + " then 4 " +
                " when " + conditionPhone1 + " then 5 " +
                " when " + conditionPhone2 + " then 6 " +
                " when " + conditionPhone3 + " then 7 " +
                " when " + conditionPosition + " then 8 " +
                "end ) ";
        long sqlResultHandle = qihuaJni.DBExecSql(sql);
        if (sqlResultHandle == 0) {
            qihuaJni.DBRelease(sqlResultHandle);
            return findUserList;
        }

        int recordCount = qihuaJni.DBGetRecordCount(sqlResultHandle);
        for (int i = 0; i < recordCount; i++) {
            //a.UserID,a.CompID,a.Account,a.Mobile,a.PhoneExt,a.PhoneExt,
            UserInfor userInfor = new UserInfor();
            userInfor.UserID = qihuaJni.DBGetIntValue(sqlResultHandle, i, 0);
            userInfor.CompID = qihuaJni.DBGetIntValue(sqlResultHandle, i, 1);
            userInfor.Account = qihuaJni.DBGetStrValue(sqlResultHandle, i, 2);
            userInfor.Mobile = qihuaJni.DBGetStrValue(sqlResultHandle, i, 3);
            userInfor.PhoneExt = qihuaJni.DBGetStrValue(sqlResultHandle, i, 4);
            userInfor.Password = qihuaJni.DBGetStrValue(sqlResultHandle, i, 5);

            //a.Name,a.FullSpell,a.InitSpell,a.Email,a.Phone1,a.Phone2,
            userInfor.Name = qihuaJni.DBGetStrValue(sqlResultHandle, i, 6);
            userInfor.FullSpell = qihuaJni.DBGetStrValue(sqlResultHandle, i, 7);
            userInfor.InitSpell = qihuaJni.DBGetStrValue(sqlResultHandle, i, 8);
            userInfor.Email = qihuaJni.DBGetStrValue(sqlResultHandle, i, 9);
            userInfor.Phone1 = qihuaJni.DBGetStrValue(sqlResultHandle, i, 10);
            userInfor.Phone2 = qihuaJni.DBGetStrValue(sqlResultHandle, i, 11);

            //a.Gender,a.Birthday,a.Position,a.Address,a.Postcode,a.Note,a.UserRole,
            userInfor.Gender = qihuaJni.DBGetIntValue(sqlResultHandle, i, 12);
            userInfor.Birthday = qihuaJni.DBGetStrValue(sqlResultHandle, i, 13);
            userInfor.Position = qihuaJni.DBGetStrValue(sqlResultHandle, i, 14);
            userInfor.Address = qihuaJni.DBGetStrValue(sqlResultHandle, i, 15);
            userInfor.Postcode = qihuaJni.DBGetStrValue(sqlResultHandle, i, 16);
            userInfor.Note = qihuaJni.DBGetStrValue(sqlResultHandle, i, 17);
            userInfor.UserRole = qihuaJni.DBGetIntValue(sqlResultHandle, i, 18);

            //a.UserLevel,a.UserSerial,a.Ringtone_id,a.photo_id,a.user_icon,
            userInfor.UserLevel = qihuaJni.DBGetIntValue(sqlResultHandle, i, 19);
            userInfor.UserSerial = qihuaJni.DBGetIntValue(sqlResultHandle, i, 20);
            userInfor.Ringtone_id = qihuaJni.DBGetIntValue(sqlResultHandle, i, 21);
            userInfor.photo_id = qihuaJni.DBGetIntValue(sqlResultHandle, i, 22);
            userInfor.user_icon = qihuaJni.DBGetStrValue(sqlResultHandle, i, 23);

            //a.PhoneBookUri,a.Deleted,a.CreateTime,a.UpdateTime,a.SeeFlag
            userInfor.PhoneBookUri = qihuaJni.DBGetStrValue(sqlResultHandle, i, 24);
            userInfor.Deleted = qihuaJni.DBGetIntValue(sqlResultHandle, i, 25);
            userInfor.CreateTime = qihuaJni.DBGetStrValue(sqlResultHandle, i, 26);
            userInfor.UpdateTime = qihuaJni.DBGetStrValue(sqlResultHandle, i, 27);
            userInfor.SeeFlag = qihuaJni.DBGetIntValue(sqlResultHandle, i, 28);

            userInfor.Phone3 = qihuaJni.DBGetStrValue(sqlResultHandle, i, 29);
            userInfor.userstate = qihuaJni.DBGetIntValue(sqlResultHandle, i, 30);
            userInfor.deptid = qihuaJni.DBGetIntValue(sqlResultHandle, i, 31);
            findUserList.add(userInfor);
        }
        qihuaJni.DBRelease(sqlResultHandle);
        return findUserList;
    }

    /**
     * Returns one page of messages addressed to userid, newest first. The LIMIT offset is postion
     * * page + poage, so postion=2, page=20, poage=3 skips 43 rows and returns up to 20. A null
     * userid is concatenated as the text null.
     */
    public ArrayList<Message> GetListUserMessge(String userid, int postion, int page, int poage) {
        ArrayList<Message> messages = new ArrayList<>();
        // escape quotes for the SQL string literal
        String safeUserid = userid == null ? null : userid.replace("\"", "\"\"");
        String sql = "select duration,deviceType,filepath,fromuser,ID,issend,msgid,msgtype," +
                "seeflag,sendfail,sendtime,totype,touser,content,localpath,font,unzipurl,unzipflag,sending" +
                " from qihua_message where Deleted = 0 and  " +
                "touser=\"" + safeUserid + "\" order by sendtime desc  limit " + (postion * page + poage) + "," + page + " ";
        long sqlResultHandle = qihuaJni.DBExecSql(sql);
        if (sqlResultHandle == 0) {
            return messages;
        }

        int recordCount = qihuaJni.DBGetRecordCount(sqlResultHandle);
        Message message;
        for (int i = 0; i < recordCount; i++) {
            message = new Message();
            message.duration = qihuaJni.DBGetStrValue(sqlResultHandle, i, 0);
            message.deviceType = qihuaJni.DBGetIntValue(sqlResultHandle, i, 1);
            message.filepath = qihuaJni.DBGetStrValue(sqlResultHandle, i, 2);
            message.fromuser = qihuaJni.DBGetStrValue(sqlResultHandle, i, 3);
            message.ID = qihuaJni.DBGetIntValue(sqlResultHandle, i, 4);
            message.issend = qihuaJni.DBGetIntValue(sqlResultHandle, i, 5);
            message.msgid = qihuaJni.DBGetIntValue(sqlResultHandle, i, 6);
            message.msgtype = qihuaJni.DBGetIntValue(sqlResultHandle, i, 7);
            message.seeflag = qihuaJni.DBGetIntValue(sqlResultHandle, i, 8);
            message.sendfail = qihuaJni.DBGetIntValue(sqlResultHandle, i, 9);
            message.sendtime = qihuaJni.DBGetStrValue(sqlResultHandle, i, 10);
            message.totype = qihuaJni.DBGetIntValue(sqlResultHandle, i, 11);
            message.touser = qihuaJni.DBGetStrValue(sqlResultHandle, i, 12);
            message.content = qihuaJni.DBGetStrValue(sqlResultHandle, i, 13);
            message.localpath = qihuaJni.DBGetStrValue(sqlResultHandle, i, 14);
            message.imageSize = qihuaJni.DBGetStrValue(sqlResultHandle, i, 15);//大小图
            message.unzipurl = qihuaJni.DBGetStrValue(sqlResultHandle, i, 16);
            message.unzipflag = qihuaJni.DBGetIntValue(sqlResultHandle, i, 17);
            message.sending = qihuaJni.DBGetIntValue(sqlResultHandle, i, 18);
            // Each message gets its sender's details through one extra lookup per row.
            message.userInfor = getUserInfor(message.fromuser);
            messages.add(message);
        }
        qihuaJni.DBRelease(sqlResultHandle);
        return messages;
    }

    /**
     * Searches a user's messages for key, oldest first, with no paging. Text messages (msgtype 0)
     * match on content, and every other type matches on filepath. A null key or userid becomes the
     * text null in the query.
     */
    public ArrayList<Message> GetListUserSeachMessge(String userid, String key) {
        ArrayList<Message> messages = new ArrayList<>();
        // escape quotes for the SQL string literals
        String safeUserid = userid == null ? null : userid.replace("\"", "\"\"");
        String safeKey = key == null ? null : key.replace("'", "''");
        String sql = "select duration,deviceType,filepath,fromuser,id,issend,msgid,msgtype," +
                "seeflag,sendfail,sendtime,totype,touser,content,localpath,font,unzipurl,unzipflag,sending" +
                " from qihua_message where Deleted = 0 and touser=\"" + safeUserid + "\" and " +
                " (( msgtype=0 and content like "+"'%" +safeKey+"%')"+" or " +
                "( msgtype!=0 and filepath like "+"'%" + safeKey + "%')"+")" +
                " order by sendtime asc";
        long sqlResultHandle = qihuaJni.DBExecSql(sql);
        if (sqlResultHandle == 0) {
            return messages;
        }

        int recordCount = qihuaJni.DBGetRecordCount(sqlResultHandle);
        Message message;
        for (int i = 0; i < recordCount; i++) {

            message = new Message();
            message.duration = qihuaJni.DBGetStrValue(sqlResultHandle, i, 0);
            message.deviceType = qihuaJni.DBGetIntValue(sqlResultHandle, i, 1);
            message.filepath = qihuaJni.DBGetStrValue(sqlResultHandle, i, 2);
            message.fromuser = qihuaJni.DBGetStrValue(sqlResultHandle, i, 3);
            message.ID = qihuaJni.DBGetIntValue(sqlResultHandle, i, 4);
            message.issend = qihuaJni.DBGetIntValue(sqlResultHandle, i, 5);
            message.msgid = qihuaJni.DBGetIntValue(sqlResultHandle, i, 6);
            message.msgtype = qihuaJni.DBGetIntValue(sqlResultHandle, i, 7);
            message.seeflag = qihuaJni.DBGetIntValue(sqlResultHandle, i, 8);
            message.sendfail = qihuaJni.DBGetIntValue(sqlResultHandle, i, 9);
            message.sendtime = qihuaJni.DBGetStrValue(sqlResultHandle, i, 10);
            message.totype = qihuaJni.DBGetIntValue(sqlResultHandle, i, 11);
            message.touser = qihuaJni.DBGetStrValue(sqlResultHandle, i, 12);
            message.content = qihuaJni.DBGetStrValue(sqlResultHandle, i, 13);
            message.localpath = qihuaJni.DBGetStrValue(sqlResultHandle, i, 14);
            message.imageSize = qihuaJni.DBGetStrValue(sqlResultHandle, i, 15);//大小图
            message.unzipurl = qihuaJni.DBGetStrValue(sqlResultHandle, i, 16);
            message.unzipflag = qihuaJni.DBGetIntValue(sqlResultHandle, i, 17);
            message.sending = qihuaJni.DBGetIntValue(sqlResultHandle, i, 18);
            message.userInfor = getUserInfor(message.fromuser);
            messages.add(message);
        }
        qihuaJni.DBRelease(sqlResultHandle);
        return messages;
    }

}
