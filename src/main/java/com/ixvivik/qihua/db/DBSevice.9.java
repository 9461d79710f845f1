package com.ixvivik.qihua.db;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.enty.Companyfile;
import com.ixvivik.qihua.enty.FileClass;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;

/**
 * Reads and writes the qihua_* tables through QihuaJni SQL calls. Each method builds one SQL
 * string, runs it, copies columns out by index and releases the handle. qihuaJni is never assigned
 * in this class, so it has to be set before any method is called.
 */
public class DBSevice {
    
    protected QihuaJni qihuaJni;

	public CollectInfo getCollectInfoById(int id) {
		CollectInfo info = new CollectInfo();
		String select_sql = "select id,type,peeruser,peername,relationacc,relationid,subject,content,picturefile,filepath,filesize,duration,createtime from qihua_collection where id= "+id;
		// DBExecSql returns a native result handle, and 0 means no result set. The handle goes to
		// DBRelease on every exit path, including the 0 case, and each early return keeps that
		// pairing.
		long result = qihuaJni.DBExecSql(select_sql);
		if (result == 0) {
			qihuaJni.DBRelease(result);
			return null;
		}
		int rows = qihuaJni.DBGetRecordCount(result);
		// Returns null both when there is no handle and when no row has this id.
		if(rows==0){
			qihuaJni.DBRelease(result);
			return null;
		}
		// Indexes 0 to 12 match the select list. id, type, relationid and filesize are read as
		// ints, the rest as strings.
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
	 * The outcome of the update is not inspected; the handle is only released. A null filePath is
	 * stored as the text "null", because String.valueOf turns null into that word.
	 */
	public void saveCollectFilePath(int id,String filePath){
        // single quotes are doubled so the value stays inside the SQL literal
        String update_sql = "update qihua_collection set filepath= '"+String.valueOf(filePath).replace("'", "''") + "' where id = "+id;
        long result = qihuaJni.DBExecSql(update_sql);
        qihuaJni.DBRelease(result);
	}

    /**
     * Returns null on no handle or no matching row. Otherwise only the first row is read.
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
     * Child classes of parentId, newest first. Returns an empty list rather than null on no handle
     * or no rows.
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


    public ArrayList<Companyfile> getSearchCompanyfile(String keyword) {
        ArrayList<Companyfile> companyfileList = new ArrayList<Companyfile>();
        // LIKE '%...%' matches the keyword anywhere in filename. For example, the keyword it's
        // becomes '%it''s%' in the SQL. % and _ typed by the user still act as wildcards, and a
        // null keyword matches the text "null".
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
	        // filesize is read as a string here, while CollectInfo.filesize is read as an int.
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
     * A null class returns an empty list without touching the database. Any other value is
     * concatenated into the SQL as its decimal text.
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

    public void saveFileLocalPath(int id, String localPath) {
        // A null localPath is stored as the text "null", via String.valueOf.
        String update_sql = "update qihua_companyfile set localpath='" + String.valueOf(localPath).replace("'", "''") + "' where id = " + id;
        long result = qihuaJni.DBExecSql(update_sql);
        qihuaJni.DBRelease(result);
    }

    public ArrayList<TelNotice> getTelNotice(int type) {
        // type 0 lists received notices that are not drafts, unseen ones first (SeeFlag ascending)
        // and then newest first. Any other type lists sent notices newest first. Soft-deleted rows
        // (Deleted = 1) are left out in both cases.
        String select_sql = "select ID ,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,audiofile,audiosize,audioduration,NeedAnswer,RepeatInteval,RepeatTimes,StopTime,draftflag,sendflag,RecvFlag,sendfail,EndFlag,mychoide,Received,NotReceive,Joined,NotJoin,NotDecide from qihua_telnotify where Deleted = 0 and " + (type == 0 ? " draftflag!=1 and RecvFlag = 1 order by SeeFlag asc,CreateTime desc" : "  sendflag = 1 order by CreateTime desc");
        ArrayList<TelNotice> telNoticeList = new ArrayList<>();
        long result = qihuaJni.DBExecSql(select_sql);
        if (result == 0) {
            qihuaJni.DBRelease(result);
            return telNoticeList;
        }
        int nRowCount = qihuaJni.DBGetRecordCount(result);
        // A separate zero-row check is not needed here. A count of 0 skips the loop, and the
        // handle is still released below.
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

    public ArrayList<TelNotice> searchTelNotice(int type, String keyword) {
        // Splits on type like getTelNotice, and also requires Subject to contain the keyword. The
        // type 0 branch here has no draftflag condition. Quotes are doubled, but % and _ in the
        // keyword still act as LIKE wildcards. A null keyword searches for the text "null".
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

    public TelNotice getTelNoticeById(int id) {
        TelNotice notice = new TelNotice();
        String select_sql = "select ID ,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,audiofile,audiosize,audioduration,NeedAnswer,RepeatInteval,RepeatTimes,StopTime,draftflag,sendflag,RecvFlag,sendfail,EndFlag,mychoide,Received,NotReceive,Joined,NotJoin,NotDecide from qihua_telnotify where id = " + id;
        long result = qihuaJni.DBExecSql(select_sql);
        // On a 0 handle this returns an empty TelNotice, not null, unlike getCollectInfoById.
        if (result == 0) {
            qihuaJni.DBRelease(result);
            return notice;
        }
        // Column indexes follow the select list order, so reordering the list without the indexes
        // fills the wrong fields. Only row 0 is read.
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
     * Returns an empty TelNotice, not null, when the handle is 0.
     */
    public TelNotice getTelNoticeByServId(int servId) {
        TelNotice notice = new TelNotice();
        String select_sql = "select ID ,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,audiofile,audiosize,audioduration,NeedAnswer,RepeatInteval,RepeatTimes,StopTime,draftflag,sendflag,RecvFlag,sendfail,EndFlag,mychoide,Received,NotReceive,Joined,NotJoin,NotDecide from qihua_telnotify where ServID = " + servId;
        long result = qihuaJni.DBExecSql(select_sql);
        if (result == 0) {
            qihuaJni.DBRelease(result);
            return notice;
        }
        // Only the first returned row is read, even if several rows share this ServID.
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
     * Counts received notices that are not drafts, not yet seen, not failed and not deleted. The
     * number is the count of returned rows, not a SQL count.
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
     * Counts replies with MsgType 0 for this msgId. Only the row count is used, so selecting every
     * column changes nothing in the result.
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


    public void updateFailTelNoticeAudioFile(int id, String audioFile) {
        // A null audioFile is stored as the text "null". Quotes are doubled as in the other
        // updates.
        String sql = "update qihua_telnotify  set audiofile = '" + String.valueOf(audioFile).replace("'", "''") + "' where id = " + id;
        long result = qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(result);
    }

    /**
     * Soft delete: the row stays, and Deleted = 1 hides it from getTelNotice, searchTelNotice and
     * getUnreadTelNoticeCount. getTelNoticeById and getTelNoticeByServId do not filter on Deleted.
     */
    public void deleteTelNotice(int id) {
        String sql = "update qihua_telnotify  set Deleted = 1 where id = " + id;
        long result = qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(result);
    }
    /**
     * Soft delete: the row is kept and only its Deleted flag is set to 1.
     */
    public void deleteRecvremind(int id) {
        String sql = "update qihua_recvremind set Deleted = 1 where ID = " + id;
        long result = qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(result);
    }
    /**
     * Soft delete on qihua_sendremind, matching deleteRecvremind.
     */
    public void deleteSendmind(int id) {
        String sql = "update qihua_sendremind set Deleted = 1 where ID = " + id;
        long result = qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(result);
    }

}
