/*
 * Reads the app's local contact database through a single JNI wrapper and turns the rows into
 * user, department, group and local-contact objects. Every query follows the same pattern:
 * DBExecSql returns a long handle, zero is treated as "no result", DBGetRecordCount sizes the
 * result, values are read by row and column index, and DBRelease is called on every exit path,
 * including the zero-handle ones. The department tree is built top-down: top-level departments,
 * then their members, then child departments found by recursion, with each child's depth counted
 * by walking its ParentID chain. Lookups return null or an empty list rather than throwing when
 * nothing matches.
 */
package com.ixvivik.qihua.base;

import android.text.TextUtils;

import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;

public class CoreUtil {

	/**
	 * Shared by every query method; all result handles come from and go back to this one wrapper.
	 */
	private QihuaJni qihuaJni;

	/**
	 * Lazily created by getInstance and kept for the life of the process.
	 */
	private static CoreUtil instance;

	/**
	 * Creates the instance on the first call and returns the same object on every later call.
	 */
	public static CoreUtil getInstance() {
		if (instance == null) {
			instance = new CoreUtil();
		}
		return instance;
	}

	/**
	 * The JNI wrapper is obtained once, using CoreApp.INSTANCE, when the first getInstance call
	 * runs.
	 */
	private CoreUtil() {
		qihuaJni = QihuaJni.getInstance(CoreApp.INSTANCE);
	}

	// Doubles the quote character so the value stays inside its SQL string literal
	private static String escapeQuote(String value, String quote) {
		// A null value passes through unchanged, so when it is concatenated into SQL it becomes
		// the text null.
		if (value == null) {
			return null;
		}
		// For example, with quote set to a single quote, the input O'Neil becomes O''Neil, which
		// SQL reads back as O'Neil inside '...'.
		return value.replace(quote, quote + quote);
	}

	/**
	 * When the user has no matching employee row, getUserDeptid returns 0, and that 0 is passed on
	 * to GetDepartmentDisplay.
	 */
	public String getUserDeptStrDisplay(int userId) {
		int iDeptID = getUserDeptid(userId);
		return qihuaJni.GetDepartmentDisplay(iDeptID);
	}

	/**
	 * Returns the DeptID of the user's visible, non-deleted first department, taking the row with
	 * the lowest SortOrder when there are several; returns 0 when there is none.
	 */
	public Integer getUserDeptid(int userId) {
		Integer deptId = 0;
		String sql = "select DeptID from qihua_employees where UserID = "
				+ userId
				+ " and SeeFlag = 1 and FirstDept = 1 and Deleted = 0 order by SortOrder asc";
		// userId is an int, so it can be concatenated into the SQL text without quoting.
		long sqlparam = qihuaJni.DBExecSql(sql);

		// A zero handle means no result set; it is still passed to DBRelease, matching the
		// release-on-every-path pattern used throughout.
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return deptId;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		if (iCount == 0) {
			qihuaJni.DBRelease(sqlparam);
			return deptId;
		}

		// Only row 0 is read, which is the first row in ascending SortOrder.
		deptId = qihuaJni.DBGetIntValue(sqlparam, 0, 0);

		qihuaJni.DBRelease(sqlparam);

		return deptId;
	}

	/**
	 * Same department lookup as getUserDeptStrDisplay, but formatted through
	 * GetDepartmentDisplayAll instead.
	 */
	public String getUserDeptStrAll(int userId) {
		int iDeptID = getUserDeptid(userId);
		return qihuaJni.GetDepartmentDisplayAll(iDeptID);

	}

	/**
	 * Passes true, so deleted users are included; getCommonGroupMemberByGroupid relies on this and
	 * checks Deleted itself afterwards.
	 */
	public UserInfor getUserInfor(String nUserAcc) {
		return getUserInfor(nUserAcc, true);
	}

	/**
	 * isDeleted true adds no filter on the deleted column; false restricts the lookup to rows with
	 * deleted = 0.
	 */
	public UserInfor getUserInfor(String nUserAcc, boolean isDeleted) {
		String deleted = " ";
		// The filter ends in "and" so that it joins directly to the Account condition; the default
		// single space leaves the WHERE clause with the Account test alone.
		if (!isDeleted) {
			deleted = " deleted = 0 and ";
		}
		long sqlparam = qihuaJni
				.DBExecSql("SELECT UserID,CompID,Account,Mobile,PhoneExt,CompID,Name,FullSpell,InitSpell,Email,Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel,UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,user_bigicon,Phone3,userstate FROM Qihua_Userinfo where "
						+ deleted + " Account=\"" + escapeQuote(nUserAcc, "\"") + "\"");
		// A null return covers both a failed query and no matching account.
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}
		int iCount = qihuaJni.DBGetRecordCount(sqlparam);

