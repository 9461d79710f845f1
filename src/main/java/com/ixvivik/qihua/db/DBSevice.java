package com.ixvivik.qihua.db;

import android.graphics.Bitmap;

import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.CharacterParser;

import java.util.ArrayList;

/**
 * Thin wrapper over the native database calls. Each query returns a handle whose values are read
 * by (row, column), with columns counted in SELECT order, and DBRelease frees the handle.
 */
public class DBSevice {

    private static final int PHONES_CONTACT_ID_INDEX = 3;
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    private static final int PHONES_PHOTO_ID_INDEX = 2;
    private static final String[] PHONES_PROJECTION = {"display_name", "data1", "photo_id", "contact_id"};
    private final CharacterParser characterParser = CharacterParser.getInstance();
    private ArrayList<String> mContactsName = new ArrayList<>();
    private ArrayList<String> mContactsNumber = new ArrayList<>();
    private ArrayList<Bitmap> mContactsPhonto = new ArrayList<>();
    protected QihuaJni qihuaJni;

    public DBSevice(QihuaJni qihuaJni){
        this.qihuaJni = qihuaJni;
    }

    /**
     * 根据电话号码查找用户
     */
    public UserInfor getSaveUserByNumber(String number) {
        // 转义单引号，避免号码中的引号破坏SQL语句
        String phone = number == null ? null : number.replace("'", "''");
        String sql = "select UserID,Name,Account,Mobile,Phone1,Phone2,Phone3 from Qihua_Userinfo where (Mobile = '"+phone+"') or (Phone1 = '"+phone+"') or (Phone2 = '"+phone+"') "
                + "or (Phone3 = '"+phone+"')";
        UserInfor user = null;
        long handle = qihuaJni.DBExecSql(sql);
        // Anything but exactly one match returns null. A number shared by two users therefore
        // yields no user rather than an arbitrary one. The handle is freed on this path too.
        if (qihuaJni.DBGetRecordCount(handle) != 1) {
            qihuaJni.DBRelease(handle);
            return null;
        }
        user = new UserInfor();
        // Indexes 0–6 follow the select list (UserID, Name, Account, Mobile, Phone1, Phone2,
        // Phone3). Reordering the list means renumbering these reads.
        user.UserID = qihuaJni.DBGetIntValue(handle, 0, 0);
        user.Name=qihuaJni.DBGetStrValue(handle, 0, 1);
        user.Account=qihuaJni.DBGetStrValue(handle, 0, 2);
        user.Mobile=qihuaJni.DBGetStrValue(handle, 0, 3);
        user.Phone1=qihuaJni.DBGetStrValue(handle, 0, 4);
        user.Phone2=qihuaJni.DBGetStrValue(handle, 0, 5);
        user.Phone3=qihuaJni.DBGetStrValue(handle, 0, 6);

        qihuaJni.DBRelease(handle);
        return user;
    }

