/*
 * Reads organisation and contact data through the native database calls on QihuaJni. Every query
 * follows one pattern: DBExecSql returns a record handle, where 0 means no result; rows and
 * columns are read by index; and DBRelease frees the handle before each return. initOrganize loads
 * visible departments and employee rows into deptList and userList, sorted by parent or department
 * id. makeIndex then records the first position of each id, so getChildDepartment and
 * getUserInDept can each read one contiguous run. Those two lookups return empty lists until
 * initOrganize has run. The other methods run one-off queries for a single user's departments,
 * job, profile or name, or for the local call book.
 */
package com.ixvivik.qihua.components.choose.manager;

import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 组织结构，联系人数据Db管理类，主要包括各种Db操作
 */

public class ChooseDbManager {

    /**
     * Both lists are refilled in place by getAllDept and getAllEmployees; their order is what
     * keeps the index maps valid.
     */
    private ArrayList<UserInfor> userList = new ArrayList<>();
    private ArrayList<Department> deptList = new ArrayList<>();

    /**
     * Map a department id to the index of its first employee row in userList, and a parent id to
     * the index of its first child department in deptList.
     */
    private HashMap<Integer, Integer> userSortIndex = new HashMap<>();
    private HashMap<Integer, Integer> deptSortIndex = new HashMap<>();

    protected QihuaJni qihuaJni;

    public ChooseDbManager(QihuaJni qihuaJni) {
        this.qihuaJni = qihuaJni;
    }

    /**
     * Starts at the indexed first row and walks forward until deptid changes, which works only
     * because getAllEmployees orders rows by deptId. Example: deptids [3,3,5,5,5] give
     * userSortIndex {3:0, 5:2}, so deptid 5 returns rows 2 to 4. An unknown id gives an empty
     * list. A user in several departments has one row per department.
     */
    public ArrayList<UserInfor> getUserInDept(int deptid) {
        ArrayList<UserInfor> l = new ArrayList<>();

        if (userSortIndex.get(deptid) == null) {
            return l;
        }

        int index = userSortIndex.get(deptid);
        int total = userList.size();
        for (int i = index; i < total; i++) {
            UserInfor tmp = userList.get(i);
            if (deptid != tmp.deptid) break;
            l.add(tmp);
        }
        return l;
    }

    /**
     * Uses the same contiguous-run walk as getUserInDept, over deptList ordered by parent id, and
     * stops when ParentID changes. An unknown parent gives an empty list.
     */
    public ArrayList<Department> getChildDepartment(int deptid) {
        ArrayList<Department> l = new ArrayList<>();

        if (deptSortIndex.get(deptid) == null) {
            return l;
        }

        int index = deptSortIndex.get(deptid);
        int total = deptList.size();
        for (int i = index; i < total; i++) {
            Department tmp = deptList.get(i);
            if (deptid != tmp.ParentID) break;
            l.add(tmp);
        }
        return l;
    }

    /**
     * Returns the ids of the visible, non-deleted departments the user belongs to, ordered by
     * SortOrder. The list is empty when the query yields no handle or no rows.
     */
    public ArrayList<Integer> getUserDepartments(int userid) {
        String sql = "select DeptID from qihua_employees where UserID = " + userid + " and SeeFlag = 1 and deleted = 0 order by SortOrder";
        ArrayList<Integer> deptid_list = new ArrayList<Integer>();
        long record = qihuaJni.DBExecSql(sql);
        if (record == 0) {
            qihuaJni.DBRelease(record);
            return deptid_list;
        }

        int record_count = qihuaJni.DBGetRecordCount(record);
        if (record_count == 0) {
            qihuaJni.DBRelease(record);
            return deptid_list;
        }

        for (int i = 0; i < record_count; i++) {
            deptid_list.add(qihuaJni.DBGetIntValue(record, i, 0));
        }
        qihuaJni.DBRelease(record);
        return deptid_list;
    }