		if (iCount == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}
		// Only the first matching row is mapped; the column indexes 0 to 31 follow the order of
		// the SELECT list exactly, so adding or moving a column means renumbering every read below
		// it.
		UserInfor userInfor = new UserInfor();
		userInfor.UserID = qihuaJni.DBGetIntValue(sqlparam, 0, 0);
		userInfor.CompID = qihuaJni.DBGetIntValue(sqlparam, 0, 1);
		userInfor.Account = qihuaJni.DBGetStrValue(sqlparam, 0, 2);
		userInfor.Mobile = qihuaJni.DBGetStrValue(sqlparam, 0, 3);
		userInfor.PhoneExt = qihuaJni.DBGetStrValue(sqlparam, 0, 4);
		userInfor.Password = qihuaJni.DBGetStrValue(sqlparam, 0, 5);
		userInfor.Name = qihuaJni.DBGetStrValue(sqlparam, 0, 6);
		userInfor.FullSpell = qihuaJni.DBGetStrValue(sqlparam, 0, 7);
		userInfor.InitSpell = qihuaJni.DBGetStrValue(sqlparam, 0, 8);
		userInfor.Email = qihuaJni.DBGetStrValue(sqlparam, 0, 9);
		userInfor.Phone1 = qihuaJni.DBGetStrValue(sqlparam, 0, 10);
		userInfor.Phone2 = qihuaJni.DBGetStrValue(sqlparam, 0, 11);
		userInfor.Gender = qihuaJni.DBGetIntValue(sqlparam, 0, 12);
		userInfor.Birthday = qihuaJni.DBGetStrValue(sqlparam, 0, 13);
		userInfor.Position = qihuaJni.DBGetStrValue(sqlparam, 0, 14);
		userInfor.Address = qihuaJni.DBGetStrValue(sqlparam, 0, 15);
		userInfor.Postcode = qihuaJni.DBGetStrValue(sqlparam, 0, 16);
		userInfor.Note = qihuaJni.DBGetStrValue(sqlparam, 0, 17);
		userInfor.UserRole = qihuaJni.DBGetIntValue(sqlparam, 0, 18);
		userInfor.UserLevel = qihuaJni.DBGetIntValue(sqlparam, 0, 19);
		userInfor.UserSerial = qihuaJni.DBGetIntValue(sqlparam, 0, 20);
		userInfor.Ringtone_id = qihuaJni.DBGetIntValue(sqlparam, 0, 21);
		userInfor.photo_id = qihuaJni.DBGetIntValue(sqlparam, 0, 22);
		userInfor.user_icon = qihuaJni.DBGetStrValue(sqlparam, 0, 23);
		userInfor.PhoneBookUri = qihuaJni.DBGetStrValue(sqlparam, 0, 24);
		userInfor.Deleted = qihuaJni.DBGetIntValue(sqlparam, 0, 25);
		userInfor.CreateTime = qihuaJni.DBGetStrValue(sqlparam, 0, 26);
		userInfor.UpdateTime = qihuaJni.DBGetStrValue(sqlparam, 0, 27);
		userInfor.SeeFlag = qihuaJni.DBGetIntValue(sqlparam, 0, 28);
		userInfor.user_bigicon = qihuaJni.DBGetStrValue(sqlparam, 0, 29);
		userInfor.Phone3 = qihuaJni.DBGetStrValue(sqlparam, 0, 30);
		userInfor.userstate = qihuaJni.DBGetIntValue(sqlparam, 0, 31);

