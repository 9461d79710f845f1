package com.ixvivik.qihua.db;

import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;

/**
 * Thin wrapper over the native database reached through qihuaJni. Every handle returned by
 * DBExecSql is passed to DBRelease on every return path, including when the handle is 0, so each
 * new early return must release it too.
 */
public class DBSevice {
    protected QihuaJni qihuaJni;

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
		// The returned list is never null. It stays empty when the query fails, when nothing
		// matches, or when type is neither 0 nor 1.
		ArrayList<Notice> noticeList = new ArrayList<Notice>();

		// Single quotes are doubled so the search text stays inside the LIKE literals
		String keyword = str == null ? null : str.replace("'", "''");

		// Only type 0 (inbox) and 1 (sent box) build a query.
		String sqlString = "";

		// Inbox for meetings: received rows (RecvFlag 1) of subtype 1 that are not drafts and have
		// SendStatus 0. The keyword may match Subject, Summary or content, and the newest rows
		// come first.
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
			// Sent box for meetings: rows with SendFlag 1. SendStatus 2 is excluded unless the row
			// is a draft, so drafts show here whatever their status.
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

		// A result of 0 means no result set. A nonzero handle must be released once its values
		// have been read.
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

		// Column indices follow the order of the select list above, so adding or removing a column
		// shifts every later index. For example, wpos is the 44th selected column and is read at
		// index 43.
		for (int i = 0; i < recordCount; i++) {
			Notice notice = new Notice();

			notice.ID = qihuaJni.DBGetIntValue(obj, i, 0);
			notice.Type = qihuaJni.DBGetStrValue(obj, i, 1);
			notice.Subject = qihuaJni.DBGetStrValue(obj, i, 2);
			notice.Summary = qihuaJni.DBGetStrValue(obj, i, 3);
			notice.URL = qihuaJni.DBGetStrValue(obj, i, 4);
			// Integer flags are stored as text; for example, 1 becomes "1".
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
			// Concatenating "" means a null from DBGetStrValue becomes the text "null" rather than
			// null.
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
     * Same search as searchMettingNoticeByType, but for every subtype other than 1 and with a
     * different column list.
     */
    public ArrayList<Notice> searchNoticeByType(int searchState, int type,
                                                String str) {
        ArrayList<Notice> noticeList = new ArrayList<Notice>();

        // Single quotes are doubled so the search text stays inside the LIKE literals
        String keyword = str == null ? null : str.replace("'", "''");

        String sqlString = "";

        if (type == 0) {
            // Inbox here is stricter than the meeting inbox. It excludes SendStatus 1 and 2 rather
            // than requiring 0, and it requires draftflag = 0.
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

            // This select list differs from the meeting search after index 35 (modifyid). Here
            // localDocFile is 36, RecordDuration 37, voteexpire 38 and voted 39. Keep both lists
            // and their index reads in step separately.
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
            notice.localDocFile = qihuaJni.DBGetStrValue(obj, i, 36);
            // RecordDuration is stored in audioduration.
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
        // Marks the notice as read. No check is made that the ID exists, and the result handle is
        // released straight away.
        String sqlString = "UPDATE qihua_noticeinfo SET SeeFlag = 1 WHERE ID = "
                + id;
        long obj = qihuaJni.DBExecSql(sqlString);
        qihuaJni.DBRelease(obj);
    }

    /**
     * 获取通知消息，消息入口未读消息数
     */
    public int getNoticeNoReadCountByType(int status) {
        // Counts unread received notices of one Type, leaving out drafts, revoked, deleted and
        // not-yet-sent (SendStatus not 0) rows. The count is the number of rows fetched, not a
        // COUNT(*) value.
        String sqlString = "select SeeFlag from qihua_noticeinfo where "
                + "SeeFlag = 0 and RecvFlag = 1 and draftflag != 1 and Revoke = 0 and SendStatus = 0 and "
                + "Deleted = 0 and Type =" + status;
        long obj = qihuaJni.DBExecSql(sqlString);
        // A failed query counts as 0 unread.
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
        // Returns null, not an empty Notice, when the query fails or the ID has no row. There is
        // no Deleted filter, so soft-deleted notices are still returned. The column layout here is
        // shorter than in the searches; startTime is at index 20.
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

        // Only the first row is read; any further rows are ignored.
        Notice notice = new Notice();

        notice.ID = qihuaJni.DBGetIntValue(obj, 0, 0);
        // Type is read as an int and turned into text here, while the searches read it with
        // DBGetStrValue.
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
     * Same mapping as getNoticeById, except that column 27 is joinplace (read into place) instead
     * of RevokeName. With no order by, if several rows share a ServID, which row comes first is
     * not fixed by SQL.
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
    public void delNoticeById(int id) {
        // Soft delete: the row stays in the table, and the searches and unread count skip it
        // through Deleted = 0.
        String sqlString = "UPDATE qihua_noticeinfo SET Deleted = 1 WHERE ID = " + id;
        long obj = qihuaJni.DBExecSql(sqlString);
        qihuaJni.DBRelease(obj);
    }
    /**
     * Soft delete on the news table, following the same rule as delNoticeById.
     */
    public void delNewsById(int id) {
        String sqlString = "UPDATE qihua_newsinfo SET Deleted = 1 WHERE ID = " + id;
        long obj = qihuaJni.DBExecSql(sqlString);
        qihuaJni.DBRelease(obj);
    }
    /**
     * Returns "" rather than null when the query fails, the ID is unknown or the row is marked
     * deleted.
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
     * Groups come oldest first by createtime. A group is only kept when its member list is
     * non-empty, so the result can be shorter than the table.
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
            // One extra member query runs per group while this result handle is still open; it is
            // released only after the loop.
            group.GroupMembers = getCommonGroupMemberByGroupid(group.GroupID);
            if(group.GroupMembers.size()!=0){
            groupList.add(group);
            }
        }

        qihuaJni.DBRelease(obj);
        return groupList;

    }

}