    public UserInfor getUserByMobel(String phoneNum){
        UserInfor user = null;
        // 转义双引号，避免号码中的引号破坏SQL语句
        String phone = phoneNum == null ? null : phoneNum.replace("\"", "\"\"");
        // Only rows with Deleted = 0 qualify. Strings are delimited with double quotes, which is
        // why the number escapes " rather than '.
        String sql ="SELECT UserID,CompID,Account,Mobile,PhoneExt,Name,FullSpell,InitSpell,Email,Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel," +
                "UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,userstate,Phone3 FROM Qihua_Userinfo where Deleted =0 and ((Mobile = \""
                + phone + "\") or (Phone1 = \""+phone+"\") or (Phone2 = \""+phone+"\") or (Phone3 = \""+phone+"\"))";

        long handle = qihuaJni.DBExecSql(sql);
        MLog.i("aaa","sql == "+sql);
        // A zero handle is the only case that returns null; otherwise row 0 is read.
        if (handle == 0) {
            return null;
        }
        user = new UserInfor();
        user.UserID = qihuaJni.DBGetIntValue(handle, 0, 0);
        user.CompID = qihuaJni.DBGetIntValue(handle, 0, 1);
        user.Account = qihuaJni.DBGetStrValue(handle, 0, 2);
        user.Mobile = qihuaJni.DBGetStrValue(handle, 0, 3);
        user.PhoneExt = qihuaJni.DBGetStrValue(handle, 0, 4);
        user.Name = qihuaJni.DBGetStrValue(handle, 0, 5);
        user.FullSpell = qihuaJni.DBGetStrValue(handle, 0, 6);
        user.InitSpell = qihuaJni.DBGetStrValue(handle, 0, 7);
        user.Email = qihuaJni.DBGetStrValue(handle, 0, 8);
        user.Phone1 = qihuaJni.DBGetStrValue(handle, 0, 9);
        user.Phone2 = qihuaJni.DBGetStrValue(handle, 0, 10);
        user.Gender = qihuaJni.DBGetIntValue(handle, 0, 11);
        user.Birthday = qihuaJni.DBGetStrValue(handle, 0, 12);
        user.Position = qihuaJni.DBGetStrValue(handle, 0, 13);
        user.Address = qihuaJni.DBGetStrValue(handle, 0, 14);
        user.Postcode = qihuaJni.DBGetStrValue(handle, 0, 15);
        user.Note = qihuaJni.DBGetStrValue(handle, 0, 16);
        user.UserRole = qihuaJni.DBGetIntValue(handle, 0, 17);
        user.UserLevel = qihuaJni.DBGetIntValue(handle, 0, 18);
        user.UserSerial = qihuaJni.DBGetIntValue(handle, 0, 19);
        user.Ringtone_id = qihuaJni.DBGetIntValue(handle, 0, 20);
        user.photo_id = qihuaJni.DBGetIntValue(handle, 0, 21);
        user.user_icon = qihuaJni.DBGetStrValue(handle, 0, 22);
        user.PhoneBookUri = qihuaJni.DBGetStrValue(handle, 0, 23);
        user.Deleted = qihuaJni.DBGetIntValue(handle, 0, 24);
        user.CreateTime = qihuaJni.DBGetStrValue(handle, 0, 25);
        user.UpdateTime = qihuaJni.DBGetStrValue(handle, 0, 26);
        user.SeeFlag = qihuaJni.DBGetIntValue(handle, 0, 27);
        user.userstate = qihuaJni.DBGetIntValue(handle, 0, 28);
        // Phone3 is the last column (29), while Phone1 and Phone2 sit at 9 and 10, so index order
        // differs from field grouping.
        user.Phone3 = qihuaJni.DBGetStrValue(handle, 0, 29);

        qihuaJni.DBRelease(handle);
        return user;
    }

    public UserInfor getUserByMobileAndPhone1(String number) {
        // 转义单引号，避免号码中的引号破坏SQL语句
        String phone = number == null ? null : number.replace("'", "''");
        // Reads only 8 columns, so every other field of the returned user keeps its default.
        // Deleted is filtered to 0 in the query.
        String sql = "SELECT UserID,Name,Mobile,Phone1,Position,user_icon,Deleted,SeeFlag FROM Qihua_Userinfo where Deleted" +
                " =0 and ((Mobile = \'"+phone+"\') or (Phone1 = \'"+phone+"\') or (Phone2 = \'"+phone+"\') or (Phone3 = '" +
                phone+"'))";

        long handle = qihuaJni.DBExecSql(sql);
        if (handle == 0) {
            return null;
        }

        UserInfor user = new UserInfor();

        user.UserID = qihuaJni.DBGetIntValue(handle, 0, 0);
        user.Name = qihuaJni.DBGetStrValue(handle,0,1);
        user.Mobile = qihuaJni.DBGetStrValue(handle,0,2);
        user.Phone1 = qihuaJni.DBGetStrValue(handle,0,3);
        user.Position = qihuaJni.DBGetStrValue(handle,0,4);
        user.user_icon = qihuaJni.DBGetStrValue(handle,0,5);
        user.Deleted = qihuaJni.DBGetIntValue(handle,0,6);
        user.SeeFlag = qihuaJni.DBGetIntValue(handle, 0 , 7);

        qihuaJni.DBRelease(handle);

        return user;
    }


    public ArrayList<Department> getUserDept(int userID){
        ArrayList<Department> deptList = new ArrayList<Department>();
        // Rows with the larger FirstDept value come first, so index 0 of the result is the user's
        // first department.
        String sql = "select a.DeptID,a.ParentID,a.CompID,a.Deptname,b.DeptID from qihua_department a,qihua_employees b where b.UserID = " + userID
                + " and a.DeptID = b.DeptID and b.deleted = 0 order by b.FirstDept desc ";
        long handle = qihuaJni.DBExecSql(sql);
        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return deptList;
        }
        int count = qihuaJni.DBGetRecordCount(handle);
        if (count == 0) {
            qihuaJni.DBRelease(handle);
            return deptList;
        }

