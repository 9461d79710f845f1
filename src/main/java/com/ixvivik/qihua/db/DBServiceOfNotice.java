/*
 * Loads notices from the qihua_noticeinfo table through native database calls on QihuaJni and
 * converts each row into a Notice. Each public query builds a SELECT string from the shared column
 * list in getNoticeEntityFields. The string filters by notice type and by inbox (mode 0) or outbox
 * (mode 1), and may be cut to one page with limit, before it is passed to queryBySql. queryBySql
 * runs the statement, reads each record by column position and releases the native handle before
 * returning. One shared instance is created on the first getInstance call and reused afterwards.
 */
package com.ixvivik.qihua.db;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;

public class DBServiceOfNotice {
	private static DBServiceOfNotice instance = null;
	/**
	 * Native database bridge, fetched once per instance with the application object as its
	 * argument.
	 */
	private QihuaJni mQihuaJni = QihuaJni.getInstance(QIhuaAPP.getInstance());

	/**
	 * Creates the shared instance on the first call; later calls return the same object.
	 */
	public static DBServiceOfNotice getInstance() {
		if (instance == null)
			instance = new DBServiceOfNotice();
		return instance;
	}
	/**
	 * Runs the statement, maps every returned record to a Notice and always returns a list, which
	 * is empty when the handle is zero or the record count is zero.
	 */
	private ArrayList<Notice> queryBySql(String sql){
		long pstm = 0;
		Notice item = null;
		ArrayList<Notice> localData = new ArrayList<Notice>();
		// A zero result is treated as no result set; a nonzero value is a handle that is passed to
		// DBRelease once reading ends.
		pstm = mQihuaJni.DBExecSql(sql);
		if(pstm != 0){
			int total = mQihuaJni.DBGetRecordCount(pstm);
			if(total == 0){
				mQihuaJni.DBRelease(pstm);
				return localData;
			}else{
				for(int i = 0; i< total;i++){
					item = new Notice();
					// Column indexes follow the order in getNoticeEntityFields, so adding or
					// reordering a column there means shifting these indexes too; for example,
					// index 37 is RecordDuration, read into audioduration.
					item.ID = mQihuaJni.DBGetIntValue(pstm, i, 0);
					item.Type = mQihuaJni.DBGetStrValue(pstm, i, 1)+"";
					item.Subject = mQihuaJni.DBGetStrValue(pstm, i, 2);
					item.Summary = mQihuaJni.DBGetStrValue(pstm, i, 3);
					item.URL = mQihuaJni.DBGetStrValue(pstm, i, 4);
					// Appending "" turns the integer flag into its decimal text, so a stored 1
					// becomes "1".
					item.SeeFlag = mQihuaJni.DBGetIntValue(pstm, i, 5)+"";
					item.Deleted = mQihuaJni.DBGetIntValue(pstm, i, 6)+"";
					item.CreateTime = mQihuaJni.DBGetStrValue(pstm, i, 7);
					item.content= mQihuaJni.DBGetStrValue(pstm, i,8);
					item.recvdepartments = mQihuaJni.DBGetStrValue(pstm, i,9);
					item.recvusers = mQihuaJni.DBGetStrValue(pstm, i,10);
					item.toptime = mQihuaJni.DBGetStrValue(pstm, i,11);
					item.SendFlag = mQihuaJni.DBGetIntValue(pstm, i, 12)+"";
					item.SendStatus = mQihuaJni.DBGetIntValue(pstm, i, 13)+"";
					item.Revoke = mQihuaJni.DBGetIntValue(pstm, i, 14)+"";
					item.sendUser = mQihuaJni.DBGetStrValue(pstm, i, 15)+"";
					item.RecvFlag = mQihuaJni.DBGetIntValue(pstm, i, 16)+"";
					item.istop = mQihuaJni.DBGetIntValue(pstm, i, 17);
					item.endtoptime = mQihuaJni.DBGetStrValue(pstm, i, 18)+"";
					item.sendname = mQihuaJni.DBGetStrValue(pstm, i, 19)+"";
					item.draftflag = mQihuaJni.DBGetIntValue(pstm, i, 20);
					item.draftflag = mQihuaJni.DBGetIntValue(pstm, i,20);
					item.LocalRecordFile = mQihuaJni.DBGetStrValue(pstm, i,21);
					item.LocalPictureFile = mQihuaJni.DBGetStrValue(pstm, i,22);
					item.subtype = mQihuaJni.DBGetIntValue(pstm, i,23);
					item.startTime = mQihuaJni.DBGetStrValue(pstm, i, 24);
					item.stopTime = mQihuaJni.DBGetStrValue(pstm, i, 25);
					item.answerTime = mQihuaJni.DBGetStrValue(pstm, i, 26);
					item.place = mQihuaJni.DBGetStrValue(pstm, i,27);
					item.ServID = mQihuaJni.DBGetIntValue(pstm, i,28);
					item.isQueRen = mQihuaJni.DBGetIntValue(pstm, i,29);
					item.isHuifu = mQihuaJni.DBGetIntValue(pstm, i,30);
					item.isZan = mQihuaJni.DBGetIntValue(pstm, i, 31);
					item.ConfType=mQihuaJni.DBGetIntValue(pstm, i, 32);
					item.ConfManager=mQihuaJni.DBGetIntValue(pstm, i, 33);
					item.fwid=mQihuaJni.DBGetIntValue(pstm, i,34);
					item.modifyid=mQihuaJni.DBGetIntValue(pstm, i,35);
					item.localDocFile=mQihuaJni.DBGetStrValue(pstm, i,36);
					item.audioduration=mQihuaJni.DBGetIntValue(pstm, i,37);
					item.voteexpire=mQihuaJni.DBGetIntValue(pstm, i,38);
					item.voted=mQihuaJni.DBGetIntValue(pstm, i,39);
					localData.add(item);
				}
			}
		}else{
			mQihuaJni.DBRelease(pstm);
			return localData;
		}
		// Frees the native handle only after the loop has copied every row, so no value is read
		// from a released handle.
		mQihuaJni.DBRelease(pstm);
		return localData;
	}

