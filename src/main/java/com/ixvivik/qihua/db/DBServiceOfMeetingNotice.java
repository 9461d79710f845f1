/*
 * Reads and updates meeting sign-in records in the local database through the native QihuaJni
 * bridge, joining notice rows in qihua_noticeinfo (alias a or b depending on the query) with their
 * qihua_meetsign rows. Public query methods build SQL text and pass it to getNotices or getNotice.
 * Those helpers run the query, copy each result row into a Notice by column position using the
 * layout from getNoticeAndSingINFields, and release the native result handle. Update methods run a
 * single UPDATE on qihua_meetsign and release the returned handle straight away.
 */
package com.ixvivik.qihua.db;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.jni.QihuaJni;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DBServiceOfMeetingNotice {

    /**
     * Shared instance, created lazily by getInstance on its first call.
     */
    private static DBServiceOfMeetingNotice instance;
    /**
     * Native bridge used for every SQL execution, row count, value read and handle release in this
     * class.
     */
    private QihuaJni mQihuaJni;

    /**
     * Builds the instance on the first call and returns that same object afterwards. The
     * constructor is public, so an object built directly holds its own bridge reference.
     */
    public static DBServiceOfMeetingNotice getInstance() {
        if(instance == null) {
            instance = new DBServiceOfMeetingNotice();
        }
        return instance;
    }

    public DBServiceOfMeetingNotice() {
        mQihuaJni = QihuaJni.getInstance(QIhuaAPP.getInstance());
    }

    /**
     * Expects a query whose select list is getNoticeAndSingINFields in that exact order, because
     * values are read by column index. Returns an empty list, never null, when the bridge gives a
     * zero handle or the query matches no rows.
     */
    private ArrayList<Notice> getNotices(String sql){
        ArrayList<Notice> datas = new ArrayList<Notice>();
        long hResult =  mQihuaJni.DBExecSql(sql);

        //是否有查询数据
        if(hResult== 0)
        {
            mQihuaJni.DBRelease(hResult);
            return datas;
        }
        //是否有查询到数据
        int rowCount=   mQihuaJni.DBGetRecordCount(hResult);
        if(rowCount== 0)
        {
            mQihuaJni.DBRelease(hResult);
            return datas;
        }

        for(int i=0; i<rowCount;i++)
        {
            Notice cnt =new Notice();
            cnt.ID=mQihuaJni.DBGetIntValue(hResult, i, 0);
            // Type and subtype are set as constants rather than read from columns 1 and 23. Every
            // query passed here filters on a.Type = 2 and a.subtype = 1, so the constants match
            // the rows.
            cnt.Type = "2";
            cnt.Subject=mQihuaJni.DBGetStrValue(hResult, i, 2);
            cnt.Summary=mQihuaJni.DBGetStrValue(hResult, i, 3);
            cnt.URL=mQihuaJni.DBGetStrValue(hResult, i, 4);
            cnt.SeeFlag = mQihuaJni.DBGetIntValue(hResult, i, 5) + "";
            cnt.Deleted = mQihuaJni.DBGetIntValue(hResult, i, 6)+"";
            cnt.CreateTime = mQihuaJni.DBGetStrValue(hResult, i, 7);
            cnt.content = mQihuaJni.DBGetStrValue(hResult, i, 8);
            cnt.recvdepartments=mQihuaJni.DBGetStrValue(hResult, i, 9);
            cnt.recvusers=mQihuaJni.DBGetStrValue(hResult, i, 10);
            cnt.toptime=mQihuaJni.DBGetStrValue(hResult, i, 11);
            cnt.SendFlag =mQihuaJni.DBGetIntValue(hResult, i, 12)+"";
            cnt.SendStatus = mQihuaJni.DBGetIntValue(hResult, i, 13) + "";
            cnt.Revoke = mQihuaJni.DBGetIntValue(hResult, i, 14) + "";
            // Appending "" means a null string from the bridge would become the text null rather
            // than a null field.
            cnt.sendUser = mQihuaJni.DBGetStrValue(hResult, i, 15) + "";
            cnt.RecvFlag = mQihuaJni.DBGetIntValue(hResult, i, 16) + "";
            cnt.istop = mQihuaJni.DBGetIntValue(hResult, i, 17);
            cnt.endtoptime = mQihuaJni.DBGetStrValue(hResult, i, 18) + "";
            cnt.sendname = mQihuaJni.DBGetStrValue(hResult, i, 19) + "";
            cnt.draftflag = mQihuaJni.DBGetIntValue(hResult, i, 20);
            cnt.LocalRecordFile = mQihuaJni.DBGetStrValue(hResult, i, 21);
            cnt.LocalPictureFile = mQihuaJni.DBGetStrValue(hResult, i, 22);
            cnt.subtype = 1;
            cnt.startTime = mQihuaJni.DBGetStrValue(hResult, i, 24);
            cnt.stopTime = mQihuaJni.DBGetStrValue(hResult, i, 25);
            cnt.answerTime = mQihuaJni.DBGetStrValue(hResult, i, 26);
            cnt.place = mQihuaJni.DBGetStrValue(hResult, i, 27);
            cnt.ServID = mQihuaJni.DBGetIntValue(hResult, i, 28);
            cnt.isQueRen = mQihuaJni.DBGetIntValue(hResult, i, 29);
            cnt.isHuifu = mQihuaJni.DBGetIntValue(hResult, i, 30);
            cnt.isZan = mQihuaJni.DBGetIntValue(hResult, i, 31);
            cnt.ConfType = mQihuaJni.DBGetIntValue(hResult, i, 32);
            cnt.ConfManager = mQihuaJni.DBGetIntValue(hResult, i, 33);
            cnt.fwid = mQihuaJni.DBGetIntValue(hResult, i, 34);
            cnt.modifyid = mQihuaJni.DBGetIntValue(hResult, i, 35);
            cnt.localDocFile = mQihuaJni.DBGetStrValue(hResult, i, 36);
            cnt.audioduration = mQihuaJni.DBGetIntValue(hResult, i, 37);
            cnt.wifiOn = mQihuaJni.DBGetIntValue(hResult, i, 38);
            cnt.singInStartTime = mQihuaJni.DBGetStrValue(hResult, i, 39);
            // The sign-in start time must use the yyyy-MM-dd HH:mm:ss pattern. For example, a
            // value that parses to one hour after now gives a singInTime greater than
            // currentTimeMillis, so the row is skipped. It is skipped before columns 40 to 51 are
            // read and is never added to the list.
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try
            {
                // 签到尚未开始的会议不列出
                long singInTime = simpleDateFormat.parse(cnt.singInStartTime).getTime();
                if(singInTime > System.currentTimeMillis()){
                    continue;
                }

            }
            catch (ParseException e)
            {
                // A start time that does not match the pattern only prints the stack trace, and
                // the row is still kept.
                e.printStackTrace();
            }
            cnt.singInEndTime = mQihuaJni.DBGetStrValue(hResult, i, 40);
            cnt.wifiName = mQihuaJni.DBGetStrValue(hResult, i, 41);
            cnt.singInPlace = mQihuaJni.DBGetStrValue(hResult, i, 42);
            cnt.placeDesc = mQihuaJni.DBGetStrValue(hResult, i, 43);
            cnt.jPos = mQihuaJni.DBGetStrValue(hResult, i, 44);
            cnt.wPos = mQihuaJni.DBGetStrValue(hResult, i, 45);
            // Columns 46 to 51 come from the qihua_meetsign row and fill the nested sign-in
            // record.
            cnt.meetingSingIn.noticeId = mQihuaJni.DBGetIntValue(hResult, i, 46);
            cnt.meetingSingIn.singInStatus = mQihuaJni.DBGetIntValue(hResult, i, 47);
            cnt.meetingSingIn.recvTime = mQihuaJni.DBGetStrValue(hResult, i, 48);
            cnt.meetingSingIn.signTime = mQihuaJni.DBGetStrValue(hResult, i, 49);
            cnt.meetingSingIn.seeflag = mQihuaJni.DBGetIntValue(hResult, i, 50);
            cnt.meetingSingIn.deleted = mQihuaJni.DBGetIntValue(hResult, i, 51);

            datas.add(cnt);
        }
        //释放查询内存
        mQihuaJni.DBRelease(hResult);
        return datas;
    }

    /**
     * Reads only the first row and uses the same column layout as getNotices. Returns a fresh
     * empty Notice, not null, when nothing matched. Unlike getNotices, it applies no sign-in start
     * time check.
     */
    private Notice getNotice(String sql) {
        Notice cnt = new Notice();

        long hResult = mQihuaJni.DBExecSql(sql);

        //是否有查询数据
        if (hResult == 0) {
            mQihuaJni.DBRelease(hResult);
            return cnt;
        }
        //是否有查询到数据
        int rowCount = mQihuaJni.DBGetRecordCount(hResult);
        if (rowCount == 0) {
            mQihuaJni.DBRelease(hResult);
            return cnt;
        }
        cnt.ID = mQihuaJni.DBGetIntValue(hResult, 0, 0);
        cnt.Type = "2";
        cnt.Subject = mQihuaJni.DBGetStrValue(hResult, 0, 2);
        cnt.Summary = mQihuaJni.DBGetStrValue(hResult, 0, 3);
        cnt.URL = mQihuaJni.DBGetStrValue(hResult, 0, 4);
        cnt.SeeFlag = mQihuaJni.DBGetIntValue(hResult, 0, 5) + "";
        cnt.Deleted = mQihuaJni.DBGetIntValue(hResult, 0, 6) + "";
        cnt.CreateTime = mQihuaJni.DBGetStrValue(hResult, 0, 7);
        cnt.content = mQihuaJni.DBGetStrValue(hResult, 0, 8);
        cnt.recvdepartments = mQihuaJni.DBGetStrValue(hResult, 0, 9);
        cnt.recvusers = mQihuaJni.DBGetStrValue(hResult, 0, 10);
        cnt.toptime = mQihuaJni.DBGetStrValue(hResult, 0, 11);
        cnt.SendFlag = mQihuaJni.DBGetIntValue(hResult, 0, 12) + "";
        cnt.SendStatus = mQihuaJni.DBGetIntValue(hResult, 0, 13) + "";
        cnt.Revoke = mQihuaJni.DBGetIntValue(hResult, 0, 14) + "";
        cnt.sendUser = mQihuaJni.DBGetStrValue(hResult, 0, 15) + "";
        cnt.RecvFlag = mQihuaJni.DBGetIntValue(hResult, 0, 16) + "";
        cnt.istop = mQihuaJni.DBGetIntValue(hResult, 0, 17);
        cnt.endtoptime = mQihuaJni.DBGetStrValue(hResult, 0, 18) + "";
        cnt.sendname = mQihuaJni.DBGetStrValue(hResult, 0, 19) + "";

        cnt.draftflag = mQihuaJni.DBGetIntValue(hResult, 0, 20);
        cnt.LocalRecordFile = mQihuaJni.DBGetStrValue(hResult, 0, 21);
        cnt.LocalPictureFile = mQihuaJni.DBGetStrValue(hResult, 0, 22);

        cnt.subtype = 1;
        cnt.startTime = mQihuaJni.DBGetStrValue(hResult, 0, 24);
        cnt.stopTime = mQihuaJni.DBGetStrValue(hResult, 0, 25);
        cnt.answerTime = mQihuaJni.DBGetStrValue(hResult, 0, 26);
        cnt.place = mQihuaJni.DBGetStrValue(hResult, 0, 27);
        cnt.ServID = mQihuaJni.DBGetIntValue(hResult, 0, 28);
        cnt.isQueRen = mQihuaJni.DBGetIntValue(hResult, 0, 29);
        cnt.isHuifu = mQihuaJni.DBGetIntValue(hResult, 0, 30);
        cnt.isZan = mQihuaJni.DBGetIntValue(hResult, 0, 31);
        cnt.ConfType = mQihuaJni.DBGetIntValue(hResult, 0, 32);
        cnt.ConfManager = mQihuaJni.DBGetIntValue(hResult, 0, 33);
        cnt.fwid = mQihuaJni.DBGetIntValue(hResult, 0, 34);
        cnt.modifyid = mQihuaJni.DBGetIntValue(hResult, 0, 35);
        cnt.localDocFile = mQihuaJni.DBGetStrValue(hResult, 0, 36);
        cnt.audioduration = mQihuaJni.DBGetIntValue(hResult, 0, 37);
        cnt.wifiOn = mQihuaJni.DBGetIntValue(hResult, 0, 38);
        cnt.singInStartTime = mQihuaJni.DBGetStrValue(hResult, 0, 39);
        cnt.singInEndTime = mQihuaJni.DBGetStrValue(hResult, 0, 40);
        cnt.wifiName = mQihuaJni.DBGetStrValue(hResult, 0, 41);
        cnt.singInPlace = mQihuaJni.DBGetStrValue(hResult, 0, 42);
        cnt.placeDesc = mQihuaJni.DBGetStrValue(hResult, 0, 43);
        cnt.jPos = mQihuaJni.DBGetStrValue(hResult, 0, 44);
        cnt.wPos = mQihuaJni.DBGetStrValue(hResult, 0, 45);
        cnt.meetingSingIn.noticeId = mQihuaJni.DBGetIntValue(hResult, 0, 46);
        cnt.meetingSingIn.singInStatus = mQihuaJni.DBGetIntValue(hResult, 0, 47);
        cnt.meetingSingIn.recvTime = mQihuaJni.DBGetStrValue(hResult, 0, 48);
        cnt.meetingSingIn.signTime = mQihuaJni.DBGetStrValue(hResult, 0, 49);
        cnt.meetingSingIn.seeflag = mQihuaJni.DBGetIntValue(hResult, 0, 50);
        cnt.meetingSingIn.deleted = mQihuaJni.DBGetIntValue(hResult, 0, 51);

        //释放查询内存
        mQihuaJni.DBRelease(hResult);
        return cnt;
    }
    
    /**
     * Lists notices that have wifion 1, are received, are not drafts, have SendStatus 0 and are
     * type 2 subtype 1, and whose sign-in row is not deleted. Rows with a lower SeeFlag come
     * first, newest CreateTime first within each group.
     */
    public ArrayList<Notice> getNoticeMeetingSigIns(){
        String sql = "select " + getNoticeAndSingINFields() +" from qihua_meetsign b,qihua_noticeinfo a " +
                "where a.ID = b.noticeid and a.wifion = 1 and " +
                "b.Deleted = 0 and a.RecvFlag = 1 and Revoke = 0 and a.draftflag != 1 and " +
                "a.SendStatus = 0 and a.Type = 2 and a.subtype = 1 " +
                "order by a.SeeFlag asc,a.CreateTime desc";
        ArrayList<Notice> datas = new ArrayList<Notice>();
        datas = getNotices(sql);
        return datas;
    }
    
    /**
     * Same filters as getNoticeMeetingSigIns, but it also requires the notice row itself to be
     * undeleted and its Subject to contain key. For example, O'Neil becomes O''Neil inside the
     * quoted literal. A null key is concatenated as the text null.
     */
    public ArrayList<Notice> getSearchNoticeMeetingSigIns(String key) {
        // 转义单引号，防止拼接 SQL 被破坏
        String safeKey = key == null ? null : key.replace("'", "''");
        String sql = "select " + getNoticeAndSingINFields() + " from qihua_meetsign b,qihua_noticeinfo a " +
                "where a.ID = b.noticeid and a.wifion = 1 and " +
                "a.Deleted = 0 and b.deleted = 0 and a.RecvFlag = 1 and Revoke = 0 and a.draftflag != 1 and " +
                "a.SendStatus = 0 and a.Type = 2 and a.subtype = 1 AND a.Subject LIKE '%" + safeKey + "%' " +
                "order by a.SeeFlag asc,a.CreateTime desc";
        ArrayList<Notice> datas = new ArrayList<Notice>();
        datas = getNotices(sql);
        return datas;
    }

    /**
     * The int id can only add digits to the SQL. Through getNotice, an unmatched id yields an
     * empty Notice.
     */
    public Notice getNoticeMeetingSigInsById(int id) {
        Notice notice = new Notice();
        String sql = "select " + getNoticeAndSingINFields() + " from qihua_noticeinfo a, qihua_meetsign b " +
                "where a.ID = b.noticeid and a.wifion = 1 and b.deleted =0 and a.RecvFlag = 1 and Revoke = 0 and a.draftflag != 1 and " +
                "a.SendStatus = 0 and a.Type = 2 and a.ID = " + id + " and a.subtype = 1 " +
                "order by a.SeeFlag asc,a.CreateTime desc";
        notice = getNotice(sql);
        return notice;
    }

    /**
     * Returns the id of the first qihua_meetsign row for the notice. It returns 0 when the bridge
     * gives a zero handle or no row matches. With no ORDER BY, the first row among several is
     * whichever the database returns first.
     */
    public int getNoticeMeetingSigInsByNoticeId(int id) {
        int signid = 0;
        String sql = "SELECT id FROM qihua_meetsign WHERE noticeid = " + id;
        long hResult = mQihuaJni.DBExecSql(sql);
        //是否有查询数据
        if(hResult== 0) {
            mQihuaJni.DBRelease(hResult);
            return signid;
        }
        //是否有查询到数据
        int rowCount=mQihuaJni.DBGetRecordCount(hResult);
        if(rowCount== 0) {
            mQihuaJni.DBRelease(hResult);
            return signid;
        }
        signid = mQihuaJni.DBGetIntValue(hResult,0,0);
        //释放查询内存
        mQihuaJni.DBRelease(hResult);
        return signid;
    }

    /**
     * Filters on the sign-in row's own seeflag and signstatus, both 0, and does not check
     * SendStatus. Rows still pass through getNotices, so notices whose sign-in starts in the
     * future are dropped.
     */
    public ArrayList<Notice> getUnReadSingInMeetingNotices() {
        ArrayList<Notice> datas = new ArrayList<Notice>();
        String sql = "select " + getNoticeAndSingINFields() + "" +
                " from qihua_noticeinfo a , qihua_meetsign b " +
                "where a.ID = b.noticeid and a.wifion = 1 and b.deleted =0 and " +
                "a.RecvFlag = 1 and Revoke = 0 and a.draftflag != 1 and " +
                "b.seeflag = 0 and b.signstatus = 0 and a.Type = 2  " +
                "and a.subtype = 1 order by a.SeeFlag asc,a.CreateTime desc";
        datas = getNotices(sql);
        return datas;
    }

    /**
     * Counts undeleted sign-in rows with signstatus 0 whose notice is not revoked. It has no
     * wifion, type or draft filter, so it can count rows the list methods leave out. The handle
     * goes straight to the count with no zero check.
     */
    public int getUnSingInNoticeCount() {
        String sql = "SELECT a.id FROM qihua_meetsign a,qihua_noticeinfo b " +
                "WHERE a.noticeid = b.ID AND b.Revoke = 0 " +
                "AND a.deleted = 0 AND signstatus = 0";

        long hResult = mQihuaJni.DBExecSql(sql);
        int count = mQihuaJni.DBGetRecordCount(hResult);
        mQihuaJni.DBRelease(hResult);
        return count;
    }

    /**
     * Soft delete: flags every sign-in row for this notice as deleted, which hides it from each
     * query that requires b.deleted = 0. The notice row itself is left unchanged.
     */
    public void delMeetingSingInById(int id) {
        String sql = "UPDATE qihua_meetsign SET Deleted = 1 WHERE noticeid = " + id;

        long hResult = mQihuaJni.DBExecSql(sql);
        mQihuaJni.DBRelease(hResult);
    }

    /**
     * Marks the notice's sign-in rows as seen, which removes them from
     * getUnReadSingInMeetingNotices.
     */
    public void updateMeetingSingInSeeflag(int sesssionId) {
        String sql = "UPDATE qihua_meetsign SET seeflag = 1 WHERE noticeid = " + sesssionId;
        long hResult = mQihuaJni.DBExecSql(sql);
        mQihuaJni.DBRelease(hResult);
    }

    /**
     * With no WHERE clause, every row in qihua_meetsign is marked seen, deleted rows included.
     */
    public void updateAllMeetingSingInSeeflag() {
        String sql = "UPDATE qihua_meetsign SET seeflag = 1";
        long hResult = mQihuaJni.DBExecSql(sql);
        mQihuaJni.DBRelease(hResult);
    }

    /**
     * Any signstatus other than 0, such as this 3, takes the rows out of
     * getUnReadSingInMeetingNotices and getUnSingInNoticeCount.
     */
    public void updateMeetingSingInStateByNid(int id) {
        String sql = "UPDATE qihua_meetsign SET signstatus = 3 where noticeid = "+id;
        long hResult = mQihuaJni.DBExecSql(sql);
        mQihuaJni.DBRelease(hResult);
    }

    /**
     * The order here is a contract with the index reads in getNotices and getNotice: notice
     * columns fill indexes 0 to 45, and sign-in columns fill 46 to 51. Inserting or reordering a
     * column shifts every later index. The leading space is needed because callers append this
     * string directly after "select".
     */
    private String getNoticeAndSingINFields(){
        String fields =  " a.ID,a.Type,a.Subject,a.Summary,a.URL,a.SeeFlag,a.Deleted,a.CreateTime,a.content,a.recvdepartments," +
                "a.recvusers,a.toptime,a.SendFlag,a.SendStatus,a.Revoke,a.Senduser,a.RecvFlag,a.istop,a.endtoptime,a.sendname," +
                "a.draftflag,a.LocalRecordFile,a.LocalPictureFile,a.subtype,a.starttime,a.stoptime,a.anstime,a.joinplace,a.ServID," +
                "a.needConfirm,a.needAnswer,a.needPraise,a.ConfType,a.ConfManager,a.fwid," +
                "a.modifyid,a.localDocFile,a.RecordDuration,a.wifion,a.signstarttime,a.signendtime,a.wifiname,a.signplace,a.placedesc,a.jpos,a.wpos," +
                "b.noticeid,b.signstatus,b.recvtime,b.signtime,b.seeflag,b.deleted";
        return fields;
    }
}