    /**
     * 获取用户职位Job
     */
    public String getUserJob(int userid,int deptid){
        // A user id of 0 returns an empty string without querying.
        if(userid == 0) return "";

        String sql = "select Job from qihua_employees where deleted = 0 and UserID = " + userid + " and DeptID = " + deptid;
        long record = qihuaJni.DBExecSql(sql);
        // When there is no job row for this user and department, falls back to Position from
        // getUserInfor, or to an empty string if that profile is missing.
        if (record == 0) {
            qihuaJni.DBRelease(record);
            UserInfor userInfor = getUserInfor(userid);
            return userInfor != null ? userInfor.Position : "";
        }

        int record_count = qihuaJni.DBGetRecordCount(record);
        if (record_count == 0) {
            qihuaJni.DBRelease(record);
            UserInfor userInfor = getUserInfor(userid);
            return userInfor != null ? userInfor.Position : "";
        }

        // Only the first row is read if several match.
        String retstr = qihuaJni.DBGetStrValue(record, 0, 0);
        qihuaJni.DBRelease(record);
        return retstr;
    }

    /**
     * 获取联系人信息
     */
    public UserInfor getUserInfor(int userid) {
        // Each index read below refers to a column position in this SELECT, so adding or moving a
        // column means renumbering every index after it.
        long record = qihuaJni.DBExecSql("SELECT UserID,CompID,Account,Mobile,PhoneExt,CompID,Name,FullSpell,InitSpell,Email,Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel,UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,user_bigicon,Phone3,userstate FROM Qihua_Userinfo where UserID=" + userid);
        // Returns null when there is no handle or no matching row.
        if (record == 0) {
            qihuaJni.DBRelease(record);
            return null;
        }

        int record_count = qihuaJni.DBGetRecordCount(record);
        if (record_count == 0) {
            qihuaJni.DBRelease(record);
            return null;
        }

        UserInfor retinfor = new UserInfor();
        retinfor.UserID = qihuaJni.DBGetIntValue(record, 0, 0);
        retinfor.CompID = qihuaJni.DBGetIntValue(record, 0, 1);
        retinfor.Account = qihuaJni.DBGetStrValue(record, 0, 2);
        retinfor.Mobile = qihuaJni.DBGetStrValue(record, 0, 3);
        retinfor.PhoneExt = qihuaJni.DBGetStrValue(record, 0, 4);
        retinfor.Password = qihuaJni.DBGetStrValue(record, 0, 5);
        retinfor.Name = qihuaJni.DBGetStrValue(record, 0, 6);
        retinfor.FullSpell = qihuaJni.DBGetStrValue(record, 0, 7);
        retinfor.InitSpell = qihuaJni.DBGetStrValue(record, 0, 8);
        retinfor.Email = qihuaJni.DBGetStrValue(record, 0, 9);
        retinfor.Phone1 = qihuaJni.DBGetStrValue(record, 0, 10);
        retinfor.Phone2 = qihuaJni.DBGetStrValue(record, 0, 11);
        retinfor.Gender = qihuaJni.DBGetIntValue(record, 0, 12);
        retinfor.Birthday = qihuaJni.DBGetStrValue(record, 0, 13);
        retinfor.Position = qihuaJni.DBGetStrValue(record, 0, 14);
        retinfor.Address = qihuaJni.DBGetStrValue(record, 0, 15);
        retinfor.Postcode = qihuaJni.DBGetStrValue(record, 0, 16);
        retinfor.Note = qihuaJni.DBGetStrValue(record, 0, 17);
        retinfor.UserRole = qihuaJni.DBGetIntValue(record, 0, 18);
        retinfor.UserLevel = qihuaJni.DBGetIntValue(record, 0, 19);
        retinfor.UserSerial = qihuaJni.DBGetIntValue(record, 0, 20);
        retinfor.Ringtone_id = qihuaJni.DBGetIntValue(record, 0, 21);
        retinfor.photo_id = qihuaJni.DBGetIntValue(record, 0, 22);
        retinfor.user_icon = qihuaJni.DBGetStrValue(record, 0, 23);
        retinfor.PhoneBookUri = qihuaJni.DBGetStrValue(record, 0, 24);
        retinfor.Deleted = qihuaJni.DBGetIntValue(record, 0, 25);
        retinfor.CreateTime = qihuaJni.DBGetStrValue(record, 0, 26);
        retinfor.UpdateTime = qihuaJni.DBGetStrValue(record, 0, 27);
        retinfor.SeeFlag = qihuaJni.DBGetIntValue(record, 0, 28);
        retinfor.user_bigicon = qihuaJni.DBGetStrValue(record, 0, 29);
        retinfor.Phone3 = qihuaJni.DBGetStrValue(record, 0, 30);
        retinfor.userstate = qihuaJni.DBGetIntValue(record, 0, 31);
        qihuaJni.DBRelease(record);

        return retinfor;
    }

