package com.ixvivik.qihua.db;
import android.text.TextUtils;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

/**
 * Reads users and departments through QihuaJni. Each query returns a result handle, cells are read
 * by zero-based row and column index, and the handle is then released.
 */
public class DBSevice {

	protected QihuaJni qihuaJni;
	
	/**
	 * 获得当前部门下的所有用户的详细信息
	 */
	public ArrayList<UserInfor> getAllUserInDept(Department mDept){
		
		// Null here means the department was unusable. A department with no members still yields
		// an empty list.
		if (mDept == null || mDept.DeptID == null) {
			return null;
		}
		
		// Pinned members of the department, newest pin first. Cells are read by position, so this
		// select list and indices 0 to 19 below must change together.
		String sql = "select a.UserID,a.CompID,a.Account,a.Mobile,a.PhoneExt,a.Name,a.FullSpell,a.InitSpell,a.Email,a.Phone1,a.Phone2,"+
					 "a.Position,a.user_icon,a.Deleted,a.SeeFlag,a.user_bigicon,a.Phone3,b.toptime,b.SortOrder,a.userstate from qihua_userinfo a, qihua_employees b "+
					 "where b.deptid= "+ mDept.DeptID +" and b.userid=a.userid and b.istop = 1 and b.SeeFlag = 1 and a.deleted = 0"+" and b.deleted = 0 " +
					 " order by b.toptime desc";
		ArrayList<UserInfor> listInfos = new ArrayList<UserInfor>();
		
		// A zero handle means the query failed. The whole call then returns null, even though the
		// unpinned query has not run yet.
		long dbPtr = qihuaJni.DBExecSql(sql);
		if (dbPtr == 0) {
			qihuaJni.DBRelease(dbPtr);
			return null;
		}
		// Zero pinned rows is not an exit. The method still goes on to collect unpinned members.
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
			// Every entry shares the same Department object that was passed in.
			userInfor.Dept = mDept;
			userInfor.deptid = mDept.DeptID;
			userInfor.isTop = 1;
			// Column 17 holds the pin time as text, so it is turned into a date.
			userInfor.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(dbPtr, i, 17));
			userInfor.SortOrder = qihuaJni.DBGetIntValue(dbPtr, i, 18);
			userInfor.userstate = qihuaJni.DBGetIntValue(dbPtr, i, 19);
			// This runs one extra department lookup per member. ismore is true only when the
			// member belongs to two or more departments.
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
		// Unpinned members are appended after all pinned ones, ordered by SortOrder ascending, so
		// pinned users always lead the list.
		long dbPtr2 = qihuaJni.DBExecSql(sql2);
		// If this second query fails, the pinned members already collected are still returned
		// rather than null.
		if(dbPtr2 == 0){
			qihuaJni.DBRelease(dbPtr2);
			return listInfos;
		}
		int count2 = qihuaJni.DBGetRecordCount(dbPtr2);
		// No unpinned members leaves the list holding only the pinned ones.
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
	
	public UserInfor getUserInfor(int userId){
		// Reads go by position, so the column list and indices 0 to 31 below must stay aligned.
		String sql = "SELECT UserID,CompID,Account,Mobile,PhoneExt,CompID,Name,FullSpell,InitSpell," +
				"Email,Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel," +
				"UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,user_bigicon,Phone3,userstate" +
				" FROM Qihua_Userinfo where UserID="+userId;
		long dbPtr = qihuaJni.DBExecSql(sql);
		if (dbPtr == 0) {
			qihuaJni.DBRelease(dbPtr);
			return null;
		}
		// No matching user gives null. Only row 0 is read.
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
	
	public ArrayList<UserInfor> getAllUserInfor(){
		// Sorted by firstspell, then FullSpell. Only these eight fields are filled, and the others
		// keep their defaults.
		String sql = "select UserID,Mobile,Name,FullSpell,InitSpell,user_icon,surname,firstspell from qihua_userinfo " +  " where SeeFlag = 1 and deleted=0 order by firstspell,FullSpell";
		ArrayList<UserInfor> listInfos = new ArrayList<UserInfor>();
		
		long dbPtr = qihuaJni.DBExecSql(sql);
		// A failed query gives null, while no rows gives an empty list, so callers can tell the
		// two apart.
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
		// When deleted is true the filter is just spaces, which leaves "where  Account=..." valid
		// and lets deleted users match too.
		String delString = deleted ? " " : " deleted = 0 and ";
		// 转义双引号，避免拼接的SQL被篡改
		String safeAccount = Account == null ? null : Account.replace("\"", "\"\"");
		// A null account is concatenated as the text null, so it matches only an account stored
		// with that literal value.
		String sql = "SELECT UserID,CompID,Account,Mobile,PhoneExt,CompID,Name,FullSpell,InitSpell," +
				"Email,Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel," +
				"UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,user_bigicon,Phone3,userstate" +
				" FROM Qihua_Userinfo where "+delString+" Account=\""+safeAccount+"\"";
		long dbPtr = qihuaJni.DBExecSql(sql);
		if (dbPtr == 0) {
			qihuaJni.DBRelease(dbPtr);
			return null;
		}
		
		// If several rows match, only the first is returned.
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
	 * This overload also finds deleted users.
	 */
	public UserInfor getUserInfor(String Account){
		return getUserInfor(Account, true);
	}

    /**
     * 根据手机号查询用户信息
     * @param mobile
     */
    public UserInfor getUserInforByMobile(String mobile){
        // A null or empty mobile returns null without running a query.
        if(TextUtils.isEmpty(mobile)){
            return null;
        }
        // 转义双引号，避免拼接的SQL被篡改
        String safeMobile = mobile.replace("\"", "\"\"");
        // Only users that are both not deleted and visible are matched.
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
        // When several users share the mobile, the first row wins.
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
        // Deleted users are not filtered here, so a deleted account still yields its icon.
        String sql = "select user_icon from qihua_userinfo where Account=\"" + safeAccount + "\"";
        long dbPtr = qihuaJni.DBExecSql(sql);
        // The result is an empty string when the query fails or finds no row.
        String user_icon = "";
        if(dbPtr == 0){
            return "";
        }
        int count = qihuaJni.DBGetRecordCount(dbPtr);
        // Each pass overwrites user_icon, so with several matching rows the last row's icon is
        // returned.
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

        // The list runs from the given department up toward the root. For example, dept 7 with
        // parent 3, and dept 3 with parent 0, gives [7, 3].
        ArrayList<Department> userDepartments = new ArrayList<Department>();

            Department dept = getUserDepartmentNextDepartment(deptID);
            // A lookup that finds nothing ends the walk without adding anything, so an unknown
            // starting ID gives an empty list.
            while (dept!=null) {
                // A department with ParentID 0 or no name is the last one added. Its parent is
                // never looked up.
                if (dept.Deptname == null || dept.ParentID ==0) {
                    userDepartments.add(dept);
                    return userDepartments;
                }
                deptID = dept.ParentID;
                userDepartments.add(dept);
                dept = getUserDepartmentNextDepartment(deptID);
            }


        return userDepartments;
    }
    /**
     * Returns null when the query fails or no row matches. If several rows match, the last one
     * read is kept.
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
}