	//type=1表示公告；mode=0表示是收件箱；1表示是发件箱
	public ArrayList<Notice> getNoticeByType(int type, int mode){
 
		ArrayList<Notice> localData;
		String sql;
		// Mode 0 keeps received, non-deleted, non-draft rows, and type 1 uses a looser SendStatus
		// filter than other types. Mode 1 keeps sent rows, including drafts. Mode 0 orders rows by
		// SeeFlag ascending and then newest first, and any other mode passes an empty statement to
		// queryBySql.
		if(mode==0)
		{
			if(type==1) //公告
			{
				sql = "select "+getNoticeEntityFields()+" from qihua_noticeinfo where Deleted = 0  and RecvFlag = 1 and draftflag != 1 and SendStatus != 2 and " +
						"Type = "+type + " order by SeeFlag asc,CreateTime desc";
			}
			else
			{
				sql = "select "+getNoticeEntityFields()+" from qihua_noticeinfo where Deleted = 0 and RecvFlag = 1 and draftflag != 1 and subtype != 1 and SendStatus = 0 and " +
						"Type = "+type + " order by SeeFlag asc,CreateTime desc";
			}

		}
		else if(mode==1)
		{
			//发件箱
			sql = "select "+getNoticeEntityFields()+" from qihua_noticeinfo where Deleted = 0 and SendFlag = 1 and subtype != 1 and (SendStatus != 2 or draftflag = 1) and " +
					"Type = "+type + " order by CreateTime desc ";
		}
		else
			sql = "";

		localData = queryBySql(sql);
		return localData;
	}
 
	
	//type=1表示公告；mode=0表示是收件箱；1表示是发件箱；pagenum从1开始
	public ArrayList<Notice> getNoticeByType(int type, int mode, int pagenum, int pagesize){
		ArrayList<Notice> localData;
		// Rows to skip before the page. For example, pagenum 3 and pagesize 20 give offset 40, so
		// "limit 40 , 20" returns rows 41 to 60.
		int offset = (pagenum - 1) * pagesize;
		String sql;
		if(mode==0)
		{
			// This branch ignores offset and pagesize and builds the same statement as the
			// two-argument overload.
			if(type==1) //公告，不分页
			{
				sql = "select "+getNoticeEntityFields()+" from qihua_noticeinfo where Deleted = 0  and RecvFlag = 1 and draftflag != 1 and SendStatus != 2 and " +
						"Type = "+type + " order by SeeFlag asc,CreateTime desc";
			}
			else
			{
				// The ordering runs in the inner select, and the outer limit takes the requested
				// page from that ordered result.
				sql = "select "+getNoticeEntityFields()+" from ( select "+getNoticeEntityFields()+" from qihua_noticeinfo where Deleted = 0 and RecvFlag = 1 and draftflag != 1 and subtype != 1 and SendStatus = 0 and " +
						"Type = "+type + " order by SeeFlag asc,CreateTime desc) limit "+
						offset+" , "+pagesize;
			}
		}
		else if(mode==1)
		{
			sql = "select "+getNoticeEntityFields()+" from ( select "+getNoticeEntityFields()+" from qihua_noticeinfo where Deleted = 0 and SendFlag = 1 and subtype != 1 and (SendStatus != 2 or draftflag = 1) and " +
					"Type = "+type + " order by CreateTime desc) limit "+
					offset+" , "+pagesize;
		}
		else
			sql = "";

		localData = queryBySql(sql);
		return localData;
	}
	
