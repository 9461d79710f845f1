package com.ixvivik.qihua.db;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.ReportEntity;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;

/**
 * Singleton access to the report table through the native database handle.
 */
public class DBServiceOfReport {
	private static DBServiceOfReport instance = null;
	private QihuaJni mQihuaJni = QihuaJni.getInstance(QIhuaAPP.getInstance());

	public static DBServiceOfReport getInstance() {
		if (instance == null)
			instance = new DBServiceOfReport();
		return instance;
	}

	/**
	 * Maps rows by position, 0 to 26, in the order of getReportEntityFields. Returns an empty
	 * list, never null, when the handle is 0 or there are no rows.
	 */
	private ArrayList<ReportEntity> getReportEntity(String sql){
		long pstm = 0;

		ArrayList<ReportEntity> localData = new ArrayList<ReportEntity>();
		
		pstm = mQihuaJni.DBExecSql(sql);
		ReportEntity item = null;
		if(pstm == 0){
			mQihuaJni.DBRelease(pstm);
			return localData;
		}
		int total = mQihuaJni.DBGetRecordCount(pstm);
		if(total == 0){
			mQihuaJni.DBRelease(pstm);
			return localData;
		}
		for(int i = 0; i< total;i++){
			item = new ReportEntity();
			item.id =  mQihuaJni.DBGetIntValue(pstm, i, 0);
			item.servid = mQihuaJni.DBGetIntValue(pstm, i, 1);
			item.senduser =  mQihuaJni.DBGetIntValue(pstm, i,2);
			item.sendname = mQihuaJni.DBGetStrValue(pstm, i,3);
			item.subject = mQihuaJni.DBGetStrValue(pstm, i,4);
			item.content = mQihuaJni.DBGetStrValue(pstm, i,5);
			item.docfile = mQihuaJni.DBGetStrValue(pstm, i,6);
			item.picfile = mQihuaJni.DBGetStrValue(pstm, i,7);
			item.recfile = mQihuaJni.DBGetStrValue(pstm, i,8);
			item.LocalDocFile = mQihuaJni.DBGetStrValue(pstm, i,9);
			item.LocalPicFile = mQihuaJni.DBGetStrValue(pstm, i, 10);
			item.LocalRecFile = mQihuaJni.DBGetStrValue(pstm, i, 11);
			item.remarkusers = mQihuaJni.DBGetStrValue(pstm, i,12);
			item.fwusers = mQihuaJni.DBGetStrValue(pstm, i,13);
			item.Revoke = mQihuaJni.DBGetIntValue(pstm, i, 14);
			item.RevokeTime=mQihuaJni.DBGetStrValue(pstm, i,15);
			item.crtime = mQihuaJni.DBGetStrValue(pstm, i,16);
			item.updatetime = mQihuaJni.DBGetStrValue(pstm, i,17);
			item.sendflag = mQihuaJni.DBGetIntValue(pstm, i, 18);
			item.remarkflag = mQihuaJni.DBGetIntValue(pstm, i, 19);
			item.remarked =  mQihuaJni.DBGetIntValue(pstm, i,20);
			item.fwflag = mQihuaJni.DBGetIntValue(pstm, i, 21);
			item.sendstatus = mQihuaJni.DBGetIntValue(pstm, i, 22);
			item.deleted = mQihuaJni.DBGetIntValue(pstm, i, 23);
			item.seeflag = mQihuaJni.DBGetIntValue(pstm, i, 24);
			item.draftflag = mQihuaJni.DBGetIntValue(pstm, i, 25);
			item.detailurl = mQihuaJni.DBGetStrValue(pstm, i,26);
			localData.add(item);
		}
		mQihuaJni.DBRelease(pstm);
		return localData;
	}

	/**
	 * Type 0 is the inbox: sent, non-draft reports that either await review (remarkflag) or were
	 * forwarded (fwflag). Any other type returns the outbox.
	 */
	public ArrayList<ReportEntity> getAllReportByType(int type){
		ArrayList<ReportEntity> localData;
		String sql = "select "+getReportEntityFields()+" from qihua_report_table ";
		//收件箱
		if(type == 0){
			sql += "where deleted = 0 and sendstatus = 0 " +
					"and draftflag = 0 and (remarkflag = 1 or fwflag = 1) order by crtime desc";
		}
		else{
			//发件箱
			sql += "where deleted = 0 and sendflag = 1 order by crtime desc";
		}
		localData = getReportEntity(sql);
		return localData;
	}
	
