package com.ixvivik.qihua.db;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Meeting;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the local message, meeting and user tables through native query handles. Each query runs
 * the SQL, reads cells by row and column index, and then releases the handle.
 */
public class DBSevice {

	protected QihuaJni qihuaJni;

	/**
	 * Returns one page of the two-way conversation between myAccount and userAccount, skipping
	 * deleted rows.
	 */
	public ArrayList<Message> GetListUserMessge(String myAccount, String userAccount, int startPost, int getCount, int ugentMessageCount) {

		ArrayList<Message> messges = new ArrayList<Message>();

		// The offset skips whole pages plus the urgent messages already shown. Example: startPost
		// 2, getCount 20 and ugentMessageCount 3 give "limit 43,20", which returns rows 44 to 63,
		// newest first.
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

		// A zero handle is treated as no result, so callers get an empty list and never null.
		long handle = qihuaJni.DBExecSql(sql);
		if (handle == 0)
			return messges;

		int recodrCount = qihuaJni.DBGetRecordCount(handle);
		for (int i = 0; i < recodrCount; i++) {

			Message message = new Message();

			// Column indexes follow the select list above. This query has no localsend, so
			// unzipurl is 17 and sending is 19, one lower than in the other message queries. Any
			// change to the select list means renumbering every read.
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
			// Column 15 is the font column, and its value is stored in imageSize.
			message.imageSize = qihuaJni.DBGetStrValue(handle, i, 15);
			message.filesize = qihuaJni.DBGetIntValue(handle, i, 16);
			message.unzipurl = qihuaJni.DBGetStrValue(handle, i, 17);
			message.unzipflag = qihuaJni.DBGetIntValue(handle, i, 18);
			message.sending = qihuaJni.DBGetIntValue(handle, i, 19);

			message.userInfor = getUserInfor(message.fromuser);
			messges.add(message);
		}
		// All reads must finish before this release, because the handle is not used after it.
		qihuaJni.DBRelease(handle);

		return messges;
	}