	//按主题或内容查询
	//mode=0接收的；1=发出的；key=关键字；pagenum=第几页(从1开始)；pagesize=每页的记录数
	public ArrayList<Notice> searchNoticeByType(int type, int mode, String key, int pagenum, int pagesize){
		ArrayList<Notice> localData;
		String sql = "";
		// escape single quotes so the keyword stays inside the string literal
		String safeKey = key == null ? null : key.replace("'", "''");

		// Mode 0 searches received non-draft notices and mode 1 searches sent ones, including
		// drafts. The keyword is matched anywhere in Subject, Summary or content, results come
		// newest first, and paging uses the same offset arithmetic as the paged getNoticeByType.
		// With any other mode, sql stays empty.
		if( mode == 0 )
			sql = "select "+getNoticeEntityFields()+" from qihua_noticeinfo where "+
					"Deleted = 0 and subtype != 1 and RecvFlag = 1 and SendStatus != 2 and SendStatus != 1 and draftflag = 0 and "
					+ "Type = "+type + " and (Subject like '%" + safeKey + "%' or Summary like '%" + safeKey + "%'" 
							+ " or content like '%" + safeKey + "%')"  +" order by CreateTime desc limit " + (pagenum-1)*pagesize+" , "+pagesize;
		else if(mode==1)
			sql = "select "+getNoticeEntityFields()+" from qihua_noticeinfo where "+
					"Deleted = 0 and subtype != 1 and SendFlag = 1 and (SendStatus != 2 or draftflag = 1) and "
					+ "Type = "+type + " and (Subject like '%" + safeKey + "%' or Summary like '%" + safeKey + "%'" 
							+ " or content like '%" + safeKey + "%')"  +" order by CreateTime desc limit " + (pagenum-1)*pagesize+" , "+pagesize;
 
		localData = queryBySql(sql);
		return localData;
	}
	
	
	/**
	 * Column list shared by every query; its order fixes the positions queryBySql reads. Several
	 * names differ from the Notice fields they fill, such as anstime into answerTime and
	 * needConfirm into isQueRen.
	 */
	private String getNoticeEntityFields(){
		return "ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,recvusers,"
				+"toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,"
				+"draftflag,LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace,ServID,needConfirm,needAnswer,needPraise"
				+",ConfType,ConfManager,fwid,modifyid,localDocFile,RecordDuration,voteexpire,voted ";
	}
}