        for (int row = 0; row < count; row++) {
            Department dept = new Department();
            dept.DeptID = qihuaJni.DBGetIntValue(handle,row,0);
            dept.ParentID = qihuaJni.DBGetIntValue(handle,row,1);
            dept.CompID = qihuaJni.DBGetIntValue(handle,row,2);
            dept.Deptname = qihuaJni.DBGetStrValue(handle,row,3);
            deptList.add(dept);
        }
        qihuaJni.DBRelease(handle);
        return deptList;
    }

    /**
     * User 0 returns "" without a query. When no employee row exists for this department, the
     * user's Position is used instead. With several rows, the one with the smallest toptime wins.
     */
    public String getUserJob(int userID,int deptID){
        if (userID == 0){
            return "";
        }
        String sql = "select Job from qihua_employees where UserID = "+userID + " and deleted = 0 and DeptID = "+deptID +
                " order by toptime asc";
        long handle = qihuaJni.DBExecSql(sql);
        if (handle == 0){
            qihuaJni.DBRelease(handle);
            UserInfor user = getUserInfor(userID);
            if (user != null){
                return user.Position;
            }
            return "";
        }
        int count = qihuaJni.DBGetRecordCount(handle);
        if (count == 0){
            qihuaJni.DBRelease(handle);
            UserInfor user = getUserInfor(userID);
            if (user != null){
                return user.Position;
            }
            return "";
        }else{
            String job = qihuaJni.DBGetStrValue(handle,0,0);
            qihuaJni.DBRelease(handle);
            return job;
        }
    }

    public boolean isPhoneNumInCompany(String phoneNumber){
        // 转义双引号，避免号码中的引号破坏SQL语句
        String phone = phoneNumber == null ? null : phoneNumber.replace("\"", "\"\"");
        // Only users with SeeFlag = 1 count, so a number that belongs only to a hidden user gives
        // false.
        String phoneSQL = "SELECT Mobile FROM Qihua_Userinfo where SeeFlag=1"+
                " and ((Mobile = \""+phone+"\") or (Phone1 = \""+phone+"\") or (Phone2 = \""+phone+"\") " +
                "or (Phone3 = \""+phone+"\"))";
        long handle = qihuaJni.DBExecSql(phoneSQL);
        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return false;
        }
        int count = qihuaJni.DBGetRecordCount(handle);
        if (count >0){
            qihuaJni.DBRelease(handle);
            return true;
        }
        qihuaJni.DBRelease(handle);
        return false;
    }

    /**
     * Walks ParentID upward until a department whose ParentID is 0, adding 1 per step. For
     * example, with 30 → 20 → 10 → 0, getDepthByDeptId(30, 0) returns 2. The ParentID chain has to
     * reach 0 for the recursion to stop. Each handle is freed before recursing.
     */
    public int getDepthByDeptId(int deptId, int depth) {
        String sql = "select DeptID,ParentID,CompID,Deptname,Leader,Notes from qihua_department where DeptID = " + deptId;

        long handle = qihuaJni.DBExecSql(sql);
        int parentId = qihuaJni.DBGetIntValue(handle,0,1);
        qihuaJni.DBRelease(handle);
        if (parentId != 0) {
            return getDepthByDeptId(parentId, depth + 1);
        } else {
            return depth;
        }
    }

    /**
     * Builds the visible subtree under parrentDept. Pinned children (istop = 1) come first, newest
     * toptime first, followed by unpinned children in sortorder. Each child gets its users, its
     * NODE depth and, recursively, its own children. Children with SeeFlag other than 1 are left
     * out together with their subtrees.
     */
    public ArrayList<Department> getChildDepts(Department parrentDept) {
        ArrayList<Department> deptList = new ArrayList<>();
        String sql = "select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder,SeeFlag,toptime from qihua_department " +
                "where ParentID = " + parrentDept.DeptID + " and SeeFlag = 1 and istop=1 order by toptime desc";

        //置顶的数据
        long handle = qihuaJni.DBExecSql(sql);
        if (handle == 0){
            qihuaJni.DBRelease(handle);
            return deptList;
        }
        int count = qihuaJni.DBGetRecordCount(handle);
        for (int row=0; row<count; row++) {
            Department dept = new Department();

            dept.DeptID = qihuaJni.DBGetIntValue(handle,row,0);
            dept.ParentID = qihuaJni.DBGetIntValue(handle,row,1);
            dept.CompID = qihuaJni.DBGetIntValue(handle,row,2);
            dept.Deptname = qihuaJni.DBGetStrValue(handle,row,3);
            dept.Leader = qihuaJni.DBGetStrValue(handle,row,4);
            dept.Notes = qihuaJni.DBGetStrValue(handle,row,5);
            dept.SortOrder = qihuaJni.DBGetIntValue(handle,row,6);
            dept.parrentDept = parrentDept;
            dept.users = getAllUserInDept(dept);
            dept.isTop = 1;
            dept.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(handle,row,8));
            if (dept.ParentID.intValue() == 0){
                dept.NODE = 0;
            }else {
                // Depth is one more than the parent's distance to the root. A child of a top-level
                // department gets getDepthByDeptId(parent, 1) = 1, and top-level departments get
                // 0.
                dept.NODE = getDepthByDeptId(dept.ParentID, 1);
            }

            // isHaveDepts counts every child row, hidden or not. The recursive call then applies
            // the SeeFlag filter, so a department may end up with an empty childDepts list.
            if (isHaveDepts(dept)) {
                // This level's handle stays open during the recursion, so a tree of depth n holds
                // up to n handles at once.
                dept.childDepts = getChildDepts(dept);
            }
            deptList.add(dept);
        }
        // The pinned handle is freed before the unpinned query runs, so at most one handle per
        // level is open here.
        qihuaJni.DBRelease(handle);

        String sql1 = "select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder,SeeFlag,toptime from qihua_department " +
                "where ParentID = " + parrentDept.DeptID + " and SeeFlag = 1 and istop=0 order by sortorder asc";

        long handle1 = qihuaJni.DBExecSql(sql1);
        if (handle1 == 0){
            qihuaJni.DBRelease(handle1);
            return deptList;
        }
        int count1 = qihuaJni.DBGetRecordCount(handle1);
        // With no unpinned children, the pinned ones already collected are still returned.
        if (count1 == 0){
            qihuaJni.DBRelease(handle1);
            return deptList;
        }
        for (int row=0; row<count1; row++) {
            Department dept = new Department();

            dept.DeptID = qihuaJni.DBGetIntValue(handle1,row,0);
            dept.ParentID = qihuaJni.DBGetIntValue(handle1,row,1);
            dept.CompID = qihuaJni.DBGetIntValue(handle1,row,2);
            dept.Deptname = qihuaJni.DBGetStrValue(handle1,row,3);
            dept.Leader = qihuaJni.DBGetStrValue(handle1,row,4);
            dept.Notes = qihuaJni.DBGetStrValue(handle1,row,5);
            dept.SortOrder = qihuaJni.DBGetIntValue(handle1,row,6);
            dept.parrentDept = parrentDept;
            dept.users = getAllUserInDept(dept);
            dept.isTop = 0;
            dept.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(handle1,row,8));
            if (dept.ParentID.intValue() == 0){
                dept.NODE = 0;
            }else {
                dept.NODE = getDepthByDeptId(dept.ParentID, 1);
            }

            if (isHaveDepts(dept)) {
                dept.childDepts = getChildDepts(dept);
            }
            deptList.add(dept);
        }
        qihuaJni.DBRelease(handle1);
        return deptList;
    }



    public boolean isHaveDepts(Department department) {
        // Matches any row with this ParentID, regardless of SeeFlag or istop.
        String sql = "select * from qihua_department where ParentID = " + department.DeptID;
        long handle = qihuaJni.DBExecSql(sql);
        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return false;
        }
        int count = qihuaJni.DBGetRecordCount(handle);
        if (count == 0) {
            qihuaJni.DBRelease(handle);
            return false;
        }
        qihuaJni.DBRelease(handle);
        return true;
    }

    public ArrayList<UserInfor> getAllUserInDept(int deptID) {

        ArrayList<UserInfor> userlist = new ArrayList<UserInfor>();
        // Only users with SeeFlag = 1 and userstate = 0 are listed. Pinned users come first,
        // newest toptime first. Only UserID and Name are filled.
        String sql = "select a.UserID,a.Name from qihua_userinfo a, qihua_employees b where b.deptid= "
                + deptID
                + " and b.userid=a.userid and a.SeeFlag = 1 and a.userstate = 0  order by b.istop desc , b.toptime desc";
        long handle = qihuaJni.DBExecSql(sql);
        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return userlist;
        }

        int count = qihuaJni.DBGetRecordCount(handle);
        for (int row = 0; row < count; row++) {
            UserInfor user = new UserInfor();
            user.UserID = qihuaJni.DBGetIntValue(handle,row,0);
            user.Name = qihuaJni.DBGetStrValue(handle,row,1);
            userlist.add(user);
        }
        qihuaJni.DBRelease(handle);

        return userlist;
    }

    /**
     * 获取部门下面的人员
     * @param deptid
     * @return 人员列表
     */
    public ArrayList<UserInfor> getUSerInDept(int deptid) {
        // Filters on b.SeeFlag, the flag of the membership in this department, and on both deleted
        // flags. Pinned rows come first, then rows in ascending SortOrder.
        String sql = "select a.UserID,a.CompID,a.Account,a.Mobile,a.PhoneExt,a.Name,a.FullSpell,a.InitSpell,a.Email,"
                + "a.Phone1,a.Phone2,a.Position,a.user_icon,a.Deleted,b.SeeFlag,a.user_bigicon,a.Phone3,b.toptime,b.SortOrder,a.userstate,b.Job from qihua_userinfo a, qihua_employees b where b.deptid= "
                + deptid + " and b.userid=a.userid and b.SeeFlag = 1 and a.deleted = 0 and b.deleted=0 "
                + " order by b.istop desc,b.SortOrder asc";
        ArrayList<UserInfor> userlist = new ArrayList<UserInfor>();
        long handle = qihuaJni.DBExecSql(sql);
        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            // A zero handle returns null, while a query with no rows returns an empty list, so
            // callers have to handle both.
            return null;
        }

        int count = qihuaJni.DBGetRecordCount(handle);
        for (int row=0; row<count; row++) {
            UserInfor user = new UserInfor();
            user.UserID = qihuaJni.DBGetIntValue(handle,row,0);
            user.CompID = qihuaJni.DBGetIntValue(handle,row,1);
            user.Account = qihuaJni.DBGetStrValue(handle,row,2);
            user.Mobile = qihuaJni.DBGetStrValue(handle,row,3);
            user.PhoneExt = qihuaJni.DBGetStrValue(handle,row,4);
            user.Name = qihuaJni.DBGetStrValue(handle,row,5);
            user.FullSpell = qihuaJni.DBGetStrValue(handle,row,6);
            user.InitSpell = qihuaJni.DBGetStrValue(handle,row,7);
            user.Email = qihuaJni.DBGetStrValue(handle,row,8);
            user.Phone1 = qihuaJni.DBGetStrValue(handle,row,9);
            user.Phone2 = qihuaJni.DBGetStrValue(handle,row,10);
            user.Position = qihuaJni.DBGetStrValue(handle,row,11);
            user.user_icon = qihuaJni.DBGetStrValue(handle,row,12);
            user.Deleted = qihuaJni.DBGetIntValue(handle,row,13);
            // Column 14 is b.SeeFlag, the membership flag, not the user's own SeeFlag.
            user.SeeFlag = qihuaJni.DBGetIntValue(handle,row,14);
            user.user_bigicon = qihuaJni.DBGetStrValue(handle,row,15);
            user.Phone3 = qihuaJni.DBGetStrValue(handle,row,16);

            user.deptid = deptid;
            user.isTop = 1;
            // Columns 17–20 come from the employee row (toptime, SortOrder) and the user row
            // (userstate), then b.Job, in that order.
            user.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(handle,row,17));
            user.SortOrder = qihuaJni.DBGetIntValue(handle,row,18);
            user.userstate = qihuaJni.DBGetIntValue(handle,row,19);
            user.job = qihuaJni.DBGetStrValue(handle,row,20);
            userlist.add(user);
        }
        qihuaJni.DBRelease(handle);
        return userlist;
    }
}