		qihuaJni.DBRelease(sqlparam);
		return userInfor;

	}

	/**
	 * Searches the Qihua_LocalCall entries for one whose first number equals nUserAcc and wraps it
	 * in a minimal UserInfor holding only the name, account and mobile.
	 */
	public UserInfor getLocalContactFromQihua_LocalCall(String nUserAcc) {
		synchronized (this) {
			ArrayList<SortModel> sortModel = getSortModelFromQihua_LocalCall();
			if (sortModel != null && sortModel.size() > 0) {
				for (SortModel sortModel2 : sortModel) {
					// Only the first number of each entry is compared; numbers later in the
					// comma-separated list never match.
					if (sortModel2.numberList.get(0).number.equals(nUserAcc)) {
						UserInfor userInfor = new UserInfor();
						// Set to 1, whereas getCommonGroupMemberByGroupid treats 0 as a company
						// user, so this marks the contact as coming from the local list.
						userInfor.isInCompany = 1;
						userInfor.Name = sortModel2.name;
						userInfor.Account = nUserAcc;
						userInfor.Mobile = nUserAcc;
						return userInfor;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Holds the lock on this object while it queries, and getLocalContactFromQihua_LocalCall calls
	 * it while already holding that lock, which works because Java monitors are re-entrant.
	 */
	public ArrayList<SortModel> getSortModelFromQihua_LocalCall() {
		synchronized (this) {
			long sqlparam = qihuaJni.DBExecSql("select id,number,name,litter from Qihua_LocalCall");
			if (sqlparam != 0) {
				int count = qihuaJni.DBGetRecordCount(sqlparam);
				// An empty table gives null rather than an empty list, so callers must check for
				// null.
				if (count == 0) {
					qihuaJni.DBRelease(sqlparam);
					return null;
				}
				ArrayList<SortModel> sortModelsList = new ArrayList<SortModel>();
				for (int i = 0; i < count; i++) {
					SortModel sortModel = new SortModel();
					sortModel.contacts_id = qihuaJni.DBGetStrValue(sqlparam, i, 0);
					String localriunumberList = qihuaJni.DBGetStrValue(sqlparam, i, 1);
					sortModel.name = qihuaJni.DBGetStrValue(sqlparam, i, 2);
					sortModel.sortLetters = qihuaJni.DBGetStrValue(sqlparam, i, 3);
					// The number column holds several numbers separated by commas; for example
					// "123,456" becomes two PhoneNumber entries, each created with false. A value
					// without commas gives a single entry, which is what
					// getLocalContactFromQihua_LocalCall's get(0) relies on.
					String[] localnumberArr = localriunumberList.split(",");
					ArrayList<PhoneNumber> numberList = new ArrayList<PhoneNumber>();
					for (int j = 0; j < localnumberArr.length; j++) {
						numberList.add(new PhoneNumber(localnumberArr[j], false));
					}
					sortModel.numberList = numberList;
					sortModelsList.add(sortModel);
				}
				qihuaJni.DBRelease(sqlparam);
				return sortModelsList;
			} else {
				qihuaJni.DBRelease(sqlparam);
				return null;
			}
		}
	}

	// 获取所有讨论组
	public ArrayList<ComGroup> getComGroups() {
		// Always returns a list, never null; groups are in ascending createtime order.
		ArrayList<ComGroup> ComGroups = new ArrayList<ComGroup>();
		String sql = "select groupid,subject,friends,createtime from qihua_commongroup order by createtime asc";
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return ComGroups;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		if (iCount == 0) {
			qihuaJni.DBRelease(sqlparam);
			return ComGroups;
		}
		for (int i = 0; i < iCount; i++) {
			ComGroup comGroup = new ComGroup();
			comGroup.GroupID = qihuaJni.DBGetIntValue(sqlparam, i, 0);
			comGroup.Groupname = qihuaJni.DBGetStrValue(sqlparam, i, 1);
			comGroup.friends = qihuaJni.DBGetStrValue(sqlparam, i, 2);
			comGroup.CreateTime = qihuaJni.DBGetStrValue(sqlparam, i, 3);
			// Runs one extra query per group to load its members, so the total cost grows with the
			// number of groups.
			comGroup.GroupMembers = getCommonGroupMemberByGroupid(comGroup.GroupID);
			if (comGroup.GroupMembers.size() != 0) {// 有一些在qihua_commongroup
				// 是有存储，而qihua_commongroupmember却没有
				ComGroups.add(comGroup);
			}

		}
		qihuaJni.DBRelease(sqlparam);
		return ComGroups;
	}

	/**
	 * Always returns a list; members of the group whose company account cannot be resolved to a
	 * live user are left out.
	 */
	public ArrayList<CommonContact> getCommonGroupMemberByGroupid(int groupid) {
		ArrayList<CommonContact> CommonGroupMember = new ArrayList<CommonContact>();
		String sql = "select groupid,type,friendName,friendAcc from qihua_commongroupmember where groupid = "
				+ groupid;
		long sqlparam = qihuaJni.DBExecSql(sql);
		MLog.i("com_group", "getCommonGroupMemberByGroupid sqlparam = " + sqlparam);
		// The handle and the count are logged under the com_group tag before each early return,
		// which helps trace empty groups.
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return CommonGroupMember;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		MLog.i("com_group", "getCommonGroupMemberByGroupid iconut = " + iCount);
		if (iCount == 0) {
			qihuaJni.DBRelease(sqlparam);
			return CommonGroupMember;
		}
		for (int i = 0; i < iCount; i++) {
			CommonContact groupMember = new CommonContact();
			groupMember.GroupId = qihuaJni.DBGetIntValue(sqlparam, i, 0);
			groupMember.isInCompany = qihuaJni.DBGetIntValue(sqlparam, i, 1);
			groupMember.Name = qihuaJni.DBGetStrValue(sqlparam, i, 2);
			groupMember.Account = qihuaJni.DBGetStrValue(sqlparam, i, 3);
			// Only type 0 members are looked up in Qihua_Userinfo; other types are kept with just
			// the stored name and account.
			if (groupMember.isInCompany == 0) {// 在公司
				UserInfor userInfor = getUserInfor(groupMember.Account);
				// A company member whose account has no user row is dropped from the result.
				if (userInfor == null)
					continue;
				if (userInfor.Deleted == 1) {// 已经离职
					continue;
				}
				groupMember.userInfor = userInfor;
			}
			CommonGroupMember.add(groupMember);
		}
		qihuaJni.DBRelease(sqlparam);
		return CommonGroupMember;
	}

	/**
	 * Looks a user up by numeric id and only among rows with Deleted = 0, so a deleted user gives
	 * null here, unlike the account overload with its default of true.
	 */
	public UserInfor getUserInfor(int nUserID) {
		// The column list and index mapping below match the account lookup, so both methods must
		// change together.
		long sqlparam = qihuaJni
				.DBExecSql("SELECT UserID,CompID,Account,Mobile,PhoneExt,CompID,Name,FullSpell,InitSpell,Email,Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel,UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,user_bigicon,Phone3,userstate FROM Qihua_Userinfo where Deleted = 0 and UserID="
						+ nUserID);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}
		int iCount = qihuaJni.DBGetRecordCount(sqlparam);

		if (iCount == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}
		UserInfor userInfor = new UserInfor();
		userInfor.UserID = qihuaJni.DBGetIntValue(sqlparam, 0, 0);
		userInfor.CompID = qihuaJni.DBGetIntValue(sqlparam, 0, 1);
		userInfor.Account = qihuaJni.DBGetStrValue(sqlparam, 0, 2);
		userInfor.Mobile = qihuaJni.DBGetStrValue(sqlparam, 0, 3);
		userInfor.PhoneExt = qihuaJni.DBGetStrValue(sqlparam, 0, 4);
		userInfor.Password = qihuaJni.DBGetStrValue(sqlparam, 0, 5);
		userInfor.Name = qihuaJni.DBGetStrValue(sqlparam, 0, 6);
		userInfor.FullSpell = qihuaJni.DBGetStrValue(sqlparam, 0, 7);
		userInfor.InitSpell = qihuaJni.DBGetStrValue(sqlparam, 0, 8);
		userInfor.Email = qihuaJni.DBGetStrValue(sqlparam, 0, 9);
		userInfor.Phone1 = qihuaJni.DBGetStrValue(sqlparam, 0, 10);
		userInfor.Phone2 = qihuaJni.DBGetStrValue(sqlparam, 0, 11);
		userInfor.Gender = qihuaJni.DBGetIntValue(sqlparam, 0, 12);
		userInfor.Birthday = qihuaJni.DBGetStrValue(sqlparam, 0, 13);
		userInfor.Position = qihuaJni.DBGetStrValue(sqlparam, 0, 14);
		userInfor.Address = qihuaJni.DBGetStrValue(sqlparam, 0, 15);
		userInfor.Postcode = qihuaJni.DBGetStrValue(sqlparam, 0, 16);
		userInfor.Note = qihuaJni.DBGetStrValue(sqlparam, 0, 17);
		userInfor.UserRole = qihuaJni.DBGetIntValue(sqlparam, 0, 18);
		userInfor.UserLevel = qihuaJni.DBGetIntValue(sqlparam, 0, 19);
		userInfor.UserSerial = qihuaJni.DBGetIntValue(sqlparam, 0, 20);
		userInfor.Ringtone_id = qihuaJni.DBGetIntValue(sqlparam, 0, 21);
		userInfor.photo_id = qihuaJni.DBGetIntValue(sqlparam, 0, 22);
		userInfor.user_icon = qihuaJni.DBGetStrValue(sqlparam, 0, 23);
		userInfor.PhoneBookUri = qihuaJni.DBGetStrValue(sqlparam, 0, 24);
		userInfor.Deleted = qihuaJni.DBGetIntValue(sqlparam, 0, 25);
		userInfor.CreateTime = qihuaJni.DBGetStrValue(sqlparam, 0, 26);
		userInfor.UpdateTime = qihuaJni.DBGetStrValue(sqlparam, 0, 27);
		userInfor.SeeFlag = qihuaJni.DBGetIntValue(sqlparam, 0, 28);
		userInfor.user_bigicon = qihuaJni.DBGetStrValue(sqlparam, 0, 29);
		userInfor.Phone3 = qihuaJni.DBGetStrValue(sqlparam, 0, 30);
		userInfor.userstate = qihuaJni.DBGetIntValue(sqlparam, 0, 31);

		qihuaJni.DBRelease(sqlparam);
		return userInfor;

	}

	/**
	 * Matches the Mobile column exactly, and only among users that are neither deleted nor hidden;
	 * the first matching row wins.
	 */
	public UserInfor getUserInforByMobile(String nUserAcc) {
		// A null or empty number returns before any query is run.
		if (TextUtils.isEmpty(nUserAcc))
			return null;
		long sqlparam = qihuaJni
				.DBExecSql("SELECT UserID,CompID,Account,Mobile,PhoneExt,CompID,Name,FullSpell,InitSpell,Email,Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel,UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,user_bigicon,Phone3,userstate FROM Qihua_Userinfo where  deleted = 0 and seeFlag = 1 and Mobile=\""
						+ escapeQuote(nUserAcc, "\"") + "\"");
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}
		int iCount = qihuaJni.DBGetRecordCount(sqlparam);

		if (iCount == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}
		UserInfor userInfor = new UserInfor();
		userInfor.UserID = qihuaJni.DBGetIntValue(sqlparam, 0, 0);
		userInfor.CompID = qihuaJni.DBGetIntValue(sqlparam, 0, 1);
		userInfor.Account = qihuaJni.DBGetStrValue(sqlparam, 0, 2);
		userInfor.Mobile = qihuaJni.DBGetStrValue(sqlparam, 0, 3);
		userInfor.PhoneExt = qihuaJni.DBGetStrValue(sqlparam, 0, 4);
		userInfor.Password = qihuaJni.DBGetStrValue(sqlparam, 0, 5);
		userInfor.Name = qihuaJni.DBGetStrValue(sqlparam, 0, 6);
		userInfor.FullSpell = qihuaJni.DBGetStrValue(sqlparam, 0, 7);
		userInfor.InitSpell = qihuaJni.DBGetStrValue(sqlparam, 0, 8);
		userInfor.Email = qihuaJni.DBGetStrValue(sqlparam, 0, 9);
		userInfor.Phone1 = qihuaJni.DBGetStrValue(sqlparam, 0, 10);
		userInfor.Phone2 = qihuaJni.DBGetStrValue(sqlparam, 0, 11);
		userInfor.Gender = qihuaJni.DBGetIntValue(sqlparam, 0, 12);
		userInfor.Birthday = qihuaJni.DBGetStrValue(sqlparam, 0, 13);
		userInfor.Position = qihuaJni.DBGetStrValue(sqlparam, 0, 14);
		userInfor.Address = qihuaJni.DBGetStrValue(sqlparam, 0, 15);
		userInfor.Postcode = qihuaJni.DBGetStrValue(sqlparam, 0, 16);
		userInfor.Note = qihuaJni.DBGetStrValue(sqlparam, 0, 17);
		userInfor.UserRole = qihuaJni.DBGetIntValue(sqlparam, 0, 18);
		userInfor.UserLevel = qihuaJni.DBGetIntValue(sqlparam, 0, 19);
		userInfor.UserSerial = qihuaJni.DBGetIntValue(sqlparam, 0, 20);
		userInfor.Ringtone_id = qihuaJni.DBGetIntValue(sqlparam, 0, 21);
		userInfor.photo_id = qihuaJni.DBGetIntValue(sqlparam, 0, 22);
		userInfor.user_icon = qihuaJni.DBGetStrValue(sqlparam, 0, 23);
		userInfor.PhoneBookUri = qihuaJni.DBGetStrValue(sqlparam, 0, 24);
		userInfor.Deleted = qihuaJni.DBGetIntValue(sqlparam, 0, 25);
		userInfor.CreateTime = qihuaJni.DBGetStrValue(sqlparam, 0, 26);
		userInfor.UpdateTime = qihuaJni.DBGetStrValue(sqlparam, 0, 27);
		userInfor.SeeFlag = qihuaJni.DBGetIntValue(sqlparam, 0, 28);
		userInfor.user_bigicon = qihuaJni.DBGetStrValue(sqlparam, 0, 29);
		userInfor.Phone3 = qihuaJni.DBGetStrValue(sqlparam, 0, 30);
		userInfor.userstate = qihuaJni.DBGetIntValue(sqlparam, 0, 31);

		qihuaJni.DBRelease(sqlparam);
		return userInfor;
	}

	/**
	 * Searches visible, non-deleted users whose initials, full spelling, name, mobile or position
	 * contain the text, returning one entry per user, ranked by which field matched first.
	 */
	public ArrayList<UserInfor> getFIndUserInfor(String searchText, boolean isSerachDisable) {
		ArrayList<UserInfor> userInforsList = new ArrayList<UserInfor>();
		// searchText must not be null, since toUpperCase is called on it; single quotes are
		// doubled because the text is placed inside '...' literals below.
		searchText = escapeQuote(searchText.toUpperCase(), "'");
		String status_sql = "";
		// When isSerachDisable is true, users whose userState is 1 are also excluded; both
		// branches join each user to a visible, non-deleted employee row and a visible department.
		if (isSerachDisable) {
			status_sql = " userState != 1 " + " and "
					+ " (a.userid = b.userid and b.SeeFlag = 1) and b.deptId = c.deptID and c.seeflag=1 "
					+ "and a.deleted = 0 and b.deleted=0 and ";
		} else {
			status_sql = " (a.userid = b.userid and b.SeeFlag = 1) and b.deptId = c.deptID and c.seeflag=1 "
					+ "and a.deleted = 0 and b.deleted=0 and ";
		}

		// Prefix match on the full spelling, while the other patterns match anywhere in the field;
		// for example "ZH" matches FullSpell "ZHANG" here, but matches "LIZHI" only through the
		// next pattern.
		String sql_is_head = " a.FullSpell like '" + searchText + "%' ";
		String sql_full_spell_is_like = " a.FullSpell like '%" + searchText + "%' ";
		String sql_init_spell_is_like = " a.InitSpell like '%" + searchText + "%' ";
		String sql_name_is_like = " a.name like '%" + searchText + "%' ";
		String sql_mobile_is_like = " a.mobile like '%" + searchText + "%' ";
		String sql_position_is_like = " a.position like '%" + searchText + "%' ";
		// group by a.userid keeps one row for each user even when they sit in several departments.
		// The CASE ranks a user by the first condition that holds, in order: initials 1, spelling
		// prefix 2, spelling anywhere 3, name 4, mobile 5, position 6. Every row returned matches
		// at least one of these, because the WHERE clause requires it.
		String sql = "select  a.UserID,a.CompID,a.Account,a.Mobile,a.PhoneExt,a.PhoneExt,a.Name,a.FullSpell,a.InitSpell,a.Email,a.Phone1,a.Phone2,a.Gender,a.Birthday,a.Position,a.Address,a.Postcode,a.Note,a.UserRole,a.UserLevel,a.UserSerial,a.Ringtone_id,a.photo_id,a.user_icon,a.PhoneBookUri,a.Deleted,a.CreateTime,a.UpdateTime,a.SeeFlag,a.Phone3,a.userstate,b.DeptId  from qihua_userinfo a, qihua_employees b,qihua_department c  where "
				+ status_sql + " ( " + sql_init_spell_is_like + " or " + sql_is_head + " or " + sql_full_spell_is_like
				+ " or " + sql_name_is_like + " or " + sql_mobile_is_like + " or " + sql_position_is_like
				+ " ) group by a.userid "
				+ "order by (case "
				+ " when " + sql_init_spell_is_like + " then 1 "
				+ " when " + sql_is_head + " then 2 "
				+ " when " + sql_full_spell_is_like + " then 3 "
				+ " when " + sql_name_is_like + " then 4 "
				+ " when " + sql_mobile_is_like + " then 5 "
				+ " when " + sql_position_is_like + " then 6 "
				+ "end ) ";

		// Unlike the single-user lookups, a zero record count simply leaves the loop empty, so the
		// method returns an empty list.
		long sqlparam = qihuaJni.DBExecSql(sql);

		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return userInforsList;
		}

		// This SELECT has no user_bigicon column, so from index 29 onward the indexes differ from
		// the single-user mapping: Phone3 is 29, userstate 30 and the department id 31.
		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		for (int i = 0; i < iCount; i++) {
			UserInfor userinfor = new UserInfor();
			userinfor.UserID = qihuaJni.DBGetIntValue(sqlparam, i, 0);
			userinfor.CompID = qihuaJni.DBGetIntValue(sqlparam, i, 1);
			userinfor.Account = qihuaJni.DBGetStrValue(sqlparam, i, 2);
			userinfor.Mobile = qihuaJni.DBGetStrValue(sqlparam, i, 3);
			userinfor.PhoneExt = qihuaJni.DBGetStrValue(sqlparam, i, 4);
			userinfor.Password = qihuaJni.DBGetStrValue(sqlparam, i, 5);
			userinfor.Name = qihuaJni.DBGetStrValue(sqlparam, i, 6);
			userinfor.FullSpell = qihuaJni.DBGetStrValue(sqlparam, i, 7);
			userinfor.InitSpell = qihuaJni.DBGetStrValue(sqlparam, i, 8);
			userinfor.Email = qihuaJni.DBGetStrValue(sqlparam, i, 9);
			userinfor.Phone1 = qihuaJni.DBGetStrValue(sqlparam, i, 10);
			userinfor.Phone2 = qihuaJni.DBGetStrValue(sqlparam, i, 11);
			userinfor.Gender = qihuaJni.DBGetIntValue(sqlparam, i, 12);
			userinfor.Birthday = qihuaJni.DBGetStrValue(sqlparam, i, 13);
			userinfor.Position = qihuaJni.DBGetStrValue(sqlparam, i, 14);
			userinfor.Address = qihuaJni.DBGetStrValue(sqlparam, i, 15);
			userinfor.Postcode = qihuaJni.DBGetStrValue(sqlparam, i, 16);
			userinfor.Note = qihuaJni.DBGetStrValue(sqlparam, i, 17);
			userinfor.UserRole = qihuaJni.DBGetIntValue(sqlparam, i, 18);
			userinfor.UserLevel = qihuaJni.DBGetIntValue(sqlparam, i, 19);
			userinfor.UserSerial = qihuaJni.DBGetIntValue(sqlparam, i, 20);
			userinfor.Ringtone_id = qihuaJni.DBGetIntValue(sqlparam, i, 21);
			userinfor.photo_id = qihuaJni.DBGetIntValue(sqlparam, i, 22);
			userinfor.user_icon = qihuaJni.DBGetStrValue(sqlparam, i, 23);
			userinfor.PhoneBookUri = qihuaJni.DBGetStrValue(sqlparam, i, 24);
			userinfor.Deleted = qihuaJni.DBGetIntValue(sqlparam, i, 25);
			userinfor.CreateTime = qihuaJni.DBGetStrValue(sqlparam, i, 26);
			userinfor.UpdateTime = qihuaJni.DBGetStrValue(sqlparam, i, 27);
			userinfor.SeeFlag = qihuaJni.DBGetIntValue(sqlparam, i, 28);
			// Index 29 here is a.Phone3 because user_bigicon is not selected in this query.
			userinfor.Phone3 = qihuaJni.DBGetStrValue(sqlparam, i, 29);
			userinfor.userstate = qihuaJni.DBGetIntValue(sqlparam, i, 30);
			userinfor.deptid = qihuaJni.DBGetIntValue(sqlparam, i, 31);
			userInforsList.add(userinfor);
		}
		qihuaJni.DBRelease(sqlparam);
		return userInforsList;
	}


	/**
	 * Builds the full department tree. Top-level departments (ParentID 0) come back pinned first,
	 * newest toptime first, then unpinned ones by sortorder; each carries its members and, through
	 * recursion, its child departments.
	 */
	public ArrayList<Department> getAllParrentDepartment() {
		ArrayList<Department> departmentList = new ArrayList<Department>();

		// First pass: pinned top-level departments only (istop = 1).
		String sql = "select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder,SeeFlag,toptime from qihua_department where Deleted = 0 and SeeFlag = 1 and ParentID= 0 and istop=1 order by toptime desc";
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return departmentList;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		for (int i = 0; i < iCount; i++) {
			Department topDepartment = new Department();
			// Top-level departments are at depth 0; children get their depth from getDepthByDeptId
			// in getChildDepts.
			topDepartment.NODE = 0;
			topDepartment.DeptID = qihuaJni.DBGetIntValue(sqlparam, i, 0);
			topDepartment.ParentID = qihuaJni.DBGetIntValue(sqlparam, i, 1);
			topDepartment.CompID = qihuaJni.DBGetIntValue(sqlparam, i, 2);
			topDepartment.Deptname = qihuaJni.DBGetStrValue(sqlparam, i, 3);
			topDepartment.Leader = qihuaJni.DBGetStrValue(sqlparam, i, 4);
			topDepartment.Notes = qihuaJni.DBGetStrValue(sqlparam, i, 5);
			topDepartment.SortOrder = qihuaJni.DBGetIntValue(sqlparam, i, 6);
			topDepartment.SortOrder = qihuaJni.DBGetIntValue(sqlparam, i, 6);
			topDepartment.isTop = 1;
			topDepartment.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(sqlparam, i, 8));
			// Loads the department's members before its children, and each getAllUserInDept call
			// runs further queries per member.
			topDepartment.users = getAllUserInDept(topDepartment);
			// Only recurses when some department row names this one as parent.
			if (isHaveDepts(topDepartment)) {
				topDepartment.childDepts = getChildDepts(topDepartment);
			}
			departmentList.add(topDepartment);
		}
		qihuaJni.DBRelease(sqlparam);


		// Second pass: unpinned top-level departments in ascending sortorder, appended after the
		// pinned ones.
		sql = "select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder,SeeFlag,toptime from qihua_department where Deleted = 0 and SeeFlag = 1 and ParentID= 0 and istop=0 order by sortorder asc";
		sqlparam = qihuaJni.DBExecSql(sql);
		// If this query gives no handle, the pinned departments already collected are still
		// returned.
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return departmentList;
		}

		iCount = qihuaJni.DBGetRecordCount(sqlparam);
		for (int i = 0; i < iCount; i++) {
			Department parentDepartment = new Department();
			parentDepartment.NODE = 0;
			parentDepartment.DeptID = qihuaJni.DBGetIntValue(sqlparam, i, 0);
			parentDepartment.ParentID = qihuaJni.DBGetIntValue(sqlparam, i, 1);
			parentDepartment.CompID = qihuaJni.DBGetIntValue(sqlparam, i, 2);
			parentDepartment.Deptname = qihuaJni.DBGetStrValue(sqlparam, i, 3);
			parentDepartment.Leader = qihuaJni.DBGetStrValue(sqlparam, i, 4);
			parentDepartment.Notes = qihuaJni.DBGetStrValue(sqlparam, i, 5);
			parentDepartment.SortOrder = qihuaJni.DBGetIntValue(sqlparam, i, 6);
			parentDepartment.isTop = 0;
			parentDepartment.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(sqlparam, i, 8));
			parentDepartment.users = getAllUserInDept(parentDepartment);
			if (isHaveDepts(parentDepartment)) {
				parentDepartment.childDepts = getChildDepts(parentDepartment);
			}
			departmentList.add(parentDepartment);
		}
		qihuaJni.DBRelease(sqlparam);

		return departmentList;
	}


	/**
	 * Returns a department's visible, non-deleted members: pinned ones first, newest toptime
	 * first, then the rest by sortorder. Returns null if dept or its id is null, or if the first
	 * query gives no handle.
	 */
	public ArrayList<UserInfor> getAllUserInDept(Department dept) {

		// The DeptID check implies it is a boxed Integer; the null test keeps "null" out of the
		// SQL text.
		if (dept == null || dept.DeptID == null) {
			return null;
		}

		ArrayList<UserInfor> userInforsList = new ArrayList<UserInfor>();
		// Pinned members only (b.istop = 1); the index mapping below follows this 20-column select
		// list, which differs from the one in Qihua_Userinfo lookups.
		String sql = "select a.UserID,a.CompID,a.Account,a.Mobile,a.PhoneExt,a.Name,a.FullSpell,a.InitSpell,a.Email,a.Phone1,a.Phone2,a.Position,a.user_icon,a.Deleted,a.SeeFlag,a.user_bigicon,a.Phone3,b.toptime,b.SortOrder,a.userstate from qihua_userinfo a, qihua_employees b where b.deptid= "
				+ dept.DeptID + " and b.userid=a.userid and b.istop = 1 and b.SeeFlag = 1 and a.deleted = 0 and b.deleted = 0  order by b.toptime desc";
		long sqlparam = qihuaJni.DBExecSql(sql);
		// Returns null here, but later failures return the list, so callers may receive either
		// null or a list.
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		for (int i = 0; i < iCount; i++) {
			UserInfor userinfor = new UserInfor();
			userinfor.UserID = qihuaJni.DBGetIntValue(sqlparam, i, 0);
			userinfor.CompID = qihuaJni.DBGetIntValue(sqlparam, i, 1);
			userinfor.Account = qihuaJni.DBGetStrValue(sqlparam, i, 2);
			userinfor.Mobile = qihuaJni.DBGetStrValue(sqlparam, i, 3);
			userinfor.PhoneExt = qihuaJni.DBGetStrValue(sqlparam, i, 4);
			userinfor.Name = qihuaJni.DBGetStrValue(sqlparam, i, 5);
			userinfor.FullSpell = qihuaJni.DBGetStrValue(sqlparam, i, 6);
			userinfor.InitSpell = qihuaJni.DBGetStrValue(sqlparam, i, 7);
			userinfor.Email = qihuaJni.DBGetStrValue(sqlparam, i, 8);
			userinfor.Phone1 = qihuaJni.DBGetStrValue(sqlparam, i, 9);
			userinfor.Phone2 = qihuaJni.DBGetStrValue(sqlparam, i, 10);
			userinfor.Position = qihuaJni.DBGetStrValue(sqlparam, i, 11);
			userinfor.user_icon = qihuaJni.DBGetStrValue(sqlparam, i, 12);
			userinfor.Deleted = qihuaJni.DBGetIntValue(sqlparam, i, 13);
			userinfor.SeeFlag = qihuaJni.DBGetIntValue(sqlparam, i, 14);
			userinfor.user_bigicon = qihuaJni.DBGetStrValue(sqlparam, i, 15);
			userinfor.Phone3 = qihuaJni.DBGetStrValue(sqlparam, i, 16);
			userinfor.Dept = dept;
			userinfor.deptid = dept.DeptID;
			userinfor.isTop = 1;
			userinfor.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(sqlparam, i, 17));
			userinfor.SortOrder = qihuaJni.DBGetIntValue(sqlparam, i, 18);
			userinfor.userstate = qihuaJni.DBGetIntValue(sqlparam, i, 19);
			// ismore is true when the user has more than one visible employee row; for example, a
			// user listed in departments 3 and 7 gets two ids and ismore = true.
			userinfor.depts = getUserDepts(userinfor.UserID);
			if (userinfor.depts.size() > 1) {
				userinfor.ismore = true;
			} else {
				userinfor.ismore = false;
			}
			userInforsList.add(userinfor);
		}
		qihuaJni.DBRelease(sqlparam);

		// Second pass over unpinned members (b.istop = 0), appended after the pinned ones.
		sql = "select a.UserID,a.CompID,a.Account,a.Mobile,a.PhoneExt,a.Name,a.FullSpell,a.InitSpell,a.Email,a.Phone1,a.Phone2,a.Position,a.user_icon,a.Deleted,a.SeeFlag,a.user_bigicon,a.Phone3,b.toptime,b.SortOrder,a.userstate from qihua_userinfo a, qihua_employees b where b.deptid= "
				+ dept.DeptID + " and b.userid=a.userid and b.istop = 0 and b.SeeFlag = 1  and a.deleted = 0 and b.deleted = 0 order by b.sortorder asc";
		sqlparam = qihuaJni.DBExecSql(sql);
		// A missing handle or zero rows here still returns the pinned members collected so far.
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return userInforsList;
		}

		iCount = qihuaJni.DBGetRecordCount(sqlparam);
		if (iCount == 0) {
			qihuaJni.DBRelease(sqlparam);
			return userInforsList;
		}

		for (int i = 0; i < iCount; i++) {
			UserInfor userinfor = new UserInfor();
			userinfor.UserID = qihuaJni.DBGetIntValue(sqlparam, i, 0);
			userinfor.CompID = qihuaJni.DBGetIntValue(sqlparam, i, 1);
			userinfor.Account = qihuaJni.DBGetStrValue(sqlparam, i, 2);
			userinfor.Mobile = qihuaJni.DBGetStrValue(sqlparam, i, 3);
			userinfor.PhoneExt = qihuaJni.DBGetStrValue(sqlparam, i, 4);
			userinfor.Name = qihuaJni.DBGetStrValue(sqlparam, i, 5);
			userinfor.FullSpell = qihuaJni.DBGetStrValue(sqlparam, i, 6);
			userinfor.InitSpell = qihuaJni.DBGetStrValue(sqlparam, i, 7);
			userinfor.Email = qihuaJni.DBGetStrValue(sqlparam, i, 8);
			userinfor.Phone1 = qihuaJni.DBGetStrValue(sqlparam, i, 9);
			userinfor.Phone2 = qihuaJni.DBGetStrValue(sqlparam, i, 10);
			userinfor.Position = qihuaJni.DBGetStrValue(sqlparam, i, 11);
			userinfor.user_icon = qihuaJni.DBGetStrValue(sqlparam, i, 12);
			userinfor.Deleted = qihuaJni.DBGetIntValue(sqlparam, i, 13);
			userinfor.SeeFlag = qihuaJni.DBGetIntValue(sqlparam, i, 14);
			userinfor.user_bigicon = qihuaJni.DBGetStrValue(sqlparam, i, 15);
			userinfor.Phone3 = qihuaJni.DBGetStrValue(sqlparam, i, 16);
			userinfor.Dept = dept;
			userinfor.deptid = dept.DeptID;
			userinfor.isTop = 0;
			userinfor.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(sqlparam, i, 17));
			userinfor.SortOrder = qihuaJni.DBGetIntValue(sqlparam, i, 18);
			userinfor.userstate = qihuaJni.DBGetIntValue(sqlparam, i, 19);
			userinfor.depts = getUserDepts(userinfor.UserID);
			if (userinfor.depts.size() > 1) {
				userinfor.ismore = true;
			} else {
				userinfor.ismore = false;
			}
			userInforsList.add(userinfor);
		}
		qihuaJni.DBRelease(sqlparam);
		return userInforsList;

	}

	/**
	 * Returns every DeptID from the user's employee rows that have SeeFlag = 1, ordered by
	 * SortOrder, with no filter on Deleted; an empty list means none were found.
	 */
	public ArrayList<Integer> getUserDepts(int userId) {

		// Unlike getUserDeptid, this query does not require FirstDept = 1, so every visible
		// department of the user is listed.
		String sql = "select DeptID from qihua_employees where UserID = "
				+ userId
				+ " and SeeFlag = 1 order by SortOrder asc";
		ArrayList<Integer> deptids = new ArrayList<>();
		long sqlparam = qihuaJni.DBExecSql(sql);

		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return deptids;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		if (iCount == 0) {
			qihuaJni.DBRelease(sqlparam);
			return deptids;
		}

		for (int i = 0; i < iCount; i++) {
			Integer deptId = qihuaJni.DBGetIntValue(sqlparam, i, 0);
			deptids.add(deptId);
		}

		qihuaJni.DBRelease(sqlparam);

		return deptids;
	}

	/**
	 * Returns true when at least one qihua_department row has this department as ParentID; it
	 * applies no SeeFlag, istop or Deleted filter, so getChildDepts may still return an empty list
	 * after a true result.
	 */
	public boolean isHaveDepts(Department dept) {
		// Selecting every column is only used to count the rows; no values are read.
		String sql = "select * from qihua_department where ParentID = "
				+ dept.DeptID;
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return false;
		}
		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		if (iCount == 0) {
			qihuaJni.DBRelease(sqlparam);
			return false;
		}
		qihuaJni.DBRelease(sqlparam);
		return true;
	}

	/**
	 * Collects the visible children of parrentDept, pinned ones first by newest toptime, then the
	 * rest by sortorder, and fills each child's members, depth and own children by recursion.
	 */
	public ArrayList<Department> getChildDepts(Department parrentDept) {
		ArrayList<Department> childDeptsList = new ArrayList<Department>();

		// Children are chosen only by ParentID, SeeFlag and istop; this query applies no Deleted
		// filter.
		String sql = "select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder,SeeFlag,toptime from qihua_department where ParentID = "
				+ parrentDept.DeptID + " and SeeFlag = 1 and istop=1 order by toptime desc";
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return childDeptsList;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		for (int i = 0; i < iCount; i++) {
			Department childDept = new Department();
			childDept.DeptID = qihuaJni.DBGetIntValue(sqlparam, i, 0);
			childDept.ParentID = qihuaJni.DBGetIntValue(sqlparam, i, 1);
			childDept.CompID = qihuaJni.DBGetIntValue(sqlparam, i, 2);
			childDept.Deptname = qihuaJni.DBGetStrValue(sqlparam, i, 3);
			childDept.Leader = qihuaJni.DBGetStrValue(sqlparam, i, 4);
			childDept.Notes = qihuaJni.DBGetStrValue(sqlparam, i, 5);
			childDept.SortOrder = qihuaJni.DBGetIntValue(sqlparam, i, 6);
			childDept.parrentDept = parrentDept;
			childDept.users = getAllUserInDept(childDept);
			childDept.isTop = 1;
			childDept.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(sqlparam, i, 8));
			// Depth counting starts at 1 from the parent: a child of a top-level department gets
			// 1, and its own child gets 2.
			if (childDept.ParentID == 0)
				childDept.NODE = 0;
			else
				childDept.NODE = getDepthByDeptId(childDept.ParentID, 1);
			if (isHaveDepts(childDept)) {
				childDept.childDepts = getChildDepts(childDept);
			}
			childDeptsList.add(childDept);

		}
		qihuaJni.DBRelease(sqlparam);

		// Second pass for unpinned children, appended after the pinned ones; an empty result here
		// still returns the pinned children.
		sql = "select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder,SeeFlag,toptime from qihua_department where ParentID = "
				+ parrentDept.DeptID + " and SeeFlag = 1 and istop=0 order by sortorder asc";
		sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return childDeptsList;
		}

		iCount = qihuaJni.DBGetRecordCount(sqlparam);
		if (iCount == 0) {
			qihuaJni.DBRelease(sqlparam);
			return childDeptsList;
		}

		for (int i = 0; i < iCount; i++) {
			Department childDept = new Department();
			childDept.DeptID = qihuaJni.DBGetIntValue(sqlparam, i, 0);
			childDept.ParentID = qihuaJni.DBGetIntValue(sqlparam, i, 1);
			childDept.CompID = qihuaJni.DBGetIntValue(sqlparam, i, 2);
			childDept.Deptname = qihuaJni.DBGetStrValue(sqlparam, i, 3);
			childDept.Leader = qihuaJni.DBGetStrValue(sqlparam, i, 4);
			childDept.Notes = qihuaJni.DBGetStrValue(sqlparam, i, 5);
			childDept.SortOrder = qihuaJni.DBGetIntValue(sqlparam, i, 6);
			childDept.parrentDept = parrentDept;
			childDept.users = getAllUserInDept(childDept);
			childDept.isTop = 0;
			childDept.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(sqlparam, i, 8));
			if (childDept.ParentID == 0)
				childDept.NODE = 0;
			else
				childDept.NODE = getDepthByDeptId(childDept.ParentID, 1);
			if (isHaveDepts(childDept)) {
				childDept.childDepts = getChildDepts(childDept);
			}
			childDeptsList.add(childDept);
		}
		qihuaJni.DBRelease(sqlparam);

		return childDeptsList;
	}

	/**
	 * Counts how many ancestors lie above deptid, starting from depth. For example, if department
	 * 5 has parent 2 and 2 has parent 0, a call with (5, 1) reads parent 2, recurses with (2, 2),
	 * reads parent 0 and returns 2.
	 */
	public int getDepthByDeptId(int deptid, int depth) {
		String sql = "select DeptID,ParentID,CompID,Deptname,Leader,Notes from qihua_department where DeptID = "
				+ deptid;
		int parentDeptID = 0;
		long sqlparam = qihuaJni.DBExecSql(sql);
		// Reads ParentID (column 1) of row 0 directly without checking the handle or the record
		// count, relying on what DBGetIntValue returns in those cases.
		parentDeptID = qihuaJni.DBGetIntValue(sqlparam, 0, 1);
		qihuaJni.DBRelease(sqlparam);
		// Recursion stops at the first department whose ParentID is 0, so the chain of ParentIDs
		// must end at 0 for this method to return.
		if (parentDeptID != 0) {
			depth = getDepthByDeptId(parentDeptID, depth + 1);
		}

		return depth;
	}


}
