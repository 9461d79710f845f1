/*
 * Reads and updates the app's local tables for users, departments, chat messages, calls, meetings,
 * notices, reminders, approvals and flows, all through the native QihuaJni bridge. Every query
 * follows the same cycle: DBExecSql returns a result handle, a handle of 0 is treated as failure,
 * DBGetRecordCount sizes the result, DBGetIntValue and DBGetStrValue read cells by row and column
 * position, and DBRelease frees the handle. Column positions follow each SELECT list, so moving a
 * column means changing the reads that follow it. Many readers chain into others, for example
 * getUserInfor to attach a sender, and several methods synchronize on this instance.
 */
package com.ixvivik.qihua.db;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.Companyfile;
import com.ixvivik.qihua.enty.Companynewsbar;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.ConfNoticeType;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.FileClass;
import com.ixvivik.qihua.enty.FlowDriver;
import com.ixvivik.qihua.enty.FlowHandle;
import com.ixvivik.qihua.enty.FlowText;
import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.LimitInfo;
import com.ixvivik.qihua.enty.Meeting;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MessageNew;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.TelNoticeReply;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.setting.gesturelock.set.Device;
import com.ixvivik.qihua.soft.ally.Usershow;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.CharacterParser;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DBSevice {

    /**
     * The index constants give the column positions inside PHONES_PROJECTION: display_name at 0,
     * data1 (the number) at 1, photo_id at 2 and contact_id at 3. getSIMContacts reads positions 1
     * and 0 as literals with the same meaning, so a change to the projection order has to be made
     * there as well.
     */
    private static final int PHONES_CONTACT_ID_INDEX = 3;
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    private static final int PHONES_PHOTO_ID_INDEX = 2;
    /**
     * Projection for the SIM phone-book query in getSIMContacts. Only the first two entries are
     * read there: display_name as the contact name and data1 as the phone number.
     */
    private static final String[] PHONES_PROJECTION = {"display_name", "data1", "photo_id", "contact_id"};
    /**
     * Turns a contact name into spelling text. setContactDatas takes the first character of that
     * text to pick the index letter stored with each contact in Qihua_LocalCall.
     */
    private final CharacterParser characterParser = CharacterParser.getInstance();
    /**
     * Filled in parallel by getSIMContacts, one name and one number per SIM entry that has a
     * nonempty number, so the same index in mContactsName and mContactsNumber refers to the same
     * SIM contact. New entries are appended on each import.
     */
    private ArrayList<String> mContactsName = new ArrayList<>();
    private ArrayList<String> mContactsNumber = new ArrayList<>();
    private ArrayList<Bitmap> mContactsPhonto = new ArrayList<>();
    /**
     * The native database bridge. Every statement in this class goes through it, and every nonzero
     * handle it returns is meant to be handed back to DBRelease once the rows have been read.
     */
    protected QihuaJni qihuaJni;

    /**
     * The bridge comes from the caller rather than being created here, so several service objects
     * can share one native connection; getApprovalMsgAll, for example, builds a DBServiceNews from
     * this same instance.
     */
    public DBSevice(QihuaJni qihuaJni){
        this.qihuaJni = qihuaJni;
    }

    /**
     * 根据电话号码查找用户
     */
    public UserInfor getSaveUserByNumber(String number) {
        // 转义单引号，避免号码中的引号破坏SQL语句
        String phone = number == null ? null : number.replace("'", "''");
        // Matches the number against Mobile and all three extra phone columns, deleted users
        // included. With a null number, Java string concatenation puts the word null inside the
        // quotes, so the query searches for that literal text.
        String sql = "select UserID,Name,Account,Mobile,Phone1,Phone2,Phone3 from Qihua_Userinfo where (Mobile = '"+phone+"') or (Phone1 = '"+phone+"') or (Phone2 = '"+phone+"') "
                + "or (Phone3 = '"+phone+"')";
        UserInfor user = null;
        long handle = qihuaJni.DBExecSql(sql);
        // Only an exact single match counts: no row, or a number shared by two users, both return
        // null, so callers are not handed an arbitrary pick among several people with the same
        // number.
        if (qihuaJni.DBGetRecordCount(handle) != 1) {
            qihuaJni.DBRelease(handle);
            return null;
        }
        user = new UserInfor();
        // Row 0 is read by position in the order of the select list: 0 UserID, 1 Name, 2 Account,
        // 3 Mobile, then 4 to 6 for Phone1 to Phone3.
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

    /**
     * Looks up a non-deleted user whose Mobile, Phone1, Phone2 or Phone3 equals phoneNum and fills
     * the full profile. The meeting readers call this only after isPhoneNumInCompany has reported
     * a match for the same number.
     */
    public UserInfor getUserByMobel(String phoneNum){
        UserInfor user = null;
        // 转义双引号，避免号码中的引号破坏SQL语句
        String phone = phoneNum == null ? null : phoneNum.replace("\"", "\"\"");
        // The number is wrapped in double quotes here, which is why the double-quote doubling
        // above is the escaping that applies. The thirty listed columns map one to one onto the
        // positions 0 to 29 read below.
        String sql ="SELECT UserID,CompID,Account,Mobile,PhoneExt,Name,FullSpell,InitSpell,Email,Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel," +
                "UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,userstate,Phone3 FROM Qihua_Userinfo where Deleted =0 and ((Mobile = \""
                + phone + "\") or (Phone1 = \""+phone+"\") or (Phone2 = \""+phone+"\") or (Phone3 = \""+phone+"\"))";

        long handle = qihuaJni.DBExecSql(sql);
        MLog.i("aaa","sql == "+sql);
        // A zero handle returns null; otherwise the profile is built from row 0 of the result.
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
        user.Phone3 = qihuaJni.DBGetStrValue(handle, 0, 29);

        qihuaJni.DBRelease(handle);
        return user;
    }

    /**
     * Despite its name this matches all four phone columns, not just Mobile and Phone1, and it
     * skips deleted users. It fills a light profile of eight fields; everything else in UserInfor
     * keeps its default.
     */
    public UserInfor getUserByMobileAndPhone1(String number) {
        // 转义单引号，避免号码中的引号破坏SQL语句
        String phone = number == null ? null : number.replace("'", "''");
        // The backslash-quote sequences are plain single quotes in Java, so all four comparisons
        // use single-quoted literals, matching the single-quote doubling done above.
        String sql = "SELECT UserID,Name,Mobile,Phone1,Position,user_icon,Deleted,SeeFlag FROM Qihua_Userinfo where Deleted" +
                " =0 and ((Mobile = \'"+phone+"\') or (Phone1 = \'"+phone+"\') or (Phone2 = \'"+phone+"\') or (Phone3 = '" +
                phone+"'))";

        long handle = qihuaJni.DBExecSql(sql);
        if (handle == 0) {
            return null;
        }

        // Only the first row is used; if several users share the number, the one the database
        // returns first wins.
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


    /**
     * Lists the departments the user belongs to through non-deleted employee rows. Ordering by
     * FirstDept descending puts the primary department first, so element 0 is the primary one when
     * the user has one.
     */
    public ArrayList<Department> getUserDept(int userID){
        ArrayList<Department> deptList = new ArrayList<Department>();
        String sql = "select a.DeptID,a.ParentID,a.CompID,a.Deptname,b.DeptID from qihua_department a,qihua_employees b where b.UserID = " + userID
                + " and a.DeptID = b.DeptID and b.deleted = 0 order by b.FirstDept desc ";
        long handle = qihuaJni.DBExecSql(sql);
        // Both failure and an empty result give an empty list rather than null, so callers can
        // iterate without a null check.
        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return deptList;
        }
        int count = qihuaJni.DBGetRecordCount(handle);
        if (count == 0) {
            qihuaJni.DBRelease(handle);
            return deptList;
        }

        // Only the first four columns are copied into Department; the fifth selected column is not
        // read.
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
     * Returns the job title recorded on the user's non-deleted membership in deptID. With several
     * rows the earliest toptime wins. When no membership row is found, the title falls back to the
     * user's Position from getUserInfor, and to an empty string if the user is unknown; userID 0
     * returns an empty string without any query.
     */
    public String getUserJob(int userID,int deptID){
        if (userID == 0){
            return "";
        }
        String sql = "select Job from qihua_employees where UserID = "+userID + " and deleted = 0 and DeptID = "+deptID +
                " order by toptime asc";
        long handle = qihuaJni.DBExecSql(sql);
        // The fallback here and in the no-rows branch below is the same: use Position from the
        // user profile.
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

    /**
     * True when a visible user (SeeFlag 1) has the number in Mobile or any Phone column. Deleted
     * users are not excluded by this query, only hidden ones. The meeting readers use this to
     * decide whether a raw number belongs to a company member.
     */
    public boolean isPhoneNumInCompany(String phoneNumber){
        // 转义双引号，避免号码中的引号破坏SQL语句
        String phone = phoneNumber == null ? null : phoneNumber.replace("\"", "\"\"");
        String phoneSQL = "SELECT Mobile FROM Qihua_Userinfo where SeeFlag=1"+
                " and ((Mobile = \""+phone+"\") or (Phone1 = \""+phone+"\") or (Phone2 = \""+phone+"\") " +
                "or (Phone3 = \""+phone+"\"))";
        long handle = qihuaJni.DBExecSql(phoneSQL);
        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return false;
        }
        int count = qihuaJni.DBGetRecordCount(handle);
        // Any positive count means the number is known; the rows themselves are not read.
        if (count >0){
            qihuaJni.DBRelease(handle);
            return true;
        }
        qihuaJni.DBRelease(handle);
        return false;
    }

    /**
     * Counts ancestors by walking ParentID links up to a department whose parent is 0. Each call
     * looks up deptId's parent and recurses with depth + 1 while that parent is nonzero. Example:
     * with 30 under 20 under 10 and 10 at the top, getDepthByDeptId(20, 1) finds parent 10,
     * recurses as (10, 2), finds parent 0 and returns 2, which is the NODE given to department 30.
     */
    public int getDepthByDeptId(int deptId, int depth) {
        String sql = "select DeptID,ParentID,CompID,Deptname,Leader,Notes from qihua_department where DeptID = " + deptId;

        long handle = qihuaJni.DBExecSql(sql);
        int parentId = qihuaJni.DBGetIntValue(handle,0,1);
        // The handle is released before recursing, so only one result handle is open per level of
        // the walk.
        qihuaJni.DBRelease(handle);
        if (parentId != 0) {
            return getDepthByDeptId(parentId, depth + 1);
        } else {
            return depth;
        }
    }

    /**
     * Builds the visible subtree below parrentDept. Pinned children (istop 1) come first, newest
     * toptime first, then unpinned ones in ascending sortorder. Each child gets its member list, a
     * link to its parent, its depth in NODE and, through recursion, its own children, so the
     * recursion depth equals the height of the tree and each department costs several queries.
     */
    public ArrayList<Department> getChildDepts(Department parrentDept) {
        ArrayList<Department> deptList = new ArrayList<>();
        String sql = "select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder,SeeFlag,toptime from qihua_department " +
                "where ParentID = " + parrentDept.DeptID + " and SeeFlag = 1 and istop=1 order by toptime desc";

        //置顶的数据
        long handle = qihuaJni.DBExecSql(sql);
        // A failed pinned query returns the empty list without running the unpinned query either.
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
            // The back link lets UI code walk upward through the loaded tree without further
            // queries.
            dept.parrentDept = parrentDept;
            // Members come from getAllUserInDept(Department), which itself runs two queries plus
            // one getUserDepts query per member, so loading the tree touches every member of every
            // department.
            dept.users = getAllUserInDept(dept);
            dept.isTop = 1;
            dept.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(handle,row,8));
            // NODE is the depth in the tree: 0 for a top-level department, otherwise the number of
            // ancestors counted from the database, so a direct child of a top-level department
            // gets 1.
            if (dept.ParentID.intValue() == 0){
                dept.NODE = 0;
            }else {
                dept.NODE = getDepthByDeptId(dept.ParentID, 1);
            }

            // isHaveDepts counts children whatever their SeeFlag, while getChildDepts keeps only
            // visible ones, so childDepts can end up an empty list; a department with no children
            // at all keeps the default childDepts.
            if (isHaveDepts(dept)) {
                dept.childDepts = getChildDepts(dept);
            }
            deptList.add(dept);
        }
        // This handle stays open during the recursive calls made inside the loop and is released
        // only once every pinned child is complete.
        qihuaJni.DBRelease(handle);

        String sql1 = "select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder,SeeFlag,toptime from qihua_department " +
                "where ParentID = " + parrentDept.DeptID + " and SeeFlag = 1 and istop=0 order by sortorder asc";

        // Second pass: unpinned children in ascending sortorder, appended after the pinned block
        // with the same per-child enrichment but isTop set to 0.
        long handle1 = qihuaJni.DBExecSql(sql1);
        if (handle1 == 0){
            qihuaJni.DBRelease(handle1);
            return deptList;
        }
        int count1 = qihuaJni.DBGetRecordCount(handle1);
        // No unpinned children means the pinned list is already the full answer.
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



    /**
     * True when any row in qihua_department, hidden or not, names this department as its parent.
     * The rows are only counted, never read.
     */
    public boolean isHaveDepts(Department department) {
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

    /**
     * Light member list of one department: only UserID and Name are filled. Users must be visible
     * and have userstate 0; pinned memberships sort first and, within each group, the newest
     * toptime first. The Department overload below returns full profiles instead.
     */
    public ArrayList<UserInfor> getAllUserInDept(int deptID) {

        ArrayList<UserInfor> userlist = new ArrayList<UserInfor>();
        String sql = "select a.UserID,a.Name from qihua_userinfo a, qihua_employees b where b.deptid= "
                + deptID
                + " and b.userid=a.userid and a.SeeFlag = 1 and a.userstate = 0  order by b.istop desc , b.toptime desc";
        long handle = qihuaJni.DBExecSql(sql);
        // Failure returns an empty list, unlike the Department overload, which returns null.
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
        // Full member records of one department, limited to visible memberships of non-deleted
        // users and non-deleted employee rows. Pinned memberships come first, then ascending
        // SortOrder. A failed query returns null while an empty department gives an empty list, so
        // callers must check both.
        String sql = "select a.UserID,a.CompID,a.Account,a.Mobile,a.PhoneExt,a.Name,a.FullSpell,a.InitSpell,a.Email,"
                + "a.Phone1,a.Phone2,a.Position,a.user_icon,a.Deleted,b.SeeFlag,a.user_bigicon,a.Phone3,b.toptime,b.SortOrder,a.userstate,b.Job,b.istop from qihua_userinfo a, qihua_employees b where b.deptid= "
                + deptid + " and b.userid=a.userid and b.SeeFlag = 1 and a.deleted = 0 and b.deleted=0 "
                + " order by b.istop desc,b.SortOrder asc";
        ArrayList<UserInfor> userlist = new ArrayList<UserInfor>();
        long handle = qihuaJni.DBExecSql(sql);
        if (handle == 0) {
            qihuaJni.DBRelease(handle);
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
            user.SeeFlag = qihuaJni.DBGetIntValue(handle,row,14);
            user.user_bigicon = qihuaJni.DBGetStrValue(handle,row,15);
            user.Phone3 = qihuaJni.DBGetStrValue(handle,row,16);

            // deptid comes from the argument, not from the result. The membership columns are read
            // out of list order: toptime is position 17, SortOrder 18, userstate 19, Job 20 and
            // istop 21.
            user.deptid = deptid;
            user.isTop = qihuaJni.DBGetIntValue(handle,row,21);
            user.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(handle,row,17));
            user.SortOrder = qihuaJni.DBGetIntValue(handle,row,18);
            user.userstate = qihuaJni.DBGetIntValue(handle,row,19);
            user.job = qihuaJni.DBGetStrValue(handle,row,20);
            userlist.add(user);
        }
        qihuaJni.DBRelease(handle);
        return userlist;
    }

	
	/**
	 * 获得当前部门下的所有用户的详细信息
	 */
	public ArrayList<UserInfor> getAllUserInDept(Department mDept){
		
		// A missing department or DeptID returns null before any query is run.
		if (mDept == null || mDept.DeptID == null) {
			return null;
		}
		
		// First query: pinned members (b.istop 1), newest toptime first. Both queries require a
		// visible membership, a non-deleted user and a non-deleted employee row.
		String sql = "select a.UserID,a.CompID,a.Account,a.Mobile,a.PhoneExt,a.Name,a.FullSpell,a.InitSpell,a.Email,a.Phone1,a.Phone2,"+
					 "a.Position,a.user_icon,a.Deleted,a.SeeFlag,a.user_bigicon,a.Phone3,b.toptime,b.SortOrder,a.userstate from qihua_userinfo a, qihua_employees b "+
					 "where b.deptid= "+ mDept.DeptID +" and b.userid=a.userid and b.istop = 1 and b.SeeFlag = 1 and a.deleted = 0"+" and b.deleted = 0 " +
					 " order by b.toptime desc";
		ArrayList<UserInfor> listInfos = new ArrayList<UserInfor>();
		
		long dbPtr = qihuaJni.DBExecSql(sql);
		// A failed first query returns null, while a failed second query returns the pinned
		// members already collected, so callers can receive null, a partial list or the full list.
		if (dbPtr == 0) {
			qihuaJni.DBRelease(dbPtr);
			return null;
		}
		int count = qihuaJni.DBGetRecordCount(dbPtr);
		UserInfor userInfor = null;
		for (int i = 0; i < count; i++){
			userInfor = new UserInfor();
			userInfor.UserID = qihuaJni.DBGetIntValue(dbPtr, i, 0);
			userInfor.CompID = qihuaJni.DBGetIntValue(dbPtr, i, 1);
			userInfor.Account = qihuaJni.DBGetStrValue(dbPtr, i, 2);
			userInfor.Mobile = qihuaJni.DBGetStrValue(dbPtr, i, 3);
			userInfor.PhoneExt = qihuaJni.DBGetStrValue(dbPtr, i, 4);
			userInfor.Name = qihuaJni.DBGetStrValue(dbPtr, i, 5);
			userInfor.FullSpell = qihuaJni.DBGetStrValue(dbPtr, i, 6);
			userInfor.InitSpell = qihuaJni.DBGetStrValue(dbPtr, i, 7);
			userInfor.Email = qihuaJni.DBGetStrValue(dbPtr, i, 8);
			userInfor.Phone1 = qihuaJni.DBGetStrValue(dbPtr, i, 9);
			userInfor.Phone2 = qihuaJni.DBGetStrValue(dbPtr, i, 10);
			userInfor.Position = qihuaJni.DBGetStrValue(dbPtr, i, 11);
			userInfor.user_icon = qihuaJni.DBGetStrValue(dbPtr, i, 12);
			userInfor.Deleted = qihuaJni.DBGetIntValue(dbPtr, i, 13);
			userInfor.SeeFlag = qihuaJni.DBGetIntValue(dbPtr, i, 14);
			userInfor.user_bigicon = qihuaJni.DBGetStrValue(dbPtr, i, 15);
			userInfor.Phone3 = qihuaJni.DBGetStrValue(dbPtr, i, 16);
			// Each user keeps a reference to the department object it was loaded for, alongside
			// the numeric deptid.
			userInfor.Dept = mDept;
			userInfor.deptid = mDept.DeptID;
			userInfor.isTop = 1;
			userInfor.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(dbPtr, i, 17));
			userInfor.SortOrder = qihuaJni.DBGetIntValue(dbPtr, i, 18);
			userInfor.userstate = qihuaJni.DBGetIntValue(dbPtr, i, 19);
			// getUserDepts lists every visible department of the user; ismore is true only when
			// there is more than one, for example [12] gives false and [12, 40] gives true. This
			// costs one extra query per member.
			userInfor.depts = getUserDepts(userInfor.UserID);
			if (userInfor.depts.size() <= 1) {
				userInfor.ismore = false;
			}else {
				userInfor.ismore = true;
			}
			listInfos.add(userInfor);
		}
		qihuaJni.DBRelease(dbPtr);
		
		//然后查询不置顶的用户

		String sql2 = "select a.UserID,a.CompID,a.Account,a.Mobile,a.PhoneExt,a.Name,a.FullSpell,a.InitSpell,a.Email,a.Phone1,a.Phone2,"+
				 "a.Position,a.user_icon,a.Deleted,a.SeeFlag,a.user_bigicon,a.Phone3,b.toptime,b.SortOrder,a.userstate from qihua_userinfo a, qihua_employees b "+
				 "where b.deptid= "+ mDept.DeptID +" and b.userid=a.userid and b.istop = 0 and b.SeeFlag = 1 " +
				 " and a.deleted = 0"+" and b.deleted = 0 " + 
				 "order by b.sortorder asc";
		long dbPtr2 = qihuaJni.DBExecSql(sql2);
		if(dbPtr2 == 0){
			qihuaJni.DBRelease(dbPtr2);
			return listInfos;
		}
		int count2 = qihuaJni.DBGetRecordCount(dbPtr2);
		if (count2 == 0) {
			qihuaJni.DBRelease(dbPtr2);
			return listInfos;
		}
		for (int i = 0; i < count2; i++){
			userInfor = new UserInfor();
			userInfor.UserID = qihuaJni.DBGetIntValue(dbPtr2, i, 0);
			userInfor.CompID = qihuaJni.DBGetIntValue(dbPtr2, i, 1);
			userInfor.Account = qihuaJni.DBGetStrValue(dbPtr2, i, 2);
			userInfor.Mobile = qihuaJni.DBGetStrValue(dbPtr2, i, 3);
			userInfor.PhoneExt = qihuaJni.DBGetStrValue(dbPtr2, i, 4);
			userInfor.Name = qihuaJni.DBGetStrValue(dbPtr2, i, 5);
			userInfor.FullSpell = qihuaJni.DBGetStrValue(dbPtr2, i, 6);
			userInfor.InitSpell = qihuaJni.DBGetStrValue(dbPtr2, i, 7);
			userInfor.Email = qihuaJni.DBGetStrValue(dbPtr2, i, 8);
			userInfor.Phone1 = qihuaJni.DBGetStrValue(dbPtr2, i, 9);
			userInfor.Phone2 = qihuaJni.DBGetStrValue(dbPtr2, i, 10);
			userInfor.Position = qihuaJni.DBGetStrValue(dbPtr2, i, 11);
			userInfor.user_icon = qihuaJni.DBGetStrValue(dbPtr2, i, 12);
			userInfor.Deleted = qihuaJni.DBGetIntValue(dbPtr2, i, 13);
			userInfor.SeeFlag = qihuaJni.DBGetIntValue(dbPtr2, i, 14);
			userInfor.user_bigicon = qihuaJni.DBGetStrValue(dbPtr2, i, 15);
			userInfor.Phone3 = qihuaJni.DBGetStrValue(dbPtr2, i, 16);
			userInfor.Dept = mDept;
			userInfor.deptid = mDept.DeptID;
			userInfor.isTop = 0;
			userInfor.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(dbPtr2, i, 17));
			userInfor.SortOrder = qihuaJni.DBGetIntValue(dbPtr2, i, 18);
			userInfor.userstate = qihuaJni.DBGetIntValue(dbPtr2, i, 19);
			userInfor.depts = getUserDepts(userInfor.UserID);
			if (userInfor.depts.size() <= 1) {
				userInfor.ismore = false;
			}else {
				userInfor.ismore = true;
			}
			listInfos.add(userInfor);
		}
		
		qihuaJni.DBRelease(dbPtr2);

		return listInfos;
	}
	
	/**
	 * Full profile by user id with no deleted or visible filter, so departed users are still
	 * returned, with their Deleted flag set. Returns null when no row exists.
	 */
	public UserInfor getUserInfor(int userId){
		// CompID is listed twice, so every later position is shifted by one: Name is read from 6,
		// Email from 9 and userstate from 31. Any edit to this list has to keep the reads below in
		// step.
		String sql = "SELECT UserID,CompID,Account,Mobile,PhoneExt,CompID,Name,FullSpell,InitSpell," +
				"Email,Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel," +
				"UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,user_bigicon,Phone3,userstate" +
				" FROM Qihua_Userinfo where UserID="+userId;
		long dbPtr = qihuaJni.DBExecSql(sql);
		if (dbPtr == 0) {
			qihuaJni.DBRelease(dbPtr);
			return null;
		}
		if (qihuaJni.DBGetRecordCount(dbPtr) == 0) {
			qihuaJni.DBRelease(dbPtr);
			return null;
		}
			
		UserInfor userInfor = new UserInfor();
		userInfor.UserID = qihuaJni.DBGetIntValue(dbPtr, 0, 0);
		userInfor.CompID = qihuaJni.DBGetIntValue(dbPtr, 0, 1);
		userInfor.Account = qihuaJni.DBGetStrValue(dbPtr, 0, 2);
		userInfor.Mobile = qihuaJni.DBGetStrValue(dbPtr, 0, 3);
		userInfor.PhoneExt = qihuaJni.DBGetStrValue(dbPtr, 0, 4);
		userInfor.Password = qihuaJni.DBGetStrValue(dbPtr, 0, 5);
		userInfor.Name = qihuaJni.DBGetStrValue(dbPtr, 0, 6);
		userInfor.FullSpell = qihuaJni.DBGetStrValue(dbPtr, 0, 7);
		userInfor.InitSpell = qihuaJni.DBGetStrValue(dbPtr, 0, 8);
		userInfor.Email = qihuaJni.DBGetStrValue(dbPtr, 0, 9);
		userInfor.Phone1 = qihuaJni.DBGetStrValue(dbPtr, 0, 10);
		userInfor.Phone2 = qihuaJni.DBGetStrValue(dbPtr, 0, 11);
		userInfor.Gender = qihuaJni.DBGetIntValue(dbPtr, 0, 12);
		userInfor.Birthday = qihuaJni.DBGetStrValue(dbPtr, 0, 13);;
		userInfor.Position = qihuaJni.DBGetStrValue(dbPtr, 0, 14);
		userInfor.Address = qihuaJni.DBGetStrValue(dbPtr, 0, 15);
		userInfor.Postcode = qihuaJni.DBGetStrValue(dbPtr, 0, 16);
		userInfor.Note = qihuaJni.DBGetStrValue(dbPtr, 0, 17);
		userInfor.UserRole = qihuaJni.DBGetIntValue(dbPtr, 0, 18);
		userInfor.UserLevel = qihuaJni.DBGetIntValue(dbPtr, 0, 19);
		userInfor.UserSerial = qihuaJni.DBGetIntValue(dbPtr, 0, 20);
		userInfor.Ringtone_id = qihuaJni.DBGetIntValue(dbPtr, 0, 21);
		userInfor.photo_id = qihuaJni.DBGetIntValue(dbPtr, 0, 22);
		userInfor.user_icon = qihuaJni.DBGetStrValue(dbPtr, 0, 23);
		userInfor.PhoneBookUri = qihuaJni.DBGetStrValue(dbPtr, 0, 24);
		userInfor.Deleted = qihuaJni.DBGetIntValue(dbPtr, 0, 25);
		userInfor.CreateTime = qihuaJni.DBGetStrValue(dbPtr, 0, 26);
		userInfor.UpdateTime = qihuaJni.DBGetStrValue(dbPtr, 0, 27);
		userInfor.SeeFlag = qihuaJni.DBGetIntValue(dbPtr, 0, 28);
		userInfor.user_bigicon = qihuaJni.DBGetStrValue(dbPtr, 0, 29);
		userInfor.Phone3 = qihuaJni.DBGetStrValue(dbPtr, 0, 30);
		userInfor.userstate = qihuaJni.DBGetIntValue(dbPtr, 0, 31);
		qihuaJni.DBRelease(dbPtr);
		return userInfor;
	}
	
	/**
	 * Alphabetic contact list of visible, non-deleted users, sorted by first letter and then full
	 * spelling, carrying only the eight columns an index list needs. Returns null on failure and
	 * an empty list when there are no rows.
	 */
	public ArrayList<UserInfor> getAllUserInfor(){
		String sql = "select UserID,Mobile,Name,FullSpell,InitSpell,user_icon,surname,firstspell from qihua_userinfo " +  " where SeeFlag = 1 and deleted=0 order by firstspell,FullSpell";
		ArrayList<UserInfor> listInfos = new ArrayList<UserInfor>();
		
		long dbPtr = qihuaJni.DBExecSql(sql);
		if (dbPtr == 0) {
			qihuaJni.DBRelease(dbPtr);
			return null;
		}
		int count = qihuaJni.DBGetRecordCount(dbPtr);
		if (count == 0) {
			qihuaJni.DBRelease(dbPtr);
			return listInfos;
		}
		UserInfor userInfor = null;
		for (int i = 0; i < count; i++){
			userInfor = new UserInfor();
			userInfor.UserID = qihuaJni.DBGetIntValue(dbPtr, i, 0);
			userInfor.Mobile = qihuaJni.DBGetStrValue(dbPtr, i, 1);
			userInfor.Name = qihuaJni.DBGetStrValue(dbPtr, i, 2);
			userInfor.FullSpell = qihuaJni.DBGetStrValue(dbPtr, i, 3);
			userInfor.InitSpell = qihuaJni.DBGetStrValue(dbPtr, i, 4);
			userInfor.user_icon = qihuaJni.DBGetStrValue(dbPtr, i, 5);
			userInfor.surname = qihuaJni.DBGetStrValue(dbPtr, i, 6);
			userInfor.firstspell = qihuaJni.DBGetStrValue(dbPtr, i, 7);
			listInfos.add(userInfor);
		}
		qihuaJni.DBRelease(dbPtr);
		return listInfos;
	}
	
	/**
	 * 通过账号查找用户
	 * @param Account
	 * @param deleted 为true时也查找已删除的用户
	 */
	
	public UserInfor getUserInfor(String Account, boolean deleted){
		// With deleted true the filter is a blank, so deleted accounts are found as well; with
		// false, "deleted = 0 and" is placed before the Account test. The one-argument overload
		// below passes true.
		String delString = deleted ? " " : " deleted = 0 and ";
		// 转义双引号，避免拼接的SQL被篡改
		String safeAccount = Account == null ? null : Account.replace("\"", "\"\"");
		String sql = "SELECT UserID,CompID,Account,Mobile,PhoneExt,CompID,Name,FullSpell,InitSpell," +
				"Email,Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel," +
				"UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,user_bigicon,Phone3,userstate" +
				" FROM Qihua_Userinfo where "+delString+" Account=\""+safeAccount+"\"";
		long dbPtr = qihuaJni.DBExecSql(sql);
		if (dbPtr == 0) {
			qihuaJni.DBRelease(dbPtr);
			return null;
		}
		
		if (qihuaJni.DBGetRecordCount(dbPtr) == 0) {
			qihuaJni.DBRelease(dbPtr);
			return null;
		}
		UserInfor userInfor = new UserInfor();
		userInfor.UserID = qihuaJni.DBGetIntValue(dbPtr, 0, 0);
		userInfor.CompID = qihuaJni.DBGetIntValue(dbPtr, 0, 1);
		userInfor.Account = qihuaJni.DBGetStrValue(dbPtr, 0, 2);
		userInfor.Mobile = qihuaJni.DBGetStrValue(dbPtr, 0, 3);
		userInfor.PhoneExt = qihuaJni.DBGetStrValue(dbPtr, 0, 4);
		userInfor.Password = qihuaJni.DBGetStrValue(dbPtr, 0, 5);
		userInfor.Name = qihuaJni.DBGetStrValue(dbPtr, 0, 6);
		userInfor.FullSpell = qihuaJni.DBGetStrValue(dbPtr, 0, 7);
		userInfor.InitSpell = qihuaJni.DBGetStrValue(dbPtr, 0, 8);
		userInfor.Email = qihuaJni.DBGetStrValue(dbPtr, 0, 9);
		userInfor.Phone1 = qihuaJni.DBGetStrValue(dbPtr, 0, 10);
		userInfor.Phone2 = qihuaJni.DBGetStrValue(dbPtr, 0, 11);
		userInfor.Gender = qihuaJni.DBGetIntValue(dbPtr, 0, 12);
		userInfor.Birthday = qihuaJni.DBGetStrValue(dbPtr, 0, 13);;
		userInfor.Position = qihuaJni.DBGetStrValue(dbPtr, 0, 14);
		userInfor.Address = qihuaJni.DBGetStrValue(dbPtr, 0, 15);
		userInfor.Postcode = qihuaJni.DBGetStrValue(dbPtr, 0, 16);
		userInfor.Note = qihuaJni.DBGetStrValue(dbPtr, 0, 17);
		userInfor.UserRole = qihuaJni.DBGetIntValue(dbPtr, 0, 18);
		userInfor.UserLevel = qihuaJni.DBGetIntValue(dbPtr, 0, 19);
		userInfor.UserSerial = qihuaJni.DBGetIntValue(dbPtr, 0, 20);
		userInfor.Ringtone_id = qihuaJni.DBGetIntValue(dbPtr, 0, 21);
		userInfor.photo_id = qihuaJni.DBGetIntValue(dbPtr, 0, 22);
		userInfor.user_icon = qihuaJni.DBGetStrValue(dbPtr, 0, 23);
		userInfor.PhoneBookUri = qihuaJni.DBGetStrValue(dbPtr, 0, 24);
		userInfor.Deleted = qihuaJni.DBGetIntValue(dbPtr, 0, 25);
		userInfor.CreateTime = qihuaJni.DBGetStrValue(dbPtr, 0, 26);
		userInfor.UpdateTime = qihuaJni.DBGetStrValue(dbPtr, 0, 27);
		userInfor.SeeFlag = qihuaJni.DBGetIntValue(dbPtr, 0, 28);
		userInfor.user_bigicon = qihuaJni.DBGetStrValue(dbPtr, 0, 29);
		userInfor.Phone3 = qihuaJni.DBGetStrValue(dbPtr, 0, 30);
		userInfor.userstate = qihuaJni.DBGetIntValue(dbPtr, 0, 31);
		qihuaJni.DBRelease(dbPtr);
		return userInfor;
	}
	/**
	 * Includes deleted accounts. This is the variant the message, call, meeting and reply readers
	 * in this class use to resolve an account into a profile.
	 */
	public UserInfor getUserInfor(String Account){
		return getUserInfor(Account, true);
	}

    /**
     * 根据手机号查询用户信息
     * @param mobile
     */
    public UserInfor getUserInforByMobile(String mobile){
        // A null or empty mobile returns null without a query. Unlike the phone lookups above,
        // only the Mobile column is matched, and the user must be visible and not deleted; with
        // several matches the first row wins.
        if(TextUtils.isEmpty(mobile)){
            return null;
        }
        // 转义双引号，避免拼接的SQL被篡改
        String safeMobile = mobile.replace("\"", "\"\"");
        String sql = "SELECT UserID,CompID,Account,Mobile,PhoneExt,CompID,Name,FullSpell,InitSpell," +
                "Email,Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel," +
                "UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,user_bigicon,Phone3,userstate" +
                " FROM Qihua_Userinfo where  deleted = 0 and seeFlag = 1 and Mobile=\""+safeMobile+"\"";
        long dbPtr = qihuaJni.DBExecSql(sql);
        if (dbPtr == 0) {
            qihuaJni.DBRelease(dbPtr);
            return null;
        }

        if (qihuaJni.DBGetRecordCount(dbPtr) == 0) {
            qihuaJni.DBRelease(dbPtr);
            return null;
        }
        UserInfor userInfor = new UserInfor();
        userInfor.UserID = qihuaJni.DBGetIntValue(dbPtr, 0, 0);
        userInfor.CompID = qihuaJni.DBGetIntValue(dbPtr, 0, 1);
        userInfor.Account = qihuaJni.DBGetStrValue(dbPtr, 0, 2);
        userInfor.Mobile = qihuaJni.DBGetStrValue(dbPtr, 0, 3);
        userInfor.PhoneExt = qihuaJni.DBGetStrValue(dbPtr, 0, 4);
        userInfor.Password = qihuaJni.DBGetStrValue(dbPtr, 0, 5);
        userInfor.Name = qihuaJni.DBGetStrValue(dbPtr, 0, 6);
        userInfor.FullSpell = qihuaJni.DBGetStrValue(dbPtr, 0, 7);
        userInfor.InitSpell = qihuaJni.DBGetStrValue(dbPtr, 0, 8);
        userInfor.Email = qihuaJni.DBGetStrValue(dbPtr, 0, 9);
        userInfor.Phone1 = qihuaJni.DBGetStrValue(dbPtr, 0, 10);
        userInfor.Phone2 = qihuaJni.DBGetStrValue(dbPtr, 0, 11);
        userInfor.Gender = qihuaJni.DBGetIntValue(dbPtr, 0, 12);
        userInfor.Birthday = qihuaJni.DBGetStrValue(dbPtr, 0, 13);;
        userInfor.Position = qihuaJni.DBGetStrValue(dbPtr, 0, 14);
        userInfor.Address = qihuaJni.DBGetStrValue(dbPtr, 0, 15);
        userInfor.Postcode = qihuaJni.DBGetStrValue(dbPtr, 0, 16);
        userInfor.Note = qihuaJni.DBGetStrValue(dbPtr, 0, 17);
        userInfor.UserRole = qihuaJni.DBGetIntValue(dbPtr, 0, 18);
        userInfor.UserLevel = qihuaJni.DBGetIntValue(dbPtr, 0, 19);
        userInfor.UserSerial = qihuaJni.DBGetIntValue(dbPtr, 0, 20);
        userInfor.Ringtone_id = qihuaJni.DBGetIntValue(dbPtr, 0, 21);
        userInfor.photo_id = qihuaJni.DBGetIntValue(dbPtr, 0, 22);
        userInfor.user_icon = qihuaJni.DBGetStrValue(dbPtr, 0, 23);
        userInfor.PhoneBookUri = qihuaJni.DBGetStrValue(dbPtr, 0, 24);
        userInfor.Deleted = qihuaJni.DBGetIntValue(dbPtr, 0, 25);
        userInfor.CreateTime = qihuaJni.DBGetStrValue(dbPtr, 0, 26);
        userInfor.UpdateTime = qihuaJni.DBGetStrValue(dbPtr, 0, 27);
        userInfor.SeeFlag = qihuaJni.DBGetIntValue(dbPtr, 0, 28);
        userInfor.user_bigicon = qihuaJni.DBGetStrValue(dbPtr, 0, 29);
        userInfor.Phone3 = qihuaJni.DBGetStrValue(dbPtr, 0, 30);
        userInfor.userstate = qihuaJni.DBGetIntValue(dbPtr, 0, 31);
        qihuaJni.DBRelease(dbPtr);
        return userInfor;
    }

    /**
     * 通过账号获取用户头像
     */
    public String getUserInforImage(String account){
        // 转义双引号，避免拼接的SQL被篡改
        String safeAccount = account == null ? null : account.replace("\"", "\"\"");
        // Returns the user_icon stored for the account. With several rows the loop leaves the last
        // one; a failed query or no rows gives an empty string.
        String sql = "select user_icon from qihua_userinfo where Account=\"" + safeAccount + "\"";
        long dbPtr = qihuaJni.DBExecSql(sql);
        String user_icon = "";
        if(dbPtr == 0){
            return "";
        }
        int count = qihuaJni.DBGetRecordCount(dbPtr);
        for(int i=0;i<count;i++){
            user_icon = qihuaJni.DBGetStrValue(dbPtr, i, 0);
        }
        qihuaJni.DBRelease(dbPtr);
        return user_icon;
    }

    /**
     * 获取当前部门及其所有父部门
     * @param deptID
     */
    public ArrayList<Department> getUserDepartmentNext(int deptID){

        // Lists the department and its ancestors, child first. Example: 30 with parent 20, 20 with
        // parent 10, 10 with parent 0 gives [30, 20, 10]. The walk ends when a lookup finds no
        // department, or after adding a department that has no name or whose parent is 0.
        ArrayList<Department> userDepartments = new ArrayList<Department>();

            Department dept = getUserDepartmentNextDepartment(deptID);
            while (dept!=null) {
                // A department whose parent is 0 or whose name is null is the last entry; it is
                // added and the list is returned at once.
                if (dept.Deptname == null || dept.ParentID ==0) {
                    userDepartments.add(dept);
                    return userDepartments;
                }
                // The parent id becomes the next lookup, moving one level up per iteration.
                deptID = dept.ParentID;
                userDepartments.add(dept);
                dept = getUserDepartmentNextDepartment(deptID);
            }


        return userDepartments;
    }
    /**
     * Fetches one department by id. The loop keeps the last row read, and null is returned when
     * the query fails or finds nothing, which is what ends the walk in getUserDepartmentNext.
     */
    public Department getUserDepartmentNextDepartment(int deptID){
        String sql = "select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder from qihua_department where DeptID="+deptID+" order by sortorder";
        long dbPtr = qihuaJni.DBExecSql(sql);
        Department ud = null;
        if(dbPtr == 0){
            return ud;
        }
        int count = qihuaJni.DBGetRecordCount(dbPtr);
        for(int i=0;i<count;i++){
            ud = new Department();
            ud.DeptID = qihuaJni.DBGetIntValue(dbPtr, i, 0);
            ud.ParentID = qihuaJni.DBGetIntValue(dbPtr, i, 1);
            ud.CompID = qihuaJni.DBGetIntValue(dbPtr, i, 2);
            ud.Deptname = qihuaJni.DBGetStrValue(dbPtr, i, 3);
            ud.Leader = qihuaJni.DBGetStrValue(dbPtr, i, 4);
            ud.Notes = qihuaJni.DBGetStrValue(dbPtr, i, 5);
            ud.SortOrder = qihuaJni.DBGetIntValue(dbPtr, i, 6);
        }
        qihuaJni.DBRelease(dbPtr);
        return ud;
    }


    //获取全部员工
    public ArrayList<UserInfor> getAllEmpoyeesList(int lastpulldate){
        // Lists each user who is visible, not deleted and in user state 0, and who has at least
        // one non-deleted membership in a visible department. GROUP BY a.UserID collapses several
        // memberships into one row per user. Phone3 is not selected here, so userstate sits at
        // position 30.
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
            // Failure gives an empty list rather than null.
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
        // Ids of the user's visible memberships in ascending SortOrder. Unlike getUserDeptid,
        // deleted employee rows are not filtered here. getAllUserInDept uses the size of this list
        // to set ismore.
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
        // Returns the user's primary department: a visible, non-deleted membership flagged
        // FirstDept 1. With several such rows the lowest SortOrder wins; 0 is returned when there
        // is none, and the display helpers below pass that 0 on unchanged.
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
        // Loads the whole organization tree: top-level departments (ParentID 0) that are visible
        // and not deleted, pinned ones by newest toptime first and then the rest by sortorder,
        // each with its members and its full subtree from getChildDepts. One call therefore reads
        // every visible department and member.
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
            // Roots are depth 0 by definition, so no getDepthByDeptId lookup is needed.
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
            department.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(sqlResultHandle,i,8));
            department.users = getAllUserInDept(department);
            if (isHaveDepts(department)) {
                department.childDepts = getChildDepts(department);
            }

            departList.add(department);

        }
        // The pinned handle is released before the unpinned query reuses the same variable.
        qihuaJni.DBRelease(sqlResultHandle);

        //非置顶查询
        sql = "select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder," +
                "SeeFlag,toptime from qihua_department " +
                "where Deleted = 0 and SeeFlag = 1 and ParentID= 0 and istop=0 order by sortorder asc";//一层数据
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
        // Flat list of every visible, non-deleted department, appended to the list the caller
        // passes in. Sorting is by parentid, then pinned before unpinned; the CASE expressions
        // yield NULL for the other group, so toptime descending orders only pinned rows and
        // SortOrder only unpinned ones. Every entry gets the same NODE argument, and no users or
        // tree links are filled.
        String sql = "select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder," +
                "SeeFlag from qihua_department " +
                "where Deleted = 0 and SeeFlag = 1  order by parentid ,istop desc," +
                " case when istop=1 then toptime end desc,  case when istop=0 then SortOrder end ";//所有数据
        long sqlResultHandle = qihuaJni.DBExecSql(sql);

        // A failed query returns departList as the caller supplied it.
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
        // Plain search that does not filter on userState.
        return getFindUserInfor(key, false);
    }

    //搜索条件查询
    public ArrayList<UserInfor> getFindUserInfor(String key, boolean isQueryEmpl) {
        String condition = "";
        String conditionTemp = "";
        ArrayList<UserInfor> findUserList = new ArrayList<>();

        // Uppercasing happens before the quote doubling; digits and characters without case pass
        // through unchanged.
        key = key.toUpperCase();
        // escape quotes for the SQL string literal
        key = key.replace("'", "''");


        // isQueryEmpl adds userState != 1, leaving users in that state out of the results.
        if (isQueryEmpl) {
            conditionTemp += " userState != 1 " + " and ";
        }
        // Joins user, membership and department rows and requires a visible membership in a
        // visible department, with both the user and the membership not deleted.
        condition = conditionTemp + " (a.userid = b.userid and b.SeeFlag = 1) and b.deptId = c.deptID and c.seeflag=1 and a.deleted = 0 and b.deleted=0 and ";
        // Initials may match anywhere, full spelling only as a prefix, and name, phones and
        // position anywhere. Example: key "zs" becomes "ZS", which matches an InitSpell containing
        // ZS or a FullSpell starting with ZS.
        String conditionInitSpell = " a.InitSpell like '%" + key + "%' ";
        String conditionFullSpell = " a.FullSpell like '" + (key + "%") + "' ";
        String conditionName = " a.name like '%" + key + "%' ";
        String conditionMobile = " a.mobile like '%" + key + "%' ";
        String conditionPhone1 = " a.Phone1 like '%" + key + "%' ";
        String conditionPhone2 = " a.Phone2 like '%" + key + "%' ";
        String conditionPhone3 = " a.Phone3 like '%" + key + "%' ";
        String conditionPosition = " a.position like '%" + key + "%' ";


        // GROUP BY a.userid gives one row per user even when the user is in several matching
        // departments, and the DeptId returned is that of the grouped row. The CASE in ORDER BY
        // ranks rows by the first field that matches: initials 1, full spelling 2, name 3, mobile
        // 4, Phone1 to Phone3 5 to 7, position 8, so an initials hit lists before a name hit.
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

            // Phone3, userstate and the membership DeptId follow SeeFlag at positions 29 to 31.
            userInfor.Phone3 = qihuaJni.DBGetStrValue(sqlResultHandle, i, 29);
            userInfor.userstate = qihuaJni.DBGetIntValue(sqlResultHandle, i, 30);
            userInfor.deptid = qihuaJni.DBGetIntValue(sqlResultHandle, i, 31);
            findUserList.add(userInfor);
        }
        qihuaJni.DBRelease(sqlResultHandle);
        return findUserList;
    }

    /**
     * One page of non-deleted messages whose touser is userid, newest first. The offset is postion
     * * page + poage and the row count is page; for example postion 2, page 20 and poage 3 give
     * LIMIT 43,20, so poage shifts the window by that many rows.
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
            // Each message gets its sender's profile through getUserInfor(String), deleted
            // accounts included, which costs one query per row.
            message.userInfor = getUserInfor(message.fromuser);
            messages.add(message);
        }
        qihuaJni.DBRelease(sqlResultHandle);
        return messages;
    }

    /**
     * Searches messages whose touser is userid: text messages (msgtype 0) by content and all other
     * types by filepath, oldest first. touser uses a double-quoted literal and the LIKE patterns
     * single-quoted ones, hence the two kinds of escaping.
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


	/**
	 * One page of the conversation between myAccount and userAccount, in both directions, newest
	 * first. The offset is startPost * getCount + ugentMessageCount; for example startPost 1,
	 * getCount 15 and ugentMessageCount 2 give LIMIT 17,15.
	 */
	public ArrayList<Message> GetListUserMessge(String myAccount, String userAccount, int startPost, int getCount, int ugentMessageCount) {

		ArrayList<Message> messges = new ArrayList<Message>();

		String sql = 
				" select " +
						"duration," +
						"deviceType," +
						"filepath," +
						"fromuser," +
						"ID," +
						"issend," +
						"msgid," +
						"msgtype," +
						"seeflag," +
						"sendfail," +
						"sendtime," +
						"totype," +
						"touser," +
						"content," +
						"localpath," +
						"font," +
						"filesize," +
						"unzipurl," +
						"unzipflag," +
						"sending " +
						" from qihua_message " +
						" where  Deleted = 0 and  ((touser=\"" + escapeDoubleQuotes(userAccount) +"\" and fromuser=\""+escapeDoubleQuotes(myAccount)+"\" ) or " +
						"(touser=\""+escapeDoubleQuotes(myAccount)+"\" and fromuser=\""+escapeDoubleQuotes(userAccount)+"\" ))" +
						" order by sendtime desc "+
						" limit "+(startPost*getCount + ugentMessageCount)
						+ "," + getCount;

		long handle = qihuaJni.DBExecSql(sql);
		if (handle == 0)
			return messges;

		int recodrCount = qihuaJni.DBGetRecordCount(handle);
		for (int i = 0; i < recodrCount; i++) {

			Message message = new Message();

			message.duration = qihuaJni.DBGetStrValue(handle, i, 0);
			message.deviceType = qihuaJni.DBGetIntValue(handle, i, 1);
			message.filepath = qihuaJni.DBGetStrValue(handle, i, 2);
			message.fromuser = qihuaJni.DBGetStrValue(handle, i, 3);
			message.ID = qihuaJni.DBGetIntValue(handle, i, 4);
			message.issend = qihuaJni.DBGetIntValue(handle, i, 5);
			message.msgid = qihuaJni.DBGetIntValue(handle, i, 6);
			message.msgtype = qihuaJni.DBGetIntValue(handle, i, 7);
			message.seeflag = qihuaJni.DBGetIntValue(handle, i, 8);
			message.sendfail = qihuaJni.DBGetIntValue(handle, i, 9);
			message.sendtime = qihuaJni.DBGetStrValue(handle, i, 10);
			message.totype = qihuaJni.DBGetIntValue(handle, i, 11);
			message.touser = qihuaJni.DBGetStrValue(handle, i, 12);
			message.content = qihuaJni.DBGetStrValue(handle, i, 13);
			message.localpath = qihuaJni.DBGetStrValue(handle, i, 14);
			message.imageSize = qihuaJni.DBGetStrValue(handle, i, 15);
			// filesize is selected at position 16 here, so unzipurl, unzipflag and sending move to
			// 17, 18 and 19 compared with the reader above.
			message.filesize = qihuaJni.DBGetIntValue(handle, i, 16);
			message.unzipurl = qihuaJni.DBGetStrValue(handle, i, 17);
			message.unzipflag = qihuaJni.DBGetIntValue(handle, i, 18);
			message.sending = qihuaJni.DBGetIntValue(handle, i, 19);

			message.userInfor = getUserInfor(message.fromuser);
			messges.add(message);
		}
		qihuaJni.DBRelease(handle);

		return messges;
	}

	/**
	 * Messages with a local ID greater than msgid, newest first. startType 1 reads a one-to-one
	 * conversation in both directions; any other value treats account as a group address and takes
	 * every message sent to it. localsend is included, so the later columns sit one position
	 * further on.
	 */
	public ArrayList<Message> GetUnReadMessges(String myAccount, String account, int msgid, int startType) {

		ArrayList<Message> messges = new ArrayList<Message>();

		String sql;

		long handle;

		// User
		if (startType == 1)
			sql = " select " +
					"duration," +
					"deviceType," +
					"filepath," +
					"fromuser," +
					"ID," +
					"issend," +
					"msgid," +
					"msgtype," +
					"seeflag," +
					"sendfail," +
					"sendtime," +
					"totype," +
					"touser," +
					"content," +
					"localpath," +
					"font," +
					"filesize," +
					"localsend," +
					"unzipurl," +
					"unzipflag," +
					"sending " +
					" from qihua_message " +
					" where  Deleted = 0 and ID > " + msgid + " and ((touser=\"" + escapeDoubleQuotes(account) + "\" and fromuser=\"" + escapeDoubleQuotes(myAccount) + "\" ) or " +
							"(touser=\"" + escapeDoubleQuotes(myAccount) + "\" and fromuser=\"" + escapeDoubleQuotes(account) + "\" ))" +
							" order by sendtime desc ";

			// Group
			else
				sql = "select " +
						"duration," +
						"deviceType," +
						"filepath," +
						"fromuser," +
						"ID," +
						"issend," +
						"msgid," +
						"msgtype," +
						"seeflag," +
						"sendfail," +
						"sendtime," +
						"totype," +
						"touser," +
						"content," +
						"localpath," +
						"font," +
						"filesize," +
						"localsend," +
						"unzipurl," +
						"unzipflag," +
						"sending " +
						"from qihua_message where Deleted = 0 and ID > " + msgid + " and  touser= \"" + escapeDoubleQuotes(account) + "\" order by sendtime desc  ";

		// Both branches select the same 21 columns in the same order, so one reading loop serves
		// either query.
		handle = qihuaJni.DBExecSql(sql);

		if (handle == 0)
			return messges;

		int recodrCount = qihuaJni.DBGetRecordCount(handle);
		for (int i = 0; i < recodrCount; i++) {

			Message message = new Message();

			message.duration = qihuaJni.DBGetStrValue(handle, i, 0);
			message.deviceType = qihuaJni.DBGetIntValue(handle, i, 1);
			message.filepath = qihuaJni.DBGetStrValue(handle, i, 2);
			message.fromuser = qihuaJni.DBGetStrValue(handle, i, 3);
			message.ID = qihuaJni.DBGetIntValue(handle, i, 4);
			message.issend = qihuaJni.DBGetIntValue(handle, i, 5);
			message.msgid = qihuaJni.DBGetIntValue(handle, i, 6);
			message.msgtype = qihuaJni.DBGetIntValue(handle, i, 7);
			message.seeflag = qihuaJni.DBGetIntValue(handle, i, 8);
			message.sendfail = qihuaJni.DBGetIntValue(handle, i, 9);
			message.sendtime = qihuaJni.DBGetStrValue(handle, i, 10);
			message.totype = qihuaJni.DBGetIntValue(handle, i, 11);
			message.touser = qihuaJni.DBGetStrValue(handle, i, 12);
			message.content = qihuaJni.DBGetStrValue(handle, i, 13);
			message.localpath = qihuaJni.DBGetStrValue(handle, i, 14);
			message.imageSize = qihuaJni.DBGetStrValue(handle, i, 15);
			message.filesize = qihuaJni.DBGetIntValue(handle, i, 16);
			message.localsend = qihuaJni.DBGetIntValue(handle, i, 17);
			message.unzipurl = qihuaJni.DBGetStrValue(handle, i, 18);
			message.unzipflag = qihuaJni.DBGetIntValue(handle, i, 19);
			message.sending = qihuaJni.DBGetIntValue(handle, i, 20);

			message.userInfor = getUserInfor(message.fromuser);
			messges.add(message);
		}
		qihuaJni.DBRelease(handle);

		return messges;
	}

	/**
	 * Stores the downloaded file path on the message with this server msgid that was sent from
	 * myAccount to account. A message with the same msgid going the other way is not updated.
	 */
	public void saveMessageLocalPath(int messageID, String myAccount,
			String account, String localPath) {
		// Escape single quotes so the path cannot break out of the SQL literal
		String safeLocalPath = localPath == null ? null : localPath.replace("'", "''");
		String fromAccount = myAccount == null ? null : myAccount.replace("'", "''");
		String toAccount = account == null ? null : account.replace("'", "''");
		String sql = "update qihua_message set localpath = '" +safeLocalPath+ "' where msgid =" + messageID+
				" and fromuser='"+fromAccount+"' and touser='"+toAccount+"'";
		long handle = qihuaJni.DBExecSql(sql);
		
		qihuaJni.DBRelease(handle);
	}

	/**
	 * Searches the conversation between myAccount and account in both directions: text messages by
	 * content, other types by filepath, oldest first. The where fragment ends in a closing
	 * parenthesis, so ORDER BY can follow without a space.
	 */
	public ArrayList<Message> GetListUserSeachMessge(String myAccount,
			String account, String keywords) {

		ArrayList<Message> messges = new ArrayList<Message>();

		String sql;

		long handle;

		// Escape single quotes so the keywords cannot break out of the SQL literal
		String safeKeywords = keywords == null ? null : keywords.replace("'", "''");
		String where = " (( msgtype=0 and content like '%" + safeKeywords
				+ "%') or ( msgtype!=0 and filepath like '%" + safeKeywords + "%'))";
		// User
		sql = " select " +
				"duration," +
				"deviceType," +
				"filepath," +
				"fromuser," +
				"ID," +
				"issend," +
				"msgid," +
				"msgtype," +
				"seeflag," +
				"sendfail," +
				"sendtime," +
				"totype," +
				"touser," +
				"content," +
				"localpath," +
				"font," +
				"filesize," +
				"localsend," +
				"unzipurl," +
				"unzipflag," +
				"sending " +
				"from qihua_message where Deleted = 0 and ((touser=\"" + escapeDoubleQuotes(account) 
				+"\" and fromuser=\""+escapeDoubleQuotes(myAccount)+"\" ) or "
				+ "(touser=\""+escapeDoubleQuotes(myAccount)+"\" and fromuser=\""+escapeDoubleQuotes(account)+"\" )) and " + where +
						"order by sendtime asc ";

		handle = qihuaJni.DBExecSql(sql);

		if (handle == 0) {
			return messges;
		}

		int recodrCount = qihuaJni.DBGetRecordCount(handle);
		for (int i = 0; i < recodrCount; i++) {

			Message message = new Message();

			message.duration = qihuaJni.DBGetStrValue(handle, i, 0);
			message.deviceType = qihuaJni.DBGetIntValue(handle, i, 1);
			message.filepath = qihuaJni.DBGetStrValue(handle, i, 2);
			message.fromuser = qihuaJni.DBGetStrValue(handle, i, 3);
			message.ID = qihuaJni.DBGetIntValue(handle, i, 4);
			message.issend = qihuaJni.DBGetIntValue(handle, i, 5);
			message.msgid = qihuaJni.DBGetIntValue(handle, i, 6);
			message.msgtype = qihuaJni.DBGetIntValue(handle, i, 7);
			message.seeflag = qihuaJni.DBGetIntValue(handle, i, 8);
			message.sendfail = qihuaJni.DBGetIntValue(handle, i, 9);
			message.sendtime = qihuaJni.DBGetStrValue(handle, i, 10);
			message.totype = qihuaJni.DBGetIntValue(handle, i, 11);
			message.touser = qihuaJni.DBGetStrValue(handle, i, 12);
			message.content = qihuaJni.DBGetStrValue(handle, i, 13);
			message.localpath = qihuaJni.DBGetStrValue(handle, i, 14);
			message.imageSize = qihuaJni.DBGetStrValue(handle, i, 15);
			message.filesize = qihuaJni.DBGetIntValue(handle, i, 16);
			message.localsend = qihuaJni.DBGetIntValue(handle, i, 17);
			message.unzipurl = qihuaJni.DBGetStrValue(handle, i, 18);
			message.unzipflag = qihuaJni.DBGetIntValue(handle, i, 19);
			message.sending = qihuaJni.DBGetIntValue(handle, i, 20);


			message.userInfor = getUserInfor(message.fromuser);
			messges.add(message);
		}

		qihuaJni.DBRelease(handle);

		return messges;
	}

	/**
	 * Fetches one non-deleted message by its local ID column, whatever the parameter name
	 * suggests. The column order differs from the other readers: deviceType comes first and
	 * duration fourth. Returns null when no row exists.
	 */
	public Message GetUserMessage(int sendTime) {

		String sql = "select " +
				"deviceType," +
				"filepath," +
				"fromuser," +
				"duration," +
				"ID," +
				"issend," +
				"msgid," +
				"msgtype," +
				"seeflag," +
				"sendfail," +
				"sendtime," +
				"totype," +
				"touser," +
				"content," +
				"localpath," +
				"font," +
				"filesize," +
				"localsend," +
				"unzipurl," +
				"unzipflag," +
				"sending " +
				"from qihua_message where Deleted = 0 and ID = " + sendTime;

		long handle = qihuaJni.DBExecSql(sql);

		if (handle == 0) {
			qihuaJni.DBRelease(handle);
			return null;
		}

		int recodrCount = qihuaJni.DBGetRecordCount(handle);

		if (recodrCount == 0) {
			qihuaJni.DBRelease(handle);
			return null;
		}

		Message message = new Message();

		message.deviceType = qihuaJni.DBGetIntValue(handle, 0, 0);
		message.filepath = qihuaJni.DBGetStrValue(handle, 0, 1);
		message.fromuser = qihuaJni.DBGetStrValue(handle, 0, 2);
		message.duration = qihuaJni.DBGetStrValue(handle, 0, 3);
		message.ID = qihuaJni.DBGetIntValue(handle, 0, 4);
		message.issend = qihuaJni.DBGetIntValue(handle, 0, 5);
		message.msgid = qihuaJni.DBGetIntValue(handle, 0, 6);
		message.msgtype = qihuaJni.DBGetIntValue(handle, 0, 7);
		message.seeflag = qihuaJni.DBGetIntValue(handle, 0, 8);
		message.sendfail = qihuaJni.DBGetIntValue(handle, 0, 9);
		message.sendtime = qihuaJni.DBGetStrValue(handle, 0, 10);
		message.totype = qihuaJni.DBGetIntValue(handle, 0, 11);
		message.touser = qihuaJni.DBGetStrValue(handle, 0, 12);
		message.content = qihuaJni.DBGetStrValue(handle, 0, 13);
		message.localpath = qihuaJni.DBGetStrValue(handle, 0, 14);
		message.imageSize = qihuaJni.DBGetStrValue(handle, 0, 15);
		message.filesize = qihuaJni.DBGetIntValue(handle, 0, 16);
		message.localsend = qihuaJni.DBGetIntValue(handle, 0, 17);
		message.unzipurl = qihuaJni.DBGetStrValue(handle, 0, 18);
		message.unzipflag = qihuaJni.DBGetIntValue(handle, 0, 19);
		message.sending = qihuaJni.DBGetIntValue(handle, 0, 20);

		message.userInfor = getUserInfor(message.fromuser);

		qihuaJni.DBRelease(handle);

		return message;
	}
	
	/**
	 * Fetches one non-deleted message by local id. duration is selected twice, at positions 1 and
	 * 5, so later positions are shifted compared with the other readers. For totype 1 the chat
	 * group named by chatAccount is attached; no sender profile is filled. With several rows the
	 * last one read is returned.
	 */
	public Message GetChatMessage(int sendTime,String chatAccount) {

		String sql = 
				" select " +
						"content," +
						"duration,deviceType," +
						"filepath," +
						"fromuser," +
						"duration," +
						"ID," +
						"issend," +
						"msgid," +
						"msgtype," +
						"seeflag," +
						"sendfail," +
						"sendtime," +
						"totype," +
						"touser," +
						"localpath," +
						"font," +
						"unzipurl," +
						"unzipflag," +
						"sending " +
						"from qihua_message where Deleted = 0 and id="+sendTime;

		long handle = qihuaJni.DBExecSql(sql);

		if (handle == 0) {
			return null;
		}
		
		Message result = null;
		
		int recodrCount = qihuaJni.DBGetRecordCount(handle);
		for (int i = 0; i < recodrCount; i++) {

			result = new Message();
			
			result.content = qihuaJni.DBGetStrValue(handle, i, 0);
			result.duration = qihuaJni.DBGetStrValue(handle, i, 1);
			result.deviceType = qihuaJni.DBGetIntValue(handle, i, 2);
			result.filepath = qihuaJni.DBGetStrValue(handle, i, 3);
			result.fromuser =qihuaJni.DBGetStrValue(handle, i, 4);
			result.duration = qihuaJni.DBGetStrValue(handle, i, 5);
			result.ID = qihuaJni.DBGetIntValue(handle, i, 6);
			result.issend = qihuaJni.DBGetIntValue(handle, i, 7);
			result.msgid = qihuaJni.DBGetIntValue(handle, i, 8);
			result.msgtype = qihuaJni.DBGetIntValue(handle, i, 9);
			result.seeflag = qihuaJni.DBGetIntValue(handle, i, 10);
			result.sendfail = qihuaJni.DBGetIntValue(handle, i, 11);
			result.sendtime = qihuaJni.DBGetStrValue(handle, i, 12);
			result.totype = qihuaJni.DBGetIntValue(handle, i, 13);
			result.touser = qihuaJni.DBGetStrValue(handle, i, 14);
			result.localpath = qihuaJni.DBGetStrValue(handle, i, 15);
			result.imageSize = qihuaJni.DBGetStrValue(handle, i, 16);
			result.unzipurl = qihuaJni.DBGetStrValue(handle, i, 17);
			result.unzipflag = qihuaJni.DBGetIntValue(handle, i, 18);
			result.sending = qihuaJni.DBGetIntValue(handle, i, 19);

			if(result.totype == 1)
			{
				result.chatGroup = DBServiceOfChatMessage.getInstance().GetChatGroupAccont(chatAccount);
			}
		}
		qihuaJni.DBRelease(handle);

		return result;
	}

	/**
	 * Builds a conversation-list entry for chatAccount from the message with local id msgid.
	 * totype 0 attaches the profile of chatAccount, the peer. totype 1 and 2 need the chat group,
	 * and a missing group makes the whole result null so that conversation is left out. For totype
	 * 1 the sender profile, the group name from the native side and a flag for unread @-mentions
	 * are added.
	 */
	public Message GetMessage(int msgid,String chatAccount) {

		String sql = 
				" select " +
						"content," +
						"duration,deviceType," +
						"filepath," +
						"fromuser," +
						"duration," +
						"ID," +
						"issend," +
						"msgid," +
						"msgtype," +
						"seeflag," +
						"sendfail," +
						"sendtime," +
						"totype," +
						"touser," +
						"localpath," +
						"font," +
						"unzipurl," +
						"unzipflag," +
						"sending " +
						"from qihua_message " +
						"where Deleted = 0 and id="+msgid;

		long handle = qihuaJni.DBExecSql(sql);

		if (handle == 0) {
			return null;
		}
		
		Message result = null;
		
		int recodrCount = qihuaJni.DBGetRecordCount(handle);
		for (int i = 0; i < recodrCount; i++) {

			result = new Message();
			
			result.content = qihuaJni.DBGetStrValue(handle, i, 0);
			result.duration = qihuaJni.DBGetStrValue(handle, i, 1);
			result.deviceType = qihuaJni.DBGetIntValue(handle, i, 2);
			result.filepath = qihuaJni.DBGetStrValue(handle, i, 3);
			result.fromuser =qihuaJni.DBGetStrValue(handle, i, 4);
			result.duration = qihuaJni.DBGetStrValue(handle, i, 5);
			result.ID = qihuaJni.DBGetIntValue(handle, i, 6);
			result.issend = qihuaJni.DBGetIntValue(handle, i, 7);
			result.msgid = qihuaJni.DBGetIntValue(handle, i, 8);
			result.msgtype = qihuaJni.DBGetIntValue(handle, i, 9);
			result.seeflag = qihuaJni.DBGetIntValue(handle, i, 10);
			result.sendfail = qihuaJni.DBGetIntValue(handle, i, 11);
			result.sendtime = qihuaJni.DBGetStrValue(handle, i, 12);
			result.totype = qihuaJni.DBGetIntValue(handle, i, 13);
			result.touser = qihuaJni.DBGetStrValue(handle, i, 14);
			result.localpath = qihuaJni.DBGetStrValue(handle, i, 15);
			result.imageSize = qihuaJni.DBGetStrValue(handle, i, 16);
			result.unzipurl = qihuaJni.DBGetStrValue(handle, i, 17);
			result.unzipflag = qihuaJni.DBGetIntValue(handle, i, 18);
			result.sending = qihuaJni.DBGetIntValue(handle, i, 19);

			if(result.totype == 2)
			{
				ChatGroup chatGroup = DBServiceOfChatMessage.getInstance().GetChatGroupAccont(chatAccount);
				if(chatGroup == null)
				{
					// The handle is released before the early return, since the loop would
					// otherwise leave it open.
					qihuaJni.DBRelease(handle);
					return null;
				}
				else
				{
					result.chatGroup = chatGroup;
				}
				
			}
			else if(result.totype == 0)
			{
				result.userInfor =getUserInfor(chatAccount);
			}
			else if(result.totype == 1)
			{
				ChatGroup chatGroup = DBServiceOfChatMessage.getInstance().GetChatGroupAccont(chatAccount);
				if(chatGroup == null)
				{
					qihuaJni.DBRelease(handle);
					return null;
				}
				else
				{
					result.chatGroup = chatGroup;
				}
				
				result.userInfor =getUserInfor(result.fromuser);
				
				result.extString = qihuaJni.GetGroupName(chatGroup.GroupAccount);
				
				// Called with the group account as recipient and the signed-in account as the
				// sender to exclude, so extBoolean is true when the group has unread @-messages
				// from someone else.
				result.extBoolean = isHasAtMessage(result.chatGroup.GroupAccount,qihuaJni.GetUserAccount());
			}
		}
		qihuaJni.DBRelease(handle);

		return result;
	}

	/**
	 * User ids, as strings, of the group's non-deleted members, found by matching member rows to
	 * users by account.
	 */
	public ArrayList<String> GetUserIdInChatGroup(int GroupId) {
		ArrayList<String> result = new ArrayList<String>();

		String sql = 
				"select" +
					" a.UserID from qihua_userinfo a, qihua_ChatGroupMember b where b.GroupId = "+GroupId +
					" and b.UserAccount = a.Account and a.deleted = 0 ";

		long handle = qihuaJni.DBExecSql(sql);

		if (handle == 0) {
			qihuaJni.DBRelease(handle);
			return result;
		}

		int usserSize = qihuaJni.DBGetRecordCount(handle);
		// Ids are turned into strings by concatenating with an empty string.
		for(int i = 0; i < usserSize; i++)
			result.add(qihuaJni.DBGetIntValue(handle, i, 0)+"");

		qihuaJni.DBRelease(handle);

		return result;
	}
	
	/**
	 * Full display path of the user's primary department, built on the native side; id 0 is passed
	 * when the user has no primary department.
	 */
	public String getUserDeptStrAll(int UserID) {

		int deptID = getUserDeptid(UserID);

		return qihuaJni.GetDepartmentDisplayAll(deptID);
	}

	/**
	 * Same as the method above but using the native short display form of the department.
	 */
	public String getUserDeptStrDisplay(int UserID) {

		int deptID = getUserDeptid(UserID);

		return qihuaJni.GetDepartmentDisplay(deptID);
	}

	/**
	 * Latest 15 non-deleted conference records of the given kind (isVideo), newest first. The
	 * Accounts column holds a comma-separated participant list, and each entry becomes a
	 * SelectMeetingPerson: a company account, a company member's phone number, or an outside
	 * number named from the device contacts.
	 */
	public ArrayList<Meeting> GetMeetingList(int isVideo) {
		ArrayList<Meeting> result = new ArrayList<Meeting>();
		
		String sql = "select Accounts, DelAccounts, CreateTime,EndTime,Subject,ID,EndFlag,ConfTermId,Creator from qihua_confhistory where Deleted=0 and isvideo = " + isVideo + " order by CreateTime desc limit 15";

		long handle = qihuaJni.DBExecSql(sql);

		if (handle == 0) {
			return result;
		}

		String accounts;
		String delAccounts;
		String[] meetidPersons;
		Meeting item;
		SelectMeetingPerson allMeetingPerson;
		UserInfor userInfor;
		List<String> ids;
		int recodrCount = qihuaJni.DBGetRecordCount(handle);
		for (int i = 0; i < recodrCount; i++) {
			item = new Meeting();
			accounts = qihuaJni.DBGetStrValue(handle, i, 0);
			delAccounts = qihuaJni.DBGetStrValue(handle, i, 1);
			// split keeps empty entries between commas but drops trailing ones; for example
			// "a,,b," gives ["a", "", "b"], and the empty entry is skipped below.
			meetidPersons = accounts.split(",");
			item.CreateTime = qihuaJni.DBGetStrValue(handle, i, 2);
			item.EndTime = qihuaJni.DBGetStrValue(handle, i, 3);
			item.Subject = qihuaJni.DBGetStrValue(handle, i, 4);
			item.ID = qihuaJni.DBGetIntValue(handle, i, 5);
			item.EndFlag = qihuaJni.DBGetIntValue(handle, i, 6);
			item.ConfTermId = qihuaJni.DBGetStrValue(handle, i, 7);
			item.Creator = qihuaJni.DBGetStrValue(handle, i, 8);
			item.Accounts = new  ArrayList<SelectMeetingPerson>();
			ids = new ArrayList<String>();
			for(int j = 0; j < meetidPersons.length; j++)
			{
				if("".equals(meetidPersons[j]))
					continue;
				
				allMeetingPerson = new SelectMeetingPerson();
				// The entry is first tried as an account, deleted accounts included. Accounts
				// already in ids are skipped, so a person listed both by account and by phone
				// number appears once.
				userInfor = getUserInfor(meetidPersons[j]);
				if(userInfor != null)
				{
					allMeetingPerson.isincompany = 0;
					allMeetingPerson.name = userInfor.Name;
					allMeetingPerson.Account = userInfor.Account;
					allMeetingPerson.moble = userInfor.Account;
					if(ids.contains(userInfor.Account))
						continue;
					ids.add(userInfor.Account);
				}
				else if(isPhoneNumInCompany(meetidPersons[j]))
				{
					// The entry is a visible member's phone number, so it is shown under that
					// member's name and account; moble receives the account as well.
					userInfor = getUserByMobel(meetidPersons[j]);
					allMeetingPerson.isincompany = 0;
					allMeetingPerson.name = userInfor.Name;
					allMeetingPerson.Account = userInfor.Account;
					allMeetingPerson.moble = userInfor.Account;
					if(ids.contains(userInfor.Account))
						continue;
					ids.add(userInfor.Account);
				}
				else
				{
					// Outside participant: Account and moble keep the raw number, the name comes
					// from the device contacts or falls back to 未知姓名, and isincompany 1 marks the
					// person as external. External numbers are not checked against ids.
					allMeetingPerson.Account = meetidPersons[j];
					allMeetingPerson.moble = meetidPersons[j];
					String contactName = Utility.queryContactName(QIhuaAPP.getInstance(), allMeetingPerson.Account);
					if(contactName != null && contactName.length() > 0)
						allMeetingPerson.name = contactName;
					else
						allMeetingPerson.name = "未知姓名";
					allMeetingPerson.isincompany = 1;
				}
				
				item.Accounts.add(allMeetingPerson);
			}
			
			item.delAccounts = new ArrayList<UserInfor>();
			
			// Removed participants are resolved by account only, so an unknown account adds a null
			// element to delAccounts.
			if(null != delAccounts)
			{
				meetidPersons = delAccounts.split(",");

				for(int j = 0; j < meetidPersons.length; j++)
				{
					if("".equals(meetidPersons[j]))
						continue;
					item.delAccounts.add(getUserInfor(meetidPersons[j]));
				}
			}
			
			result.add(item);
		}

		qihuaJni.DBRelease(handle);
		return result;
	}

	/**
	 * Doubles each double quote so the value can sit inside a double-quoted SQL literal; for
	 * example a"b becomes a""b. A null stays null, which concatenation then renders as the text
	 * null.
	 */
	private static String escapeDoubleQuotes(String value) {
		return value == null ? null : value.replace("\"", "\"\"");
	}


	/**
	 * Builds a complete single-quoted literal, doubling inner single quotes: O'Neil becomes
	 * 'O''Neil'. A null becomes the bare keyword NULL, and since an = or < comparison with NULL is
	 * never true in SQL, a null argument selects no rows.
	 */
	private static String sqlText(String value) {
		if (value == null) {
			return "NULL";
		}
		return "'" + value.replace("'", "''") + "'";
	}
	 

	 /** 增量获取会议列表
	 */
	public ArrayList<Meeting> GetMeetingListMore(int isVideo, String createTime) {
		// Next page for GetMeetingList: the same 15-row page size and newest-first order,
		// restricted to records created before createTime, which callers take from the last record
		// already shown. Participants are resolved the same way as in GetMeetingList but without
		// the duplicate check.
		ArrayList<Meeting> mDatas = new ArrayList<Meeting>();
		String sql;

		sql = " select Accounts,DelAccounts,CreateTime,EndTime,Subject,ID,EndFlag,ConfTermId,Creator from qihua_confhistory where Deleted=0 and isvideo = "
				+ isVideo+" and CreateTime<"+sqlText(createTime)+" order by CreateTime desc limit 15";
		long result = qihuaJni.DBExecSql(sql);
		if (result == 0) {
			return mDatas;
		}
		int Count = qihuaJni.DBGetRecordCount(result);
		for (int i = 0; i < Count; i++) {
			Meeting mMeeting = new Meeting();
			String Accounts = qihuaJni.DBGetStrValue(result, i, 0);
			String DelAccounts = qihuaJni.DBGetStrValue(result, i, 1);
			String[] mAccount = Accounts.split(",");

			mMeeting.CreateTime = qihuaJni.DBGetStrValue(result, i, 2);
			mMeeting.EndTime = qihuaJni.DBGetStrValue(result, i, 3);
			mMeeting.Subject = qihuaJni.DBGetStrValue(result, i, 4);
			mMeeting.ID = qihuaJni.DBGetIntValue(result, i, 5);
			mMeeting.EndFlag = qihuaJni.DBGetIntValue(result, i, 6);
			mMeeting.ConfTermId = qihuaJni.DBGetStrValue(result, i, 7);
			mMeeting.Creator = qihuaJni.DBGetStrValue(result, i, 8);

			mMeeting.Accounts = new ArrayList<SelectMeetingPerson>();
			for (int j = 0; j < mAccount.length; j++) {
				// Empty entries from doubled commas are skipped before any lookup.
				if(!"".equals(mAccount[j])){
					SelectMeetingPerson selectMeetingPerson = new SelectMeetingPerson();
					UserInfor infor = getUserInfor(mAccount[j]);
					 if(infor != null){
						 selectMeetingPerson.isincompany = 0;
						 selectMeetingPerson.name = infor.Name;
						 selectMeetingPerson.Account = infor.Account;
						 selectMeetingPerson.moble = infor.Account;
					 }else if(isPhoneNumInCompany(mAccount[j])){
						 UserInfor moblUser = getUserByMobel(mAccount[j]);
						 selectMeetingPerson.isincompany = 0;
						 selectMeetingPerson.name = moblUser.Name;
						 selectMeetingPerson.Account = moblUser.Account;
						 selectMeetingPerson.moble = moblUser.Account;
					 }else{
						 selectMeetingPerson.Account = mAccount[j];
						 selectMeetingPerson.moble = mAccount[j];
						 String callNumber = Utility.queryContactName(QIhuaAPP.getInstance(), selectMeetingPerson.Account);
						 if(callNumber!=null&&callNumber.length()>0){
							 selectMeetingPerson.name = callNumber;
						 }else{
							 selectMeetingPerson.name = "未知姓名";
						 }
						 selectMeetingPerson.isincompany = 1;
					 }
					mMeeting.Accounts.add(selectMeetingPerson);
				}
				
			}
			mMeeting.delAccounts = new ArrayList<UserInfor>();

			if (DelAccounts != null) {
				String[] delAccounts = DelAccounts.split(",");
				for (int m = 0; m < delAccounts.length; m++) {
					if(!"".equals(delAccounts[m])){
						UserInfor infor = getUserInfor(delAccounts[m]);
						mMeeting.delAccounts.add(infor);
					}
					
				}
			}
			mDatas.add(mMeeting);
		}
		qihuaJni.DBRelease(result);

		return mDatas;
	}
	 
	 /** 搜索会议
	 */
	public ArrayList<Meeting> GetMeetingFind(String key) {
		// Finds conference records whose ConfTermId equals key exactly. The column order differs
		// from the list readers: Subject is position 3 and EndFlag 7, and EndTime is not selected,
		// so it stays at its default.
		ArrayList<Meeting> mDatas = new ArrayList<Meeting>();
		String sql;

		sql = "select Accounts,DelAccounts,CreateTime,Subject,ID,ConfTermId,Creator,EndFlag from qihua_confhistory where Deleted=0 and ConfTermId="+sqlText(key);
		long result = qihuaJni.DBExecSql(sql);
		if (result == 0) {
			return mDatas;
		}
		int Count = qihuaJni.DBGetRecordCount(result);
		for (int i = 0; i < Count; i++) {
			Meeting mMeeting = new Meeting();
			String Accounts = qihuaJni.DBGetStrValue(result, i, 0);
			String DelAccounts = qihuaJni.DBGetStrValue(result, i, 1);

			mMeeting.CreateTime = qihuaJni.DBGetStrValue(result, i, 2);
			mMeeting.Subject = qihuaJni.DBGetStrValue(result, i, 3);
			mMeeting.ID = qihuaJni.DBGetIntValue(result, i, 4);
			mMeeting.ConfTermId = qihuaJni.DBGetStrValue(result, i, 5);
			mMeeting.Creator = qihuaJni.DBGetStrValue(result, i, 6);
			mMeeting.EndFlag = qihuaJni.DBGetIntValue(result, i, 7);
			String[] mAccount = Accounts.split(",");
			mMeeting.Accounts = new ArrayList<SelectMeetingPerson>();
			// Every split entry is looked up here, including empty ones produced by doubled
			// commas.
			for (int j = 0; j < mAccount.length; j++) {
				SelectMeetingPerson selectMeetingPerson = new SelectMeetingPerson();
				UserInfor infor = getUserInfor(mAccount[j]);
				if(infor != null){
					selectMeetingPerson.isincompany = 0;
					selectMeetingPerson.name = infor.Name;
					selectMeetingPerson.Account = infor.Account;
					selectMeetingPerson.moble = infor.Account;
				}else if(isPhoneNumInCompany(mAccount[j])){
					UserInfor moblUser = getUserByMobel(mAccount[j]);
					selectMeetingPerson.isincompany = 0;
					selectMeetingPerson.name = moblUser.Name;
					selectMeetingPerson.Account = moblUser.Account;
					selectMeetingPerson.moble = moblUser.Account;
				}else{
					selectMeetingPerson.Account = mAccount[j];
					selectMeetingPerson.moble = mAccount[j];
					String callNumber = Utility.queryContactName(QIhuaAPP.getInstance(), selectMeetingPerson.Account);
					if(callNumber!=null&&callNumber.length()>0){
						selectMeetingPerson.name = callNumber;
					}else{
						selectMeetingPerson.name = "未知姓名";
					}
					selectMeetingPerson.isincompany = 1;
				}
				mMeeting.Accounts.add(selectMeetingPerson);
			}
			mMeeting.delAccounts = new ArrayList<UserInfor>();

			if (DelAccounts != null) {
				String[] delAccounts = DelAccounts.split(",");
				for (int m = 0; m < delAccounts.length; m++) {
					UserInfor infor = getUserInfor(delAccounts[m]);
					mMeeting.delAccounts.add(infor);
				}
			}
			mDatas.add(mMeeting);
		}
		qihuaJni.DBRelease(result);

		return mDatas;
	}
	/**
	 * 获取通话列表
	 */
	public ArrayList<Call> dataGetCallList() {
		// Call-log summary: one row per calluser, ordered by latest call time. The synchronized
		// block shares this object's lock with the synchronized call and message writers, so the
		// log is not read while one of them runs. Each entry also gets the caller's profile and
		// the total number of calls with that user.
		synchronized (this) {
			ArrayList<Call> mDatas = new ArrayList<Call>();
			String sql;

			sql = "Select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime,topstn,callnumber,callname From (select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime , Max(calltime) calltime,topstn,callnumber,callname from qihua_call  Group by calluser Order by calltime desc) Order by calltime desc";
			long result = qihuaJni.DBExecSql(sql);
			if (result == 0){
				return mDatas;
			}
			int Count = qihuaJni.DBGetRecordCount(result);
			for(int i = 0; i < Count; i++){
				Call myCall = new Call();

				myCall.calluser = qihuaJni.DBGetStrValue(result, i, 0);
				myCall.Outcall = qihuaJni.DBGetIntValue(result, i, 1);
				myCall.ID = qihuaJni.DBGetIntValue(result, i, 2);
				myCall.deviceType = qihuaJni.DBGetIntValue(result, i, 3);
				myCall.videoflag = qihuaJni.DBGetIntValue(result, i, 4);
				myCall.status = qihuaJni.DBGetIntValue(result, i, 5);
				myCall.duration = qihuaJni.DBGetIntValue(result, i, 6);
				myCall.calltime = qihuaJni.DBGetStrValue(result, i, 7);
				myCall.topstn = qihuaJni.DBGetIntValue(result, i, 8);
				myCall.callnumber = qihuaJni.DBGetStrValue(result, i, 9);
				myCall.callname = qihuaJni.DBGetStrValue(result, i, 10);
				
				myCall.userInfor = getUserInfor(myCall.calluser); 
				// CallListCount is synchronized on the same object; Java monitors are reentrant,
				// so this nested call does not block. It adds one query per row.
				myCall.count = CallListCount(myCall.calluser);
				mDatas.add(myCall);
			}
			qihuaJni.DBRelease(result);
			return mDatas;
		}
	}
	

	/**
	 * Number of call records for phoneNum. The count is taken before the handle is checked, and
	 * the handle is released only when it is nonzero.
	 */
	public synchronized int CallListCount(String phoneNum) {
		String sql;
		sql = "Select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime,topstn,callnumber,callname from qihua_call where calluser=" + sqlText(phoneNum) + " order by calltime desc";
		long result = qihuaJni.DBExecSql(sql);
		int count = qihuaJni.DBGetRecordCount(result);
		if (result != 0) {
			qihuaJni.DBRelease(result);
		}
		return count;
	}
	
	/**
	 * Same one-row-per-calluser summary as dataGetCallList, limited to records with topstn 1 and
	 * Outcall 1, and without the per-user count.
	 */
	public ArrayList<Call> dataGetCallListCopy() {
		synchronized (this) {
			ArrayList<Call> mDatas = new ArrayList<Call>();
			String sql;

			sql = "Select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime,topstn,callnumber,callname From (select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime , Max(calltime) calltime,topstn,callnumber,callname from qihua_call where topstn=1 and Outcall = 1 Group by calluser) Order by calltime desc";
			long result = qihuaJni.DBExecSql(sql);
			if (result == 0)
				return mDatas;

			int Count = qihuaJni.DBGetRecordCount(result);
			for (int i = 0; i < Count; i++)
			{
				Call myCall = new Call();

				myCall.calluser = qihuaJni.DBGetStrValue(result, i, 0);
				myCall.Outcall = qihuaJni.DBGetIntValue(result, i, 1);
				myCall.ID = qihuaJni.DBGetIntValue(result, i, 2);
				myCall.deviceType = qihuaJni.DBGetIntValue(result, i, 3);
				myCall.videoflag = qihuaJni.DBGetIntValue(result, i, 4);
				myCall.status = qihuaJni.DBGetIntValue(result, i, 5);
				myCall.duration = qihuaJni.DBGetIntValue(result, i, 6);
				myCall.calltime = qihuaJni.DBGetStrValue(result, i, 7);
				myCall.topstn = qihuaJni.DBGetIntValue(result, i, 8);
				myCall.callnumber = qihuaJni.DBGetStrValue(result, i, 9);
				myCall.callname = qihuaJni.DBGetStrValue(result, i, 10);
				
				myCall.userInfor = getUserInfor(myCall.calluser);
				mDatas.add(myCall);
			}
			qihuaJni.DBRelease(result);
			return mDatas;
		}
	}
	
	
	/**
	 * Fills a Call from row 0 of the records matching callnumber, plus the caller's profile. A
	 * failed query returns null.
	 */
	public synchronized Call GetCallByCallNumber(String callnumber) {
		String sql;
		sql = "Select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime,topstn,callnumber,callname from qihua_call where callnumber = " + sqlText(callnumber);
		long result = qihuaJni.DBExecSql(sql);
		if (result == 0)
			return null;

		 qihuaJni.DBGetRecordCount(result);
		Call myCall = new Call();

		myCall.calluser = qihuaJni.DBGetStrValue(result, 0, 0);
		myCall.Outcall = qihuaJni.DBGetIntValue(result, 0, 1);
		myCall.ID = qihuaJni.DBGetIntValue(result, 0, 2);
		myCall.deviceType = qihuaJni.DBGetIntValue(result, 0, 3);
		myCall.videoflag = qihuaJni.DBGetIntValue(result, 0, 4);
		myCall.status = qihuaJni.DBGetIntValue(result, 0, 5);
		myCall.duration = qihuaJni.DBGetIntValue(result, 0, 6);
		myCall.calltime = qihuaJni.DBGetStrValue(result, 0, 7);
		myCall.topstn = qihuaJni.DBGetIntValue(result, 0, 8);
		myCall.callnumber = qihuaJni.DBGetStrValue(result, 0, 9);
		myCall.callname = qihuaJni.DBGetStrValue(result, 0, 10);
		
		
		myCall.userInfor = getUserInfor(myCall.calluser);
		
		qihuaJni.DBRelease(result);
		return myCall;
	}
	
	/**
	 * Same as GetCallByCallNumber but matches the calluser column.
	 */
	public synchronized Call GetCallByCallUser(String calluser) {
		String sql;
		sql = "Select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime,topstn,callnumber,callname from qihua_call where calluser = " + sqlText(calluser);
		long result = qihuaJni.DBExecSql(sql);
		if (result == 0)
			return null;

		 qihuaJni.DBGetRecordCount(result);
		Call myCall = new Call();

		myCall.calluser = qihuaJni.DBGetStrValue(result, 0, 0);
		myCall.Outcall = qihuaJni.DBGetIntValue(result, 0, 1);
		myCall.ID = qihuaJni.DBGetIntValue(result, 0, 2);
		myCall.deviceType = qihuaJni.DBGetIntValue(result, 0, 3);
		myCall.videoflag = qihuaJni.DBGetIntValue(result, 0, 4);
		myCall.status = qihuaJni.DBGetIntValue(result, 0, 5);
		myCall.duration = qihuaJni.DBGetIntValue(result, 0, 6);
		myCall.calltime = qihuaJni.DBGetStrValue(result, 0, 7);
		myCall.topstn = qihuaJni.DBGetIntValue(result, 0, 8);
		myCall.callnumber = qihuaJni.DBGetStrValue(result, 0, 9);
		myCall.callname = qihuaJni.DBGetStrValue(result, 0, 10);
		
		
		myCall.userInfor = getUserInfor(myCall.calluser);
		
		qihuaJni.DBRelease(result);
		return myCall;
	}
	
	/**
	 * Same reader keyed by the record ID.
	 */
	public synchronized Call GetCallById(int ID) {
		String sql;
		sql = "Select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime,topstn,callnumber,callname from qihua_call where ID = " + ID;
		long result = qihuaJni.DBExecSql(sql);
		if (result == 0)
			return null;

		qihuaJni.DBGetRecordCount(result);
		Call myCall = new Call();

		myCall.calluser = qihuaJni.DBGetStrValue(result, 0, 0);
		myCall.Outcall = qihuaJni.DBGetIntValue(result, 0, 1);
		myCall.ID = qihuaJni.DBGetIntValue(result, 0, 2);
		myCall.deviceType = qihuaJni.DBGetIntValue(result, 0, 3);
		myCall.videoflag = qihuaJni.DBGetIntValue(result, 0, 4);
		myCall.status = qihuaJni.DBGetIntValue(result, 0, 5);
		myCall.duration = qihuaJni.DBGetIntValue(result, 0, 6);
		myCall.calltime = qihuaJni.DBGetStrValue(result, 0, 7);
		myCall.topstn = qihuaJni.DBGetIntValue(result, 0, 8);
		myCall.callnumber = qihuaJni.DBGetStrValue(result, 0, 9);
		myCall.callname = qihuaJni.DBGetStrValue(result, 0, 10);
		
		myCall.userInfor = getUserInfor(myCall.calluser);
		qihuaJni.DBRelease(result);
		return myCall;
	}
	
	/**
	 * Looks only at the newest call record (highest ID). If its callnumber equals phoneNum,
	 * OutCall is set to 0 on that row; for example, if the last row is ID 57 and its number
	 * matches, only row 57 changes. An empty or different number leaves the log untouched.
	 */
	public void updateIncomingCallState(String phoneNum){
		long result = qihuaJni.DBExecSql("select  ID,callnumber from qihua_call order by ID Desc limit 0,1 ");
		if (result == 0){
			qihuaJni.DBRelease(result);
			return;
		}
		if(qihuaJni.DBGetRecordCount(result) > 0){
			int id =  qihuaJni.DBGetIntValue(result, 0, 0);
			String callNumber = qihuaJni.DBGetStrValue(result, 0, 1);
			if(!TextUtils.isEmpty(callNumber) && callNumber.equals(phoneNum)){
				String sql = "update qihua_call set OutCall=0 where ID= " + id;
				long update = qihuaJni.DBExecSql(sql);
				qihuaJni.DBRelease(update);
			}
		}
		qihuaJni.DBRelease(result);
		
	}
	/**
	 * duration -1 means keep the stored duration and change only the status; any other value
	 * updates both.
	 */
	public synchronized void updateCallState(int ID, int duration, int status) {
		String sql;
		if (duration == -1) {
			sql = "update qihua_call set status=" + status + " where ID= " + ID;
		} else {
			 sql = "update qihua_call set status=" + status + ",duration = " + duration + " where ID= " + ID;
		}
		long result;
		result = qihuaJni.DBExecSql(sql);

		if (result == 0)
			return;

		qihuaJni.DBRelease(result);
	}
	
	/**
	 * All calls with one calluser, newest first, each with the caller's profile.
	 */
	public ArrayList<Call> GetUserCallList(String calluser) {
		synchronized (this) {
			ArrayList<Call> mCallList = new ArrayList<Call>();
			String sql;

			sql = "Select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime,topstn,callnumber,callname from qihua_call where calluser="
					+ sqlText(calluser) + " order by calltime desc";
			long result = qihuaJni.DBExecSql(sql);
			if (result == 0)
				return mCallList;

			int Count = qihuaJni.DBGetRecordCount(result);
			for (int i = 0; i < Count; i++) {
				Call mCall = new Call();

				mCall.calluser = qihuaJni.DBGetStrValue(result, i, 0);
				mCall.Outcall = qihuaJni.DBGetIntValue(result, i, 1);
				mCall.ID = qihuaJni.DBGetIntValue(result, i, 2);
				mCall.deviceType = qihuaJni.DBGetIntValue(result, i, 3);
				mCall.videoflag = qihuaJni.DBGetIntValue(result, i, 4);
				mCall.status = qihuaJni.DBGetIntValue(result, i, 5);
				mCall.duration = qihuaJni.DBGetIntValue(result, i, 6);
				mCall.calltime = qihuaJni.DBGetStrValue(result, i, 7);
				mCall.topstn = qihuaJni.DBGetIntValue(result, i, 8);
				mCall.callnumber = qihuaJni.DBGetStrValue(result, i, 9);
				mCall.callname = qihuaJni.DBGetStrValue(result, i, 10);
				
				mCall.userInfor = getUserInfor(mCall.calluser);
				mCallList.add(mCall);
			}
			qihuaJni.DBRelease(result);
			return mCallList;
		}
	}
	/** 
	 * 一键已读
	 */
	public synchronized void updateMessageSeeFlagRead(int type, String userAccount){
	
		// Chat kinds 2 and 1 match on touser, the address the messages were sent to, while kind 0
		// matches fromuser, the person who sent them. Rows with msgtype 7 are left unread. Any
		// other type runs no statement, so result stays 0 and the method returns at once.
		long result = 0 ;
		String sql = null ;
		if (type == 2) {
			sql = "update qihua_message set seeflag=1 where Deleted = 0 and totype = 2 and msgtype != 7 and touser ="+sqlText(userAccount) ;
			result = qihuaJni.DBExecSql(sql);
		}else if (type == 0) {
			sql = "update qihua_message set seeflag=1 where Deleted = 0 and totype = 0 and msgtype != 7 and fromuser ="+sqlText(userAccount) ;
			result = qihuaJni.DBExecSql(sql);
		}else if (type == 1) {
			sql = "update qihua_message set seeflag=1 where Deleted = 0 and totype = 1 and msgtype != 7 and touser ="+sqlText(userAccount) ;
			result = qihuaJni.DBExecSql(sql);
		}
		
		if (result == 0){
			return;
		}
		qihuaJni.DBRelease(result);
	}
	
	
	/**
	 * Writes moblcount into the result column of the qihua_messagebox row for the given account.
	 */
	public synchronized void update(String searchphon,int moblcount ) {
		long result ;
		String sql = "update qihua_messagebox set result="+moblcount+" where Account="+sqlText(searchphon) ;
		result = qihuaJni.DBExecSql(sql);
		if (result == 0){
			return;
		}
		qihuaJni.DBRelease(result);
	}
	/**
	 * Marks a single message read by its local id.
	 */
	public synchronized void updateMessageSeeflag(int id) {
		
		long result;
		String sql = "update qihua_message set seeflag=1 where id=" + id;
		result = qihuaJni.DBExecSql(sql);
		if (result == 0)
			return;

		qihuaJni.DBRelease(result);
	}
	/**
	 * 获取数据库中的会议纪要条数.
	  * @param noticeId
	 */
	public synchronized int getMeetingSummaryisSend(int noticeId) {
		
		// Counts every summary row for noticeId, deleted, unsent and draft rows included.
		int count = 0;
		long result;
		
		String sql = "select * from qihua_confnoticesummary where noticeid = " + noticeId;

		result = qihuaJni.DBExecSql(sql);

		if (result == 0) {
			qihuaJni.DBRelease(result);
			return count;
		}
		count = qihuaJni.DBGetRecordCount(result);
		qihuaJni.DBRelease(result);
		return count;
	}
	
	/**
	 * 	 获取数据库中的会议纪要未读条数
	 */
	public synchronized int getMeetingSummaryNotReadCount() {
		
		// Unread received summaries: not seen, received, not deleted, send status 0 and not a
		// draft.
		int count = 0;
		long result;

		String sql = "select ID from qihua_confnoticesummary where SeeFlag = 0 and RecvFlag = 1 and Deleted = 0 and SendStatus = 0 and draftflag != 1";
		result = qihuaJni.DBExecSql(sql);

		if (result == 0) {
			qihuaJni.DBRelease(result);
			return count;
		}
		count = qihuaJni.DBGetRecordCount(result);
		qihuaJni.DBRelease(result);
		return count;
	}

	/**
	 * 获取数据库中所有会议通知未读条数
	 * @param type
	 */
	public synchronized int getMeetingMsgNotReadCount(int type) {
		
		// Unread meeting notices (subType 1) of the given Type that were received, not revoked,
		// not deleted, have send status 0 and are not drafts.
		int count = 0;
		long result;

		String sql = " select ID from qihua_noticeinfo where SeeFlag = 0 and RecvFlag = 1 and Revoke = 0 and Deleted = 0 and subType = 1 and SendStatus = 0 and draftflag != 1 and Type =" + type;
		result = qihuaJni.DBExecSql(sql);

		if (result == 0) {
			qihuaJni.DBRelease(result);
			return count;
		}
		count = qihuaJni.DBGetRecordCount(result);
		qihuaJni.DBRelease(result);
		return count;
	}
	/**
	 * 获取数据库中所有非会议通知未读条数
	 * @param type
	 */
	public synchronized int GetServicMsgNotReadCount(int type) {
		
		// Same unread rules as getMeetingMsgNotReadCount, counting every notice whose SubType is
		// not 1.
		int count = 0;
		long result;

		String sql = " select ID from qihua_noticeinfo where SeeFlag = 0 and RecvFlag = 1 and Revoke = 0 and SubType != 1 and Deleted = 0 and SendStatus = 0 and draftflag != 1 and Type ="  + type;
		result = qihuaJni.DBExecSql(sql);

		if (result == 0) {
			qihuaJni.DBRelease(result);
			return count;
		}
		count = qihuaJni.DBGetRecordCount(result);
		qihuaJni.DBRelease(result);
		return count;
	}
	
	/**
	 * Hard-deletes the whole call log; the overload below removes only one calluser's records.
	 */
	public synchronized void DeleteCallphone() {
		long result;
		String sql = "delete from qihua_call";
		result = qihuaJni.DBExecSql(sql);
		if (result == 0)
			return;

		qihuaJni.DBRelease(result);
	}
	
	public synchronized void DeleteCallphone(String number) {
		long result;
		String sql = "delete from qihua_call where calluser = "+sqlText(number);
		result = qihuaJni.DBExecSql(sql);
		if (result == 0)
			return;

		qihuaJni.DBRelease(result);
	}
	
	/**
	 * Clears the Deleted flag on every message, restoring all soft-deleted rows; DeleteMessage
	 * below sets it on every row.
	 */
	public synchronized void UpdateMessage() {
		long result;
		String sql = "update qihua_message set Deleted = 0";
		result = qihuaJni.DBExecSql(sql);
		if (result == 0)
			return;

		qihuaJni.DBRelease(result);
	}
	
	public synchronized void DeleteMessage() {
		long result;
		String sql = "update qihua_message set Deleted = 1";
		result = qihuaJni.DBExecSql(sql);
		if (result == 0)
			return;

		qihuaJni.DBRelease(result);
	}
	
	/**
	 * Soft-deletes every conference record by setting Deleted to 1.
	 */
	public synchronized void DeleteMeeTing() {
		long result;
		String sql = "update qihua_confhistory set Deleted = 1";
		result = qihuaJni.DBExecSql(sql);
		if (result == 0)
			return;

		qihuaJni.DBRelease(result);
	}

	
	/**
	 * Unread count for one chat, with the same type mapping as updateMessageSeeFlagRead: 2 and 1
	 * by touser, 0 by fromuser. Unlike that method, msgtype 7 rows are counted. Any other type
	 * returns 0 without a query.
	 */
	public int getMessageCount(int type,String userAccount) {
		int count = 0 ;
		long result = 0 ;
		String sql = null ;
		if (type == 2) {
			sql = "select count(*) from qihua_message where Deleted = 0 and seeflag = 0 and totype = 2 and touser ="+sqlText(userAccount) ;
			result = qihuaJni.DBExecSql(sql);
		}else if (type == 0) {
			sql = "select count(*) from qihua_message where Deleted = 0 and  seeflag = 0 and totype = 0 and fromuser ="+sqlText(userAccount) ;
			result = qihuaJni.DBExecSql(sql);
		}else if (type == 1) {
			sql = "select count(*) from qihua_message where Deleted = 0 and   seeflag = 0 and totype = 1 and touser ="+sqlText(userAccount) ;
			result = qihuaJni.DBExecSql(sql);
		}
		
		if (result == 0){
			return count;
		}
		// count(*) yields a single row; the loop just reads its value.
		int Count = qihuaJni.DBGetRecordCount(result);
		for (int i = 0; i < Count; i++) {
			count = qihuaJni.DBGetIntValue(result, i, 0);
		}
		qihuaJni.DBRelease(result);
		return count ;
	}


    /**
     * Marks every message read, deleted rows included.
     */
    public synchronized void updateAllMessageListSeeFlagRead() {
        String Strsql = "";
        Strsql = "update qihua_message set seeflag=1 ";
        long idbstat =qihuaJni.DBExecSql(Strsql);
        if (idbstat==0)
        {
            return;
        }
        qihuaJni.DBRelease(idbstat);
    }

    /**
     * Marks every notice read, whatever its type or state.
     */
    public synchronized void updateAllCompanynotice() {
        String Strsql = "";
        Strsql = "update qihua_noticeinfo set seeflag=1 ";
        long idbstat =qihuaJni.DBExecSql(Strsql);
        if (idbstat==0)
        {
            return;
        }
        qihuaJni.DBRelease(idbstat);

    }

    /**
     * Stores lastid on the qihua_messagenew row for the account; String.valueOf turns a null
     * account into the text null.
     */
    public void updateLastMsgId(String useraccount,int lastid) {
        long idbstat =0;
        String Strsql = "";
        // double quotes inside the quoted value are escaped
        Strsql = "update qihua_messagenew set lastid= " + lastid + "  where account = \"" + String.valueOf(useraccount).replace("\"", "\"\"") + "\"";
        idbstat =qihuaJni.DBExecSql(Strsql);
        if (idbstat==0)
        {
            return ;
        }
        qihuaJni.DBRelease(idbstat);

        return;

    }

    /**
     * Returns the stored lastid for the account, or 0 when there is no row; with several rows the
     * last one read wins.
     */
    public int getLastMsgId(String useraccount) {
        int Count = 0;
        long idbstat =0;
        String Strsql = "";
        int lastid = 0;
        Strsql = "select lastid from qihua_messagenew where account = '" + String.valueOf(useraccount).replace("'", "''") + "'";
        idbstat =qihuaJni.DBExecSql(Strsql);
        if (idbstat==0)
        {
            return lastid;
        }
        Count =qihuaJni.DBGetRecordCount(idbstat);
        for (int i = 0; i < Count; i++)
        {
            lastid =qihuaJni.DBGetIntValue(idbstat,i, 0);
        }
        qihuaJni.DBRelease(idbstat);
        return lastid;
    }

    /**
     * Every user whose Name equals name exactly; inludeDeleted false adds the deleted = 0 filter.
     * Uses the same 32-column layout as getUserInfor, so the positions carry the same one-place
     * shift after the repeated CompID.
     */
    public ArrayList<UserInfor> getUserInforNameforNumber(String name,boolean inludeDeleted)
    {
        int count=0;
        UserInfor userInfor =null;
        ArrayList<UserInfor> userInfors = new ArrayList<UserInfor>();
        long curAddr=0;
        String delStr=" deleted = 0 and ";
        if(inludeDeleted)
            delStr=" ";

        // double quotes inside the quoted name are escaped
        curAddr=qihuaJni.DBExecSql("SELECT UserID,CompID,Account,Mobile,PhoneExt,CompID,Name,FullSpell,InitSpell,Email,Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel,UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,user_bigicon,Phone3,userstate FROM Qihua_Userinfo where "+delStr+" Name=\"" + String.valueOf(name).replace("\"", "\"\"") + "\"");
        if(curAddr==0)
        {
            qihuaJni.DBRelease(curAddr);
            return userInfors;
        }
        count=qihuaJni.DBGetRecordCount(curAddr);

        for (int i = 0; i < count; i++) {
            userInfor = new UserInfor();
            userInfor.UserID= qihuaJni.DBGetIntValue(curAddr,i,0);       //0
            userInfor.CompID= qihuaJni.DBGetIntValue(curAddr,i,1);        //1
            userInfor.Account= qihuaJni.DBGetStrValue(curAddr,i,2);        //2
            userInfor.Mobile= qihuaJni.DBGetStrValue(curAddr,i,3);        //3
            userInfor.PhoneExt= qihuaJni.DBGetStrValue(curAddr,i,4);        //4
            userInfor.Password= qihuaJni.DBGetStrValue(curAddr,i,5);
            userInfor.Name= qihuaJni.DBGetStrValue(curAddr,i,6);
            userInfor.FullSpell= qihuaJni.DBGetStrValue(curAddr,i,7);
            userInfor.InitSpell= qihuaJni.DBGetStrValue(curAddr,i,8);
            userInfor.Email= qihuaJni.DBGetStrValue(curAddr,i,9);
            userInfor.Phone1= qihuaJni.DBGetStrValue(curAddr,i,10);
            userInfor.Phone2= qihuaJni.DBGetStrValue(curAddr,i,11);
            userInfor.Gender= qihuaJni.DBGetIntValue(curAddr,i,12);
            userInfor.Birthday= qihuaJni.DBGetStrValue(curAddr,i,13);
            userInfor.Position= qihuaJni.DBGetStrValue(curAddr,i,14);
            userInfor.Address= qihuaJni.DBGetStrValue(curAddr,i,15);
            userInfor.Postcode= qihuaJni.DBGetStrValue(curAddr,i,16);
            userInfor.Note= qihuaJni.DBGetStrValue(curAddr,i,17);
            userInfor.UserRole= qihuaJni.DBGetIntValue(curAddr,i,18);
            userInfor.UserLevel= qihuaJni.DBGetIntValue(curAddr,i,19);
            userInfor.UserSerial= qihuaJni.DBGetIntValue(curAddr,i,20);
            userInfor.Ringtone_id= qihuaJni.DBGetIntValue(curAddr,i,21);
            userInfor.photo_id= qihuaJni.DBGetIntValue(curAddr,i,22);
            userInfor.user_icon= qihuaJni.DBGetStrValue(curAddr,i,23);
            userInfor.PhoneBookUri= qihuaJni.DBGetStrValue(curAddr,i,24);
            userInfor.Deleted= qihuaJni.DBGetIntValue(curAddr,i,25);
            userInfor.CreateTime= qihuaJni.DBGetStrValue(curAddr,i,26);
            userInfor.UpdateTime= qihuaJni.DBGetStrValue(curAddr,i,27);
            userInfor.SeeFlag= qihuaJni.DBGetIntValue(curAddr,i,28);
            userInfor.user_bigicon= qihuaJni.DBGetStrValue(curAddr,i,29);
            userInfor.Phone3= qihuaJni.DBGetStrValue(curAddr,i,30);
            userInfor.userstate= qihuaJni.DBGetIntValue(curAddr,i,31);
            userInfors.add(userInfor);
        }
        qihuaJni.DBRelease(curAddr);
        return userInfors;
    }

    /**
     * q1 查询会议  0 查询收到的会议 1 查询发出的会议
     */
    public ArrayList<Notice> getNoticeMeeting(int q1) {
        // q1 0 is the inbox: received meeting notices (Type 2, subtype 1) that are not drafts and
        // have send status 0, unread first and then newest. q1 1 is the sent box: own meeting
        // notices with status other than 2, or drafts, newest first. Any other q1 leaves the query
        // text empty.
        String Strsql = "";
        if (q1 == 0)
            Strsql = "select " +
                    " ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments," +
                    "recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname," +
                    "draftflag,LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace," +
                    "ServID,needConfirm,needAnswer,needPraise,ConfType,ConfManager,fwid,modifyid,localDocFile,"+
                    "RecordDuration,wifion,signstarttime,signendtime,wifiname,signplace,placedesc,jpos,wpos"+
                    " from qihua_noticeinfo where Deleted = 0 and RecvFlag = 1 and draftflag != 1 and " +
                    "SendStatus = 0 and Type = 2 and subtype = 1 " +
                    "order by SeeFlag asc,CreateTime desc";
        else if (q1 == 1)
            Strsql = "select " +
                    " ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments," +
                    "recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname," +
                    "draftflag,LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace," +
                    "ServID,needConfirm,needAnswer,needPraise,ConfType,ConfManager,fwid,modifyid,localDocFile," +
                    "RecordDuration,wifion,signstarttime,signendtime,wifiname,signplace,placedesc,jpos,wpos"+
                    " from qihua_noticeinfo where Deleted = 0 and SendFlag = 1 and (SendStatus != 2 or draftflag = 1) and " +
                    "Type = 2  and subtype = 1 " +
                    "order by CreateTime desc ";

        ArrayList<Notice> notices = new ArrayList<>();
        Notice Notice = null;
        int count = 0;
        long idbstat =qihuaJni.DBExecSql(Strsql);
        if (idbstat==0)
        {
            qihuaJni.DBRelease(idbstat);
            return notices;
        }
        count=qihuaJni.DBGetRecordCount(idbstat);

        if (count==0)
        {
            qihuaJni.DBRelease(idbstat);
            return notices;
        }

        for (int i = 0; i < count; i++) {
            Notice = new Notice();
            Notice.ID= qihuaJni.DBGetIntValue(idbstat,i,0);
            // Type and subtype are fixed to the values the WHERE clause demands instead of being
            // read from positions 1 and 23.
            Notice.Type="2";
            Notice.Subject= qihuaJni.DBGetStrValue(idbstat,i,2);
            Notice.Summary= qihuaJni.DBGetStrValue(idbstat,i,3);
            Notice.URL= qihuaJni.DBGetStrValue(idbstat,i,4);
            Notice.SeeFlag= ""+qihuaJni.DBGetIntValue(idbstat,i,5);
            Notice.Deleted= ""+qihuaJni.DBGetIntValue(idbstat,i,6);
            Notice.CreateTime= qihuaJni.DBGetStrValue(idbstat,i,7);
            Notice.content= qihuaJni.DBGetStrValue(idbstat,i,8);
            Notice.recvdepartments= qihuaJni.DBGetStrValue(idbstat,i,9);
            Notice.recvusers= qihuaJni.DBGetStrValue(idbstat,i,10);
            Notice.toptime= qihuaJni.DBGetStrValue(idbstat,i,11);
            Notice.SendFlag= ""+qihuaJni.DBGetIntValue(idbstat,i,12);
            Notice.SendStatus=""+qihuaJni.DBGetIntValue(idbstat,i,13);
            Notice.Revoke=""+qihuaJni.DBGetIntValue(idbstat,i,14);
            Notice.sendUser=""+qihuaJni.DBGetStrValue(idbstat,i,15);
            Notice.RecvFlag=""+qihuaJni.DBGetIntValue(idbstat,i,16);
            Notice.istop = qihuaJni.DBGetIntValue(idbstat,i,17);
            Notice.endtoptime = ""+qihuaJni.DBGetStrValue(idbstat,i,18);
            Notice.sendname = ""+qihuaJni.DBGetStrValue(idbstat,i,19);
            Notice.draftflag = qihuaJni.DBGetIntValue(idbstat,i,20);
            Notice.LocalRecordFile= qihuaJni.DBGetStrValue(idbstat,i,21);
            Notice.LocalPictureFile= qihuaJni.DBGetStrValue(idbstat,i,22);
            Notice.subtype = 1;
            Notice.startTime = qihuaJni.DBGetStrValue(idbstat,i,24);
            Notice.stopTime = qihuaJni.DBGetStrValue(idbstat,i,25);
            Notice.answerTime = qihuaJni.DBGetStrValue(idbstat,i,26);
            Notice.place = qihuaJni.DBGetStrValue(idbstat,i,27);
            Notice.ServID = qihuaJni.DBGetIntValue(idbstat,i,28);
            Notice.isQueRen = qihuaJni.DBGetIntValue(idbstat,i,29);
            Notice.isHuifu = qihuaJni.DBGetIntValue(idbstat,i,30);
            Notice.isZan = qihuaJni.DBGetIntValue(idbstat,i,31);
            Notice.ConfType = qihuaJni.DBGetIntValue(idbstat,i,32);
            Notice.ConfManager = qihuaJni.DBGetIntValue(idbstat,i,33);
            Notice.fwid = qihuaJni.DBGetIntValue(idbstat,i,34);
            Notice.modifyid = qihuaJni.DBGetIntValue(idbstat,i,35);
            Notice.localDocFile = qihuaJni.DBGetStrValue(idbstat,i,36);
            Notice.audioduration = qihuaJni.DBGetIntValue(idbstat,i,37);
            Notice.wifiOn = qihuaJni.DBGetIntValue(idbstat,i,38);
            Notice.singInStartTime = qihuaJni.DBGetStrValue(idbstat,i,39);
            Notice.singInEndTime = qihuaJni.DBGetStrValue(idbstat,i,40);
            Notice.wifiName = qihuaJni.DBGetStrValue(idbstat,i,41);
            Notice.singInPlace= qihuaJni.DBGetStrValue(idbstat,i,42);
            Notice.placeDesc= qihuaJni.DBGetStrValue(idbstat,i,43);
            Notice.jPos= qihuaJni.DBGetStrValue(idbstat,i,44);
            Notice.wPos= qihuaJni.DBGetStrValue(idbstat,i,45);

            notices.add(Notice);
        }
        qihuaJni.DBRelease(idbstat);

        return notices;
    }

    /**
     * Received meeting notices that are not drafts, not revoked and not deleted, whose starttime
     * lies strictly between start and end as string literals; a meeting starting exactly at start
     * is left out. No ORDER BY is given.
     */
    public ArrayList<Notice> getMeetingNoticeByRange(String start, String end)
    {
        String Strsql = "";
        int count=0;
        // single quotes inside the quoted times are escaped
        Strsql = "select  ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,"+
                "recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,"+
                "draftflag,LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace,"+
                "ServID,needConfirm,needAnswer,needPraise,ConfType,ConfManager,fwid,modifyid,localDocFile "+
                " from qihua_noticeinfo where Type =2 and subtype =1  and recvflag = 1 and draftflag!=1 " +
                "and revoke = 0 and deleted = 0  and starttime>'" + String.valueOf(start).replace("'", "''") + "' and starttime<'" + String.valueOf(end).replace("'", "''") + "'";
        ArrayList<Notice> notices = new ArrayList<>();
        Notice Notice = null;
        long idbstat =qihuaJni.DBExecSql(Strsql);
        if (idbstat==0)
        {
            qihuaJni.DBRelease(idbstat);
            return notices;
        }

        count=qihuaJni.DBGetRecordCount(idbstat);
        if (count==0)
        {
            qihuaJni.DBRelease(idbstat);
            return notices;
        }

        for (int i = 0; i < count; i++) {
            Notice = new Notice();
            Notice.ID= qihuaJni.DBGetIntValue(idbstat,i,0);
            Notice.Type= qihuaJni.DBGetStrValue(idbstat,i,1);
            Notice.Subject= qihuaJni.DBGetStrValue(idbstat,i,2);
            Notice.Summary= qihuaJni.DBGetStrValue(idbstat,i,3);
            Notice.URL= qihuaJni.DBGetStrValue(idbstat,i,4);
            Notice.SeeFlag = "" + qihuaJni.DBGetIntValue(idbstat,i,5);
            Notice.Deleted = ""+qihuaJni.DBGetIntValue(idbstat,i,6);
            Notice.CreateTime= qihuaJni.DBGetStrValue(idbstat,i,7);
            Notice.content= qihuaJni.DBGetStrValue(idbstat,i,8);
            Notice.recvdepartments= qihuaJni.DBGetStrValue(idbstat,i,9);
            Notice.recvusers= qihuaJni.DBGetStrValue(idbstat,i,10);
            Notice.toptime= qihuaJni.DBGetStrValue(idbstat,i,11);
            Notice.SendFlag= ""+qihuaJni.DBGetIntValue(idbstat,i,12);
            Notice.SendStatus=""+qihuaJni.DBGetIntValue(idbstat,i,13);
            Notice.Revoke=""+qihuaJni.DBGetIntValue(idbstat,i,14);
            Notice.sendUser=""+qihuaJni.DBGetStrValue(idbstat,i,15);
            Notice.RecvFlag=""+qihuaJni.DBGetIntValue(idbstat,i,16);
            Notice.istop = qihuaJni.DBGetIntValue(idbstat,i,17);
            Notice.endtoptime = ""+qihuaJni.DBGetStrValue(idbstat,i,18);
            Notice.sendname = ""+qihuaJni.DBGetStrValue(idbstat,i,19);
            Notice.draftflag = qihuaJni.DBGetIntValue(idbstat,i,20);
            Notice.LocalRecordFile= qihuaJni.DBGetStrValue(idbstat,i,21);
            Notice.LocalPictureFile= qihuaJni.DBGetStrValue(idbstat,i,22);
            Notice.subtype = qihuaJni.DBGetIntValue(idbstat,i,23);
            Notice.startTime = qihuaJni.DBGetStrValue(idbstat,i,24);
            Notice.stopTime = qihuaJni.DBGetStrValue(idbstat,i,25);
            Notice.answerTime = qihuaJni.DBGetStrValue(idbstat,i,26);
            Notice.place = qihuaJni.DBGetStrValue(idbstat,i,27);
            Notice.ServID = qihuaJni.DBGetIntValue(idbstat,i,28);
            Notice.isQueRen = qihuaJni.DBGetIntValue(idbstat,i,29);
            Notice.isHuifu = qihuaJni.DBGetIntValue(idbstat,i,30);
            Notice.isZan = qihuaJni.DBGetIntValue(idbstat,i,31);
            Notice.ConfType = qihuaJni.DBGetIntValue(idbstat,i,32);
            Notice.ConfManager = qihuaJni.DBGetIntValue(idbstat,i,33);
            Notice.fwid = qihuaJni.DBGetIntValue(idbstat,i,34);
            Notice.modifyid = qihuaJni.DBGetIntValue(idbstat,i,35);
            Notice.localDocFile = qihuaJni.DBGetStrValue(idbstat,i,36);
            notices.add(Notice);
        }

        qihuaJni.DBRelease(idbstat);
        return notices;
    }

    /**
     * Unread received meeting notices, through getUnreadNotice with a subtype 1 condition.
     */
    public ArrayList<Notice> getUnreadMeetingNotice() {
        return getUnreadNotice(" and subtype = 1 ");
    }

    /**
     * Unread received notices of every other subtype.
     */
    public ArrayList<Notice> getUnreadNormalNotice() {
        return getUnreadNotice(" and subtype != 1 ");
    }

    /**
     * s is appended verbatim after the fixed unread filters, so it must start with " and "; both
     * callers above pass a subtype condition. This list uses its own layout: ServID at 20, subtype
     * 21, anstime 22 and starttime 23.
     */
    public ArrayList<Notice> getUnreadNotice(String s) {
        String Strsql = "";
        int count=0;
        Strsql = "select ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments," +
                "recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname," +
                "ServID,subtype,anstime,starttime,ConfType,ConfManager,fwid,modifyid " +
                "from qihua_noticeinfo where Deleted = 0 and Revoke = 0 and RecvFlag = 1 and " +
                "sendFlag= 0 and SendStatus = 0 and Type = 2 and SeeFlag = 0 " +
                "and draftflag!= 1 "+ s +" order by CreateTime desc";

        ArrayList<Notice> notices = new ArrayList<Notice>();
        Notice Notice = null;
        long idbstat =qihuaJni.DBExecSql(Strsql);
        if (idbstat==0)
        {
            qihuaJni.DBRelease(idbstat);
            return notices;
        }
        count=qihuaJni.DBGetRecordCount(idbstat);
        if (count==0)
        {
            qihuaJni.DBRelease(idbstat);
            return notices;
        }

        for (int i = 0; i < count; i++) {
            Notice = new Notice();
            Notice.ID= qihuaJni.DBGetIntValue(idbstat,i,0);
            Notice.Type= qihuaJni.DBGetStrValue(idbstat,i,1);
            Notice.Subject= qihuaJni.DBGetStrValue(idbstat,i,2);
            Notice.Summary= qihuaJni.DBGetStrValue(idbstat,i,3);
            Notice.URL= qihuaJni.DBGetStrValue(idbstat,i,4);
            Notice.SeeFlag = "" + qihuaJni.DBGetIntValue(idbstat,i,5);
            Notice.Deleted = ""+qihuaJni.DBGetIntValue(idbstat,i,6);
            Notice.CreateTime= qihuaJni.DBGetStrValue(idbstat,i,7);
            Notice.content= qihuaJni.DBGetStrValue(idbstat,i,8);
            Notice.recvdepartments= qihuaJni.DBGetStrValue(idbstat,i,9);
            Notice.recvusers= qihuaJni.DBGetStrValue(idbstat,i,10);
            Notice.toptime= qihuaJni.DBGetStrValue(idbstat,i,11);
            Notice.SendFlag= ""+qihuaJni.DBGetIntValue(idbstat,i,12);
            Notice.SendStatus=""+qihuaJni.DBGetIntValue(idbstat,i,13);
            Notice.Revoke=""+qihuaJni.DBGetIntValue(idbstat,i,14);
            Notice.sendUser=""+qihuaJni.DBGetStrValue(idbstat,i,15);
            Notice.RecvFlag=""+qihuaJni.DBGetIntValue(idbstat,i,16);
            Notice.istop = qihuaJni.DBGetIntValue(idbstat,i,17);
            Notice.endtoptime = ""+qihuaJni.DBGetStrValue(idbstat,i,18);
            Notice.sendname = ""+qihuaJni.DBGetStrValue(idbstat,i,19);
            Notice.ServID = qihuaJni.DBGetIntValue(idbstat,i,20);
            Notice.subtype = qihuaJni.DBGetIntValue(idbstat,i,21);
            Notice.answerTime = qihuaJni.DBGetStrValue(idbstat,i,22);
            Notice.startTime = qihuaJni.DBGetStrValue(idbstat,i,23);
            Notice.ConfType = qihuaJni.DBGetIntValue(idbstat,i,24);
            Notice.ConfManager = qihuaJni.DBGetIntValue(idbstat,i,25);
            Notice.fwid = qihuaJni.DBGetIntValue(idbstat,i,26);
            Notice.modifyid = qihuaJni.DBGetIntValue(idbstat,i,27);
            notices.add(Notice);
        }
        qihuaJni.DBRelease(idbstat);
        return notices;
    }


    	/**
	 * 会议(4)
	 *
	 * @param searchState
	 *            通知类型 (Type)
	 * @param type
	 *            0 收件箱 1 已发送箱
	 */
	public ArrayList<Notice> searchMettingNoticeByType(int searchState, int type,
                                                       String str) {
		// Searches meeting notices of Type searchState whose Subject, Summary or content contains
		// the text; type 0 searches the inbox and type 1 the sent box, using the same rules as
		// getNoticeMeeting. Any other type leaves the query text empty.
		ArrayList<Notice> noticeList = new ArrayList<Notice>();

		// Single quotes are doubled so the search text stays inside the LIKE literals
		String keyword = str == null ? null : str.replace("'", "''");

		String sqlString = "";

		if (type == 0) {
			sqlString = "select  ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,"
					+ "recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,draftflag,"
					+ "LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace,ServID,needConfirm,needAnswer,needPraise,"
					+ "ConfType,ConfManager,fwid,modifyid,wifion,signstarttime,signendtime,wifiname,signplace,placedesc,jpos,wpos " +
					"from qihua_noticeinfo where "
					+ "Deleted = 0 and RecvFlag = 1 and subtype = 1 and draftflag!=1 and SendStatus = 0 "
					+ "and Type = "
					+ searchState
					+ " and (Subject like '%"
					+ keyword
					+ "%' or Summary like '%" + keyword + "%' or content like '%"
					+ keyword + "%') order by CreateTime desc";
		} else if (type == 1) {
			sqlString = "select  ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,"
					+ "recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,draftflag,"
					+ "LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace,ServID,needConfirm,needAnswer,needPraise,"
					+ "ConfType,ConfManager,fwid,modifyid,wifion,signstarttime,signendtime,wifiname,signplace,placedesc,jpos,wpos " +
					"from qihua_noticeinfo where "
					+ "Deleted = 0 and SendFlag = 1 and subtype = 1 and (SendStatus != 2 or draftflag = 1) "
					+ "and Type = "
					+ searchState
					+ " and (Subject like '%"
					+ keyword
					+ "%' or Summary like '%" + keyword + "%' or content like '%"
					+ keyword + "%') order by CreateTime desc";
		}

		long obj = qihuaJni.DBExecSql(sqlString);
		if (obj == 0) {
			qihuaJni.DBRelease(obj);
			return noticeList;
		}

		int recordCount = qihuaJni.DBGetRecordCount(obj);

		if (0 == recordCount) // 没有信息直接退出了
		{
			qihuaJni.DBRelease(obj);
			return noticeList;
		}

		for (int i = 0; i < recordCount; i++) {
			Notice notice = new Notice();

			notice.ID = qihuaJni.DBGetIntValue(obj, i, 0);
			notice.Type = qihuaJni.DBGetStrValue(obj, i, 1);
			notice.Subject = qihuaJni.DBGetStrValue(obj, i, 2);
			notice.Summary = qihuaJni.DBGetStrValue(obj, i, 3);
			notice.URL = qihuaJni.DBGetStrValue(obj, i, 4);
			notice.SeeFlag = qihuaJni.DBGetIntValue(obj, i, 5) + "";

			notice.Deleted = qihuaJni.DBGetIntValue(obj, i, 6) + "";
			notice.CreateTime = qihuaJni.DBGetStrValue(obj, i, 7);
			notice.content = qihuaJni.DBGetStrValue(obj, i, 8);
			notice.recvdepartments = qihuaJni.DBGetStrValue(obj, i, 9);
			notice.recvusers = qihuaJni.DBGetStrValue(obj, i, 10);
			notice.toptime = qihuaJni.DBGetStrValue(obj, i, 11);

			notice.SendFlag = qihuaJni.DBGetIntValue(obj, i, 12) + "";
			notice.SendStatus = qihuaJni.DBGetIntValue(obj, i, 13) + "";
			notice.Revoke = qihuaJni.DBGetIntValue(obj, i, 14) + "";
			notice.sendUser = qihuaJni.DBGetStrValue(obj, i, 15) + "";
			notice.RecvFlag = qihuaJni.DBGetIntValue(obj, i, 16) + "";

			notice.istop = qihuaJni.DBGetIntValue(obj, i, 17);
			notice.endtoptime = qihuaJni.DBGetStrValue(obj, i, 18) + "";
			notice.sendname = qihuaJni.DBGetStrValue(obj, i, 19) + "";
			notice.draftflag = qihuaJni.DBGetIntValue(obj, i, 20);
			notice.LocalRecordFile = qihuaJni.DBGetStrValue(obj, i, 21);
			notice.LocalPictureFile = qihuaJni.DBGetStrValue(obj, i, 22);
			notice.subtype = qihuaJni.DBGetIntValue(obj, i, 23);
			notice.startTime = qihuaJni.DBGetStrValue(obj, i, 24);
			notice.stopTime = qihuaJni.DBGetStrValue(obj, i, 25);
			notice.answerTime = qihuaJni.DBGetStrValue(obj, i, 26);
			notice.place = qihuaJni.DBGetStrValue(obj, i, 27);

			notice.ServID = qihuaJni.DBGetIntValue(obj, i, 28);
			notice.isQueRen = qihuaJni.DBGetIntValue(obj, i, 29);
			notice.isHuifu = qihuaJni.DBGetIntValue(obj, i, 30);
			notice.isZan = qihuaJni.DBGetIntValue(obj, i, 31);
			notice.ConfType = qihuaJni.DBGetIntValue(obj, i, 32);
			notice.ConfManager = qihuaJni.DBGetIntValue(obj, i, 33);
			notice.fwid = qihuaJni.DBGetIntValue(obj, i, 34);
			notice.modifyid = qihuaJni.DBGetIntValue(obj, i, 35);
			notice.wifiOn = qihuaJni.DBGetIntValue(obj, i, 36);
			notice.singInStartTime = qihuaJni.DBGetStrValue(obj, i, 37);
			notice.singInEndTime = qihuaJni.DBGetStrValue(obj, i, 38);
			notice.wifiName = qihuaJni.DBGetStrValue(obj, i, 39);
			notice.singInPlace = qihuaJni.DBGetStrValue(obj, i, 40);
			notice.placeDesc = qihuaJni.DBGetStrValue(obj, i, 41);
			notice.jPos = qihuaJni.DBGetStrValue(obj, i, 42);
			notice.wPos = qihuaJni.DBGetStrValue(obj, i, 43);

			noticeList.add(notice);
		}
		qihuaJni.DBRelease(obj);
		return noticeList;
	}
    /**
     * Searches non-meeting notices (subtype not 1) of Type searchState by Subject, Summary or
     * content. The inbox excludes send statuses 1 and 2 and every draft; the sent box includes
     * drafts. voteexpire and voted come last, at positions 38 and 39.
     */
    public ArrayList<Notice> searchNoticeByType(int searchState, int type,
                                                String str) {
        ArrayList<Notice> noticeList = new ArrayList<Notice>();

        // Single quotes are doubled so the search text stays inside the LIKE literals
        String keyword = str == null ? null : str.replace("'", "''");

        String sqlString = "";

        if (type == 0) {
            sqlString = "select ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,"
                    + "recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,draftflag,"
                    + "LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace,"
                    + "ServID,needConfirm,needAnswer,needPraise," +
                    "ConfType,ConfManager,fwid,modifyid,localDocFile,RecordDuration,voteexpire,voted   " +
                    "from qihua_noticeinfo where Deleted = 0 and subtype != 1 and RecvFlag = 1 and SendStatus != 2 and SendStatus != 1 and draftflag = 0 and "
                    + "Type = " + searchState + " and (Subject like '%" + keyword
                    + "%' or Summary like '%" + keyword + "%' or content like '%"
                    + keyword + "%') order by CreateTime desc";
        } else if (type == 1) {
            sqlString = "select ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,"
                    + "recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,draftflag,"
                    + "LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace,ServID,needConfirm,needAnswer,needPraise,"
                    + "ConfType,ConfManager,fwid,modifyid,localDocFile,RecordDuration,voteexpire,voted   from qihua_noticeinfo where Deleted = 0 and subtype != 1 "
                    + "and SendFlag = 1 and (SendStatus != 2 or draftflag = 1) and Type = "
                    + searchState
                    + " and (Subject like '%"
                    + keyword
                    + "%' or Summary like '%" + keyword + "%' or content like '%"
                    + keyword + "%') order by CreateTime desc";
        }

        long obj = qihuaJni.DBExecSql(sqlString);
        if (obj == 0) {
            qihuaJni.DBRelease(obj);
            return noticeList;
        }

        int recordCount = qihuaJni.DBGetRecordCount(obj);

        if (0 == recordCount) // 没有信息直接退出了
        {
            qihuaJni.DBRelease(obj);
            return noticeList;
        }

        for (int i = 0; i < recordCount; i++) {
            Notice notice = new Notice();

            notice.ID = qihuaJni.DBGetIntValue(obj, i, 0);
            notice.Type = qihuaJni.DBGetStrValue(obj, i, 1);
            notice.Subject = qihuaJni.DBGetStrValue(obj, i, 2);
            notice.Summary = qihuaJni.DBGetStrValue(obj, i, 3);
            notice.URL = qihuaJni.DBGetStrValue(obj, i, 4);
            notice.SeeFlag = qihuaJni.DBGetIntValue(obj, i, 5) + "";

            notice.Deleted = qihuaJni.DBGetIntValue(obj, i, 6) + "";
            notice.CreateTime = qihuaJni.DBGetStrValue(obj, i, 7);
            notice.content = qihuaJni.DBGetStrValue(obj, i, 8);
            notice.recvdepartments = qihuaJni.DBGetStrValue(obj, i, 9);
            notice.recvusers = qihuaJni.DBGetStrValue(obj, i, 10);
            notice.toptime = qihuaJni.DBGetStrValue(obj, i, 11);

            notice.SendFlag = qihuaJni.DBGetIntValue(obj, i, 12) + "";
            notice.SendStatus = qihuaJni.DBGetIntValue(obj, i, 13) + "";
            notice.Revoke = qihuaJni.DBGetIntValue(obj, i, 14) + "";
            notice.sendUser = qihuaJni.DBGetStrValue(obj, i, 15) + "";
            notice.RecvFlag = qihuaJni.DBGetIntValue(obj, i, 16) + "";

            notice.istop = qihuaJni.DBGetIntValue(obj, i, 17);
            notice.endtoptime = qihuaJni.DBGetStrValue(obj, i, 18) + "";
            notice.sendname = qihuaJni.DBGetStrValue(obj, i, 19) + "";
            notice.draftflag = qihuaJni.DBGetIntValue(obj, i, 20);
            notice.draftflag = qihuaJni.DBGetIntValue(obj, i, 20);
            notice.LocalRecordFile = qihuaJni.DBGetStrValue(obj, i, 21);
            notice.LocalPictureFile = qihuaJni.DBGetStrValue(obj, i, 22);
            notice.subtype = qihuaJni.DBGetIntValue(obj, i, 23);
            notice.startTime = qihuaJni.DBGetStrValue(obj, i, 24);
            notice.stopTime = qihuaJni.DBGetStrValue(obj, i, 25);
            notice.answerTime = qihuaJni.DBGetStrValue(obj, i, 26);
            notice.place = qihuaJni.DBGetStrValue(obj, i, 27);

            notice.ServID = qihuaJni.DBGetIntValue(obj, i, 28);
            notice.isQueRen = qihuaJni.DBGetIntValue(obj, i, 29);
            notice.isHuifu = qihuaJni.DBGetIntValue(obj, i, 30);
            notice.isZan = qihuaJni.DBGetIntValue(obj, i, 31);
            notice.ConfType = qihuaJni.DBGetIntValue(obj, i, 32);
            notice.ConfManager = qihuaJni.DBGetIntValue(obj, i, 33);
            notice.fwid = qihuaJni.DBGetIntValue(obj, i, 34);
            notice.modifyid = qihuaJni.DBGetIntValue(obj, i, 35);
            notice.localDocFile = qihuaJni.DBGetStrValue(obj, i, 36);
            notice.audioduration = qihuaJni.DBGetIntValue(obj, i, 37);
            notice.voteexpire = qihuaJni.DBGetIntValue(obj, i, 38);
            notice.voted = qihuaJni.DBGetIntValue(obj, i, 39);
            noticeList.add(notice);
        }
        qihuaJni.DBRelease(obj);
        return noticeList;
    }

    /**
     * 将给定ID的通知消息设置成已读
     *
     * @param id
     */
    public void setNoticeToReadById(int id) {
        // Marks one notice read by its local ID.
        String sqlString = "UPDATE qihua_noticeinfo SET SeeFlag = 1 WHERE ID = "
                + id;
        long obj = qihuaJni.DBExecSql(sqlString);
        qihuaJni.DBRelease(obj);
    }

    /**
     * 获取通知消息，消息入口未读消息数
     */
    public int getNoticeNoReadCountByType(int status) {
        // Counts unread received notices of one Type, across both meeting and non-meeting
        // subtypes, excluding drafts, revoked and deleted rows and any send status other than 0.
        String sqlString = "select SeeFlag from qihua_noticeinfo where "
                + "SeeFlag = 0 and RecvFlag = 1 and draftflag != 1 and Revoke = 0 and SendStatus = 0 and "
                + "Deleted = 0 and Type =" + status;
        long obj = qihuaJni.DBExecSql(sqlString);
        if (obj == 0) {
            qihuaJni.DBRelease(obj);
            return 0;
        }

        int count = qihuaJni.DBGetRecordCount(obj);
        qihuaJni.DBRelease(obj);
        return count;
    }

    /**
     * 获取指定ID的通知
     *
     * @param id
     * @return
     */
    public Notice getNoticeById(int id) {
        // Fetches a notice by local ID with no deleted filter. Type is read as a number and stored
        // as text, and RevokeName is read at position 27.
        String sqlString = "select ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,"
                + "recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,startTime,anstime,ServID,stoptime,subtype,ConfType,ConfManager,RevokeName,fwid,modifyid from "
                + "qihua_noticeinfo where ID = " + id;

        long obj = qihuaJni.DBExecSql(sqlString);
        if (obj == 0) {
            qihuaJni.DBRelease(obj);
            return null;
        }

        int recordCount = qihuaJni.DBGetRecordCount(obj);

        if (0 == recordCount) // 没有信息直接退出了
        {
            qihuaJni.DBRelease(obj);
            return null;
        }

        Notice notice = new Notice();

        notice.ID = qihuaJni.DBGetIntValue(obj, 0, 0);
        notice.Type = qihuaJni.DBGetIntValue(obj, 0, 1) + "";
        notice.Subject = qihuaJni.DBGetStrValue(obj, 0, 2);
        notice.Summary = qihuaJni.DBGetStrValue(obj, 0, 3);
        notice.URL = qihuaJni.DBGetStrValue(obj, 0, 4);
        notice.SeeFlag = qihuaJni.DBGetIntValue(obj, 0, 5) + "";

        notice.Deleted = qihuaJni.DBGetIntValue(obj, 0, 6) + "";
        notice.CreateTime = qihuaJni.DBGetStrValue(obj, 0, 7);
        notice.content = qihuaJni.DBGetStrValue(obj, 0, 8);
        notice.recvdepartments = qihuaJni.DBGetStrValue(obj, 0, 9);
        notice.recvusers = qihuaJni.DBGetStrValue(obj, 0, 10);
        notice.toptime = qihuaJni.DBGetStrValue(obj, 0, 11);

        notice.SendFlag = qihuaJni.DBGetIntValue(obj, 0, 12) + "";
        notice.SendStatus = qihuaJni.DBGetIntValue(obj, 0, 13) + "";
        notice.Revoke = qihuaJni.DBGetIntValue(obj, 0, 14) + "";
        notice.sendUser = qihuaJni.DBGetStrValue(obj, 0, 15) + "";
        notice.RecvFlag = qihuaJni.DBGetIntValue(obj, 0, 16) + "";

        notice.istop = qihuaJni.DBGetIntValue(obj, 0, 17);
        notice.endtoptime = qihuaJni.DBGetStrValue(obj, 0, 18) + "";
        notice.sendname = qihuaJni.DBGetStrValue(obj, 0, 19) + "";

        notice.startTime = qihuaJni.DBGetStrValue(obj, 0, 20) + "";
        notice.answerTime = qihuaJni.DBGetStrValue(obj, 0, 21) + "";
        notice.ServID = qihuaJni.DBGetIntValue(obj, 0, 22);
        notice.stopTime = qihuaJni.DBGetStrValue(obj, 0, 23);
        notice.subtype = qihuaJni.DBGetIntValue(obj, 0, 24);
        notice.ConfType = qihuaJni.DBGetIntValue(obj, 0, 25);
        notice.ConfManager = qihuaJni.DBGetIntValue(obj, 0, 26);
        notice.RevokeName = qihuaJni.DBGetStrValue(obj, 0, 27);
        notice.fwid = qihuaJni.DBGetIntValue(obj, 0, 28);
        notice.modifyid = qihuaJni.DBGetIntValue(obj, 0, 29);
        qihuaJni.DBRelease(obj);
        return notice;
    }

    /**
     * Same reader keyed by the server ID, used by the approval code; position 27 here is
     * joinplace, stored in place, instead of RevokeName.
     */
    public Notice getNoticeByServId(int ServID) {
        String sqlString = "select ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,"
                + "recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,startTime,anstime,ServID,stoptime,subtype,ConfType,ConfManager,joinplace,fwid,modifyid from "
                + "qihua_noticeinfo where ServID = " + ServID;

        long obj = qihuaJni.DBExecSql(sqlString);
        if (obj == 0) {
            qihuaJni.DBRelease(obj);
            return null;
        }

        int recordCount = qihuaJni.DBGetRecordCount(obj);

        if (0 == recordCount) // 没有信息直接退出了
        {
            qihuaJni.DBRelease(obj);
            return null;
        }

        Notice notice = new Notice();

        notice.ID = qihuaJni.DBGetIntValue(obj, 0, 0);
        notice.Type = qihuaJni.DBGetIntValue(obj, 0, 1) + "";
        notice.Subject = qihuaJni.DBGetStrValue(obj, 0, 2);
        notice.Summary = qihuaJni.DBGetStrValue(obj, 0, 3);
        notice.URL = qihuaJni.DBGetStrValue(obj, 0, 4);
        notice.SeeFlag = qihuaJni.DBGetIntValue(obj, 0, 5) + "";

        notice.Deleted = qihuaJni.DBGetIntValue(obj, 0, 6) + "";
        notice.CreateTime = qihuaJni.DBGetStrValue(obj, 0, 7);
        notice.content = qihuaJni.DBGetStrValue(obj, 0, 8);
        notice.recvdepartments = qihuaJni.DBGetStrValue(obj, 0, 9);
        notice.recvusers = qihuaJni.DBGetStrValue(obj, 0, 10);
        notice.toptime = qihuaJni.DBGetStrValue(obj, 0, 11);

        notice.SendFlag = qihuaJni.DBGetIntValue(obj, 0, 12) + "";
        notice.SendStatus = qihuaJni.DBGetIntValue(obj, 0, 13) + "";
        notice.Revoke = qihuaJni.DBGetIntValue(obj, 0, 14) + "";
        notice.sendUser = qihuaJni.DBGetStrValue(obj, 0, 15) + "";
        notice.RecvFlag = qihuaJni.DBGetIntValue(obj, 0, 16) + "";

        notice.istop = qihuaJni.DBGetIntValue(obj, 0, 17);
        notice.endtoptime = qihuaJni.DBGetStrValue(obj, 0, 18) + "";
        notice.sendname = qihuaJni.DBGetStrValue(obj, 0, 19) + "";

        notice.startTime = qihuaJni.DBGetStrValue(obj, 0, 20) + "";
        notice.answerTime = qihuaJni.DBGetStrValue(obj, 0, 21) + "";
        notice.ServID = qihuaJni.DBGetIntValue(obj, 0, 22);
        notice.stopTime = qihuaJni.DBGetStrValue(obj, 0, 23);
        notice.subtype = qihuaJni.DBGetIntValue(obj, 0, 24);
        notice.ConfType = qihuaJni.DBGetIntValue(obj, 0, 25);
        notice.ConfManager = qihuaJni.DBGetIntValue(obj, 0, 26);
        notice.place = qihuaJni.DBGetStrValue(obj, 0, 27);
        notice.fwid = qihuaJni.DBGetIntValue(obj, 0, 28);
        notice.modifyid = qihuaJni.DBGetIntValue(obj, 0, 29);

        qihuaJni.DBRelease(obj);

        return notice;
    }
    /**
     * Soft-deletes one notice by local ID.
     */
    public void delNoticeById(int id) {
        String sqlString = "UPDATE qihua_noticeinfo SET Deleted = 1 WHERE ID = " + id;
        long obj = qihuaJni.DBExecSql(sqlString);
        qihuaJni.DBRelease(obj);
    }
    /**
     * Soft-deletes one news item by local ID.
     */
    public void delNewsById(int id) {
        String sqlString = "UPDATE qihua_newsinfo SET Deleted = 1 WHERE ID = " + id;
        long obj = qihuaJni.DBExecSql(sqlString);
        qihuaJni.DBRelease(obj);
    }
    /**
     * Subject of a non-deleted conference record, or an empty string when the record is missing.
     */
    public String getConfSubjectByid(int id) {
        String sqlString = "select Subject from qihua_confhistory where Deleted = 0 and ID = "
                + id;
        long obj = qihuaJni.DBExecSql(sqlString);

        if (obj == 0) {
            qihuaJni.DBRelease(obj);
            return "";
        }
        int recordCount = qihuaJni.DBGetRecordCount(obj);
        if (recordCount == 0) {
            qihuaJni.DBRelease(obj);
            return "";
        }
        String subject = qihuaJni.DBGetStrValue(obj, 0, 0);
        qihuaJni.DBRelease(obj);
        return subject;
    }
    /**
     * Common contact groups, oldest first, each with its resolved member list. A group whose
     * members all fail the checks in getCommonGroupMemberByGroupid, or that has none, is left out
     * of the result.
     */
    public ArrayList<ComGroup> getComGroups() {
        ArrayList<ComGroup> groupList = new ArrayList<ComGroup>();
        String sqlString = "select groupid,subject,friends,createtime from qihua_commongroup order by createtime asc";
        long obj = qihuaJni.DBExecSql(sqlString);
        if (obj == 0) {
            qihuaJni.DBRelease(obj);
            return groupList;
        }
        int recordCount = qihuaJni.DBGetRecordCount(obj);
        if (0 == recordCount) {
            qihuaJni.DBRelease(obj);
            return groupList;
        }

        for (int i = 0; i < recordCount; i++) {
            ComGroup group = new ComGroup();
            group.GroupID = qihuaJni.DBGetIntValue(obj, i, 0);
            group.Groupname = qihuaJni.DBGetStrValue(obj, i, 1);
            group.friends = qihuaJni.DBGetStrValue(obj, i, 2);
            group.CreateTime = qihuaJni.DBGetStrValue(obj, i, 3);
            group.GroupMembers = getCommonGroupMemberByGroupid(group.GroupID);
            if(group.GroupMembers.size()!=0){
            groupList.add(group);
            }
        }

        qihuaJni.DBRelease(obj);
        return groupList;

    }

	//服务模块
	
	public ArrayList<CommonContact> getCommonGroupMemberByGroupid(int iGroupID) {
		// Members of one common group. Type 0 marks a company member, kept only when the account
		// resolves to a user whose Deleted flag is not 1; any other type is an outside contact and
		// is kept as stored.
		ArrayList<CommonContact> groupMembers = new ArrayList<CommonContact>();
		String sql = "select groupid,type,friendName,friendAcc from qihua_commongroupmember where groupid = " + iGroupID;
		long sqlparam = qihuaJni.DBExecSql(sql);
		MLog.i("com_group", "getCommonGroupMemberByGroupid sqlparam = " + sqlparam);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return groupMembers;
		}
		int iconut = qihuaJni.DBGetRecordCount(sqlparam);
		MLog.i("com_group", "getCommonGroupMemberByGroupid iconut = " + iconut);
		if (0 == iconut) {
			qihuaJni.DBRelease(sqlparam);
			return groupMembers;
		}
		for (int i = 0; i < iconut; i++) {
			CommonContact member = new CommonContact();
			member.GroupId = qihuaJni.DBGetIntValue(sqlparam, i, 0);
			member.isInCompany = qihuaJni.DBGetIntValue(sqlparam, i, 1);
			member.Name = qihuaJni.DBGetStrValue(sqlparam, i, 2);
			member.Account = qihuaJni.DBGetStrValue(sqlparam, i, 3);
			if (member.isInCompany == 0) {
				UserInfor userInfo = getUserInfor(member.Account);
				if(userInfo != null && userInfo.Deleted.intValue() != 1) {
					member.userInfor = userInfo;
				} else {
					continue;
				}
			}
			groupMembers.add(member);
		}
		qihuaJni.DBRelease(sqlparam);
		return groupMembers;
	}
	
	/**
	 * Loads one common group with its members; unlike getComGroups, the group is returned even
	 * when its member list is empty.
	 */
	public ComGroup getCommGroupById(int gId) {
		String sql = "select groupid,subject,friends,createtime from qihua_commongroup where groupid = " + gId;
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}
		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		if (iCount == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}
		ComGroup comGroup = new ComGroup();
		comGroup.GroupID = qihuaJni.DBGetIntValue(sqlparam, 0, 0);
		comGroup.Groupname = qihuaJni.DBGetStrValue(sqlparam, 0, 1);
		comGroup.friends = qihuaJni.DBGetStrValue(sqlparam, 0, 2);
		comGroup.CreateTime = qihuaJni.DBGetStrValue(sqlparam, 0, 3);
		comGroup.GroupMembers = getCommonGroupMemberByGroupid(comGroup.GroupID);
		qihuaJni.DBRelease(sqlparam);
		return comGroup;
	}
	
	/**********************************
	 * 
	 * 创建Qihua_LocalNotication
	 * 
	 **********************************/
	private boolean createQihua_LocalNoticationTable() {
		// gid is the primary key, so the replace INTO insert overwrites an existing row with the
		// same gid rather than adding a second one.
		String sql = "CREATE TABLE IF NOT EXISTS Qihua_LocalNotication "
				+ "(gid int PRIMARY KEY ,msgid int,senduser text(1024),subject text(1024),senddate text(1024),type int)";
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return false;
		}

		qihuaJni.DBRelease(sqlparam);
		return true;
	}

	/**
	 * The table check runs on every insert, so callers need no separate setup step. Because of
	 * replace INTO keyed on gid, a notification with an existing gid overwrites the stored one.
	 */
	public synchronized void instertToQihua_LocalNotication(MessageNotice messageNotice) {
		// 确保Qihua_LocalNotication表已经建立
		createQihua_LocalNoticationTable();

		// 双引号在SQL字符串中需转义为两个双引号
		String sql = "replace INTO Qihua_LocalNotication (gid,msgid,senduser,subject,senddate,type) VALUES ("
				+ messageNotice.gid         + ","
				+ messageNotice.msgid       + ",\""
				+ (messageNotice.senduser == null ? null : messageNotice.senduser.replace("\"", "\"\"")) + "\",\""
				+ (messageNotice.subject == null ? null : messageNotice.subject.replace("\"", "\"\""))   + "\",\""
				+ (messageNotice.senddate == null ? null : messageNotice.senddate.replace("\"", "\"\"")) + "\","
				+ messageNotice.type        + ")";
		long nsqlparam = qihuaJni.DBExecSql(sql);
		qihuaJni.DBRelease(nsqlparam);
	}

	/**
	 * 
	 * @Title: clearQihua_LocalNotication
	 */
	public synchronized void clearQihua_LocalNotication() {
		// Empties the local notification table.
		String sql = "DELETE FROM Qihua_LocalNotication";
		long sqlparam = qihuaJni.DBExecSql(sql);
		qihuaJni.DBRelease(sqlparam);

	}

	/**
	 * Returns every stored local notification in whatever order the database yields, under this
	 * object's lock; an empty list when the table is empty or the query fails.
	 */
	public ArrayList<MessageNotice> getAllNoticeFromQihua_LocalNotication() {
		ArrayList<MessageNotice> messageNotices = new ArrayList<MessageNotice>();
		synchronized (this) {
			String sql = "select msgid,senduser,subject,senddate,type,gid from Qihua_LocalNotication";
			long sqlparam = qihuaJni.DBExecSql(sql);
			if (sqlparam == 0) {
				qihuaJni.DBRelease(sqlparam);
				return messageNotices;
			}
			int iCount = qihuaJni.DBGetRecordCount(sqlparam);
			if (0 == iCount) {
				qihuaJni.DBRelease(sqlparam);
				return messageNotices;
			}
			for (int i = 0; i < iCount; i++) {
				MessageNotice messageNotice = new MessageNotice();
				messageNotice.msgid = qihuaJni.DBGetIntValue(sqlparam, i, 0);
				messageNotice.senduser = qihuaJni.DBGetStrValue(sqlparam, i, 1);
				messageNotice.subject = qihuaJni.DBGetStrValue(sqlparam, i, 2);
				messageNotice.senddate = qihuaJni.DBGetStrValue(sqlparam, i, 3);
				messageNotice.type = qihuaJni.DBGetIntValue(sqlparam, i, 4);
				messageNotice.gid= qihuaJni.DBGetIntValue(sqlparam, i, 5);
				messageNotices.add(messageNotice);
			}
			qihuaJni.DBRelease(sqlparam);
			return messageNotices;
		}
	}

	/**
	 * 将手机通讯录联系人导入 Qihua_LocalCall 表
	 */
	public void contactToDb() {
		// Rebuilds the local copy of the phone contacts. The table is cleared first, then the
		// contacts are queried sorted by their sort key and handed to setContactDatas, which does
		// the import on a background thread; this method returns before the import finishes, and
		// completion is signalled by a broadcast. Exceptions are only printed.
		try {
			clearQihua_LocalCall();
			ContentResolver cr = QIhuaAPP.getInstance().getContentResolver();
			String[] projection = new String[] {
					ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.HAS_PHONE_NUMBER,
					ContactsContract.Contacts.SORT_KEY_PRIMARY };
			Cursor cursor = cr.query(
					ContactsContract.Contacts.CONTENT_URI, projection, null,
					null, "sort_key COLLATE LOCALIZED asc");
			
			if (cursor != null) {
				setContactDatas(QIhuaAPP.getInstance(),this, cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 创建 Qihua_LocalCall 表
	 * 
	 * @return 是否创建成功
	 */
	private boolean createQihua_LocalCall() {
		// id is the contact id, number holds all of the contact's numbers joined by commas, and
		// litter holds the index letter.
		String sql = "CREATE TABLE IF NOT EXISTS Qihua_LocalCall "
				+ "(id int NOT NULL,litter text(1024),number text(1024),name text(1024),PRIMARY KEY (id))";
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return false;
		}
		qihuaJni.DBRelease(sqlparam);
		return true;
	}

	/**
	 * 插入到 Qihua_LocalCall 表，多个号码以逗号分隔
	 * 
	 * @Title: instertToQihua_LocalCall
	 * @param sortModel
	 */
	public void instertToQihua_LocalCall(SortModel sortModel) {
		// Numbers are joined with commas and null entries skipped, so ["111", null, "222"] becomes
		// "111,222", and a contact with no numbers stores an empty string. The table is ensured on
		// every call, and replace into keyed on id overwrites an earlier row for the same contact.
		synchronized (this) {
			String number = "";
			if (sortModel.numberList != null && sortModel.numberList.size() > 0) {
				for (PhoneNumber  phoneNumber: sortModel.numberList) {
					if (phoneNumber.number != null) {
						if (number.length() == 0) {
							number = phoneNumber.number;
						} else {
							number += "," + phoneNumber.number;
						}
					}
				}	
			}
			createQihua_LocalCall();
			// 双引号在SQL字符串中需转义为两个双引号
			String sql = "replace into Qihua_LocalCall (id,number,name,litter) "
					+ "VALUES (" + sortModel.contacts_id + ",\"" + number.replace("\"", "\"\"")  + "\",\""
					+ (sortModel.name == null ? null : sortModel.name.replace("\"", "\"\"")) + "\",\"" 
					+ (sortModel.sortLetters == null ? null : sortModel.sortLetters.replace("\"", "\"\"")) + "\")";

			long sqlparam = qihuaJni.DBExecSql(sql);
			qihuaJni.DBRelease(sqlparam);
		}

	}

	/**
	 * clear Qihua_LocalCall
	 * 
	 * @Title: clearQihua_LocalCall
	 */
	public synchronized void clearQihua_LocalCall() {
		// Empties Qihua_LocalCall; contactToDb calls this before every import.
		String sql = "DELETE FROM Qihua_LocalCall";
		long sqlparam = qihuaJni.DBExecSql(sql);
		MLog.i("LocalCall", "clearQihua_LocalCall sqlparam = " + sqlparam);
		qihuaJni.DBRelease(sqlparam);
	}

	/**
	 * 按首个号码查找本地联系人
	 * 
	 * @param acc
	 */
	public UserInfor getLocalContactFromQihua_LocalCall(String acc) {
		// Loads the whole local contact table and compares acc with each contact's first number
		// only; the first match becomes a UserInfor with isInCompany 1 and acc as both Account and
		// Mobile. Returns null when nothing matches or the table is empty.
		UserInfor userInfor = null;
		synchronized (this) {
			ArrayList<SortModel> localContacts = getSortModelFromQihua_LocalCall();
			if (localContacts != null && localContacts.size() > 0) {
				for (SortModel localContact : localContacts) {
					// split always yields at least one element, even for an empty number string,
					// so get(0) exists on every loaded contact.
					if(localContact.numberList.get(0).number.equals(acc)){
						userInfor = new UserInfor();
						userInfor.isInCompany = 1;
						userInfor.Name = localContact.name;
						userInfor.Account = acc;
						userInfor.Mobile = acc;
						return userInfor;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 获取 Qihua_LocalCall 表中所有本地联系人
	 * 
	 * @Title: getSortModelFromQihua_LocalCall
	 * @return
	 */
	public ArrayList<SortModel> getSortModelFromQihua_LocalCall() {
		// Rebuilds the SortModel list from Qihua_LocalCall. Returns null, not an empty list, when
		// the query fails or the table is empty.
		synchronized (this) {
			String sql = "select id,number,name,litter from Qihua_LocalCall";
			long sqlparam = qihuaJni.DBExecSql(sql);
			if (sqlparam == 0) {
				qihuaJni.DBRelease(sqlparam);
				return null;
			}
			int iCount = qihuaJni.DBGetRecordCount(sqlparam);
			if (0 == iCount) {
				qihuaJni.DBRelease(sqlparam);
				return null;
			}
			ArrayList<SortModel> sortModels = new ArrayList<SortModel>();
			for (int i = 0; i < iCount; i++) {
				SortModel sortModel = new SortModel();
				sortModel.contacts_id = qihuaJni.DBGetStrValue(sqlparam, i, 0);
				String numbers = qihuaJni.DBGetStrValue(sqlparam, i, 1);
				sortModel.name = qihuaJni.DBGetStrValue(sqlparam, i, 2);
				sortModel.sortLetters = qihuaJni.DBGetStrValue(sqlparam, i, 3);
				// The comma-joined numbers are split back into one PhoneNumber each, every one
				// created with the flag false.
				String number_array[] = numbers.split(",");
				ArrayList<PhoneNumber> numberList = new ArrayList<PhoneNumber>();
				for (int j = 0; j < number_array.length; j++) {
					numberList.add(new PhoneNumber(number_array[j],false));
				}
				sortModel.numberList = numberList;
				sortModels.add(sortModel);
			}
			qihuaJni.DBRelease(sqlparam);
			return sortModels;
		}
	}
	
	/**
	 * Local contacts whose name or number text contains i_acc. Phone1 receives the whole
	 * comma-joined number string, and isInCompany 1 marks them as outside contacts.
	 */
	public ArrayList<UserInfor> findUserContact(String i_acc){
		ArrayList<UserInfor> AccountList = new ArrayList<UserInfor>();
		// 单引号在SQL字符串中需转义为两个单引号
		String escapedAcc = i_acc == null ? null : i_acc.replace("'", "''");
		String sql = "select number,name from Qihua_LocalCall where name like '%" + escapedAcc + "%' or number like '%" + escapedAcc +"%'";
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return AccountList;
		}	
		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		for (int i = 0; i < iCount; i++) {
			UserInfor info = new UserInfor();
			info.Phone1 = qihuaJni.DBGetStrValue(sqlparam, i, 0);
			info.Name = qihuaJni.DBGetStrValue(sqlparam, i, 1);
			info.isInCompany = 1;
			AccountList.add(info);
		}

		qihuaJni.DBRelease(sqlparam);
		return AccountList;
	}
	

	/**
	 * 获取最新联系信息
	 * 
	 * @Title: getMessageNewContact
	 * @return
	 */
	public ArrayList<Message> getMessageNewContact() {
		// Recent conversations that are not service ones, newest crtime first. The signed-in
		// account's own row is skipped, each remaining row is turned into a Message by GetMessage,
		// and rows GetMessage rejects (null) are dropped.
		ArrayList<Message> friend_messages = new ArrayList<Message>();
		long sqlparam = qihuaJni
				.DBExecSql(" select crtime,msgid,account, isservice from qihua_messagenew where isservice = 0 order by crtime desc");

		if (sqlparam == 0) {
			return friend_messages;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);

		for (int i = 0; i < iCount; i++) {
			MessageNew messageNew = new MessageNew();
			messageNew.crtime = qihuaJni.DBGetStrValue(sqlparam, i, 0);
			messageNew.msgid = qihuaJni.DBGetIntValue(sqlparam, i, 1);
			messageNew.account = qihuaJni.DBGetStrValue(sqlparam, i, 2);
			messageNew.isservice = qihuaJni.DBGetIntValue(sqlparam, i, 3);
			if (messageNew.account.equals(qihuaJni.GetUserAccount())) {
				continue;
			}
			Message message = GetMessage(messageNew.msgid,messageNew.account);
			if (null != message) {
				friend_messages.add(message);
			}
		}
		qihuaJni.DBRelease(sqlparam);
		return friend_messages;
	}
	
	
	/**
	 * Runs the import on a new thread using the cursor it is given. SIM entries are read first,
	 * then each device contact with a phone number is turned into a SortModel and written through
	 * dbservice. The cursor is closed in the finally block, and the update broadcast is sent after
	 * it even when an exception ended the loop.
	 */
	public void setContactDatas(final Context mContext,final DBSevice dbservice, final Cursor cursor){
		Thread addContactThreader = new Thread() {
			public void run() {
				try {
					getSIMContacts(mContext, dbservice, cursor);

					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						int cursorCount = cursor.getCount();
						for (int i = 0; i < cursorCount; i++) {
							SortModel sortModel = new SortModel();
							// The cursor is positioned on each row in turn, and column indexes are
							// looked up by name for every row.
							cursor.moveToPosition(i);

							int hasphonenumber = 0; // 是否拥有电话标识
							int idColumnIndex = 0; // 联系人ID 索引值
							int nameColumnIndex = 0; // 联系人名字 索引值

							hasphonenumber = cursor.getInt(cursor
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
							idColumnIndex = cursor
									.getColumnIndex(ContactsContract.Contacts._ID);
							nameColumnIndex = cursor
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

							String id = cursor.getString(idColumnIndex);
							String name = cursor.getString(nameColumnIndex);

							// Contacts without a phone number are skipped entirely and get no row
							// in Qihua_LocalCall.
							if (hasphonenumber > 0) { // 判断是否有电话号码
								Cursor phone = mContext.getContentResolver()
										.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
												null,
												ContactsContract.CommonDataKinds.Phone.CONTACT_ID
														+ "=" + id, null, null);

								String number = "";
								if (phone != null) {
									try {
									if (phone.moveToFirst()) {
										do { // 遍历所有电话号码
											number = phone
													.getString(phone
															.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
											if (number != null) {
												// Dashes and spaces are removed, so "12-34 56" is
												// stored as "123456".
												number = number.replaceAll("-",
														"").replaceAll(" ", "");
											}
											sortModel.numberList.add(new PhoneNumber(number,false));
										} while (phone.moveToNext());

									}
									} finally {
										phone.close();
									}
									// The id, name and index letter are set once per contact after
									// all its numbers are collected, and the contact is written as
									// a single row.
									sortModel.contacts_id = id;
									sortModel.name = name;
									// 汉字转换成拼音
									if (!TextUtils.isEmpty(name)) {
										// The index letter is the uppercased first character of
										// the spelling text; for example, spelling text "zhang"
										// gives "Z". An empty name, empty spelling text or a first
										// character outside A to Z gives "#".
										String piny = characterParser
												.getSelling("" + name);
										String sortString = "";
										if (!TextUtils.isEmpty(piny)) {
											sortString = piny.substring(0, 1)
													.toUpperCase();
										}

										// 正则表达式，判断首字母是否是英文字母
										if (!TextUtils.isEmpty(sortString)
												&& sortString.matches("[A-Z]")) {
											sortModel.sortLetters = sortString
													.toUpperCase();
										} else {
											sortModel.sortLetters = "#";
										}
									} else {
										sortModel.sortLetters = "#";
									}
									// dbservice is the instance passed in; contactToDb passes
									// itself, so the insert uses the same bridge and lock.
									dbservice.instertToQihua_LocalCall(sortModel);
								}
							}
						}
						cursor.close();
					}
				}  catch (Exception e) {
					MLog.i("LocalCall","Exception = "+e);
					e.printStackTrace();
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
				// Listeners for this local broadcast action are told the contact table has
				// changed, whether or not the import completed.
				Intent intent = new Intent();
				intent.setAction("com.ixvivik.qihua.action.ACTION_UPDATE_CONTACT_LIST");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			};
		};
		addContactThreader.start();
	}
	
	/*
	 * 得到手机SIM卡联系人人信息
	 */
	private void getSIMContacts(Context mContext, DBSevice dbservice, Cursor cursor) {
		try {
			ContentResolver resolver = mContext.getContentResolver();
			// 获取SIM卡的所有联系人
			Uri uri = Uri.parse("content://icc/adn");
			Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null,
					null, null);
			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {
					// 得到SIM卡号码
					String phoneNumber = phoneCursor
							.getString(1);
					// 跳过空号码的联系人
					if (TextUtils.isEmpty(phoneNumber)) {
						continue;
					}

					// 得到联系人名称
					String contactName = phoneCursor
							.getString(0);

					mContactsName.add(contactName);
					mContactsNumber.add(phoneNumber);
				}

				phoneCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Company news bar titles in SortIndex order; only NewsBarID and NewsBarName are filled.
	 */
	public ArrayList<Companynewsbar> getNewsTitle() {
		ArrayList<Companynewsbar> newsbars = new ArrayList<Companynewsbar>();
		String sql = "select NewsBarID,NewsBarName,SortIndex,CreateTime from qihua_companynewsbar order by SortIndex asc";
		long sqlparam = qihuaJni.DBExecSql(sql);
		MLog.i("news", "getNewsTitle sql = " + sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return newsbars;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		MLog.i("news", "getNewsTitle iCount = " + iCount);
		if (0 == iCount) {
			qihuaJni.DBRelease(sqlparam);
			return newsbars;
		}

		for (int i = 0; i < iCount; i++) {
			Companynewsbar companynewsbar = new Companynewsbar();
			companynewsbar.NewsBarName = qihuaJni.DBGetStrValue(sqlparam, i, 1);
			companynewsbar.NewsBarID = qihuaJni.DBGetIntValue(sqlparam,i, 0);
			newsbars.add(companynewsbar);
		}
		qihuaJni.DBRelease(sqlparam);
		return newsbars;
	}
	
	/**
	 * All saved collection items, newest createtime first, with all thirteen columns.
	 */
	public ArrayList<CollectInfo> getCollectInfos() {
		ArrayList<CollectInfo> _CollectInfos = new ArrayList<CollectInfo>();
		String sql = "select id,type,peeruser,peername,relationacc,relationid,subject,content,picturefile,filepath,filesize,duration,createtime from qihua_collection order by createtime desc ";
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return _CollectInfos;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		if (0 == iCount) {
			qihuaJni.DBRelease(sqlparam);
			return _CollectInfos;
		}

		for (int i = 0; i < iCount; i++) {
			CollectInfo companynewsbar = new CollectInfo();
			companynewsbar.id = qihuaJni.DBGetIntValue(sqlparam, i, 0);
			companynewsbar.type = qihuaJni.DBGetIntValue(sqlparam, i, 1);
			companynewsbar.peeruser = qihuaJni.DBGetStrValue(sqlparam, i, 2);
			companynewsbar.peername = qihuaJni.DBGetStrValue(sqlparam, i, 3);
			companynewsbar.relationacc = qihuaJni.DBGetStrValue(sqlparam, i, 4);
			companynewsbar.relationid = qihuaJni.DBGetIntValue(sqlparam, i, 5);
			companynewsbar.subject = qihuaJni.DBGetStrValue(sqlparam, i, 6);
			companynewsbar.content = qihuaJni.DBGetStrValue(sqlparam, i, 7);
			companynewsbar.picturefile = qihuaJni.DBGetStrValue(sqlparam, i, 8);
			companynewsbar.filepath = qihuaJni.DBGetStrValue(sqlparam, i, 9);
			companynewsbar.filesize = qihuaJni.DBGetIntValue(sqlparam, i, 10);
			companynewsbar.duration = qihuaJni.DBGetStrValue(sqlparam, i, 11);
			companynewsbar.createtime = qihuaJni
					.DBGetStrValue(sqlparam, i, 12);

			_CollectInfos.add(companynewsbar);
		}
		qihuaJni.DBRelease(sqlparam);
		return _CollectInfos;
	}
	
	/**
	 * First collection item whose content equals the given text exactly, or null when there is
	 * none.
	 */
	public CollectInfo getCollectInfoBycontent(String content) {
		CollectInfo _CollectInfo = new CollectInfo();
		// 单引号在SQL字符串中需转义为两个单引号
		String escapedContent = content == null ? null : content.replace("'", "''");
		String sql = "select id,type,peeruser,peername,relationacc,relationid,subject,content,picturefile,filepath,filesize,duration,createtime from qihua_collection where content = '" + escapedContent + "'";
		MLog.i("aaa", "content sql =  ");
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		if (0 == iCount) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}
		_CollectInfo.id = qihuaJni.DBGetIntValue(sqlparam, 0, 0);
		_CollectInfo.type = qihuaJni.DBGetIntValue(sqlparam, 0, 1);
		_CollectInfo.peeruser = qihuaJni.DBGetStrValue(sqlparam, 0, 2);
		_CollectInfo.peername = qihuaJni.DBGetStrValue(sqlparam, 0, 3);
		_CollectInfo.relationacc = qihuaJni.DBGetStrValue(sqlparam, 0, 4);
		_CollectInfo.relationid = qihuaJni.DBGetIntValue(sqlparam, 0, 5);
		_CollectInfo.subject = qihuaJni.DBGetStrValue(sqlparam, 0, 6);
		_CollectInfo.content = qihuaJni.DBGetStrValue(sqlparam, 0, 7);
		_CollectInfo.picturefile = qihuaJni.DBGetStrValue(sqlparam, 0, 8);
		_CollectInfo.filepath = qihuaJni.DBGetStrValue(sqlparam, 0, 9);
		_CollectInfo.filesize = qihuaJni.DBGetIntValue(sqlparam, 0, 10);
		_CollectInfo.duration = qihuaJni.DBGetStrValue(sqlparam, 0, 11);
		_CollectInfo.createtime = qihuaJni.DBGetStrValue(sqlparam, 0, 12);

		qihuaJni.DBRelease(sqlparam);
		return _CollectInfo;
	}
	
	/**
	 * First collection item with the given relationid, or null when there is none.
	 */
	public CollectInfo getCollectInfoByrelationid(int relationid) {
		CollectInfo _CollectInfo = new CollectInfo();
		String sql = "select id,type,peeruser,peername,relationacc,relationid,subject,content,picturefile,filepath,filesize,duration,createtime from qihua_collection where relationid = " + relationid;
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		if (0 == iCount) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}
		_CollectInfo.id = qihuaJni.DBGetIntValue(sqlparam, 0, 0);
		_CollectInfo.type = qihuaJni.DBGetIntValue(sqlparam, 0, 1);
		_CollectInfo.peeruser = qihuaJni.DBGetStrValue(sqlparam, 0, 2);
		_CollectInfo.peername = qihuaJni.DBGetStrValue(sqlparam, 0, 3);
		_CollectInfo.relationacc = qihuaJni.DBGetStrValue(sqlparam, 0, 4);
		_CollectInfo.relationid = qihuaJni.DBGetIntValue(sqlparam, 0, 5);
		_CollectInfo.subject = qihuaJni.DBGetStrValue(sqlparam, 0, 6);
		_CollectInfo.content = qihuaJni.DBGetStrValue(sqlparam, 0, 7);
		_CollectInfo.picturefile = qihuaJni.DBGetStrValue(sqlparam, 0, 8);
		_CollectInfo.filepath = qihuaJni.DBGetStrValue(sqlparam, 0, 9);
		_CollectInfo.filesize = qihuaJni.DBGetIntValue(sqlparam, 0, 10);
		_CollectInfo.duration = qihuaJni.DBGetStrValue(sqlparam, 0, 11);
		_CollectInfo.createtime = qihuaJni.DBGetStrValue(sqlparam, 0, 12);

		qihuaJni.DBRelease(sqlparam);
		return _CollectInfo;
	}	


	/**
	 * Collection item by its id, or null when the query fails or finds nothing.
	 */
	public CollectInfo getCollectInfoById(int id) {
		CollectInfo info = new CollectInfo();
		String select_sql = "select id,type,peeruser,peername,relationacc,relationid,subject,content,picturefile,filepath,filesize,duration,createtime from qihua_collection where id= "+id;
		long result = qihuaJni.DBExecSql(select_sql);
		if (result == 0) {
			qihuaJni.DBRelease(result);
			return null;
		}
		int rows = qihuaJni.DBGetRecordCount(result);
		if(rows==0){
			qihuaJni.DBRelease(result);
			return null;
		}
		info.id = qihuaJni.DBGetIntValue(result, 0, 0);  
		info.type = qihuaJni.DBGetIntValue(result, 0, 1);
		info.peeruser = qihuaJni.DBGetStrValue(result, 0, 2);
		info.peername = qihuaJni.DBGetStrValue(result, 0, 3);
        info.relationacc = qihuaJni.DBGetStrValue(result, 0, 4);
        info.relationid = qihuaJni.DBGetIntValue(result, 0, 5);
        info.subject = qihuaJni.DBGetStrValue(result, 0, 6);
        info.content = qihuaJni.DBGetStrValue(result, 0, 7);
        info.picturefile = qihuaJni.DBGetStrValue(result, 0, 8);
        info.filepath = qihuaJni.DBGetStrValue(result, 0, 9);
        info.filesize = qihuaJni.DBGetIntValue(result, 0, 10);
        info.duration = qihuaJni.DBGetStrValue(result, 0, 11);
        info.createtime = qihuaJni.DBGetStrValue(result, 0, 12);  
		qihuaJni.DBRelease(result);
		return info;
	}
	
	/**
	 * Stores the local file path of a collection item; String.valueOf turns a null path into the
	 * text null.
	 */
	public void saveCollectFilePath(int id,String filePath){
        // single quotes are doubled so the value stays inside the SQL literal
        String update_sql = "update qihua_collection set filepath= '"+String.valueOf(filePath).replace("'", "''") + "' where id = "+id;
        long result = qihuaJni.DBExecSql(update_sql);
        qihuaJni.DBRelease(result);
	}

    /**
     * One file class by id, or null when missing.
     */
    public FileClass getFileClassById(int id) {
        String select_sql = "select id,fileclass,subject,createtime,parentid from qihua_fileclass where id = " + id + " order by createtime desc ";
        long result = qihuaJni.DBExecSql(select_sql);
        if (result == 0) {
            qihuaJni.DBRelease(result);
            return null;
        }
        int rows = qihuaJni.DBGetRecordCount(result);
        if(rows==0){
            qihuaJni.DBRelease(result);
            return null;
        }
        FileClass fileClass = new FileClass();
        fileClass.id = qihuaJni.DBGetIntValue(result, 0, 0);
        fileClass.fileclass = qihuaJni.DBGetIntValue(result, 0, 1);
        fileClass.subject = qihuaJni.DBGetStrValue(result, 0, 2);
        fileClass.createtime = qihuaJni.DBGetStrValue(result, 0, 3);
        fileClass.parentid = qihuaJni.DBGetIntValue(result, 0, 4);
        qihuaJni.DBRelease(result);
        return fileClass;
    }

    /**
     * Child file classes of parentId, newest first; an empty list when there are none.
     */
    public ArrayList<FileClass> getCompanyfileClass(int parentId) {
        ArrayList<FileClass> fileClassList = new ArrayList<FileClass>();
        String select_sql = "select id,fileclass,subject,createtime,parentid from qihua_fileclass where parentid = " + parentId + " order by createtime desc ";
        long result = qihuaJni.DBExecSql(select_sql);
        if (result == 0) {
            qihuaJni.DBRelease(result);
            return fileClassList;
        }
        int rows = qihuaJni.DBGetRecordCount(result);
        if(rows==0){
            qihuaJni.DBRelease(result);
            return fileClassList;
        }
        for(int i=0;i<rows;i++) {
	        FileClass fileClass = new FileClass();
	        fileClass.id = qihuaJni.DBGetIntValue(result, i, 0);
	        fileClass.fileclass = qihuaJni.DBGetIntValue(result, i, 1);
	        fileClass.subject = qihuaJni.DBGetStrValue(result, i, 2);
	        fileClass.createtime = qihuaJni.DBGetStrValue(result, i, 3);
	        fileClass.parentid = qihuaJni.DBGetIntValue(result, i, 4);
	        fileClassList.add(fileClass);
        }
        qihuaJni.DBRelease(result);
        return fileClassList;
    }


    /**
     * Company files whose filename contains keyword, newest first; String.valueOf turns a null
     * keyword into the text null, which is then searched for.
     */
    public ArrayList<Companyfile> getSearchCompanyfile(String keyword) {
        ArrayList<Companyfile> companyfileList = new ArrayList<Companyfile>();
        String select_sql = "select id,fileclass,subject,summary,filename,filesize,filepath,localpath,senduser,sendname,createtime,allowdownload from qihua_companyfile where filename like '%" + String.valueOf(keyword).replace("'", "''") + "%' order by createtime desc ";
        long result = qihuaJni.DBExecSql(select_sql);
        if (result == 0) {
            qihuaJni.DBRelease(result);
            return companyfileList;
        }
        int rows = qihuaJni.DBGetRecordCount(result);
        if(rows==0){
            qihuaJni.DBRelease(result);
            return companyfileList;
        }
        for(int i=0;i<rows;i++){
	        Companyfile companyfile = new Companyfile();
	        companyfile.id = qihuaJni.DBGetIntValue(result, i, 0);
	        companyfile.fileclass = qihuaJni.DBGetIntValue(result, i, 1);
	        companyfile.subject = qihuaJni.DBGetStrValue(result, i, 2);
	        companyfile.summary = qihuaJni.DBGetStrValue(result, i, 3);
	        companyfile.filename = qihuaJni.DBGetStrValue(result, i, 4);
	        companyfile.filesize = qihuaJni.DBGetStrValue(result, i, 5);
	        companyfile.filepath = qihuaJni.DBGetStrValue(result, i, 6);
	        companyfile.localpath = qihuaJni.DBGetStrValue(result, i, 7);
	        companyfile.senduser = qihuaJni.DBGetStrValue(result, i, 8);
	        companyfile.sendname = qihuaJni.DBGetStrValue(result, i, 9);
	        companyfile.createtime = qihuaJni.DBGetStrValue(result, i, 10);
	        companyfile.allowdownload = qihuaJni.DBGetIntValue(result, i, 11);
	        companyfileList.add(companyfile);
        }
        qihuaJni.DBRelease(result);
        return companyfileList;
    }


    /**
     * A null class returns an empty list without a query; otherwise every file in that class,
     * newest first.
     */
    public ArrayList<Companyfile> getCompanyfileByClass(Integer fileClass) {
        ArrayList<Companyfile> companyfileList = new ArrayList<Companyfile>();
        if(fileClass==null){
            return companyfileList;
        }
        String select_sql = "select id,fileclass,subject,summary,filename,filesize,filepath,localpath,senduser,sendname,createtime,allowdownload from qihua_companyfile where fileclass = " + fileClass + " order by createtime desc ";
        long result = qihuaJni.DBExecSql(select_sql);
        if (result == 0) {
            qihuaJni.DBRelease(result);
            return companyfileList;
        }
        int rows = qihuaJni.DBGetRecordCount(result);
        if(rows==0){
            qihuaJni.DBRelease(result);
            return companyfileList;
        }
        for(int i=0;i<rows;i++){
	        Companyfile companyfile = new Companyfile();
	        companyfile.id = qihuaJni.DBGetIntValue(result, i, 0);
	        companyfile.fileclass = qihuaJni.DBGetIntValue(result, i, 1);
	        companyfile.subject = qihuaJni.DBGetStrValue(result, i, 2);
	        companyfile.summary = qihuaJni.DBGetStrValue(result, i, 3);
	        companyfile.filename = qihuaJni.DBGetStrValue(result, i, 4);
	        companyfile.filesize = qihuaJni.DBGetStrValue(result, i, 5);
	        companyfile.filepath = qihuaJni.DBGetStrValue(result, i, 6);
	        companyfile.localpath = qihuaJni.DBGetStrValue(result, i, 7);
	        companyfile.senduser = qihuaJni.DBGetStrValue(result, i, 8);
	        companyfile.sendname = qihuaJni.DBGetStrValue(result, i, 9);
	        companyfile.createtime = qihuaJni.DBGetStrValue(result, i, 10);
	        companyfile.allowdownload = qihuaJni.DBGetIntValue(result, i, 11);
	        companyfileList.add(companyfile);
        }
        qihuaJni.DBRelease(result);
        return companyfileList;
    }

    /**
     * Stores the local download path of a company file.
     */
    public void saveFileLocalPath(int id, String localPath) {
        String update_sql = "update qihua_companyfile set localpath='" + String.valueOf(localPath).replace("'", "''") + "' where id = " + id;
        long result = qihuaJni.DBExecSql(update_sql);
        qihuaJni.DBRelease(result);
    }

    /**
     * type 0 lists received phone notices that are not drafts, unread first and then newest; any
     * other type lists the sent ones, newest first. Only non-deleted rows are included.
     */
    public ArrayList<TelNotice> getTelNotice(int type) {
        String select_sql = "select ID ,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,audiofile,audiosize,audioduration,NeedAnswer,RepeatInteval,RepeatTimes,StopTime,draftflag,sendflag,RecvFlag,sendfail,EndFlag,mychoide,Received,NotReceive,Joined,NotJoin,NotDecide from qihua_telnotify where Deleted = 0 and " + (type == 0 ? " draftflag!=1 and RecvFlag = 1 order by SeeFlag asc,CreateTime desc" : "  sendflag = 1 order by CreateTime desc");
        ArrayList<TelNotice> telNoticeList = new ArrayList<>();
        long result = qihuaJni.DBExecSql(select_sql);
        if (result == 0) {
            qihuaJni.DBRelease(result);
            return telNoticeList;
        }
        int nRowCount = qihuaJni.DBGetRecordCount(result);
        for (int i = 0; i < nRowCount; i++) {
            TelNotice notice = new TelNotice();
            notice.ID = qihuaJni.DBGetIntValue(result, i, 0);
            notice.ServID = qihuaJni.DBGetIntValue(result, i, 1);
            notice.Subject = qihuaJni.DBGetStrValue(result, i, 2);
            notice.RecvUsers = qihuaJni.DBGetStrValue(result, i, 3);
            notice.SendUser = qihuaJni.DBGetStrValue(result, i, 4);
            notice.SendName = qihuaJni.DBGetStrValue(result, i, 5);
            notice.CreateTime = qihuaJni.DBGetStrValue(result, i, 6);
            notice.audiofile = qihuaJni.DBGetStrValue(result, i, 7);
            notice.audiosize = qihuaJni.DBGetIntValue(result, i, 8);
            notice.audioduration = qihuaJni.DBGetIntValue(result, i, 9);
            notice.NeedAnswer = qihuaJni.DBGetIntValue(result, i, 10);
            notice.RepeatInteval = qihuaJni.DBGetIntValue(result, i, 11);
            notice.RepeatTimes = qihuaJni.DBGetIntValue(result, i, 12);
            notice.StopTime = qihuaJni.DBGetStrValue(result, i, 13);
            notice.draftflag = qihuaJni.DBGetIntValue(result, i, 14);
            notice.sendflag = qihuaJni.DBGetIntValue(result, i, 15);
            notice.recvflag = qihuaJni.DBGetIntValue(result, i, 16);
            notice.sendfail = qihuaJni.DBGetIntValue(result, i, 17);
            notice.EndFlag = qihuaJni.DBGetIntValue(result, i, 18);
            notice.mychoide = qihuaJni.DBGetIntValue(result, i, 19);
            notice.Received = qihuaJni.DBGetStrValue(result, i, 20);
            notice.NotReceive = qihuaJni.DBGetStrValue(result, i, 21);
            notice.Joined = qihuaJni.DBGetStrValue(result, i, 22);
            notice.NotJoin = qihuaJni.DBGetStrValue(result, i, 23);
            notice.NotDecide = qihuaJni.DBGetStrValue(result, i, 24);
            telNoticeList.add(notice);
        }
        qihuaJni.DBRelease(result);
        return telNoticeList;
    }

    /**
     * Same two lists as getTelNotice filtered to subjects containing keyword; the received branch
     * here does not exclude drafts.
     */
    public ArrayList<TelNotice> searchTelNotice(int type, String keyword) {
        String select_sql = "select ID ,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,audiofile,audiosize,audioduration,NeedAnswer,RepeatInteval,RepeatTimes,StopTime,draftflag,sendflag,RecvFlag,sendfail,EndFlag,mychoide,Received,NotReceive,Joined,NotJoin,NotDecide from qihua_telnotify where Deleted = 0 and  " + (type == 0 ? "  RecvFlag = 1 and ( Subject like '%" + String.valueOf(keyword).replace("'", "''") + "%') order by SeeFlag asc,CreateTime desc" : "  sendflag = 1 and ( Subject like '%" + String.valueOf(keyword).replace("'", "''") + "%') order by CreateTime desc");
        ArrayList<TelNotice> telNoticeList = new ArrayList<TelNotice>();
        long result = qihuaJni.DBExecSql(select_sql);
        if (result == 0) {
            qihuaJni.DBRelease(result);
            return telNoticeList;
        }
        int nRowCount = qihuaJni.DBGetRecordCount(result);
        for (int i = 0; i < nRowCount; i++) {
            TelNotice notice = new TelNotice();
            notice.ID = qihuaJni.DBGetIntValue(result, i, 0);
            notice.ServID = qihuaJni.DBGetIntValue(result, i, 1);
            notice.Subject = qihuaJni.DBGetStrValue(result, i, 2);
            notice.RecvUsers = qihuaJni.DBGetStrValue(result, i, 3);
            notice.SendUser = qihuaJni.DBGetStrValue(result, i, 4);
            notice.SendName = qihuaJni.DBGetStrValue(result, i, 5);
            notice.CreateTime = qihuaJni.DBGetStrValue(result, i, 6);
            notice.audiofile = qihuaJni.DBGetStrValue(result, i, 7);
            notice.audiosize = qihuaJni.DBGetIntValue(result, i, 8);
            notice.audioduration = qihuaJni.DBGetIntValue(result, i, 9);
            notice.NeedAnswer = qihuaJni.DBGetIntValue(result, i, 10);
            notice.RepeatInteval = qihuaJni.DBGetIntValue(result, i, 11);
            notice.RepeatTimes = qihuaJni.DBGetIntValue(result, i, 12);
            notice.StopTime = qihuaJni.DBGetStrValue(result, i, 13);
            notice.draftflag = qihuaJni.DBGetIntValue(result, i, 14);
            notice.sendflag = qihuaJni.DBGetIntValue(result, i, 15);
            notice.recvflag = qihuaJni.DBGetIntValue(result, i, 16);
            notice.sendfail = qihuaJni.DBGetIntValue(result, i, 17);
            notice.EndFlag = qihuaJni.DBGetIntValue(result, i, 18);
            notice.mychoide = qihuaJni.DBGetIntValue(result, i, 19);
            notice.Received = qihuaJni.DBGetStrValue(result, i, 20);
            notice.NotReceive = qihuaJni.DBGetStrValue(result, i, 21);
            notice.Joined = qihuaJni.DBGetStrValue(result, i, 22);
            notice.NotJoin = qihuaJni.DBGetStrValue(result, i, 23);
            notice.NotDecide = qihuaJni.DBGetStrValue(result, i, 24);
            telNoticeList.add(notice);
        }
        qihuaJni.DBRelease(result);
        return telNoticeList;
    }

    /**
     * Phone notice by local id. When the query fails, a new TelNotice with default fields is
     * returned instead of null, so callers cannot tell a missing record by null.
     */
    public TelNotice getTelNoticeById(int id) {
        TelNotice notice = new TelNotice();
        String select_sql = "select ID ,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,audiofile,audiosize,audioduration,NeedAnswer,RepeatInteval,RepeatTimes,StopTime,draftflag,sendflag,RecvFlag,sendfail,EndFlag,mychoide,Received,NotReceive,Joined,NotJoin,NotDecide from qihua_telnotify where id = " + id;
        long result = qihuaJni.DBExecSql(select_sql);
        if (result == 0) {
            qihuaJni.DBRelease(result);
            return notice;
        }
        notice.ID = qihuaJni.DBGetIntValue(result, 0, 0);
        notice.ServID = qihuaJni.DBGetIntValue(result, 0, 1);
        notice.Subject = qihuaJni.DBGetStrValue(result, 0, 2);
        notice.RecvUsers = qihuaJni.DBGetStrValue(result, 0, 3);
        notice.SendUser = qihuaJni.DBGetStrValue(result, 0, 4);
        notice.SendName = qihuaJni.DBGetStrValue(result, 0, 5);
        notice.CreateTime = qihuaJni.DBGetStrValue(result, 0, 6);
        notice.audiofile = qihuaJni.DBGetStrValue(result, 0, 7);
        notice.audiosize = qihuaJni.DBGetIntValue(result, 0, 8);
        notice.audioduration = qihuaJni.DBGetIntValue(result, 0, 9);
        notice.NeedAnswer = qihuaJni.DBGetIntValue(result, 0, 10);
        notice.RepeatInteval = qihuaJni.DBGetIntValue(result, 0, 11);
        notice.RepeatTimes = qihuaJni.DBGetIntValue(result, 0, 12);
        notice.StopTime = qihuaJni.DBGetStrValue(result, 0, 13);
        notice.draftflag = qihuaJni.DBGetIntValue(result, 0, 14);
        notice.sendflag = qihuaJni.DBGetIntValue(result, 0, 15);
        notice.recvflag = qihuaJni.DBGetIntValue(result, 0, 16);
        notice.sendfail = qihuaJni.DBGetIntValue(result, 0, 17);
        notice.EndFlag = qihuaJni.DBGetIntValue(result, 0, 18);
        notice.mychoide = qihuaJni.DBGetIntValue(result, 0, 19);
        notice.Received = qihuaJni.DBGetStrValue(result, 0, 20);
        notice.NotReceive = qihuaJni.DBGetStrValue(result, 0, 21);
        notice.Joined = qihuaJni.DBGetStrValue(result, 0, 22);
        notice.NotJoin = qihuaJni.DBGetStrValue(result, 0, 23);
        notice.NotDecide = qihuaJni.DBGetStrValue(result, 0, 24);
        qihuaJni.DBRelease(result);
        return notice;
    }

    /**
     * Same reader keyed by ServID, with the same default-object return on failure.
     */
    public TelNotice getTelNoticeByServId(int servId) {
        TelNotice notice = new TelNotice();
        String select_sql = "select ID ,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,audiofile,audiosize,audioduration,NeedAnswer,RepeatInteval,RepeatTimes,StopTime,draftflag,sendflag,RecvFlag,sendfail,EndFlag,mychoide,Received,NotReceive,Joined,NotJoin,NotDecide from qihua_telnotify where ServID = " + servId;
        long result = qihuaJni.DBExecSql(select_sql);
        if (result == 0) {
            qihuaJni.DBRelease(result);
            return notice;
        }
        notice.ID = qihuaJni.DBGetIntValue(result, 0, 0);
        notice.ServID = qihuaJni.DBGetIntValue(result, 0, 1);
        notice.Subject = qihuaJni.DBGetStrValue(result, 0, 2);
        notice.RecvUsers = qihuaJni.DBGetStrValue(result, 0, 3);
        notice.SendUser = qihuaJni.DBGetStrValue(result, 0, 4);
        notice.SendName = qihuaJni.DBGetStrValue(result, 0, 5);
        notice.CreateTime = qihuaJni.DBGetStrValue(result, 0, 6);
        notice.audiofile = qihuaJni.DBGetStrValue(result, 0, 7);
        notice.audiosize = qihuaJni.DBGetIntValue(result, 0, 8);
        notice.audioduration = qihuaJni.DBGetIntValue(result, 0, 9);
        notice.NeedAnswer = qihuaJni.DBGetIntValue(result, 0, 10);
        notice.RepeatInteval = qihuaJni.DBGetIntValue(result, 0, 11);
        notice.RepeatTimes = qihuaJni.DBGetIntValue(result, 0, 12);
        notice.StopTime = qihuaJni.DBGetStrValue(result, 0, 13);
        notice.draftflag = qihuaJni.DBGetIntValue(result, 0, 14);
        notice.sendflag = qihuaJni.DBGetIntValue(result, 0, 15);
        notice.recvflag = qihuaJni.DBGetIntValue(result, 0, 16);
        notice.sendfail = qihuaJni.DBGetIntValue(result, 0, 17);
        notice.EndFlag = qihuaJni.DBGetIntValue(result, 0, 18);
        notice.mychoide = qihuaJni.DBGetIntValue(result, 0, 19);
        notice.Received = qihuaJni.DBGetStrValue(result, 0, 20);
        notice.NotReceive = qihuaJni.DBGetStrValue(result, 0, 21);
        notice.Joined = qihuaJni.DBGetStrValue(result, 0, 22);
        notice.NotJoin = qihuaJni.DBGetStrValue(result, 0, 23);
        notice.NotDecide = qihuaJni.DBGetStrValue(result, 0, 24);
        qihuaJni.DBRelease(result);
        return notice;
    }

    /**
     * Unread received phone notices that are not drafts, not failed sends and not deleted.
     */
    public int getUnreadTelNoticeCount() {
        String select_sql = "select ID from qihua_telnotify where draftflag = 0 and SeeFlag = 0 and RecvFlag = 1 and sendfail != 1  and Deleted = 0 ";
        long result = qihuaJni.DBExecSql(select_sql);
        if (result == 0) {
            qihuaJni.DBRelease(result);
            return 0;
        }
        int count = qihuaJni.DBGetRecordCount(result);
        qihuaJni.DBRelease(result);
        return count;
    }

    /**
     * Number of MsgType 0 replies stored for the notice.
     */
    public int getTelNoticeReplyCount(int msgId) {
        String sql = "select * from qihua_telnotifyreply where MsgID = " + msgId + " and MsgType = 0 ";
        long result = qihuaJni.DBExecSql(sql);
        if (result == 0) {
            qihuaJni.DBRelease(result);
            return 0;
        }
        int count = qihuaJni.DBGetRecordCount(result);
        qihuaJni.DBRelease(result);
        return count;
    }


    /**
     * Replaces the audio file path of a phone notice.
     */
    public void updateFailTelNoticeAudioFile(int id, String audioFile) {
        String sql = "update qihua_telnotify  set audiofile = '" + String.valueOf(audioFile).replace("'", "''") + "' where id = " + id;
        long result = qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(result);
    }

    /**
     * Soft-deletes one phone notice; the two methods below do the same for received and sent
     * reminders.
     */
    public void deleteTelNotice(int id) {
        String sql = "update qihua_telnotify  set Deleted = 1 where id = " + id;
        long result = qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(result);
    }
    public void deleteRecvremind(int id) {
        String sql = "update qihua_recvremind set Deleted = 1 where ID = " + id;
        long result = qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(result);
    }
    public void deleteSendmind(int id) {
        String sql = "update qihua_sendremind set Deleted = 1 where ID = " + id;
        long result = qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(result);
    }


    /**
     * Latest MsgType 1 reply text sent by account for msgID, or an empty string when there is
     * none.
     */
    public String getNotJoinReason(String account, int msgID) {//获取会议回执原因
        String sql = "select SendContent from qihua_telnotifyreply where  MsgType = 1 and account = " + sqlLiteral(account) + " and MsgID = " + msgID + " order by CreateTime desc limit 1";
        String reason = "";
        long cursorID = qihuaJni.DBExecSql(sql);
        if (cursorID == 0) {
            qihuaJni.DBRelease(cursorID);
            return reason;
        }
        if (qihuaJni.DBGetRecordCount(cursorID) > 0) {
            reason = qihuaJni.DBGetStrValue(cursorID, 0, 0);
        }
        qihuaJni.DBRelease(cursorID);
        return reason;
    }

    /**
     * MsgType 0 replies for a phone notice, newest first, each with the replier's profile from
     * getUserInfor(String).
     */
    public ArrayList<TelNoticeReply> getReplyByTelNoticeID(int noticeID) {//根据id获取电话会议概要回执
        ArrayList<TelNoticeReply> list = new ArrayList();
        String sql = "select ID,MsgID,MsgType,account,SendContent,CreateTime from qihua_telnotifyreply where  MsgType = 0 and MsgID = " + noticeID + " order by CreateTime desc";
        long cursorID = qihuaJni.DBExecSql(sql);
        if (cursorID == 0) {
            qihuaJni.DBRelease(cursorID);
            return list;
        }
        int recordCount = qihuaJni.DBGetRecordCount(cursorID);
        for (int i = 0; i < recordCount; i++) {
            TelNoticeReply rre = new TelNoticeReply();
            rre.ID = qihuaJni.DBGetIntValue(cursorID, i, 0);
            rre.MsgID = qihuaJni.DBGetIntValue(cursorID, i, 1);
            rre.MsgType = qihuaJni.DBGetStrValue(cursorID, i, 2);
            rre.account = qihuaJni.DBGetStrValue(cursorID, i, 3);
            rre.SendContent = qihuaJni.DBGetStrValue(cursorID, i, 4);
            rre.CreateTime = qihuaJni.DBGetStrValue(cursorID, i, 5);
            rre.userInfor = getUserInfor(rre.account);
            list.add(rre);
        }
        qihuaJni.DBRelease(cursorID);
        return list;
    }

    /**
     * Hard-deletes one reply row.
     */
    public void deleteReplyNoticeById(int id) {//根据id删除电话会议概要回执
        String sql = "delete from qihua_telnotifyreply where ID = " + id;
        long cursorID = qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(cursorID);
    }

    /**
     * Received phone notices that are unread, not sent by this user, not failed and not drafts,
     * newest first.
     */
    public ArrayList<TelNotice> getUnreadTelNotice() {//获取未读电话会议通知
        ArrayList<TelNotice> list = new ArrayList();
        long cursorID = qihuaJni.DBExecSql("select ID ,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,audiofile,audiosize,audioduration,NeedAnswer,RepeatInteval,RepeatTimes,StopTime,draftflag,sendflag,RecvFlag,sendfail,EndFlag,mychoide,Received,NotReceive,Joined,NotJoin,NotDecide from qihua_telnotify where Deleted = 0 and RecvFlag = 1 and sendFlag = 0 and SeeFlag = 0 and sendfail != 1 and draftflag != 1 order by CreateTime desc");
        if (cursorID == 0) {
            qihuaJni.DBRelease(cursorID);
            return list;
        }
        int recordCount = qihuaJni.DBGetRecordCount(cursorID);
        for (int i = 0; i < recordCount; i++) {
            TelNotice notice = new TelNotice();
            notice.ID = qihuaJni.DBGetIntValue(cursorID, i, 0);
            notice.ServID = qihuaJni.DBGetIntValue(cursorID, i, 1);
            notice.Subject = qihuaJni.DBGetStrValue(cursorID, i, 2);
            notice.RecvUsers = qihuaJni.DBGetStrValue(cursorID, i, 3);
            notice.SendUser = qihuaJni.DBGetStrValue(cursorID, i, 4);
            notice.SendName = qihuaJni.DBGetStrValue(cursorID, i, 5);
            notice.CreateTime = qihuaJni.DBGetStrValue(cursorID, i, 6);
            notice.audiofile = qihuaJni.DBGetStrValue(cursorID, i, 7);
            notice.audiosize = qihuaJni.DBGetIntValue(cursorID, i, 8);
            notice.audioduration = qihuaJni.DBGetIntValue(cursorID, i, 9);
            notice.NeedAnswer = qihuaJni.DBGetIntValue(cursorID, i, 10);
            notice.RepeatInteval = qihuaJni.DBGetIntValue(cursorID, i, 11);
            notice.RepeatTimes = qihuaJni.DBGetIntValue(cursorID, i, 12);
            notice.StopTime = qihuaJni.DBGetStrValue(cursorID, i, 13);
            notice.draftflag = qihuaJni.DBGetIntValue(cursorID, i, 14);
            notice.sendflag = qihuaJni.DBGetIntValue(cursorID, i, 15);
            notice.recvflag = qihuaJni.DBGetIntValue(cursorID, i, 16);
            notice.sendfail = qihuaJni.DBGetIntValue(cursorID, i, 17);
            notice.EndFlag = qihuaJni.DBGetIntValue(cursorID, i, 18);
            notice.mychoide = qihuaJni.DBGetIntValue(cursorID, i, 19);
            notice.Received = qihuaJni.DBGetStrValue(cursorID, i, 20);
            notice.NotReceive = qihuaJni.DBGetStrValue(cursorID, i, 21);
            notice.Joined = qihuaJni.DBGetStrValue(cursorID, i, 22);
            notice.NotJoin = qihuaJni.DBGetStrValue(cursorID, i, 23);
            notice.NotDecide = qihuaJni.DBGetStrValue(cursorID, i, 24);
            list.add(notice);
        }
        qihuaJni.DBRelease(cursorID);
        return list;
    }

    /**
     * Received reminder by ID with no deleted filter; null when the query fails or finds nothing.
     */
    public Recvremind getRecvRemindById(int id) {  //根据id查看接受提醒事件
        String sql = "select ID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,NotifyMethod,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted,SeeFlag from qihua_recvremind where ID = " + id;
        long cursorID = qihuaJni.DBExecSql(sql);
        if (cursorID == 0 || qihuaJni.DBGetRecordCount(cursorID) == 0) {
            qihuaJni.DBRelease(cursorID);
            return null;
        }
        Recvremind remind = new Recvremind();
        remind.ID = qihuaJni.DBGetIntValue(cursorID, 0, 0);
        remind.Subject = qihuaJni.DBGetStrValue(cursorID, 0, 1);
        remind.RecvUsers = qihuaJni.DBGetStrValue(cursorID, 0, 2);
        remind.SendUser = qihuaJni.DBGetStrValue(cursorID, 0, 3);
        remind.SendName = qihuaJni.DBGetStrValue(cursorID, 0, 4);
        remind.CreateTime = qihuaJni.DBGetStrValue(cursorID, 0, 5);
        remind.RemindType = qihuaJni.DBGetIntValue(cursorID, 0, 6);
        remind.NotifyId = qihuaJni.DBGetIntValue(cursorID, 0, 7);
        remind.NotifyMethod = qihuaJni.DBGetIntValue(cursorID, 0, 8);
        remind.RemintTime = qihuaJni.DBGetStrValue(cursorID, 0, 9);
        remind.StopTime = qihuaJni.DBGetStrValue(cursorID, 0, 10);
        remind.audiofile = qihuaJni.DBGetStrValue(cursorID, 0, 11);
        remind.audiosize = qihuaJni.DBGetIntValue(cursorID, 0, 12);
        remind.audioduration = qihuaJni.DBGetIntValue(cursorID, 0, 13);
        remind.Deleted = qihuaJni.DBGetIntValue(cursorID, 0, 14);
        remind.SeeFlag = qihuaJni.DBGetIntValue(cursorID, 0, 15);
        qihuaJni.DBRelease(cursorID);
        return remind;
    }

    /**
     * Non-deleted, successfully sent reminders for one source item (NotifyId) and RemindType. The
     * loop asks the native side for the row count on every iteration.
     */
    public ArrayList<Sendremind> getSendRemindAll(int id, int remindtype) {  //根据id查看提醒别人事件
        ArrayList<Sendremind> list = new ArrayList();
        String sql = "select ID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted,SeeFlag from qihua_sendremind where Deleted = 0  and sendfail != 1 and NotifyId = " + id + " and RemindType =" + remindtype;
        long cursorID = qihuaJni.DBExecSql(sql);
        if (cursorID == 0 || qihuaJni.DBGetRecordCount(cursorID) == 0) {
            qihuaJni.DBRelease(cursorID);
            return list;
        }
        for (int i = 0; i < qihuaJni.DBGetRecordCount(cursorID); i++) {
            Sendremind send = new Sendremind();
            send.ID = qihuaJni.DBGetIntValue(cursorID, i, 0);
            send.Subject = qihuaJni.DBGetStrValue(cursorID, i, 1);
            send.RecvUsers = qihuaJni.DBGetStrValue(cursorID, i, 2);
            send.SendUser = qihuaJni.DBGetStrValue(cursorID, i, 3);
            send.SendName = qihuaJni.DBGetStrValue(cursorID, i, 4);
            send.CreateTime = qihuaJni.DBGetStrValue(cursorID, i, 5);
            send.RemindType = qihuaJni.DBGetIntValue(cursorID, i, 6);
            send.NotifyId = qihuaJni.DBGetIntValue(cursorID, i, 7);
            send.RemintTime = qihuaJni.DBGetStrValue(cursorID, i, 8);
            send.StopTime = qihuaJni.DBGetStrValue(cursorID, i, 9);
            send.audiofile = qihuaJni.DBGetStrValue(cursorID, i, 10);
            send.audiosize = qihuaJni.DBGetIntValue(cursorID, i, 11);
            send.audioduration = qihuaJni.DBGetIntValue(cursorID, i, 12);
            send.Deleted = qihuaJni.DBGetIntValue(cursorID, i, 13);
            send.SeeFlag = qihuaJni.DBGetIntValue(cursorID, i, 14);
            list.add(send);
        }
        qihuaJni.DBRelease(cursorID);
        return list;
    }

    /**
     * ids is a comma list. Each id becomes " or id = 'n'" and substring(3) drops the leading "
     * or"; for example "3, 5" gives " id = '3' or id = '5'". Only a string made of commas, such as
     * ",", splits into zero elements and returns early; an empty string still yields one empty id.
     */
    public ArrayList<HashMap<String, String>> getRemindDetails(String ids) {  //获取具体谁应答了提醒事件
        ArrayList<HashMap<String, String>> resultList = new ArrayList();
        String[] array = ids.split(",");
        if(array.length == 0){
            return  resultList;
        }
        String temp = "";
        for (int i = 0; i < array.length; i++) {
            temp += " or id = " + sqlLiteral(array[i].trim());
        }
        String sql = "select ID,ServID,starttime,sendtime,method,endflag,member,membercount from qihua_reminddetail where " + temp.substring(3) + " order by starttime desc";
        long cursorID = qihuaJni.DBExecSql(sql);
        if (cursorID == 0 || qihuaJni.DBGetRecordCount(cursorID) == 0) {
            qihuaJni.DBRelease(cursorID);
            return resultList;
        }
        int recordCount = qihuaJni.DBGetRecordCount(cursorID);
        for (int i = 0; i < recordCount; i++) {
            HashMap<String, String> map = new HashMap();
            map.put("Id", qihuaJni.DBGetIntValue(cursorID, i, 0) + "");
            map.put("ServID", qihuaJni.DBGetIntValue(cursorID, i, 1) + "");
            map.put("starttime", qihuaJni.DBGetStrValue(cursorID, i, 2));
            map.put("sendtime", qihuaJni.DBGetStrValue(cursorID, i, 3));
            map.put("method", qihuaJni.DBGetIntValue(cursorID, i, 4) + "");
            map.put("endflag", qihuaJni.DBGetIntValue(cursorID, i, 5) + "");
            map.put("member", qihuaJni.DBGetStrValue(cursorID, i, 6));
            map.put("membercount", qihuaJni.DBGetIntValue(cursorID, i, 7) + "");
            resultList.add(map);
        }
        qihuaJni.DBRelease(cursorID);
        return resultList;
    }

    /**
     * All non-deleted received reminders, unread first and then newest. Returns null, not an empty
     * list, when there are none.
     */
    public List<Recvremind> getRecvRemindAll() { //获取所有接受提醒事件
        List<Recvremind> list = new ArrayList();
        long cursorID = qihuaJni.DBExecSql("select ID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,NotifyMethod,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted,SeeFlag from qihua_recvremind where Deleted = 0  order by SeeFlag asc,CreateTime desc");
        if (cursorID == 0 || qihuaJni.DBGetRecordCount(cursorID) == 0) {
            qihuaJni.DBRelease(cursorID);
            return null;
        }
        for (int i = 0; i < qihuaJni.DBGetRecordCount(cursorID); i++) {
            Recvremind remind = new Recvremind();
            remind.ID = qihuaJni.DBGetIntValue(cursorID, i, 0);
            remind.Subject = qihuaJni.DBGetStrValue(cursorID, i, 1);
            remind.RecvUsers = qihuaJni.DBGetStrValue(cursorID, i, 2);
            remind.SendUser = qihuaJni.DBGetStrValue(cursorID, i, 3);
            remind.SendName = qihuaJni.DBGetStrValue(cursorID, i, 4);
            remind.CreateTime = qihuaJni.DBGetStrValue(cursorID, i, 5);
            remind.RemindType = qihuaJni.DBGetIntValue(cursorID, i, 6);
            remind.NotifyId = qihuaJni.DBGetIntValue(cursorID, i, 7);
            remind.NotifyMethod = qihuaJni.DBGetIntValue(cursorID, i, 8);
            remind.RemintTime = qihuaJni.DBGetStrValue(cursorID, i, 9);
            remind.StopTime = qihuaJni.DBGetStrValue(cursorID, i, 10);
            remind.audiofile = qihuaJni.DBGetStrValue(cursorID, i, 11);
            remind.audiosize = qihuaJni.DBGetIntValue(cursorID, i, 12);
            remind.audioduration = qihuaJni.DBGetIntValue(cursorID, i, 13);
            remind.Deleted = qihuaJni.DBGetIntValue(cursorID, i, 14);
            remind.SeeFlag = qihuaJni.DBGetIntValue(cursorID, i, 15);
            list.add(remind);
        }
        qihuaJni.DBRelease(cursorID);
        return list;
    }

    /**
     * All non-deleted sent reminders, newest first, with draft, send-failure and result fields;
     * null when there are none.
     */
    public List<Sendremind> getSendRemindAll() { //获取所有提醒别人事件
        long cursorID = qihuaJni.DBExecSql("select ID,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,NotifyWho,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted ,SeeFlag,draftflag,sendfail, result from qihua_sendremind  where Deleted = 0 order by CreateTime desc");
        if (cursorID == 0 || qihuaJni.DBGetRecordCount(cursorID) == 0) {
            qihuaJni.DBRelease(cursorID);
            return null;
        }
        List<Sendremind> list = new ArrayList();
        for (int i = 0; i < qihuaJni.DBGetRecordCount(cursorID); i++) {
            Sendremind remind = new Sendremind();
            remind.ID = qihuaJni.DBGetIntValue(cursorID, i, 0);
            remind.ServID = qihuaJni.DBGetIntValue(cursorID, i, 1);
            remind.Subject = qihuaJni.DBGetStrValue(cursorID, i, 2);
            remind.RecvUsers = qihuaJni.DBGetStrValue(cursorID, i, 3);
            remind.SendUser = qihuaJni.DBGetStrValue(cursorID, i, 4);
            remind.SendName = qihuaJni.DBGetStrValue(cursorID, i, 5);
            remind.CreateTime = qihuaJni.DBGetStrValue(cursorID, i, 6);
            remind.RemindType = qihuaJni.DBGetIntValue(cursorID, i, 7);
            remind.NotifyId = qihuaJni.DBGetIntValue(cursorID, i, 8);
            remind.NotifyWho = qihuaJni.DBGetIntValue(cursorID, i, 9);
            remind.RemintTime = qihuaJni.DBGetStrValue(cursorID, i, 10);
            remind.StopTime = qihuaJni.DBGetStrValue(cursorID, i, 11);
            remind.audiofile = qihuaJni.DBGetStrValue(cursorID, i, 12);
            remind.audiosize = qihuaJni.DBGetIntValue(cursorID, i, 13);
            remind.audioduration = qihuaJni.DBGetIntValue(cursorID, i, 14);
            remind.Deleted = qihuaJni.DBGetIntValue(cursorID, i, 15);
            remind.SeeFlag = qihuaJni.DBGetIntValue(cursorID, i, 16);
            remind.draftflag = qihuaJni.DBGetIntValue(cursorID, i, 17);
            remind.sendfail = qihuaJni.DBGetIntValue(cursorID, i, 18);
            remind.result = qihuaJni.DBGetStrValue(cursorID, i, 19);
            list.add(remind);
        }
        qihuaJni.DBRelease(cursorID);
        return list;
    }

    /**
     * Unread received reminders, newest first. Types 3, 4 and 5 are kept only while Utility.isEnd
     * reports their StopTime as not reached; every other type is always kept.
     */
    public ArrayList<Recvremind> getUnreadRecvRemind() { //获取未读接受提醒事件
        ArrayList<Recvremind> list = new ArrayList();
        long cursorID = qihuaJni.DBExecSql("select ID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,NotifyMethod,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted,SeeFlag from qihua_recvremind where Deleted = 0 and SeeFlag = 0 order by CreateTime desc");
        if (cursorID == 0) {
            qihuaJni.DBRelease(cursorID);
            return list;
        }
        int recordCount = qihuaJni.DBGetRecordCount(cursorID);
        for (int i = 0; i < recordCount; i++) {
            Recvremind remind = new Recvremind();
            remind.ID = qihuaJni.DBGetIntValue(cursorID, i, 0);
            remind.Subject = qihuaJni.DBGetStrValue(cursorID, i, 1);
            remind.RecvUsers = qihuaJni.DBGetStrValue(cursorID, i, 2);
            remind.SendUser = qihuaJni.DBGetStrValue(cursorID, i, 3);
            remind.SendName = qihuaJni.DBGetStrValue(cursorID, i, 4);
            remind.CreateTime = qihuaJni.DBGetStrValue(cursorID, i, 5);
            remind.RemindType = qihuaJni.DBGetIntValue(cursorID, i, 6);
            remind.NotifyId = qihuaJni.DBGetIntValue(cursorID, i, 7);
            remind.NotifyMethod = qihuaJni.DBGetIntValue(cursorID, i, 8);
            remind.RemintTime = qihuaJni.DBGetStrValue(cursorID, i, 9);
            remind.StopTime = qihuaJni.DBGetStrValue(cursorID, i, 10);
            remind.audiofile = qihuaJni.DBGetStrValue(cursorID, i, 11);
            remind.audiosize = qihuaJni.DBGetIntValue(cursorID, i, 12);
            remind.audioduration = qihuaJni.DBGetIntValue(cursorID, i, 13);
            remind.Deleted = qihuaJni.DBGetIntValue(cursorID, i, 14);
            remind.SeeFlag = qihuaJni.DBGetIntValue(cursorID, i, 15);
            if (remind.RemindType != 3 && remind.RemindType != 4 && remind.RemindType != 5) {
                list.add(remind);
            } else if (!Utility.isEnd(remind.StopTime)) {
                list.add(remind);
            }
        }
        qihuaJni.DBRelease(cursorID);
        return list;
    }

    /**
     * Number of unread, non-deleted received reminders, without the StopTime check of
     * getUnreadRecvRemind.
     */
    public int getUnreadRecvRemindCount() {
        long cursorID = qihuaJni.DBExecSql("select ID from qihua_recvremind where Deleted = 0 and SeeFlag = 0 ");
        if (cursorID == 0) {
            qihuaJni.DBRelease(cursorID);
            return 0;
        }
        int recordCount = qihuaJni.DBGetRecordCount(cursorID);
        qihuaJni.DBRelease(cursorID);
        return recordCount;
    }

    /**
     * True when an unread @-message is addressed to me and was not sent by from. GetMessage passes
     * a group account as me and the signed-in account as from.
     */
    public boolean isHasAtMessage(String me, String from) {
        // quotes are doubled so the values stay inside the SQL string literals
        String safeMe = me == null ? null : me.replace("'", "''");
        String safeFrom = from == null ? null : from.replace("'", "''");
        String sql = " select duration,deviceType,filepath,fromuser,ID,issend,msgid,msgtype,seeflag,sendfail,sendtime,totype,touser,content,localpath,font,unzipurl,unzipflag from qihua_message where  Deleted = 0 and seeflag = 0 and atflag = 1 and touser = '" + safeMe + "' and fromuser !='" + safeFrom + "'";
        long cursorR = this.qihuaJni.DBExecSql(sql);
        if (cursorR == 0L) {
            this.qihuaJni.DBRelease(cursorR);
            return false;
        }
        int rows = this.qihuaJni.DBGetRecordCount(cursorR);
        this.qihuaJni.DBRelease(cursorR);
        return rows > 0 ? true : false;
    }

    /**
     * Same literal builder as sqlText: doubled single quotes inside quotes, and bare NULL for
     * null.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }


    /**
     * type 0 lists servtype 0 plus 1 to 3 when service 2 is supported and 4 to 6 when service 13
     * is supported; with both, the filter reads " and (servtype = 0 or servtype = 1 ... or
     * servtype = 6 ) ". With neither supported, no servtype filter is added and every type is
     * listed. Types 1 to 3 use fixed groups, and any other type adds no filter.
     */
    public ArrayList<AppMessage> getAppMessageList(int type) {
        ArrayList<AppMessage> list = new ArrayList<AppMessage>();

        String sqlCondition = "";
        if (type == 0) { // servtype 0 plus the service types the server supports
            String sql_content_one = "";
            if (qihuaJni.SupportService(2) == 1) {
                sql_content_one = " servtype = 1 or servtype = 2 or servtype = 3";
            }
            String sql_content_two = "";
            if (qihuaJni.SupportService(13) == 1) {
                sql_content_two = " servtype = 4 or servtype = 5 or servtype = 6";
            }

            if (!TextUtils.isEmpty(sql_content_one)) {
                if (!TextUtils.isEmpty(sql_content_two)) {
                    sqlCondition = sql_content_one + " or " + sql_content_two;
                } else {
                    sqlCondition = sql_content_one;
                }
            } else {
                sqlCondition = sql_content_two;
            }

            if (!TextUtils.isEmpty(sqlCondition)) {
                sqlCondition = " and (servtype = 0 or " + sqlCondition + " ) ";
            }

        } else if (type == 1) {
            sqlCondition += " and (servtype = 1 or servtype = 2 or servtype = 3) ";
        } else if (type == 2) {
            sqlCondition += " and (servtype = 4 or servtype = 5 or servtype = 6) ";
        } else if (type == 3) {
            sqlCondition += " and (servtype = 0) ";
        }

        String sql = "select ID,ServID,relationid,fromacc,fromname,msgdesc,servtype,msgtime,SeeFlag,Deleted,ExtData from qihua_appmessage where Deleted = 0 " + sqlCondition + " order by msgtime desc";
        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }
        int count = qihuaJni.DBGetRecordCount(Handle);

        for (int i = 0; i < count; i++) {
            AppMessage info = new AppMessage();
            info.ID = qihuaJni.DBGetIntValue(Handle, i, 0);
            info.ServID = qihuaJni.DBGetIntValue(Handle, i, 1);
            info.relationid = qihuaJni.DBGetIntValue(Handle, i, 2);
            info.fromacc = qihuaJni.DBGetStrValue(Handle, i, 3);
            info.fromname = qihuaJni.DBGetStrValue(Handle, i, 4);
            info.msgdesc = qihuaJni.DBGetStrValue(Handle, i, 5);
            info.servtype = qihuaJni.DBGetIntValue(Handle, i, 6);
            info.msgtime = qihuaJni.DBGetStrValue(Handle, i, 7);
            info.SeeFlag = qihuaJni.DBGetIntValue(Handle, i, 8);
            info.deleted = qihuaJni.DBGetIntValue(Handle, i, 9);
            info.ExtData = qihuaJni.DBGetStrValue(Handle, i, 10);
            list.add(info);
        }
        qihuaJni.DBRelease(Handle);
        return list;
    }

    /**
     * App message by id, deleted rows included; null when missing.
     */
    public AppMessage getAppMessageById(int appmessageId) {
        String sql = "select ID,ServID,relationid,fromacc,fromname,msgdesc,servtype,msgtime,SeeFlag,deleted,ExtData from qihua_appmessage where id = " + appmessageId;
        long Handle = qihuaJni.DBExecSql(sql);
        AppMessage info = null;
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return info;
        }

        int count = qihuaJni.DBGetRecordCount(Handle);
        if (count > 0) {
            info = new AppMessage();
            info.ID = qihuaJni.DBGetIntValue(Handle, 0, 0);
            info.ServID = qihuaJni.DBGetIntValue(Handle, 0, 1);
            info.relationid = qihuaJni.DBGetIntValue(Handle, 0, 2);
            info.fromacc = qihuaJni.DBGetStrValue(Handle, 0, 3);
            info.fromname = qihuaJni.DBGetStrValue(Handle, 0, 4);
            info.msgdesc = qihuaJni.DBGetStrValue(Handle, 0, 5);
            info.servtype = qihuaJni.DBGetIntValue(Handle, 0, 6);
            info.msgtime = qihuaJni.DBGetStrValue(Handle, 0, 7);
            info.SeeFlag = qihuaJni.DBGetIntValue(Handle, 0, 8);
            info.deleted = qihuaJni.DBGetIntValue(Handle, 0, 9);
            info.ExtData = qihuaJni.DBGetStrValue(Handle, 0, 10);
        }
        qihuaJni.DBRelease(Handle);
        return info;
    }

    /**
     * Soft-deletes one app message.
     */
    public void deleteAppMessage(int i) {
        long Handle = qihuaJni.DBExecSql("update qihua_appmessage set Deleted = 1  where id=" + i);
        if (Handle == 0) {
            return;
        }
        qihuaJni.DBRelease(Handle);
    }

    /**
     * Number of unread, non-deleted app messages of every servtype.
     */
    public int getUnReadAppMessageCount() {
        String sql = "select ID from qihua_appmessage where Deleted = 0 and SeeFlag = 0";

        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return 0;
        }

        int count = qihuaJni.DBGetRecordCount(Handle);
        qihuaJni.DBRelease(Handle);
        return count;
    }

    /**
     * Hard-deletes one meeting summary.
     */
    public void deleteConNoticeSummary(int id) {
        String sql = "delete from qihua_confnoticesummary where id=" + id;
        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            return;
        }
        qihuaJni.DBRelease(Handle);
    }

    /**
     * 获取所有的纪要
     */
    public ArrayList<ConfNoticeSummary> getMinutesByType(boolean isSend) {
        // isSend true lists sent summaries (status other than 2, or drafts), newest first; false
        // lists received ones that are not drafts and have status 0, unread first.
        String sql="";
        if (isSend) {
            sql = "select" +
                    " id,ServID,noticeid,senduser,sendName,subject,content,joinTime,joinPlace,JoinUser,docfile,localdocfile,recvdepartments,recvusers,URL,fwid,curtime,SendFlag,RecvFlag,SendStatus,Deleted,SeeFlag,draftflag " +
                    "from qihua_confnoticesummary where  Deleted = 0 and SendFlag = 1  and (SendStatus != 2 or draftflag = 1) order by curtime desc";
        }else {
            sql = "select" +
                    " id,ServID,noticeid,senduser,sendName,subject,content,joinTime,joinPlace,JoinUser,docfile,localdocfile,recvdepartments,recvusers,URL,fwid,curtime,SendFlag,RecvFlag,SendStatus,Deleted,SeeFlag,draftflag " +
                    "from qihua_confnoticesummary where Deleted = 0  and RecvFlag = 1 and draftflag != 1 and SendStatus = 0 order by SeeFlag asc,curtime desc";
        }
        ArrayList<ConfNoticeSummary> list = new ArrayList<ConfNoticeSummary>();
        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }
        int count = qihuaJni.DBGetRecordCount(Handle);
        if (count == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }

        for (int i = 0; i < count; i++) {
            ConfNoticeSummary info = new ConfNoticeSummary();
            info.id = qihuaJni.DBGetIntValue(Handle, i, 0);
            info.ServID = qihuaJni.DBGetIntValue(Handle, i, 1);
            info.noticeid = qihuaJni.DBGetIntValue(Handle, i, 2);
            info.senduser = qihuaJni.DBGetStrValue(Handle, i, 3);
            info.sendName = qihuaJni.DBGetStrValue(Handle, i, 4);
            info.subject = qihuaJni.DBGetStrValue(Handle, i, 5);
            info.content = qihuaJni.DBGetStrValue(Handle, i, 6);
            info.joinTime = qihuaJni.DBGetStrValue(Handle, i, 7);
            info.joinPlace = qihuaJni.DBGetStrValue(Handle, i, 8);
            info.JoinUser = qihuaJni.DBGetStrValue(Handle, i, 9);
            info.docfile = qihuaJni.DBGetStrValue(Handle, i, 10);
            info.localdocfile = qihuaJni.DBGetStrValue(Handle, i, 11);
            info.recvdepartments = qihuaJni.DBGetStrValue(Handle, i, 12);
            info.recvusers = qihuaJni.DBGetStrValue(Handle, i, 13);
            info.URL = qihuaJni.DBGetStrValue(Handle, i, 14);
            info.fwid = qihuaJni.DBGetIntValue(Handle, i, 15);
            info.curtime = qihuaJni.DBGetStrValue(Handle, i, 16);
            info.SendFlag = qihuaJni.DBGetIntValue(Handle, i, 17);
            info.RecvFlag = qihuaJni.DBGetIntValue(Handle, i, 18);
            info.SendStatus = qihuaJni.DBGetIntValue(Handle, i, 19);
            info.Deleted = qihuaJni.DBGetIntValue(Handle, i, 20);
            info.SeeFlag = qihuaJni.DBGetIntValue(Handle, i, 21);
            info.draftflag = qihuaJni.DBGetIntValue(Handle, i, 22);
            list.add(info);
        }
        qihuaJni.DBRelease(Handle);
        return list;
    }

    /**
     * 通过id获取对应ConfNoticeSummary的数据
     */
    public ConfNoticeSummary getConfNoticeSummaryByID(int id) {
        // Meeting summary by id with no deleted filter; null when missing.
        String sql = "select id,ServID,noticeid,senduser,sendName,subject,content,joinTime,joinPlace,JoinUser,docfile,"
                + "localdocfile,recvdepartments,recvusers,URL,fwid,curtime,SendFlag,RecvFlag,SendStatus,Deleted,SeeFlag,draftflag from qihua_confnoticesummary where id= " + id;

        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return null;
        }
        int count = qihuaJni.DBGetRecordCount(Handle);
        if (count == 0) {
            qihuaJni.DBRelease(Handle);
            return null;
        }
        ConfNoticeSummary conNotice = new ConfNoticeSummary();
        conNotice.id = qihuaJni.DBGetIntValue(Handle, 0, 0);
        conNotice.ServID = qihuaJni.DBGetIntValue(Handle, 0, 1);
        conNotice.noticeid = qihuaJni.DBGetIntValue(Handle, 0, 2);
        conNotice.senduser = qihuaJni.DBGetStrValue(Handle, 0, 3);
        conNotice.sendName = qihuaJni.DBGetStrValue(Handle, 0, 4);
        conNotice.subject = qihuaJni.DBGetStrValue(Handle, 0, 5);
        conNotice.content = qihuaJni.DBGetStrValue(Handle, 0, 6);
        conNotice.joinTime = qihuaJni.DBGetStrValue(Handle, 0, 7);
        conNotice.joinPlace = qihuaJni.DBGetStrValue(Handle, 0, 8);
        conNotice.JoinUser = qihuaJni.DBGetStrValue(Handle, 0, 9);
        conNotice.docfile = qihuaJni.DBGetStrValue(Handle, 0, 10);
        conNotice.localdocfile = qihuaJni.DBGetStrValue(Handle, 0, 11);
        conNotice.recvdepartments = qihuaJni.DBGetStrValue(Handle, 0, 12);
        conNotice.recvusers = qihuaJni.DBGetStrValue(Handle, 0, 13);
        conNotice.URL = qihuaJni.DBGetStrValue(Handle, 0, 14);
        conNotice.fwid = qihuaJni.DBGetIntValue(Handle, 0, 15);
        conNotice.curtime = qihuaJni.DBGetStrValue(Handle, 0, 16);
        conNotice.SendFlag = qihuaJni.DBGetIntValue(Handle, 0, 17);
        conNotice.RecvFlag = qihuaJni.DBGetIntValue(Handle, 0, 18);
        conNotice.SendStatus = qihuaJni.DBGetIntValue(Handle, 0, 19);
        conNotice.Deleted = qihuaJni.DBGetIntValue(Handle, 0, 20);
        conNotice.SeeFlag = qihuaJni.DBGetIntValue(Handle, 0, 21);
        conNotice.draftflag = qihuaJni.DBGetIntValue(Handle, 0, 22);
        qihuaJni.DBRelease(Handle);
        return conNotice;
    }

    /**
     * 搜索查询
     */
    public ArrayList<ConfNoticeSummary> searchConfNoticeSummaryByType(boolean isSend, String searchContent) {
        // Searches summaries by subject. The sent branch has no status or draft filter, while the
        // received branch uses the same rules as getMinutesByType.
        String sql = "";
        // single quotes are doubled so the search text stays inside the SQL literal
        String escapedContent = searchContent == null ? null : searchContent.replace("'", "''");
        String filter = " and ( subject like '%" + escapedContent + "%' ) ";
        if (isSend) {
            sql = "select id,ServID,noticeid,senduser,sendName,subject,content,joinTime,joinPlace,JoinUser,docfile,"
                    + "localdocfile,recvdepartments,recvusers,URL,fwid,curtime,SendFlag,RecvFlag,SendStatus,Deleted,SeeFlag,draftflag "
                    + "from qihua_confnoticesummary where  Deleted = 0 and SendFlag = 1 " + filter + " order by curtime desc";
        } else {
            sql = "select id,ServID,noticeid,senduser,sendName,subject,content,joinTime,joinPlace,JoinUser,docfile,"
                    + "localdocfile,recvdepartments,recvusers,URL,fwid,curtime,SendFlag,RecvFlag,SendStatus,Deleted,SeeFlag,draftflag "
                    + "from qihua_confnoticesummary where Deleted = 0  and RecvFlag = 1 and draftflag != 1 and SendStatus = 0" + filter + " order by curtime desc";
        }

        ArrayList<ConfNoticeSummary> list = new ArrayList<ConfNoticeSummary>();
        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }
        int count = qihuaJni.DBGetRecordCount(Handle);
        if (count == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }

        for (int i = 0; i < count; i++) {
            ConfNoticeSummary info = new ConfNoticeSummary();
            info.id = qihuaJni.DBGetIntValue(Handle, i, 0);
            info.ServID = qihuaJni.DBGetIntValue(Handle, i, 1);
            info.noticeid = qihuaJni.DBGetIntValue(Handle, i, 2);
            info.senduser = qihuaJni.DBGetStrValue(Handle, i, 3);
            info.sendName = qihuaJni.DBGetStrValue(Handle, i, 4);
            info.subject = qihuaJni.DBGetStrValue(Handle, i, 5);
            info.content = qihuaJni.DBGetStrValue(Handle, i, 6);
            info.joinTime = qihuaJni.DBGetStrValue(Handle, i, 7);
            info.joinPlace = qihuaJni.DBGetStrValue(Handle, i, 8);
            info.JoinUser = qihuaJni.DBGetStrValue(Handle, i, 9);
            info.docfile = qihuaJni.DBGetStrValue(Handle, i, 10);
            info.localdocfile = qihuaJni.DBGetStrValue(Handle, i, 11);
            info.recvdepartments = qihuaJni.DBGetStrValue(Handle, i, 12);
            info.recvusers = qihuaJni.DBGetStrValue(Handle, i, 13);
            info.URL = qihuaJni.DBGetStrValue(Handle, i, 14);
            info.fwid = qihuaJni.DBGetIntValue(Handle, i, 15);
            info.curtime = qihuaJni.DBGetStrValue(Handle, i, 16);
            info.SendFlag = qihuaJni.DBGetIntValue(Handle, i, 17);
            info.RecvFlag = qihuaJni.DBGetIntValue(Handle, i, 18);
            info.SendStatus = qihuaJni.DBGetIntValue(Handle, i, 19);
            info.Deleted = qihuaJni.DBGetIntValue(Handle, i, 20);
            info.SeeFlag = qihuaJni.DBGetIntValue(Handle, i, 21);
            info.draftflag = qihuaJni.DBGetIntValue(Handle, i, 22);
            list.add(info);
        }
        qihuaJni.DBRelease(Handle);
        return list;
    }

    /**
     * 通过会议所对应的ID，获取所对应的会议的Summary
     */
    public ConfNoticeSummary getSummaryByNoticeServerID(int noticeserverid) {
        // Latest non-deleted summary this user sent for the given notice server id, including
        // conftype at position 23; null when there is none.
        String sql = "select id,ServID,noticeid,senduser,sendName,subject,content,joinTime,joinPlace,JoinUser,docfile,localdocfile,recvdepartments,recvusers,URL,fwid,curtime,SendFlag,RecvFlag,SendStatus,Deleted,SeeFlag,draftflag,conftype from qihua_confnoticesummary where  noticeId = " + noticeserverid + " and Deleted = 0 and SendFlag = 1 order by curtime desc";
        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return null;
        }

        int count = qihuaJni.DBGetRecordCount(Handle);
        if (count == 0) {
            qihuaJni.DBRelease(Handle);
            return null;
        }

        ConfNoticeSummary conNotice = new ConfNoticeSummary();
        conNotice.id = qihuaJni.DBGetIntValue(Handle, 0, 0);
        conNotice.ServID = qihuaJni.DBGetIntValue(Handle, 0, 1);
        conNotice.noticeid = qihuaJni.DBGetIntValue(Handle, 0, 2);
        conNotice.senduser = qihuaJni.DBGetStrValue(Handle, 0, 3);
        conNotice.sendName = qihuaJni.DBGetStrValue(Handle, 0, 4);
        conNotice.subject = qihuaJni.DBGetStrValue(Handle, 0, 5);
        conNotice.content = qihuaJni.DBGetStrValue(Handle, 0, 6);
        conNotice.joinTime = qihuaJni.DBGetStrValue(Handle, 0, 7);
        conNotice.joinPlace = qihuaJni.DBGetStrValue(Handle, 0, 8);
        conNotice.JoinUser = qihuaJni.DBGetStrValue(Handle, 0, 9);
        conNotice.docfile = qihuaJni.DBGetStrValue(Handle, 0, 10);
        conNotice.localdocfile = qihuaJni.DBGetStrValue(Handle, 0, 11);
        conNotice.recvdepartments = qihuaJni.DBGetStrValue(Handle, 0, 12);
        conNotice.recvusers = qihuaJni.DBGetStrValue(Handle, 0, 13);
        conNotice.URL = qihuaJni.DBGetStrValue(Handle, 0, 14);
        conNotice.fwid = qihuaJni.DBGetIntValue(Handle, 0, 15);
        conNotice.curtime = qihuaJni.DBGetStrValue(Handle, 0, 16);
        conNotice.SendFlag = qihuaJni.DBGetIntValue(Handle, 0, 17);
        conNotice.RecvFlag = qihuaJni.DBGetIntValue(Handle, 0, 18);
        conNotice.SendStatus = qihuaJni.DBGetIntValue(Handle, 0, 19);
        conNotice.Deleted = qihuaJni.DBGetIntValue(Handle, 0, 20);
        conNotice.SeeFlag = qihuaJni.DBGetIntValue(Handle, 0, 21);
        conNotice.draftflag = qihuaJni.DBGetIntValue(Handle, 0, 22);
        conNotice.conftype = qihuaJni.DBGetIntValue(Handle, 0, 23);
        qihuaJni.DBRelease(Handle);
        return conNotice;
    }


    /**
     * Meeting types in SortIndex order. A failed query returns the empty list without a release
     * call.
     */
    public ArrayList<ConfNoticeType> getConfNoticeType() {
        ArrayList<ConfNoticeType> list = new ArrayList<ConfNoticeType>();
        String sql = " select TypeId,TypeName from qihua_confnoticetype order by SortIndex";

        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            return list;
        }
        int count = qihuaJni.DBGetRecordCount(Handle);

        for (int i = 0; i < count; i++) {
            ConfNoticeType info = new ConfNoticeType();
            info.typeId = qihuaJni.DBGetIntValue(Handle, i, 0);
            info.typeName = qihuaJni.DBGetStrValue(Handle, i, 1);
            list.add(info);
        }
        qihuaJni.DBRelease(Handle);
        return list;
    }

    /**
     * 通过typeName获取ID
     */
    public int getConfNoticeTypeNameByID(String typeName) {
        // single quotes are doubled so the name stays inside the SQL literal
        String escapedName = typeName == null ? null : typeName.replace("'", "''");
        // Returns the TypeId whose TypeName equals the given name, read from row 0.
        String sql = " select TypeId from qihua_confnoticetype where TypeName = '" + escapedName + "'";
        long Handle = qihuaJni.DBExecSql(sql);
        int typeid = qihuaJni.DBGetIntValue(Handle, 0, 0);
        qihuaJni.DBRelease(Handle);
        return typeid;
    }

    /**
     * Devices linked to the account, most recent login first.
     */
    public ArrayList<Device> getDeviceList() {
        String sql = "select" +
                " DeviceID,DevType,MClientV,MBrand,MModel,PClientV,PWinInfo,ISBlack,LoginTime " +
                "from qihua_userdevice order by LoginTime desc";
        ArrayList<Device> list = new ArrayList<Device>();
        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }
        int count = qihuaJni.DBGetRecordCount(Handle);
        if (count == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }

        for (int i = 0; i < count; i++) {
            Device info = new Device();
            info.DeviceID = qihuaJni.DBGetStrValue(Handle, i, 0);
            info.DevType = qihuaJni.DBGetIntValue(Handle, i, 1);
            info.MClientV = qihuaJni.DBGetStrValue(Handle, i, 2);
            info.MBrand = qihuaJni.DBGetStrValue(Handle, i, 3);
            info.MModel = qihuaJni.DBGetStrValue(Handle, i, 4);
            info.PClientV = qihuaJni.DBGetStrValue(Handle, i, 5);
            info.PWinInfo = qihuaJni.DBGetStrValue(Handle, i, 6);
            info.ISBlack = qihuaJni.DBGetIntValue(Handle, i, 7);
            info.LoginTime = qihuaJni.DBGetStrValue(Handle, i, 8);
            list.add(info);
        }
        qihuaJni.DBRelease(Handle);
        return list;
    }

    /**
     * Flow subtypes of one type in creation order.
     */
    public List<FlowType> getFlowSubtypeByType(int type) {
        List<FlowType> list = new ArrayList<>();

        String sql = "select type,subtype,name from qihua_flowtypetoname where type = " + type + " order by crtime";
        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }
        int count = qihuaJni.DBGetRecordCount(Handle);
        if (count == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }

        for (int i = 0; i < count; i++) {
            FlowType info = new FlowType();
            info.type = qihuaJni.DBGetIntValue(Handle, i, 0);
            info.subtype = qihuaJni.DBGetIntValue(Handle, i, 1);
            info.name = qihuaJni.DBGetStrValue(Handle, i, 2);
            list.add(info);
        }
        qihuaJni.DBRelease(Handle);
        return list;
    }


    /**
     * Shared reader for flow lists. The SQL must select getFlowInfoColumns or
     * getApprovalFlowInfoColumns, because the 39 positions read here follow that exact order.
     */
    public List<YqflowInfo> getFlowInfo(String sql) {
        List<YqflowInfo> flows = new ArrayList<YqflowInfo>();
        long pdb = qihuaJni.DBExecSql(sql);
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return flows;
        } else {
            int recCount = qihuaJni.DBGetRecordCount(pdb);

            if (recCount == 0) {
                qihuaJni.DBRelease(pdb);
                return flows;
            }

            for (int i = 0; i < recCount; i++) {
                YqflowInfo flowInfo = new YqflowInfo();
                flowInfo.ID = qihuaJni.DBGetIntValue(pdb, i, 0);
                flowInfo.servID = qihuaJni.DBGetIntValue(pdb, i, 1);
                flowInfo.flowtype = qihuaJni.DBGetIntValue(pdb, i, 2);
                flowInfo.startTime = qihuaJni.DBGetStrValue(pdb, i, 3);
                flowInfo.endTime = qihuaJni.DBGetStrValue(pdb, i, 4);
                flowInfo.reason = qihuaJni.DBGetStrValue(pdb, i, 5);
                flowInfo.docfile = qihuaJni.DBGetStrValue(pdb, i, 6);
                flowInfo.localDocFile = qihuaJni.DBGetStrValue(pdb, i, 7);
                flowInfo.isFast = qihuaJni.DBGetIntValue(pdb, i, 8);
                flowInfo.approvalUsers = qihuaJni.DBGetStrValue(pdb, i, 9);
                flowInfo.exeuser = qihuaJni.DBGetStrValue(pdb, i, 10);

                flowInfo.useCarType = qihuaJni.DBGetIntValue(pdb, i, 11);
                flowInfo.driverMan = qihuaJni.DBGetStrValue(pdb, i, 12);
                flowInfo.fromPlace = qihuaJni.DBGetStrValue(pdb, i, 13);
                flowInfo.toPlace = qihuaJni.DBGetStrValue(pdb, i, 14);
                flowInfo.passPlace = qihuaJni.DBGetStrValue(pdb, i, 15);
                flowInfo.personCount = qihuaJni.DBGetIntValue(pdb, i, 16);

                flowInfo.sealType = qihuaJni.DBGetIntValue(pdb, i, 17);
                flowInfo.sealCount = qihuaJni.DBGetIntValue(pdb, i, 18);
                flowInfo.revoke = qihuaJni.DBGetIntValue(pdb, i, 19);
                flowInfo.revokeTime = qihuaJni.DBGetStrValue(pdb, i, 20);
                flowInfo.revokeName = qihuaJni.DBGetStrValue(pdb, i, 21);

                flowInfo.crtime = qihuaJni.DBGetStrValue(pdb, i, 22);
                flowInfo.sendFlag = qihuaJni.DBGetIntValue(pdb, i, 23);
                flowInfo.recvFlag = qihuaJni.DBGetIntValue(pdb, i, 24);
                flowInfo.sendStatus = qihuaJni.DBGetIntValue(pdb, i, 25);
                flowInfo.deleted = qihuaJni.DBGetIntValue(pdb, i, 26);
                flowInfo.seeFlag = qihuaJni.DBGetIntValue(pdb, i, 27);
                flowInfo.draftFlag = qihuaJni.DBGetIntValue(pdb, i, 28);
                flowInfo.approvflag = qihuaJni.DBGetIntValue(pdb, i, 29);
                flowInfo.handleflag = qihuaJni.DBGetIntValue(pdb, i, 30);
                flowInfo.handleFinish = qihuaJni.DBGetIntValue(pdb, i, 31);
                flowInfo.sendUser = qihuaJni.DBGetIntValue(pdb, i, 32);
                flowInfo.sendname = qihuaJni.DBGetStrValue(pdb, i, 33);
                // Position 34 is handlestate in getFlowInfoColumns but b.state in
                // getApprovalFlowInfoColumns, so in approval lists this field holds the approver's
                // own state.
                flowInfo.handlestate = qihuaJni.DBGetIntValue(pdb, i, 34);
                flowInfo.updatetime = qihuaJni.DBGetStrValue(pdb, i, 35);
                flowInfo.prompttext = qihuaJni.DBGetStrValue(pdb, i, 36);
                flowInfo.handletext = qihuaJni.DBGetStrValue(pdb, i, 37);
                flowInfo.canceldesc = qihuaJni.DBGetStrValue(pdb, i, 38);
                flows.add(flowInfo);
            }
            qihuaJni.DBRelease(pdb);
        }
        return flows;
    }

    /**
     * Soft-deletes one flow by local ID; delyqFlowById below does the same.
     */
    public void delFlowInfoById(int id) {
        String sql = "UPDATE qihua_yqflowinfo SET Deleted = 1 WHERE ID = " + id;
        long pdb = qihuaJni.DBExecSql(sql);

        qihuaJni.DBRelease(pdb);
    }

    /**
     * Own applications that were sent and not deleted. nRequestType 1 is pending (handlestate 0),
     * 2 states 2 or 3, 3 state 1, 4 states 4, 5 or 7, and 5 drafts, revoked or state 6; 0 and any
     * other value add no filter. A nonzero nFlowType also restricts the flow type.
     */
    public List<YqflowInfo> getMyApplyFlowInfo(int nRequestType, int nFlowType) {
        String reqTypes = " ";
        switch (nRequestType) {
            case 0:
                reqTypes = " ";
                break;
            case 1:
                reqTypes = reqTypes
                        + " and draftflag != 1 and Revoke != 1 and handlestate = 0 ";
                break;
            case 2:
                reqTypes = reqTypes
                        + " and draftflag != 1 and Revoke != 1 and ( handlestate = 2 or handlestate = 3 ) ";

                break;
            case 3:
                reqTypes = reqTypes
                        + " and draftflag != 1 and Revoke != 1 and handlestate = 1 ";
                break;
            case 4:
                reqTypes = reqTypes
                        + " and draftflag != 1 and Revoke != 1 and ( handlestate = 4 or handlestate = 5 or handlestate = 7 ) ";
                break;
            case 5:
                reqTypes = reqTypes
                        + " and ( draftflag = 1 or Revoke = 1 or handlestate = 6 ) ";
                break;
        }

        if (nFlowType != 0) {
            reqTypes = reqTypes + " and flowtype = " + nFlowType + " ";
        }
        String sql = "select " + getFlowInfoColumns()
                + " from qihua_yqflowinfo where deleted = 0 and sendStatus = 0 and sendFlag = 1 " + reqTypes
                + " order by crtime desc ";
        return getFlowInfo(sql);
    }

    /**
     * Live flows (not deleted, not revoked, not drafts, status 0) the user sent, must handle, or
     * is the driver for, most recently updated first. nType 1 and 2 restrict flowtype; 0 and other
     * values do not.
     */
    public List<YqflowInfo> getFlowAll(int nType, int nUserID) {
        String typess = " and (sendFlag = 1 or handleflag = 1 or driverman =" + nUserID + ") ";
        switch (nType) {
            case 0:
                typess = typess + "";
                break;
            case 1:
                typess = typess + " and flowtype = 1 ";
                break;
            case 2:
                typess = typess + " and flowtype = 2 ";
                break;
        }
        String sql = "select " + getFlowInfoColumns()
                + " from qihua_yqflowinfo where  deleted = 0 and revoke = 0 and draftflag = 0 and sendstatus = 0 " + typess
                + " order by updatetime desc ";

        return getFlowInfo(sql);
    }

    /**
     * Joins each flow to the approval rows of userId with usertype 0. nApproveState 0 or values
     * above 4 add no state filter, so every flow where the user is an approver is listed, newest
     * first.
     */
    public List<YqflowInfo> getMyApprovalFlowInfo(int nApproveState, int nFlowType, int userId) {
        // b.state is nApproveState - 1 for states 1..4
        String reqTypes = " and b.userid = " + userId + " ";
        switch (nApproveState) {
            case 0:
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                reqTypes = reqTypes + " and a.revoke!=1 and b.state = " + (nApproveState - 1) + " ";
                break;
        }

        if (nFlowType != 0) {
            reqTypes = reqTypes + " and flowtype = " + nFlowType + " ";
        }

        String sql = "select "
                + getApprovalFlowInfoColumns()
                + " from qihua_yqflowinfo a INNER JOIN qihua_flowapproval b ON a.id = b.flowID "
                + " where a.deleted = 0 and a.sendstatus = 0 and approvflag = 1 and b.usertype = 0 " + reqTypes
                + " order by a.crtime desc ";
        return getFlowInfo(sql);
    }

    /**
     * Flows the user is informed of (handleflag 1). nType 1 keeps handlestate 1, 2 keeps states 4,
     * 5 or 7, and 0 keeps all; a nonzero nFlowType also restricts the type.
     */
    public List<YqflowInfo> getInformMeFlowInfo(int nType, int nFlowType) {
        String sqlType = " and handleflag = 1  ";

        switch (nType) {
            case 0:
                break;
            case 1:
                sqlType = sqlType + " and handlestate = 1 ";
                break;
            case 2:
                sqlType = sqlType + " and (handlestate = 4 or handlestate =5 or handlestate = 7) ";
                break;
        }
        if (nFlowType != 0) {
            sqlType = sqlType + " and flowtype = " + nFlowType + " ";
        }
        String sql = "select " + getFlowInfoColumns() + " from qihua_yqflowinfo where deleted = 0 " + sqlType
                + " order by crtime desc ";
        return getFlowInfo(sql);
    }

    // 通过标题模糊查询
    public List<Notice> getRelativeMeetingNotice(String str, int start) {
        // Pages of sent, live meeting notices (Type 2, subtype 1, not forwarded or modified) that
        // have no summary yet or whose summary was deleted, found through the LEFT JOIN. A
        // nonempty str filters by subject. Each page holds 10 rows from offset start, newest
        // first.
        List<Notice> notices = new ArrayList<Notice>();
        String sql = "select distinct n.ID,n.Subject,n.Summary,n.URL,n.content,n.sendname,n.CreateTime,n.Type  from qihua_noticeinfo n"
                + " LEFT JOIN qihua_confnoticesummary c ON n.ServID = c.noticeid "
                + " where (c.noticeid IS NULL or c.Deleted = 1)";

        if (!TextUtils.isEmpty(str)) {
            sql = sql + " and n.Deleted = 0 and n.SendFlag = 1 and n.draftflag = 0  and n.SendStatus = 0 and n.Revoke = 0 " +
                    "and n.fwid = 0 and n.modifyid = 0 and n.Type = 2 and n.subtype = 1  " + " and n.Subject like '%"
                    + str.replace("'", "''") + "%' ";
        } else {
            sql = sql
                    + " and n.Deleted = 0 and n.SendFlag = 1 and n.draftflag = 0  and n.SendStatus = 0 and n.Revoke = 0 "
                    + "and n.fwid = 0 and n.modifyid = 0 and n.Type = 2 and n.subtype = 1  ";
        }

        sql = sql + " order by CreateTime desc limit " + start + " ,10";

        long pdb = qihuaJni.DBExecSql(sql);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return notices;
        }
        recCount = qihuaJni.DBGetRecordCount(pdb);
        if (recCount == 0) {
            qihuaJni.DBRelease(pdb);
            return notices;
        }
        for (int i = 0; i < recCount; i++) {
            Notice notice = new Notice();
            notice.ID = qihuaJni.DBGetIntValue(pdb, i, 0);
            notice.Subject = qihuaJni.DBGetStrValue(pdb, i, 1);
            notice.Summary = qihuaJni.DBGetStrValue(pdb, i, 2);
            notice.URL = qihuaJni.DBGetStrValue(pdb, i, 3);
            notice.content = qihuaJni.DBGetStrValue(pdb, i, 4);
            notice.sendname = qihuaJni.DBGetStrValue(pdb, i, 5);
            notice.CreateTime = qihuaJni.DBGetStrValue(pdb, i, 6);
            notice.Type = qihuaJni.DBGetStrValue(pdb, i, 7);
            notices.add(notice);
        }
        qihuaJni.DBRelease(pdb);
        return notices;
    }

    /**
     * First flow with this local id, or null.
     */
    public YqflowInfo getFlowInfoByID(int nID) {
        String sql = "select " + getFlowInfoColumns() + " from qihua_yqflowinfo where id = " + nID;
        List<YqflowInfo> infos = getFlowInfo(sql);
        if (infos != null && infos.size() > 0) {
            return infos.get(0);
        }
        return null;
    }

    /**
     * First flow with this server id, or null.
     */
    public YqflowInfo getFlowInfoBySerID(int nServID) {
        String sql = "select " + getFlowInfoColumns() + " from qihua_yqflowinfo where ServID = " + nServID;
        List<YqflowInfo> infos = getFlowInfo(sql);
        if (infos != null && infos.size() > 0) {
            return infos.get(0);
        }
        return null;
    }


    /**
     * Name entry for a type and subtype pair, or null when missing.
     */
    public FlowType getFlowSubtypeByTypeID(int nType, int nSubtype) {
        String sql = "select type,subtype,name from qihua_flowtypetoname where type = " + nType + " and subtype = " + nSubtype
                + " order by crtime";
        long pdb = qihuaJni.DBExecSql(sql);
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return null;
        } else {
            int recCount = qihuaJni.DBGetRecordCount(pdb);
            if (recCount == 0) {
                qihuaJni.DBRelease(pdb);
                return null;
            }

            FlowType ft = new FlowType();
            ft.type = qihuaJni.DBGetIntValue(pdb, 0, 0);
            ft.subtype = qihuaJni.DBGetIntValue(pdb, 0, 1);
            ft.name = qihuaJni.DBGetStrValue(pdb, 0, 2);
            qihuaJni.DBRelease(pdb);
            return ft;
        }
    }

    /**
     * The user's own approver row (userType 0) on the flow; with several rows the earliest crtime
     * wins. Returns null when there is none.
     */
    public Flowapproval getflowapprovalState(int nFlowID, int nUserid) {
        String sql = "select flowID,userid ,usertype ,state,content,sortorder,crtime "
                + "from qihua_flowapproval where flowID = " + nFlowID
                + " and userType = 0 and userid = " + nUserid + " order by crtime";
        long pdb = qihuaJni.DBExecSql(sql);
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return null;
        } else {
            int recCount = qihuaJni.DBGetRecordCount(pdb);
            if (recCount == 0) {
                qihuaJni.DBRelease(pdb);
                return null;
            }
            Flowapproval approval = new Flowapproval();
            approval.flowID = qihuaJni.DBGetIntValue(pdb, 0, 0);
            approval.userid = qihuaJni.DBGetIntValue(pdb, 0, 1);
            approval.usertype = qihuaJni.DBGetIntValue(pdb, 0, 2);
            approval.state = qihuaJni.DBGetIntValue(pdb, 0, 3);
            approval.content = qihuaJni.DBGetStrValue(pdb, 0, 4);
            approval.sortorder = qihuaJni.DBGetIntValue(pdb, 0, 5);
            approval.crtime = qihuaJni.DBGetStrValue(pdb, 0, 6);
            qihuaJni.DBRelease(pdb);
            return approval;
        }

    }

    public void delyqFlowById(int id) {
        String sql = "UPDATE qihua_yqflowinfo SET Deleted = 1 WHERE ID = " + id;
        long pdb = qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(pdb);
    }

    // 获取司机列表，只保留能找到用户信息的司机
    public List<FlowDriver> getflowDriver() {
        // Registered drivers, newest first; entries whose user id no longer resolves to a profile
        // are dropped.
        List<FlowDriver> flowApprovals = new ArrayList<FlowDriver>();
        String sql = "select userid,crtime from qihua_flowdriverinfo order by crtime desc";
        long pdb = qihuaJni.DBExecSql(sql);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return flowApprovals;
        }

        recCount = qihuaJni.DBGetRecordCount(pdb);
        if (recCount == 0) {
            qihuaJni.DBRelease(pdb);
            return flowApprovals;
        }

        for (int i = 0; i < recCount; i++) {
            FlowDriver flowDriver = new FlowDriver();
            flowDriver.userid = qihuaJni.DBGetIntValue(pdb, i, 0);
            flowDriver.crtime = qihuaJni.DBGetStrValue(pdb, i, 1);
            flowDriver.userInfor = getUserInfor(flowDriver.userid);

            if (flowDriver.userInfor != null) {
                flowApprovals.add(flowDriver);
            }
        }
        qihuaJni.DBRelease(pdb);
        return flowApprovals;
    }

    /**
     * 获取未读待办的数量
     *
     * @param nType     1 申请、 2 审批、 3 知会我
     */
    public int getFlowInfoNotReadCount(int nType) {
        // Unread live flows: nType 1 adds sendFlag 1, 2 approvflag 1, 3 handleflag 1, and any
        // other value counts every unread live flow.
        String reqTypes = " ";
        switch (nType) {
            case 1:
                reqTypes = reqTypes + " and sendFlag = 1 ";
                break;
            case 2:
                reqTypes = reqTypes + " and approvflag = 1 ";
                break;
            case 3:
                reqTypes = reqTypes + " and handleflag = 1 ";
                break;
        }
        String condition = "select ID from qihua_yqflowinfo where deleted = 0  and SeeFlag = 0 and SendStatus = 0 "
                + "and draftflag != 1 and Revoke != 1 "
                + reqTypes;
        long pdb = qihuaJni.DBExecSql(condition);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return recCount;
        }
        recCount = qihuaJni.DBGetRecordCount(pdb);
        qihuaJni.DBRelease(pdb);
        return recCount;
    }

    /**
     * 获取未处理待办的数量
     *
     * @param nType     1 申请、 2 审批、 3 知会我
     */
    public int getUnhandleFlowCount(int nType, int userId) {
        // Unhandled counts: 1 own applications with handlestate 0, 3 informed flows with
        // handlestate 1, and 2 is delegated to getUnApprovalFlowCount. Any other value counts
        // every live flow.
        String reqTypes = " ";
        switch (nType) {
            case 1:
                reqTypes = reqTypes + " and sendFlag = 1 and handlestate = 0 ";
                break;
            case 2:
                return getUnApprovalFlowCount(userId);
            case 3:
                reqTypes = reqTypes + " and handleflag = 1 and handlestate = 1 ";
                break;
        }
        String condition = "select ID from qihua_yqflowinfo where deleted = 0  and SendStatus = 0 "
                + "and draftflag != 1 and Revoke != 1 "
                + reqTypes;
        long pdb = qihuaJni.DBExecSql(condition);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return recCount;
        }
        recCount = qihuaJni.DBGetRecordCount(pdb);
        qihuaJni.DBRelease(pdb);
        return recCount;
    }

    /**
     * 获取我的待办审批未处理数目
     * @param userId
     */
    public int getUnApprovalFlowCount(int userId) {
        // Live flows where userId is an approver (usertype 0) whose approval row is still in state
        // 0.
        String condition = "select b.ID from qihua_flowapproval a,qihua_yqflowinfo b"
                + " where b.deleted = 0  and b.SendStatus = 0 "
                + "and b.draftflag != 1 and b.Revoke != 1"
                + " and a.flowID = b.id and a.usertype = 0"
                + " and a.state = 0 and a.userid = " + userId;
        long pdb = qihuaJni.DBExecSql(condition);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return recCount;
        }
        recCount = qihuaJni.DBGetRecordCount(pdb);
        qihuaJni.DBRelease(pdb);
        return recCount;
    }

    /**
     * Cars of one type, or all cars when nCarType is -1, ordered by carstate ascending and then
     * newest first.
     */
    public List<CarInfo> getFlowCarInfo(int nCarType) {
        List<CarInfo> carInfos = new ArrayList<CarInfo>();
        String condition = "select carnumber,cartype,carstate,carbrand,carmodel,kmvalue,cardesc,crtime "
                + "from qihua_flowcarinfo  "
                + (nCarType != -1 ? "" + " where cartype = " + nCarType + " "
                : " ") + " order by carstate asc ,crtime desc ";
        long pdb = qihuaJni.DBExecSql(condition);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return carInfos;
        }

        recCount = qihuaJni.DBGetRecordCount(pdb);
        if (recCount == 0) {
            qihuaJni.DBRelease(pdb);
            return carInfos;
        }

        for (int i = 0; i < recCount; i++) {
            CarInfo carInfo = new CarInfo();
            carInfo.carNumber = qihuaJni.DBGetStrValue(pdb, i, 0);
            carInfo.carType = qihuaJni.DBGetIntValue(pdb, i, 1);
            carInfo.carState = qihuaJni.DBGetIntValue(pdb, i, 2);
            carInfo.carBrand = qihuaJni.DBGetStrValue(pdb, i, 3);
            carInfo.carModel = qihuaJni.DBGetStrValue(pdb, i, 4);
            carInfo.kmValue = qihuaJni.DBGetIntValue(pdb, i, 5);
            carInfo.cardesc = qihuaJni.DBGetStrValue(pdb, i, 6);
            carInfo.crtime = qihuaJni.DBGetStrValue(pdb, i, 7);
            carInfos.add(carInfo);
        }
        qihuaJni.DBRelease(pdb);
        return carInfos;

    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and that number is compared
     * with the week column to find today's restriction entry. Returns null when there is none.
     */
    public LimitInfo getLimitInfo() {
        int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String sql = "select weekday,content,crtime from qihua_flowlimitinfo where week = " + week
                + " order by crtime";
        long pdb = qihuaJni.DBExecSql(sql);
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return null;
        } else {
            int recCount = qihuaJni.DBGetRecordCount(pdb);
            if (recCount == 0) {
                qihuaJni.DBRelease(pdb);
                return null;
            }

            LimitInfo li = new LimitInfo();
            li.weekday = qihuaJni.DBGetIntValue(pdb, 0, 0);
            li.content = qihuaJni.DBGetStrValue(pdb, 0, 1);
            li.crtime = qihuaJni.DBGetStrValue(pdb, 0, 2);
            qihuaJni.DBRelease(pdb);
            return li;
        }
    }

    /**
     * Comments on a flow, matched by their id column against the flow id, newest first, each with
     * its author's profile.
     */
    public ArrayList<FlowText> getFlowMessageByFlowID(int nFlowID) {
        ArrayList<FlowText> flowTexts = new ArrayList<FlowText>();
        String sql = "select id,userID,content,crtime,msgId from qihua_flowtext where id = " + nFlowID
                + " order by crtime desc ";
        long pdb = qihuaJni.DBExecSql(sql);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return flowTexts;
        }

        recCount = qihuaJni.DBGetRecordCount(pdb);
        if (recCount == 0) {
            qihuaJni.DBRelease(pdb);
            return flowTexts;
        }

        for (int i = 0; i < recCount; i++) {
            FlowText flowText = new FlowText();
            flowText.id = qihuaJni.DBGetIntValue(pdb, i, 0);
            flowText.userID = qihuaJni.DBGetIntValue(pdb, i, 1);
            flowText.content = qihuaJni.DBGetStrValue(pdb, i, 2);
            flowText.crtime = qihuaJni.DBGetStrValue(pdb, i, 3);
            flowText.msgID = qihuaJni.DBGetIntValue(pdb, i, 4);
            flowText.userInfor = getUserInfor(flowText.userID);
            flowTexts.add(flowText);
        }
        qihuaJni.DBRelease(pdb);
        return flowTexts;
    }

    /**
     * 获取消息数目
     *
     * @param nFlowID
     */
    public int getFlowMessageCount(int nFlowID) {
        // Number of comment rows stored for the flow.
        String condition = "select id from qihua_flowtext where id = " + nFlowID;
        long pdb = qihuaJni.DBExecSql(condition);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return recCount;
        }
        recCount = qihuaJni.DBGetRecordCount(pdb);
        qihuaJni.DBRelease(pdb);
        return recCount;
    }

    /**
     * 获取未读快速审批消息
     */
    public List<ApproveMsg> getUnreadFastApprovalMsg() {
        // Pending servtype 3 approval messages whose linked flow is unread, fast-tracked (isfast
        // 1) and not deleted. Each one also gets its flow through getFlowInfoBySerID, and the
        // flow's reason is read at position 13.
        List<ApproveMsg> msgList = new ArrayList<ApproveMsg>();
        String sql = "select "
                + " a.ID,a.LocalID,a.ServID,a.fromuser,a.fromname, a.msgdesc,a.servtype,a.ExtData,a.msgtime,a.localtime, a.Deleted,a.SeeFlag,a.State,b.reason "
                + " from qihua_approvemsg a , qihua_yqflowinfo b" + " where a.LocalID = b.id " + " and a.State = 0 and a.servtype =3 "
                + " and b.seeFlag = 0 and b.isfast = 1 and b.Deleted = 0 ";

        long pdb = qihuaJni.DBExecSql(sql);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return msgList;
        }
        recCount = qihuaJni.DBGetRecordCount(pdb);
        if (recCount == 0) {
            qihuaJni.DBRelease(pdb);
            return msgList;
        }

        for (int i = 0; i < recCount; i++) {
            ApproveMsg approveMsg = new ApproveMsg();
            approveMsg.ID = qihuaJni.DBGetIntValue(pdb, i, 0);
            approveMsg.LocalID = qihuaJni.DBGetIntValue(pdb, i, 1);
            approveMsg.ServID = qihuaJni.DBGetIntValue(pdb, i, 2);
            approveMsg.fromuser = qihuaJni.DBGetIntValue(pdb, i, 3);
            approveMsg.fromname = qihuaJni.DBGetStrValue(pdb, i, 4);
            approveMsg.msgdesc = qihuaJni.DBGetStrValue(pdb, i, 5);
            approveMsg.servtype = qihuaJni.DBGetIntValue(pdb, i, 6);
            approveMsg.ExtData = qihuaJni.DBGetStrValue(pdb, i, 7);
            approveMsg.msgtime = qihuaJni.DBGetStrValue(pdb, i, 8);
            approveMsg.localtime = qihuaJni.DBGetStrValue(pdb, i, 9);
            approveMsg.Deleted = qihuaJni.DBGetIntValue(pdb, i, 10);
            approveMsg.SeeFlag = qihuaJni.DBGetIntValue(pdb, i, 11);
            approveMsg.State = qihuaJni.DBGetIntValue(pdb, i, 12);

            approveMsg.Reason = qihuaJni.DBGetStrValue(pdb, i, 13);
            approveMsg.yqflowInfo = getFlowInfoBySerID(approveMsg.ServID);

            msgList.add(approveMsg);
        }
        qihuaJni.DBRelease(pdb);
        return msgList;
    }


    /**
     * Pending servtype 4 approval messages linked to unread, fast (fasttype 1), non-deleted rows
     * in the flow2 table. The detail record is loaded by LocalID through ApplyDbManager.
     */
    public List<ApproveMsg> getUnreadFastApprovalMsg2() {
        List<ApproveMsg> list = new ArrayList<ApproveMsg>();

        String sql = "select "
                + " a.ID,a.LocalID,a.ServID,a.fromuser,a.fromname, a.msgdesc,a.servtype,a.ExtData,"
                + "a.msgtime,a.localtime, a.Deleted,a.SeeFlag,a.State,c.fasttype "
                + " from qihua_approvemsg a ,qihua_flow2_flowinfo c where a.LocalID = c.id  and a.State = 0 and a.servtype =4 and c.SeeFlag = 0 and c.fasttype = 1 and c.deleted = 0 ";

        long handle = qihuaJni.DBExecSql(sql);

        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle);

        if (rowcount == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        for (int i = 0; i < rowcount; i++) {
            ApproveMsg apvmsg = new ApproveMsg();

            apvmsg.ID = qihuaJni.DBGetIntValue(handle, i, 0);
            apvmsg.LocalID = qihuaJni.DBGetIntValue(handle, i, 1);
            apvmsg.ServID = qihuaJni.DBGetIntValue(handle, i, 2);
            apvmsg.fromuser = qihuaJni.DBGetIntValue(handle, i, 3);
            apvmsg.fromname = qihuaJni.DBGetStrValue(handle, i, 4);
            apvmsg.msgdesc = qihuaJni.DBGetStrValue(handle, i, 5);
            apvmsg.servtype = qihuaJni.DBGetIntValue(handle, i, 6);
            apvmsg.ExtData = qihuaJni.DBGetStrValue(handle, i, 7);
            apvmsg.msgtime = qihuaJni.DBGetStrValue(handle, i, 8);
            apvmsg.localtime = qihuaJni.DBGetStrValue(handle, i, 9);
            apvmsg.Deleted = qihuaJni.DBGetIntValue(handle, i, 10);
            apvmsg.SeeFlag = qihuaJni.DBGetIntValue(handle, i, 11);
            apvmsg.State = qihuaJni.DBGetIntValue(handle, i, 12);

            apvmsg.flow2flowinfo = ApplyDbManager.getInstance().getFlow2ById(apvmsg.LocalID);
            list.add(apvmsg);
        }

        qihuaJni.DBRelease(handle);
        return list;
    }

    /**
     * Pending servtype 5 approval messages linked to unread, unrevoked, unhandled boardroom rows,
     * each with its booking from DBServiceOfBoardRoom.
     */
    public List<ApproveMsg> getUnreadFastApprovalMsg3() {
        List<ApproveMsg> list = new ArrayList<ApproveMsg>();

        String sql = "select "
                + " a.ID,a.LocalID,a.ServID,a.fromuser,a.fromname, a.msgdesc,a.servtype,a.ExtData,"
                + "a.msgtime,a.localtime, a.Deleted,a.SeeFlag,a.State,c.RevokeFlag,c.handlestate "
                +
                " from qihua_approvemsg a ,qihua_boardroom_table c where a.LocalID = c.id  and a.State = 0 and a.servtype =5 "
                +
                "and c.SeeFlag = 0 and c.RevokeFlag = 0 and c.handlestate = 0 ";

        long handle = qihuaJni.DBExecSql(sql);

        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle);

        if (rowcount == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        for (int i = 0; i < rowcount; i++) {
            ApproveMsg apvmsg = new ApproveMsg();

            apvmsg.ID = qihuaJni.DBGetIntValue(handle, i, 0);
            apvmsg.LocalID = qihuaJni.DBGetIntValue(handle, i, 1);
            apvmsg.ServID = qihuaJni.DBGetIntValue(handle, i, 2);
            apvmsg.fromuser = qihuaJni.DBGetIntValue(handle, i, 3);
            apvmsg.fromname = qihuaJni.DBGetStrValue(handle, i, 4);
            apvmsg.msgdesc = qihuaJni.DBGetStrValue(handle, i, 5);
            apvmsg.servtype = qihuaJni.DBGetIntValue(handle, i, 6);
            apvmsg.ExtData = qihuaJni.DBGetStrValue(handle, i, 7);
            apvmsg.msgtime = qihuaJni.DBGetStrValue(handle, i, 8);
            apvmsg.localtime = qihuaJni.DBGetStrValue(handle, i, 9);
            apvmsg.Deleted = qihuaJni.DBGetIntValue(handle, i, 10);
            apvmsg.SeeFlag = qihuaJni.DBGetIntValue(handle, i, 11);
            apvmsg.State = qihuaJni.DBGetIntValue(handle, i, 12);

            apvmsg.boardRoomOrder = DBServiceOfBoardRoom.getInstance().getBoardRoomOrderByID(apvmsg.ID);
            list.add(apvmsg);
        }

        qihuaJni.DBRelease(handle);
        return list;
    }

    /**
     * ID 0 leaves out the WHERE clause and marks every approval message seen.
     */
    public void setApprovalMsgSeeInfo(int ID) {
        String sql = "update qihua_approvemsg set SeeFlag = 1 " + (ID != 0 ? " where ID = " + ID : "");

        long handle = qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(handle);

        return;
    }

    // state: 0 selects State = 0, anything else selects State != 0
    public List<ApproveMsg> getApprovalMsgAll(int servtype, int state)
    {
        // Non-deleted, non-revoked approval messages. servtype 0 builds an OR list from the
        // enabled features: 3 when service 11 is supported, 1 with approve authority, 2 with
        // service 13, 4 with service 19 and 5 with service 156. If none is enabled, no servtype
        // filter is added. Each row is then linked to its news item, notice, flow or booking.
        List<ApproveMsg> list = new ArrayList<ApproveMsg>();
        DBServiceNews newsService = new DBServiceNews(qihuaJni);

        String cond = "";
        String cond2 = "";

        if (servtype != 0) {
            cond += (" and servtype = " + servtype);
        }
        else {
            if (qihuaJni.SupportService(11) == 1) {
                cond += "servtype = 3";
            }

            if (qihuaJni.GetApproveAuth() == 1) {
                if (!TextUtils.isEmpty(cond)) {
                    cond += " or ";
                }
                cond += "servtype = 1";
            }

            if (qihuaJni.SupportService(13) == 1) {
                if (!TextUtils.isEmpty(cond)) {
                    cond += " or ";
                }
                cond += "servtype = 2";
            }

            if (qihuaJni.SupportService(19) == 1) {
                if (!TextUtils.isEmpty(cond)) {
                    cond += " or ";
                }
                cond += "servtype = 4";
            }

            if (qihuaJni.SupportService(156) == 1)
            {
                if (!TextUtils.isEmpty(cond))
                {
                    cond += " or ";
                }
                cond += "servtype = 5";
            }

            if (!TextUtils.isEmpty(cond)) {
                cond = " and ( " + cond + ")";
            }
        }

        if (state == 0) {
            cond2 += " and State = 0 ";
        }
        else {
            cond2 += " and State != 0 ";
        }

        String sql = "select ID,LocalID,ServID,fromuser,fromname,msgdesc,servtype,ExtData,msgtime,localtime,Deleted,SeeFlag,State,Revoke,Endflag,Reason from qihua_approvemsg where Deleted = 0 and Revoke = 0 "
                + cond + cond2 + " order by msgtime desc";

        MLog.i("aaa", "sql= " + sql);
        long handle = qihuaJni.DBExecSql(sql);

        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle);

        if (rowcount == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        for (int i = 0; i < rowcount; i++) {
            ApproveMsg apvmsg = new ApproveMsg();

            apvmsg.ID = qihuaJni.DBGetIntValue(handle, i, 0);
            apvmsg.LocalID = qihuaJni.DBGetIntValue(handle, i, 1);
            apvmsg.ServID = qihuaJni.DBGetIntValue(handle, i, 2);
            apvmsg.fromuser = qihuaJni.DBGetIntValue(handle, i, 3);
            apvmsg.fromname = qihuaJni.DBGetStrValue(handle, i, 4);
            apvmsg.msgdesc = qihuaJni.DBGetStrValue(handle, i, 5);
            apvmsg.servtype = qihuaJni.DBGetIntValue(handle, i, 6);
            apvmsg.ExtData = qihuaJni.DBGetStrValue(handle, i, 7);
            apvmsg.msgtime = qihuaJni.DBGetStrValue(handle, i, 8);
            apvmsg.localtime = qihuaJni.DBGetStrValue(handle, i, 9);
            apvmsg.Deleted = qihuaJni.DBGetIntValue(handle, i, 10);
            apvmsg.SeeFlag = qihuaJni.DBGetIntValue(handle, i, 11);
            apvmsg.State = qihuaJni.DBGetIntValue(handle, i, 12);
            apvmsg.Revoke = qihuaJni.DBGetIntValue(handle, i, 13);
            apvmsg.Endflag = qihuaJni.DBGetIntValue(handle, i, 14);
            apvmsg.Reason = qihuaJni.DBGetStrValue(handle, i, 15);

            // servtype: 1 news, 2 notice, 3 flow info, 4 custom flow, 5 boardroom order
            if (apvmsg.servtype == 1) {
                apvmsg.newsVo = newsService.getNewsByServID(apvmsg.ServID);
            }
            else if (apvmsg.servtype == 2) {
                // The notice server id is taken from the noticeid parameter in ExtData. When it is
                // missing, the loop stops and only the rows collected so far are returned.
                String noticeId = (String) ConUtil.getUrlParams(apvmsg.ExtData).get("noticeid");
                if (noticeId == null) {
                    qihuaJni.DBRelease(handle);
                    return list;
                }

                apvmsg.notice = getNoticeByServId(Integer.parseInt(noticeId.trim()));
            }
            else if (apvmsg.servtype == 3) {
                apvmsg.yqflowInfo = getFlowInfoBySerID(apvmsg.ServID);
            }
            else if (apvmsg.servtype == 4) {
                apvmsg.flow2flowinfo = ApplyDbManager.getInstance().getFlow2ByServID(apvmsg.ServID);
            }
            else if (apvmsg.servtype == 5){

                apvmsg.boardRoomOrder = DBServiceOfBoardRoom.getInstance().getBoardRoomOrderByServID(apvmsg.ServID);
            }

            list.add(apvmsg);
        }

        qihuaJni.DBRelease(handle);
        return list;
    }

    /**
     * One non-deleted approval message by ID without linked records; null when missing.
     */
    public ApproveMsg getApprovalMsg(int ID) {
        String sql = "select ID,LocalID,ServID,fromuser,fromname,msgdesc,servtype,ExtData,msgtime,localtime,Deleted,SeeFlag,State,Revoke,Endflag,Reason from qihua_approvemsg where Deleted = 0 and ID = "
                + ID + " order by msgtime";

        long handle = qihuaJni.DBExecSql(sql);

        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return null;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle);

        if (rowcount == 0) {
            qihuaJni.DBRelease(handle);
            return null;
        }

        ApproveMsg apvmsg = new ApproveMsg();

        apvmsg.ID = qihuaJni.DBGetIntValue(handle, 0, 0);
        apvmsg.LocalID = qihuaJni.DBGetIntValue(handle, 0, 1);
        apvmsg.ServID = qihuaJni.DBGetIntValue(handle, 0, 2);
        apvmsg.fromuser = qihuaJni.DBGetIntValue(handle, 0, 3);
        apvmsg.fromname = qihuaJni.DBGetStrValue(handle, 0, 4);
        apvmsg.msgdesc = qihuaJni.DBGetStrValue(handle, 0, 5);
        apvmsg.servtype = qihuaJni.DBGetIntValue(handle, 0, 6);
        apvmsg.ExtData = qihuaJni.DBGetStrValue(handle, 0, 7);
        apvmsg.msgtime = qihuaJni.DBGetStrValue(handle, 0, 8);
        apvmsg.localtime = qihuaJni.DBGetStrValue(handle, 0, 9);
        apvmsg.Deleted = qihuaJni.DBGetIntValue(handle, 0, 10);
        apvmsg.SeeFlag = qihuaJni.DBGetIntValue(handle, 0, 11);
        apvmsg.State = qihuaJni.DBGetIntValue(handle, 0, 12);
        apvmsg.Revoke = qihuaJni.DBGetIntValue(handle, 0, 13);
        apvmsg.Endflag = qihuaJni.DBGetIntValue(handle, 0, 14);
        apvmsg.Reason = qihuaJni.DBGetStrValue(handle, 0, 15);

        qihuaJni.DBRelease(handle);
        return apvmsg;
    }

    /**
     * Newest pending, non-revoked approval message by id, deleted rows included; null when there
     * is none.
     */
    public ApproveMsg getApprovalLast() {
        String sql = "select ID,LocalID,ServID,fromuser,fromname,msgdesc,servtype,ExtData,msgtime,localtime,Deleted,SeeFlag,State,Revoke,Endflag,Reason from qihua_approvemsg where revoke = 0 and state = 0 order by id desc limit 1";

        long handle = qihuaJni.DBExecSql(sql);

        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return null;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle);

        if (rowcount == 0) {
            qihuaJni.DBRelease(handle);
            return null;
        }

        ApproveMsg apvmsg = new ApproveMsg();

        apvmsg.ID = qihuaJni.DBGetIntValue(handle, 0, 0);
        apvmsg.LocalID = qihuaJni.DBGetIntValue(handle, 0, 1);
        apvmsg.ServID = qihuaJni.DBGetIntValue(handle, 0, 2);
        apvmsg.fromuser = qihuaJni.DBGetIntValue(handle, 0, 3);
        apvmsg.fromname = qihuaJni.DBGetStrValue(handle, 0, 4);
        apvmsg.msgdesc = qihuaJni.DBGetStrValue(handle, 0, 5);
        apvmsg.servtype = qihuaJni.DBGetIntValue(handle, 0, 6);
        apvmsg.ExtData = qihuaJni.DBGetStrValue(handle, 0, 7);
        apvmsg.msgtime = qihuaJni.DBGetStrValue(handle, 0, 8);
        apvmsg.localtime = qihuaJni.DBGetStrValue(handle, 0, 9);
        apvmsg.Deleted = qihuaJni.DBGetIntValue(handle, 0, 10);
        apvmsg.SeeFlag = qihuaJni.DBGetIntValue(handle, 0, 11);
        apvmsg.State = qihuaJni.DBGetIntValue(handle, 0, 12);
        apvmsg.Revoke = qihuaJni.DBGetIntValue(handle, 0, 13);
        apvmsg.Endflag = qihuaJni.DBGetIntValue(handle, 0, 14);
        apvmsg.Reason = qihuaJni.DBGetStrValue(handle, 0, 15);

        qihuaJni.DBRelease(handle);
        return apvmsg;
    }

    /**
     * Pending approval messages other than servtypes 1, 4 and 5. A row whose ServID resolves to a
     * meeting notice (subtype 1) marked revoked is not counted; for example, three rows with one
     * revoked meeting give 2.
     */
    public int getApprovalMsgNotReadCount() {
        List<Integer> list = new ArrayList<Integer>();
        String sql = "select ID,ServID from qihua_approvemsg where servtype != 5 and servtype != 4 and servtype != 1 and State = 0 and revoke = 0 and deleted = 0";

        long handle = qihuaJni.DBExecSql(sql);

        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return 0;
        }

        int count = qihuaJni.DBGetRecordCount(handle);

        for (int i = 0; i < count; i++) {
            int id = qihuaJni.DBGetIntValue(handle, i, 0);
            int noticeId = qihuaJni.DBGetIntValue(handle, i, 1);

            if (noticeId != 0) {
                Notice notice = getNoticeByServId(noticeId);
                if (notice != null) {
                    if (notice.subtype == 1)
                    {
                        if ("1".equals(notice.Revoke))// 已作废
                        {
                            continue;
                        }
                    }

                }

            }
            list.add(id);
        }

        qihuaJni.DBRelease(handle);

        return list.size();
    }

    /**
     * Unread live flows the user sent or is informed of, leaving out those where the user is an
     * approver.
     */
    public int getFlowInfoNotReadCountNew() {
        String condNew = "";
        condNew += "deleted = 0  and SeeFlag = 0 and SendStatus = 0 and draftflag != 1 and Revoke != 1 and approvflag != 1 and( sendflag =1 or handleFlag=1 ) ";
        String sqlNew = "select ID from qihua_yqflowinfo where " + condNew;

        long handle1 = qihuaJni.DBExecSql(sqlNew);

        if (handle1 == 0) {
            qihuaJni.DBRelease(handle1);
            return 0;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle1);

        qihuaJni.DBRelease(handle1);

        return rowcount;
    }

    /**
     * Instruction URL for a flow type, read from row 0; null when the query fails.
     */
    public String getFlowInstructionUrl(int type) {
        String sql = "select url from qihua_flowdesc where type = " + type;

        long handle = qihuaJni.DBExecSql(sql);
        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return null;
        }

        String url = qihuaJni.DBGetStrValue(handle, 0, 0);

        qihuaJni.DBRelease(handle);

        return url;

    }

    /**
     * Non-deleted handling records of a flow in creation order.
     */
    public List<FlowHandle> getFlowHandlesByFlowId(int flowId) {
        List<FlowHandle> list = new ArrayList<FlowHandle>();
        String sql = "select  id,flowid,userid,state,content,crtime  from qihua_flowhandle where  deleted = 0 and flowid = "
                + flowId + " order by crtime ";

        long handle = qihuaJni.DBExecSql(sql);

        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle);

        if (rowcount == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        for (int i = 0; i < rowcount; i++) {
            FlowHandle flowhandle = new FlowHandle();

            flowhandle.id = qihuaJni.DBGetIntValue(handle, i, 0);
            flowhandle.flowID = qihuaJni.DBGetIntValue(handle, i, 1);
            flowhandle.userid = qihuaJni.DBGetIntValue(handle, i, 2);
            flowhandle.state = qihuaJni.DBGetIntValue(handle, i, 3);
            flowhandle.content = qihuaJni.DBGetStrValue(handle, i, 4);
            flowhandle.crtime = qihuaJni.DBGetStrValue(handle, i, 5);

            list.add(flowhandle);
        }

        qihuaJni.DBRelease(handle);
        return list;
    }

    /**
     * True when the flow has any handling record whose state is not 0.
     */
    public boolean isHasFlowHandleRecord(int flowId) {
        String sql = "select * from qihua_flowhandle where state != 0 and flowid = " + flowId
                + " order by crtime ";

        long handle = qihuaJni.DBExecSql(sql);
        int count = qihuaJni.DBGetRecordCount(handle);
        qihuaJni.DBRelease(handle);

        return count != 0;
    }

    /**
     * Alliance members whose mobile starts with the keyword, or whose industry name, company name
     * or user name contains it, highest sortindex first.
     */
    public ArrayList<Usershow> getUsershowlist(String keyword) {
        String sql;

        // escape quotes so the keyword stays inside the SQL literal
        String safeKeyword = keyword == null ? null : keyword.replace("'", "''");

        String mobile1 = " mobile1 like '" + safeKeyword + "%' ";
        String industryname = " industryname like '%" + safeKeyword + "%' ";
        String compname = " compname like '%" + safeKeyword + "%' ";
        String username = " username like '%" + safeKeyword + "%' ";

        sql = "select  id,compname,username,duty,jointime,pictrue,bigpicurue,mobile1,industry,industryname,sortindex,url,createtime  from qihua_usershow where  ( "
                + mobile1 + " or " + industryname + " or " + compname + " or " + username + " ) order by sortindex desc";

        ArrayList<Usershow> list = new ArrayList<Usershow>();
        long handle = qihuaJni.DBExecSql(sql);

        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle);

        if (rowcount == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        for (int i = 0; i < rowcount; i++) {
            Usershow usershow = new Usershow();

            usershow.id = qihuaJni.DBGetIntValue(handle, i, 0);
            usershow.compname = qihuaJni.DBGetStrValue(handle, i, 1);
            usershow.username = qihuaJni.DBGetStrValue(handle, i, 2);
            usershow.duty = qihuaJni.DBGetStrValue(handle, i, 3);
            usershow.jointime = qihuaJni.DBGetStrValue(handle, i, 4);
            usershow.pictrue = qihuaJni.DBGetStrValue(handle, i, 5);
            usershow.bigpicurue = qihuaJni.DBGetStrValue(handle, i, 6);
            usershow.mobile1 = qihuaJni.DBGetStrValue(handle, i, 7);
            usershow.industry = qihuaJni.DBGetStrValue(handle, i, 8);
            usershow.industryname = qihuaJni.DBGetStrValue(handle, i, 9);
            usershow.sortindex = qihuaJni.DBGetIntValue(handle, i, 10);
            usershow.url = qihuaJni.DBGetStrValue(handle, i, 11);
            usershow.createtime = qihuaJni.DBGetStrValue(handle, i, 12);
            list.add(usershow);
        }

        qihuaJni.DBRelease(handle);

        return list;
    }

    /**
     * Distinct surnames of visible, non-deleted users whose first-letter column equals
     * firstLetter.
     */
    public ArrayList<String> getFirstNameByLetter(String firstLetter) {
        ArrayList<String> list = new ArrayList<String>();

        // escape quotes so the letter stays inside the SQL literal
        String safeLetter = firstLetter == null ? null : firstLetter.replace("'", "''");

        String sql = "select surname from qihua_userinfo where deleted = 0 and SeeFlag = 1 and firstspell = '" + safeLetter
                + "' group by surname";
        long handle = qihuaJni.DBExecSql(sql);

        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle);

        if (rowcount == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        for (int i = 0; i < rowcount; i++) {
            list.add(qihuaJni.DBGetStrValue(handle, i, 0));
        }

        qihuaJni.DBRelease(handle);

        return list;

    }

    /**
     * Column list for approval joins: the flow columns from table a, with b.state at position 34
     * where the plain list has handlestate.
     */
    private String getApprovalFlowInfoColumns() {
        return " a.id, a.ServID, a.flowtype, a.starttime, a.endtime, a.reason, a.docfile, a.LocalDocFile, a.isfast, a.approvalusers, a.exeuser, a.usecartype, a.driverman, a.fromplace, a.toplace, a.passplace, a.personcount, a.sealtype, a.sealcount, a.Revoke, a.RevokeTime, a.revokename, a.crtime, a.sendflag, a.recvflag, a.sendstatus, a.deleted, a.seeflag, a.draftflag,  a.approvflag,a.handleflag, a.handlefinish, a.sendUser, a.sendname,b.state,a.updatetime,a.prompttext,a.handletext,a.canceldesc ";
    }

    /**
     * Column list for plain flow queries; getFlowInfo reads positions 0 to 38 in exactly this
     * order.
     */
    private String getFlowInfoColumns() {
        return " id, ServID, flowtype, starttime, endtime, reason, docfile, LocalDocFile, isfast, approvalusers, exeuser, usecartype, driverman, fromplace, toplace, passplace, personcount, sealtype, sealcount, Revoke, RevokeTime, revokename, crtime, sendflag, recvflag, sendstatus, deleted, seeflag, draftflag, approvflag,handleflag, handlefinish,sendUser,sendname,handlestate,updatetime,prompttext,handletext,canceldesc ";
    }
}
