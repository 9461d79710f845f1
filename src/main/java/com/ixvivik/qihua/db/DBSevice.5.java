package com.ixvivik.qihua.db;

import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.Meeting;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;

public class DBSevice {

	 protected QihuaJni qihuaJni = null;

	/**
	 * Renders a value as a SQL string literal by doubling embedded single quotes, so O'Brien
	 * becomes 'O''Brien'. A null becomes the bare keyword NULL, and a comparison such as "col =
	 * NULL" matches no row.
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
		ArrayList<Meeting> mDatas = new ArrayList<Meeting>();
		String sql;

		// Pages backwards through history: only rows strictly older than createTime, newest first,
		// at most 15. Passing the CreateTime of the last row returned fetches the next page.
		sql = " select Accounts,DelAccounts,CreateTime,EndTime,Subject,ID,EndFlag,ConfTermId,Creator from qihua_confhistory where Deleted=0 and isvideo = "
				+ isVideo+" and CreateTime<"+sqlText(createTime)+" order by CreateTime desc limit 15";
		long result = qihuaJni.DBExecSql(sql);
		// A zero handle means no result set, so there is nothing to release and an empty list is
		// returned.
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
				// String.split keeps leading and inner empty pieces, such as those in ",a,,b", so
				// they are skipped here rather than looked up as accounts.
				if(!"".equals(mAccount[j])){
					SelectMeetingPerson selectMeetingPerson = new SelectMeetingPerson();
					// Participants are resolved in order: company user by account, then company
					// user by mobile number, then the phone's contact name, and finally the
					// placeholder name. isincompany is 0 for the first two cases and 1 otherwise.
					UserInfor infor = getUserInfor(mAccount[j]);
					 if(infor != null){
						 selectMeetingPerson.isincompany = 0;
						 selectMeetingPerson.name = infor.Name;
						 selectMeetingPerson.Account = infor.Account;
						 // For company users, moble holds the account, not a separate phone
						 // number.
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

			// Removed participants are added even when getUserInfor returns null, so delAccounts
			// may contain null entries.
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
		// The handle is released only after every column has been read, because all DBGet* calls
		// read through it.
		qihuaJni.DBRelease(result);

		return mDatas;
	}
	 
	 /** 搜索会议
	 */
	public ArrayList<Meeting> GetMeetingFind(String key) {
		ArrayList<Meeting> mDatas = new ArrayList<Meeting>();
		String sql;

		// Matches ConfTermId exactly, so this is an exact lookup rather than a partial-text
		// search. The column order differs from GetMeetingListMore, and the index reads below
		// follow this select list.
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
		synchronized (this) {
			ArrayList<Call> mDatas = new ArrayList<Call>();
			String sql;

			// The inner query groups by calluser so each user appears once. The outer query sorts
			// those rows by calltime descending.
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
				// CallListCount synchronizes on the same monitor. Java monitors are reentrant, so
				// calling it from inside this block does not block.
				myCall.count = CallListCount(myCall.calluser);
				mDatas.add(myCall);
			}
			qihuaJni.DBRelease(result);
			return mDatas;
		}
	}
	

	/**
	 * Returns the number of call records whose calluser equals phoneNum.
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
	
	public ArrayList<Call> dataGetCallListCopy() {
		synchronized (this) {
			ArrayList<Call> mDatas = new ArrayList<Call>();
			String sql;

			// Same grouping as dataGetCallList, but limited to rows with topstn=1 and Outcall=1,
			// and without the per-user count.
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
	 * Only row 0 of the matching records is read, and the query has no ORDER BY.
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
	 * Only row 0 of the records for this calluser is read, and the query has no ORDER BY.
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
	
	public void updateIncomingCallState(String phoneNum){
		// Takes the single row with the highest ID, which is the most recently inserted call.
		long result = qihuaJni.DBExecSql("select  ID,callnumber from qihua_call order by ID Desc limit 0,1 ");
		if (result == 0){
			qihuaJni.DBRelease(result);
			return;
		}
		if(qihuaJni.DBGetRecordCount(result) > 0){
			int id =  qihuaJni.DBGetIntValue(result, 0, 0);
			String callNumber = qihuaJni.DBGetStrValue(result, 0, 1);
			// Only that latest row is changed, and only when its callnumber equals phoneNum.
			// OutCall is then set to 0.
			if(!TextUtils.isEmpty(callNumber) && callNumber.equals(phoneNum)){
				String sql = "update qihua_call set OutCall=0 where ID= " + id;
				qihuaJni.DBExecSql(sql);
			}
			qihuaJni.DBRelease(result);
		}
		
	}
	public synchronized void updateCallState(int ID, int duration, int status) {
		String sql;
		// A duration of -1 means the stored duration is left unchanged and only status is written.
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
	 * Returns every call with this user, newest first, without grouping.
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
	
	
	public synchronized void update(String searchphon,int moblcount ) {
		long result ;
		// Writes moblcount into the result column of the messagebox row for this account.
		String sql = "update qihua_messagebox set result="+moblcount+" where Account="+sqlText(searchphon) ;
		result = qihuaJni.DBExecSql(sql);
		if (result == 0){
			return;
		}
		qihuaJni.DBRelease(result);
	}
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
		
		int count = 0;
		long result;

		// Counts summaries that were received, are unseen and not deleted, have SendStatus 0, and
		// are not drafts.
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
		
		int count = 0;
		long result;

		// Meeting notices are the rows with subType 1. GetServicMsgNotReadCount counts the
		// complement, SubType != 1, under the same other filters.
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
	 * Physically removes every call record, unlike the message and meeting deletes, which only set
	 * a flag.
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
	
	public synchronized void UpdateMessage() {
		long result;
		// Sets Deleted back to 0 on every message, reversing DeleteMessage.
		String sql = "update qihua_message set Deleted = 0";
		result = qihuaJni.DBExecSql(sql);
		if (result == 0)
			return;

		qihuaJni.DBRelease(result);
	}
	
	public synchronized void DeleteMessage() {
		long result;
		// Soft delete: rows stay in the table, and queries that filter on Deleted = 0 stop
		// returning them.
		String sql = "update qihua_message set Deleted = 1";
		result = qihuaJni.DBExecSql(sql);
		if (result == 0)
			return;

		qihuaJni.DBRelease(result);
	}
	
	public synchronized void DeleteMeeTing() {
		long result;
		// Soft-deletes all meeting history, so GetMeetingListMore and GetMeetingFind return
		// nothing until the flag is cleared.
		String sql = "update qihua_confhistory set Deleted = 1";
		result = qihuaJni.DBExecSql(sql);
		if (result == 0)
			return;

		qihuaJni.DBRelease(result);
	}

	
	/**
	 * Counts unread, non-deleted messages using the same type mapping as updateMessageSeeFlagRead,
	 * but without excluding msgtype 7. Any other type returns 0.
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
		int Count = qihuaJni.DBGetRecordCount(result);
		// count(*) yields a single row, so the loop leaves count at that value.
		for (int i = 0; i < Count; i++) {
			count = qihuaJni.DBGetIntValue(result, i, 0);
		}
		qihuaJni.DBRelease(result);
		return count ;
	}
	 
	
}