    /**
     * 通过id查询账户名称
     */
    public String getUserNameById(String userId) {
        // The string id is concatenated into the query text. Returns null when no visible,
        // non-deleted user matches.
        String sql = "select Name from qihua_userinfo where UserID = " + userId + " and SeeFlag = 1 and deleted = 0";
        long record = qihuaJni.DBExecSql(sql);
        if (record == 0) {
            qihuaJni.DBRelease(record);
            return null;
        }

        int record_count = qihuaJni.DBGetRecordCount(record);
        if (record_count == 0) {
            qihuaJni.DBRelease(record);
            return null;
        }

        String userName = qihuaJni.DBGetStrValue(record, 0, 0);
        qihuaJni.DBRelease(record);
        return userName;
    }

    /**
     * 获取通讯录联系人
     */
    public ArrayList<SortModel> getContactSortModel() {
        // Synchronized on this manager, so concurrent calls run one at a time. Returns null, not
        // an empty list, when there is no handle or the table is empty.
        synchronized (this) {
            long record = qihuaJni.DBExecSql("select id,number,name,litter from Qihua_LocalCall");
            if (record == 0) {
                qihuaJni.DBRelease(record);
                return null;
            }
            int record_count = qihuaJni.DBGetRecordCount(record);
            if (record_count == 0) {
                qihuaJni.DBRelease(record);
                return null;
            }
            ArrayList<SortModel> mSortList = new ArrayList<>();
            for (int i = 0; i < record_count; i++) {
                SortModel info = new SortModel();
                info.contacts_id = qihuaJni.DBGetStrValue(record, i, 0);
                String numberstr = qihuaJni.DBGetStrValue(record, i, 1);
                info.name = qihuaJni.DBGetStrValue(record, i, 2);
                info.sortLetters = qihuaJni.DBGetStrValue(record, i, 3);
                // The number column holds comma-separated numbers, and each piece becomes its own
                // PhoneNumber, so a value of a,b yields two entries.
                String[] numbers = numberstr.split(",");
                ArrayList<PhoneNumber> phoneNumberList = new ArrayList<>();
                for (int i1 = 0; i1 < numbers.length; i1++) {
                    PhoneNumber phoneNumber = new PhoneNumber(numbers[i1],false);
                    phoneNumberList.add(phoneNumber);
                }
                info.numberList = phoneNumberList;
                mSortList.add(info);
            }
            qihuaJni.DBRelease(record);
            return mSortList;
        }
    }

    //--------------------------------------------------------------------
    //-----------------------组织框架及数据处理相关方法---------------------
    //--------------------------------------------------------------------

    private ArrayList<Department> getAllDept() {
        // Clears first so that repeated loads replace the cached departments rather than append to
        // them.
        deptList.clear();

        // Ordering by parentid keeps siblings adjacent, which makeIndex and getChildDepartment
        // depend on. Within a parent, pinned rows (istop = 1) come first by topTime descending,
        // then the rest by SortOrder.
        String sql = "select DeptID,ParentID,Deptname,SortOrder,istop,topTime " +
                " from qihua_department " +
                " where Deleted = 0 and SeeFlag = 1 " +
                " order by parentid ,istop desc, case when istop=1 then toptime end desc, " +
                " case when istop=0 then SortOrder end ";
        long record = qihuaJni.DBExecSql(sql);
        // With no handle, the cleared list is returned and the cache stays empty.
        if (record == 0) {
            qihuaJni.DBRelease(record);
            return deptList;
        }

        int record_count = qihuaJni.DBGetRecordCount(record);
        for (int i = 0; i < record_count; i++) {
            Department tmp = new Department();
            tmp.DeptID = qihuaJni.DBGetIntValue(record, i, 0);
            tmp.ParentID = qihuaJni.DBGetIntValue(record, i, 1);
            tmp.Deptname = qihuaJni.DBGetStrValue(record, i, 2);
            tmp.SortOrder = qihuaJni.DBGetIntValue(record, i, 3);
            tmp.isTop = qihuaJni.DBGetIntValue(record, i, 4);
            String topTime = qihuaJni.DBGetStrValue(record, i, 5);
            tmp.topTime = StringUtils.parseDate(topTime);
            deptList.add(tmp);
        }
        qihuaJni.DBRelease(record);
        return deptList;
    }