	/**
	 * Unread means seeflag 0, not revoked and not deleted.
	 */
	public ArrayList<ReportEntity> getAllAnReadReport(){
		ArrayList<ReportEntity> localData;
		String sql = "select "+getReportEntityFields()+" from qihua_report_table where sendstatus = 0 and deleted = 0 and Revoke = 0 and seeflag = 0";
		localData = getReportEntity(sql);
		return localData;
	}

	/**
	 * Yields the first match. When none exists it returns an empty ReportEntity, not null, so
	 * callers cannot test for null to detect absence.
	 */
	public ReportEntity getReportById(int id){
		ArrayList<ReportEntity> list;
		String sql = "select "+getReportEntityFields()+" from qihua_report_table where sendstatus = 0 and deleted = 0 and id = "+id;
		list = getReportEntity(sql);
		if(list != null && list.size()>0){
			return list.get(0);
		}
		return new ReportEntity();
	}
	public ArrayList<ReportEntity> getReportByKeyWord(String keyword, boolean isInbox){
		ArrayList<ReportEntity> localData;
		String sql;
		// escape single quotes so the keyword stays inside the string literal
		String safeKeyword = keyword == null ? null : keyword.replace("'", "''");
		//收件箱
		if(isInbox){
			sql = " draftflag = 0 and sendstatus = 0 and (remarkflag = 1 or fwflag = 1) and ";
		}else {
			sql = " sendflag = 1 and ";
		}

		sql = "select "+getReportEntityFields()+" from qihua_report_table where " + sql + " deleted = 0 and (subject like '%"+safeKeyword+"%' or " +
				"content like '%"+safeKeyword+"%') order by crtime desc";
		localData = getReportEntity(sql);
		return localData;

	}
	/**
	 * Counts reviewable reports not yet reviewed, taken as the row count of the select. Returns 0
	 * when no handle is produced.
	 */
	public int getNotReiewReportCount(){
		String sql = "select * from qihua_report_table where deleted = 0 and remarked = 0 and sendstatus = 0 and " +
				"Revoke = 0 and draftflag = 0 and remarkflag = 1";
		long pstm = 0;
		pstm = mQihuaJni.DBExecSql(sql);
		int total;
		if(pstm == 0){
			mQihuaJni.DBRelease(pstm);
			return 0;
		}else{
			total =mQihuaJni.DBGetRecordCount(pstm);
		}
		
		return total;
	}
	/**
	 * Counts forwarded reports not yet seen. Returns 0 when no handle is produced.
	 */
	public int getNotReadReportCount(){
		String sql = "select * from qihua_report_table where deleted = 0 and seeflag = 0 and sendstatus = 0 and " +
				"Revoke = 0 and draftflag = 0 and fwflag = 1";
		long pstm = 0;
		pstm = mQihuaJni.DBExecSql(sql);
		int total;
		if(pstm == 0){
			mQihuaJni.DBRelease(pstm);
			return 0;
		}
		total =mQihuaJni.DBGetRecordCount(pstm);
		return total;
	}
	//根据id标记删除并置为已读
	public void deleteReportById(int id){
		// Setting seeflag as well keeps the deleted report out of the unread queries.
		String sql = "update qihua_report_table set deleted = 1,seeflag = 1 where id = "+id;
		long pstm = 0;
		pstm = mQihuaJni.DBExecSql(sql);
		if(pstm == 0){
			return;
		}
		mQihuaJni.DBRelease(pstm);
	}
	private String getReportEntityFields(){
		// The leading and trailing spaces separate the list from "select" and "from".
		return " id,servid,senduser,sendname,subject,content,docfile,picfile,recfile," +
				"LocalDocFile,LocalPicFile,LocalRecFile,remarkusers,fwusers,Revoke,RevokeTime," +
				"crtime,updatetime,sendflag,remarkflag,remarked,fwflag,sendstatus,deleted,seeflag," +
				"draftflag,detailurl ";
	}
}