	/**
	 * startType 1 means a one-to-one conversation, matched in both directions. Any other value
	 * treats account as a group and takes every message addressed to it. In both cases ID > msgid
	 * keeps only rows after that local ID, newest first.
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

	public void saveMessageLocalPath(int messageID, String myAccount,
			String account, String localPath) {
		// Escape single quotes so the path cannot break out of the SQL literal
		String safeLocalPath = localPath == null ? null : localPath.replace("'", "''");
		String fromAccount = myAccount == null ? null : myAccount.replace("'", "''");
		String toAccount = account == null ? null : account.replace("'", "''");
		// A null argument is concatenated as the text null, so it matches only rows holding that
		// text.
		String sql = "update qihua_message set localpath = '" +safeLocalPath+ "' where msgid =" + messageID+
				" and fromuser='"+fromAccount+"' and touser='"+toAccount+"'";
		long handle = qihuaJni.DBExecSql(sql);
		
		qihuaJni.DBRelease(handle);
	}

	public ArrayList<Message> GetListUserSeachMessge(String myAccount,
			String account, String keywords) {

		ArrayList<Message> messges = new ArrayList<Message>();

		String sql;

		long handle;

		// Escape single quotes so the keywords cannot break out of the SQL literal
		String safeKeywords = keywords == null ? null : keywords.replace("'", "''");
		// Text messages (msgtype 0) match on content, and all others match on file path. Percent
		// and underscore in keywords still act as LIKE wildcards, and a null keyword is
		// concatenated as the text null.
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

		// This search returns the oldest message first, unlike the other message queries.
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

	public Message GetUserMessage(int sendTime) {

		// Unlike the list queries, deviceType comes first and duration fourth, and the reads below
		// use this order. The sendTime argument is matched against ID, not against the sendtime
		// column.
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

		// No matching row gives null.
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
	
	public Message GetChatMessage(int sendTime,String chatAccount) {

		// This select list has no filesize or localsend, so those fields keep their Message
		// defaults, and the later indexes differ from GetUserMessage.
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
		// If several rows match, the last one read is returned. With no rows the result stays
		// null.
		for (int i = 0; i < recodrCount; i++) {

			result = new Message();
			
			result.content = qihuaJni.DBGetStrValue(handle, i, 0);
			result.duration = qihuaJni.DBGetStrValue(handle, i, 1);
			result.deviceType = qihuaJni.DBGetIntValue(handle, i, 2);
			result.filepath = qihuaJni.DBGetStrValue(handle, i, 3);
			result.fromuser =qihuaJni.DBGetStrValue(handle, i, 4);
			// duration is selected twice, at 1 and 5, and this second read overwrites the first.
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

			// Only totype 1 gets a group attached here. Other types leave chatGroup and userInfor
			// unset.
			if(result.totype == 1)
			{
				result.chatGroup = DBServiceOfChatMessage.getInstance().GetChatGroupAccont(chatAccount);
			}
		}
		qihuaJni.DBRelease(handle);

		return result;
	}

	/**
	 * Loads a message by local row id and attaches the user or group needed to show it. Returns
	 * null if no row matches, or if a group message has no local group.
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

			// Group messages (totype 2 or 1) return null when chatAccount has no local group. The
			// handle is released before that early return.
			if(result.totype == 2)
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
				
			}
			else if(result.totype == 0)
			{
				// For totype 0 the user comes from chatAccount, the conversation partner, not from
				// fromuser.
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
				
				// Only totype 1 gets the group's display name and the flag for whether the group
				// holds an @ message for the current account.
				result.extString = qihuaJni.GetGroupName(chatGroup.GroupAccount);
				
				result.extBoolean = isHasAtMessage(result.chatGroup.GroupAccount,qihuaJni.GetUserAccount());
			}
		}
		qihuaJni.DBRelease(handle);

		return result;
	}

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

		// Each UserID is returned as a decimal string. The join leaves out members whose user row
		// is deleted or missing.
		int usserSize = qihuaJni.DBGetRecordCount(handle);
		for(int i = 0; i < usserSize; i++)
			result.add(qihuaJni.DBGetIntValue(handle, i, 0)+"");

		qihuaJni.DBRelease(handle);

		return result;
	}
	
	public String getUserDeptStrAll(int UserID) {

		int deptID = getUserDeptid(UserID);

		return qihuaJni.GetDepartmentDisplayAll(deptID);
	}

	public String getUserDeptStrDisplay(int UserID) {

		int deptID = getUserDeptid(UserID);

		return qihuaJni.GetDepartmentDisplay(deptID);
	}

	public ArrayList<Meeting> GetMeetingList(int isVideo) {
		ArrayList<Meeting> result = new ArrayList<Meeting>();
		
		// Only the 15 newest conferences of the requested kind are returned.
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
			// Accounts holds comma-separated entries. Empty entries, from ",," or a leading comma,
			// are skipped below, and split already drops trailing empty ones.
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
				// Each entry is resolved first as an account, then as a company member's mobile
				// number. Otherwise it is treated as an outside number, named from the phone
				// contacts or given a fixed placeholder.
				userInfor = getUserInfor(meetidPersons[j]);
				if(userInfor != null)
				{
					allMeetingPerson.isincompany = 0;
					allMeetingPerson.name = userInfor.Name;
					allMeetingPerson.Account = userInfor.Account;
					allMeetingPerson.moble = userInfor.Account;
					// Duplicates are dropped only for company members, by Account, so outside
					// numbers can repeat.
					if(ids.contains(userInfor.Account))
						continue;
					ids.add(userInfor.Account);
				}
				else if(isPhoneNumInCompany(meetidPersons[j]))
				{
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
					allMeetingPerson.Account = meetidPersons[j];
					allMeetingPerson.moble = meetidPersons[j];
					String contactName = Utility.queryContactName(QIhuaAPP.getInstance(), allMeetingPerson.Account);
					if(contactName != null && contactName.length() > 0)
						allMeetingPerson.name = contactName;
					else
						allMeetingPerson.name = "未知姓名";
					// isincompany is 1 only for numbers not found in the company.
					allMeetingPerson.isincompany = 1;
				}
				
				item.Accounts.add(allMeetingPerson);
			}
			
			item.delAccounts = new ArrayList<UserInfor>();
			
			// DelAccounts may be null, and then delAccounts stays empty.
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
	 * Doubles each double quote so a value stays inside the double-quoted SQL literals these
	 * queries build. A null value is returned unchanged and then concatenated as the text null.
	 */
	private static String escapeDoubleQuotes(String value) {
		return value == null ? null : value.replace("\"", "\"\"");
	}
}