    private ArrayList<UserInfor> getAllEmployees(boolean needAllUsers) {
        userList.clear();

        // Returns one row per employee-department pair, grouped by deptId for makeIndex and
        // getUserInDept, with the same pinned-first ordering as departments. When needAllUsers is
        // false, only users with userstate 0 are kept.
        String sql = "select  a.UserID,a.Account,a.Name,a.Position,a.user_icon,a.Mobile,a.Phone2," +
                "a.Phone3,b.deptId,b.istop,b.SortOrder,b.topTime  from qihua_userinfo a, qihua_employees b " +
                " where b.userid=a.userid" +
                " and a.SeeFlag = 1 and b.SeeFlag = 1 " +
                (needAllUsers ? "" : " and a.userstate = 0 ") +
                " and a.deleted=0 and b.deleted=0 " +
                " order by b.deptId,b.istop desc ,  case when b.istop=1 then b.toptime end desc, " +
                " case when b.istop=0 then b.SortOrder end ";
        long record = qihuaJni.DBExecSql(sql);
        if (record == 0) {
            qihuaJni.DBRelease(record);
            return userList;
        }

        int record_count = qihuaJni.DBGetRecordCount(record);
        for (int i = 0; i < record_count; i++) {
            UserInfor tmp = new UserInfor();
            tmp.UserID = qihuaJni.DBGetIntValue(record, i, 0);
            tmp.Account = qihuaJni.DBGetStrValue(record, i, 1);
            tmp.Name = qihuaJni.DBGetStrValue(record, i, 2);
            tmp.Position = qihuaJni.DBGetStrValue(record, i, 3);
            tmp.user_icon = qihuaJni.DBGetStrValue(record, i, 4);
            tmp.Mobile = qihuaJni.DBGetStrValue(record, i, 5);
            tmp.Phone2 = qihuaJni.DBGetStrValue(record, i, 6);
            tmp.Phone3 = qihuaJni.DBGetStrValue(record, i, 7);
            tmp.deptid = qihuaJni.DBGetIntValue(record, i, 8);
            tmp.isTop = qihuaJni.DBGetIntValue(record, i, 9);
            tmp.SortOrder = qihuaJni.DBGetIntValue(record, i, 10);
            String topTime = qihuaJni.DBGetStrValue(record, i, 11);
            tmp.topTime = StringUtils.parseDate(topTime);
            userList.add(tmp);
        }
        qihuaJni.DBRelease(record);
        return userList;
    }

    /**
     * Records, for each id, the index of its first row and skips later rows with the same id. This
     * relies on each id's rows being adjacent, which the loaders' ORDER BY clauses provide. For
     * deptList parents [0,0,7] it gives deptSortIndex {0:0, 7:2}.
     */
    private void makeIndex() {
        userSortIndex.clear();
        deptSortIndex.clear();
        int userTotal = userList.size();
        for (int i = 0; i < userTotal; i++) {
            UserInfor tmp = userList.get(i);
            if (userSortIndex.get(tmp.deptid) != null) {//说明这个部门的员工已经有index
                continue;
            }
            userSortIndex.put(tmp.deptid, i);
        }

        int deptTotal = deptList.size();
        for (int i = 0; i < deptTotal; i++) {
            Department tmp = deptList.get(i);
            if(deptSortIndex.get(tmp.ParentID) != null){
                continue;
            }
            deptSortIndex.put(tmp.ParentID, i);
        }
    }

    /**
     * Order matters: both lists must be loaded before makeIndex builds offsets into them. Calling
     * again rebuilds everything from the database.
     */
    public void initOrganize(boolean needAllUsers){
        getAllDept();
        getAllEmployees(needAllUsers);
        makeIndex();
    }
}
