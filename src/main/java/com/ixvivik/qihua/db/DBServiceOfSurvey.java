/*
 * Marks a survey notice as voted by setting voted to 1 on qihua_noticeinfo rows with a matching
 * ServID, using the native database bridge.
 */
package com.ixvivik.qihua.db;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.jni.QihuaJni;

public class DBServiceOfSurvey {
	private static DBServiceOfSurvey instance = null;
	private QihuaJni mQihuaJni = QihuaJni.getInstance(QIhuaAPP.getInstance());

	public static DBServiceOfSurvey getInstance() {
		if (instance == null)
			instance = new DBServiceOfSurvey();
		return instance;
	}
 

	public void updateVotedOfSurveyById(int servid){
		String sql1;
		sql1 ="update qihua_noticeinfo set voted = 1 where ServID = "+servid;
		long pstm = 0;
		pstm =	mQihuaJni.DBExecSql(sql1);
		// Zero means no handle came back, so there is nothing to release.
		if(pstm == 0){
			return;
		}
		mQihuaJni.DBRelease(pstm);
	}
 
}
