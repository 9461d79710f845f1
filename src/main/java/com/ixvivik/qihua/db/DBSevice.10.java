package com.ixvivik.qihua.db;

import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.TelNoticeReply;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Query helpers over the native database in qihuaJni, which must be set before any method is
 * called. Each query runs, treats cursor 0 as "no result", reads values by row and by column
 * position in the SELECT list, and then releases the cursor. DBRelease is called on the 0 cursor
 * as well.
 */
public class DBSevice {
    protected QihuaJni qihuaJni;

    /**
     * Returns the SendContent of the newest MsgType 1 reply by this account to meeting msgID.
     * Returns "" when the query fails or finds no row.
     */
    public String getNotJoinReason(String account, int msgID) {//获取会议回执原因
        String sql = "select SendContent from qihua_telnotifyreply where  MsgType = 1 and account = " + sqlLiteral(account) + " and MsgID = " + msgID + " order by CreateTime desc limit 1";
        String reason = "";
        long cursorID = qihuaJni.DBExecSql(sql);
        if (cursorID == 0) {
            qihuaJni.DBRelease(cursorID);
            return reason;
        }
        if (qihuaJni.DBGetRecordCount(cursorID) > 0) {
            reason = qihuaJni.DBGetStrValue(cursorID, 0, 0);
        }
        qihuaJni.DBRelease(cursorID);
        return reason;
    }

    /**
     * Only MsgType 0 replies are listed, newest first. Each row also triggers one getUserInfor
     * lookup for its account. A failed query gives an empty list, never null.
     */
    public ArrayList<TelNoticeReply> getReplyByTelNoticeID(int noticeID) {//根据id获取电话会议概要回执
        ArrayList<TelNoticeReply> list = new ArrayList();
        String sql = "select ID,MsgID,MsgType,account,SendContent,CreateTime from qihua_telnotifyreply where  MsgType = 0 and MsgID = " + noticeID + " order by CreateTime desc";
        long cursorID = qihuaJni.DBExecSql(sql);
        if (cursorID == 0) {
            qihuaJni.DBRelease(cursorID);
            return list;
        }
        int recordCount = qihuaJni.DBGetRecordCount(cursorID);
        for (int i = 0; i < recordCount; i++) {
            TelNoticeReply rre = new TelNoticeReply();
            // Column indexes must follow the order of the SELECT list. Adding or moving a selected
            // column means renumbering every read below it.
            rre.ID = qihuaJni.DBGetIntValue(cursorID, i, 0);
            rre.MsgID = qihuaJni.DBGetIntValue(cursorID, i, 1);
            rre.MsgType = qihuaJni.DBGetStrValue(cursorID, i, 2);
            rre.account = qihuaJni.DBGetStrValue(cursorID, i, 3);
            rre.SendContent = qihuaJni.DBGetStrValue(cursorID, i, 4);
            rre.CreateTime = qihuaJni.DBGetStrValue(cursorID, i, 5);
            rre.userInfor = getUserInfor(rre.account);
            list.add(rre);
        }
        qihuaJni.DBRelease(cursorID);
        return list;
    }

    /**
     * The delete still returns a cursor handle, which is released like a query result.
     */
    public void deleteReplyNoticeById(int id) {//根据id删除电话会议概要回执
        String sql = "delete from qihua_telnotifyreply where ID = " + id;
        long cursorID = qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(cursorID);
    }

    public ArrayList<TelNotice> getUnreadTelNotice() {//获取未读电话会议通知
        ArrayList<TelNotice> list = new ArrayList();
        // Unread received notices: not deleted, received, not sent by this side, unseen, not
        // failed and not a draft, newest first.
        long cursorID = qihuaJni.DBExecSql("select ID ,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,audiofile,audiosize,audioduration,NeedAnswer,RepeatInteval,RepeatTimes,StopTime,draftflag,sendflag,RecvFlag,sendfail,EndFlag,mychoide,Received,NotReceive,Joined,NotJoin,NotDecide from qihua_telnotify where Deleted = 0 and RecvFlag = 1 and sendFlag = 0 and SeeFlag = 0 and sendfail != 1 and draftflag != 1 order by CreateTime desc");
        if (cursorID == 0) {
            qihuaJni.DBRelease(cursorID);
            return list;
        }
        int recordCount = qihuaJni.DBGetRecordCount(cursorID);
        for (int i = 0; i < recordCount; i++) {
            TelNotice notice = new TelNotice();
            notice.ID = qihuaJni.DBGetIntValue(cursorID, i, 0);
            notice.ServID = qihuaJni.DBGetIntValue(cursorID, i, 1);
            notice.Subject = qihuaJni.DBGetStrValue(cursorID, i, 2);
            notice.RecvUsers = qihuaJni.DBGetStrValue(cursorID, i, 3);
            notice.SendUser = qihuaJni.DBGetStrValue(cursorID, i, 4);
            notice.SendName = qihuaJni.DBGetStrValue(cursorID, i, 5);
            notice.CreateTime = qihuaJni.DBGetStrValue(cursorID, i, 6);
            notice.audiofile = qihuaJni.DBGetStrValue(cursorID, i, 7);
            notice.audiosize = qihuaJni.DBGetIntValue(cursorID, i, 8);
            notice.audioduration = qihuaJni.DBGetIntValue(cursorID, i, 9);
            notice.NeedAnswer = qihuaJni.DBGetIntValue(cursorID, i, 10);
            notice.RepeatInteval = qihuaJni.DBGetIntValue(cursorID, i, 11);
            notice.RepeatTimes = qihuaJni.DBGetIntValue(cursorID, i, 12);
            notice.StopTime = qihuaJni.DBGetStrValue(cursorID, i, 13);
            notice.draftflag = qihuaJni.DBGetIntValue(cursorID, i, 14);
            notice.sendflag = qihuaJni.DBGetIntValue(cursorID, i, 15);
            notice.recvflag = qihuaJni.DBGetIntValue(cursorID, i, 16);
            notice.sendfail = qihuaJni.DBGetIntValue(cursorID, i, 17);
            notice.EndFlag = qihuaJni.DBGetIntValue(cursorID, i, 18);
            notice.mychoide = qihuaJni.DBGetIntValue(cursorID, i, 19);
            notice.Received = qihuaJni.DBGetStrValue(cursorID, i, 20);
            notice.NotReceive = qihuaJni.DBGetStrValue(cursorID, i, 21);
            notice.Joined = qihuaJni.DBGetStrValue(cursorID, i, 22);
            notice.NotJoin = qihuaJni.DBGetStrValue(cursorID, i, 23);
            notice.NotDecide = qihuaJni.DBGetStrValue(cursorID, i, 24);
            list.add(notice);
        }
        qihuaJni.DBRelease(cursorID);
        return list;
    }

    /**
     * Returns null both when the query fails and when no row has this ID.
     */
    public Recvremind getRecvRemindById(int id) {  //根据id查看接受提醒事件
        String sql = "select ID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,NotifyMethod,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted,SeeFlag from qihua_recvremind where ID = " + id;
        long cursorID = qihuaJni.DBExecSql(sql);
        if (cursorID == 0 || qihuaJni.DBGetRecordCount(cursorID) == 0) {
            qihuaJni.DBRelease(cursorID);
            return null;
        }
        Recvremind remind = new Recvremind();
        remind.ID = qihuaJni.DBGetIntValue(cursorID, 0, 0);
        remind.Subject = qihuaJni.DBGetStrValue(cursorID, 0, 1);
        remind.RecvUsers = qihuaJni.DBGetStrValue(cursorID, 0, 2);
        remind.SendUser = qihuaJni.DBGetStrValue(cursorID, 0, 3);
        remind.SendName = qihuaJni.DBGetStrValue(cursorID, 0, 4);
        remind.CreateTime = qihuaJni.DBGetStrValue(cursorID, 0, 5);
        remind.RemindType = qihuaJni.DBGetIntValue(cursorID, 0, 6);
        remind.NotifyId = qihuaJni.DBGetIntValue(cursorID, 0, 7);
        remind.NotifyMethod = qihuaJni.DBGetIntValue(cursorID, 0, 8);
        remind.RemintTime = qihuaJni.DBGetStrValue(cursorID, 0, 9);
        remind.StopTime = qihuaJni.DBGetStrValue(cursorID, 0, 10);
        remind.audiofile = qihuaJni.DBGetStrValue(cursorID, 0, 11);
        remind.audiosize = qihuaJni.DBGetIntValue(cursorID, 0, 12);
        remind.audioduration = qihuaJni.DBGetIntValue(cursorID, 0, 13);
        remind.Deleted = qihuaJni.DBGetIntValue(cursorID, 0, 14);
        remind.SeeFlag = qihuaJni.DBGetIntValue(cursorID, 0, 15);
        qihuaJni.DBRelease(cursorID);
        return remind;
    }

    public ArrayList<Sendremind> getSendRemindAll(int id, int remindtype) {  //根据id查看提醒别人事件
        ArrayList<Sendremind> list = new ArrayList();
        // This SELECT omits ServID and other columns read by the no-argument overload, so the
        // column indexes here are one lower from Subject onward.
        String sql = "select ID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted,SeeFlag from qihua_sendremind where Deleted = 0  and sendfail != 1 and NotifyId = " + id + " and RemindType =" + remindtype;
        long cursorID = qihuaJni.DBExecSql(sql);
        // Returns an empty list, not null, when nothing matches.
        if (cursorID == 0 || qihuaJni.DBGetRecordCount(cursorID) == 0) {
            qihuaJni.DBRelease(cursorID);
            return list;
        }
        // The record count is fetched again on every pass through the loop.
        for (int i = 0; i < qihuaJni.DBGetRecordCount(cursorID); i++) {
            Sendremind send = new Sendremind();
            send.ID = qihuaJni.DBGetIntValue(cursorID, i, 0);
            send.Subject = qihuaJni.DBGetStrValue(cursorID, i, 1);
            send.RecvUsers = qihuaJni.DBGetStrValue(cursorID, i, 2);
            send.SendUser = qihuaJni.DBGetStrValue(cursorID, i, 3);
            send.SendName = qihuaJni.DBGetStrValue(cursorID, i, 4);
            send.CreateTime = qihuaJni.DBGetStrValue(cursorID, i, 5);
            send.RemindType = qihuaJni.DBGetIntValue(cursorID, i, 6);
            send.NotifyId = qihuaJni.DBGetIntValue(cursorID, i, 7);
            send.RemintTime = qihuaJni.DBGetStrValue(cursorID, i, 8);
            send.StopTime = qihuaJni.DBGetStrValue(cursorID, i, 9);
            send.audiofile = qihuaJni.DBGetStrValue(cursorID, i, 10);
            send.audiosize = qihuaJni.DBGetIntValue(cursorID, i, 11);
            send.audioduration = qihuaJni.DBGetIntValue(cursorID, i, 12);
            send.Deleted = qihuaJni.DBGetIntValue(cursorID, i, 13);
            send.SeeFlag = qihuaJni.DBGetIntValue(cursorID, i, 14);
            list.add(send);
        }
        qihuaJni.DBRelease(cursorID);
        return list;
    }

    public ArrayList<HashMap<String, String>> getRemindDetails(String ids) {  //获取具体谁应答了提醒事件
        ArrayList<HashMap<String, String>> resultList = new ArrayList();
        // A null ids throws here. String.split drops trailing empty pieces, so "".split(",") still
        // gives one element and only input made of commas alone, such as ",,", reaches the
        // empty-array return.
        String[] array = ids.split(",");
        if(array.length == 0){
            return  resultList;
        }
        String temp = "";
        for (int i = 0; i < array.length; i++) {
            temp += " or id = " + sqlLiteral(array[i].trim());
        }
        // substring(3) strips the leading " or" from the first clause. For ids "4, 7", temp is "
        // or id = '4' or id = '7'" and the WHERE becomes "id = '4' or id = '7'". This works only
        // because the empty-array case returned above.
        String sql = "select ID,ServID,starttime,sendtime,method,endflag,member,membercount from qihua_reminddetail where " + temp.substring(3) + " order by starttime desc";
        long cursorID = qihuaJni.DBExecSql(sql);
        if (cursorID == 0 || qihuaJni.DBGetRecordCount(cursorID) == 0) {
            qihuaJni.DBRelease(cursorID);
            return resultList;
        }
        int recordCount = qihuaJni.DBGetRecordCount(cursorID);
        for (int i = 0; i < recordCount; i++) {
            HashMap<String, String> map = new HashMap();
            // Integer columns are stored as strings in the map. The key "Id" differs in case from
            // the ID column name.
            map.put("Id", qihuaJni.DBGetIntValue(cursorID, i, 0) + "");
            map.put("ServID", qihuaJni.DBGetIntValue(cursorID, i, 1) + "");
            map.put("starttime", qihuaJni.DBGetStrValue(cursorID, i, 2));
            map.put("sendtime", qihuaJni.DBGetStrValue(cursorID, i, 3));
            map.put("method", qihuaJni.DBGetIntValue(cursorID, i, 4) + "");
            map.put("endflag", qihuaJni.DBGetIntValue(cursorID, i, 5) + "");
            map.put("member", qihuaJni.DBGetStrValue(cursorID, i, 6));
            map.put("membercount", qihuaJni.DBGetIntValue(cursorID, i, 7) + "");
            resultList.add(map);
        }
        qihuaJni.DBRelease(cursorID);
        return resultList;
    }

    /**
     * Unlike getUnreadRecvRemind, this returns null rather than an empty list when there are no
     * rows. Unseen rows (SeeFlag 0) sort before seen ones, and each group is newest first.
     */
    public List<Recvremind> getRecvRemindAll() { //获取所有接受提醒事件
        List<Recvremind> list = new ArrayList();
        long cursorID = qihuaJni.DBExecSql("select ID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,NotifyMethod,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted,SeeFlag from qihua_recvremind where Deleted = 0  order by SeeFlag asc,CreateTime desc");
        if (cursorID == 0 || qihuaJni.DBGetRecordCount(cursorID) == 0) {
            qihuaJni.DBRelease(cursorID);
            return null;
        }
        for (int i = 0; i < qihuaJni.DBGetRecordCount(cursorID); i++) {
            Recvremind remind = new Recvremind();
            remind.ID = qihuaJni.DBGetIntValue(cursorID, i, 0);
            remind.Subject = qihuaJni.DBGetStrValue(cursorID, i, 1);
            remind.RecvUsers = qihuaJni.DBGetStrValue(cursorID, i, 2);
            remind.SendUser = qihuaJni.DBGetStrValue(cursorID, i, 3);
            remind.SendName = qihuaJni.DBGetStrValue(cursorID, i, 4);
            remind.CreateTime = qihuaJni.DBGetStrValue(cursorID, i, 5);
            remind.RemindType = qihuaJni.DBGetIntValue(cursorID, i, 6);
            remind.NotifyId = qihuaJni.DBGetIntValue(cursorID, i, 7);
            remind.NotifyMethod = qihuaJni.DBGetIntValue(cursorID, i, 8);
            remind.RemintTime = qihuaJni.DBGetStrValue(cursorID, i, 9);
            remind.StopTime = qihuaJni.DBGetStrValue(cursorID, i, 10);
            remind.audiofile = qihuaJni.DBGetStrValue(cursorID, i, 11);
            remind.audiosize = qihuaJni.DBGetIntValue(cursorID, i, 12);
            remind.audioduration = qihuaJni.DBGetIntValue(cursorID, i, 13);
            remind.Deleted = qihuaJni.DBGetIntValue(cursorID, i, 14);
            remind.SeeFlag = qihuaJni.DBGetIntValue(cursorID, i, 15);
            list.add(remind);
        }
        qihuaJni.DBRelease(cursorID);
        return list;
    }

    /**
     * Returns null when there are no rows. The list is built only after that check.
     */
    public List<Sendremind> getSendRemindAll() { //获取所有提醒别人事件
        long cursorID = qihuaJni.DBExecSql("select ID,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,NotifyWho,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted ,SeeFlag,draftflag,sendfail, result from qihua_sendremind  where Deleted = 0 order by CreateTime desc");
        if (cursorID == 0 || qihuaJni.DBGetRecordCount(cursorID) == 0) {
            qihuaJni.DBRelease(cursorID);
            return null;
        }
        List<Sendremind> list = new ArrayList();
        for (int i = 0; i < qihuaJni.DBGetRecordCount(cursorID); i++) {
            Sendremind remind = new Sendremind();
            remind.ID = qihuaJni.DBGetIntValue(cursorID, i, 0);
            remind.ServID = qihuaJni.DBGetIntValue(cursorID, i, 1);
            remind.Subject = qihuaJni.DBGetStrValue(cursorID, i, 2);
            remind.RecvUsers = qihuaJni.DBGetStrValue(cursorID, i, 3);
            remind.SendUser = qihuaJni.DBGetStrValue(cursorID, i, 4);
            remind.SendName = qihuaJni.DBGetStrValue(cursorID, i, 5);
            remind.CreateTime = qihuaJni.DBGetStrValue(cursorID, i, 6);
            remind.RemindType = qihuaJni.DBGetIntValue(cursorID, i, 7);
            remind.NotifyId = qihuaJni.DBGetIntValue(cursorID, i, 8);
            // NotifyWho and result are read only in this overload; the filtered overload does not
            // select them.
            remind.NotifyWho = qihuaJni.DBGetIntValue(cursorID, i, 9);
            remind.RemintTime = qihuaJni.DBGetStrValue(cursorID, i, 10);
            remind.StopTime = qihuaJni.DBGetStrValue(cursorID, i, 11);
            remind.audiofile = qihuaJni.DBGetStrValue(cursorID, i, 12);
            remind.audiosize = qihuaJni.DBGetIntValue(cursorID, i, 13);
            remind.audioduration = qihuaJni.DBGetIntValue(cursorID, i, 14);
            remind.Deleted = qihuaJni.DBGetIntValue(cursorID, i, 15);
            remind.SeeFlag = qihuaJni.DBGetIntValue(cursorID, i, 16);
            remind.draftflag = qihuaJni.DBGetIntValue(cursorID, i, 17);
            remind.sendfail = qihuaJni.DBGetIntValue(cursorID, i, 18);
            remind.result = qihuaJni.DBGetStrValue(cursorID, i, 19);
            list.add(remind);
        }
        qihuaJni.DBRelease(cursorID);
        return list;
    }

    public ArrayList<Recvremind> getUnreadRecvRemind() { //获取未读接受提醒事件
        ArrayList<Recvremind> list = new ArrayList();
        long cursorID = qihuaJni.DBExecSql("select ID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,NotifyMethod,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted,SeeFlag from qihua_recvremind where Deleted = 0 and SeeFlag = 0 order by CreateTime desc");
        if (cursorID == 0) {
            qihuaJni.DBRelease(cursorID);
            return list;
        }
        int recordCount = qihuaJni.DBGetRecordCount(cursorID);
        for (int i = 0; i < recordCount; i++) {
            Recvremind remind = new Recvremind();
            remind.ID = qihuaJni.DBGetIntValue(cursorID, i, 0);
            remind.Subject = qihuaJni.DBGetStrValue(cursorID, i, 1);
            remind.RecvUsers = qihuaJni.DBGetStrValue(cursorID, i, 2);
            remind.SendUser = qihuaJni.DBGetStrValue(cursorID, i, 3);
            remind.SendName = qihuaJni.DBGetStrValue(cursorID, i, 4);
            remind.CreateTime = qihuaJni.DBGetStrValue(cursorID, i, 5);
            remind.RemindType = qihuaJni.DBGetIntValue(cursorID, i, 6);
            remind.NotifyId = qihuaJni.DBGetIntValue(cursorID, i, 7);
            remind.NotifyMethod = qihuaJni.DBGetIntValue(cursorID, i, 8);
            remind.RemintTime = qihuaJni.DBGetStrValue(cursorID, i, 9);
            remind.StopTime = qihuaJni.DBGetStrValue(cursorID, i, 10);
            remind.audiofile = qihuaJni.DBGetStrValue(cursorID, i, 11);
            remind.audiosize = qihuaJni.DBGetIntValue(cursorID, i, 12);
            remind.audioduration = qihuaJni.DBGetIntValue(cursorID, i, 13);
            remind.Deleted = qihuaJni.DBGetIntValue(cursorID, i, 14);
            remind.SeeFlag = qihuaJni.DBGetIntValue(cursorID, i, 15);
            // Remind types 3, 4 and 5 are kept only while Utility.isEnd reports false for their
            // StopTime. All other types are always kept. getUnreadRecvRemindCount does not apply
            // this filter, so its count can be larger than this list's size.
            if (remind.RemindType != 3 && remind.RemindType != 4 && remind.RemindType != 5) {
                list.add(remind);
            } else if (!Utility.isEnd(remind.StopTime)) {
                list.add(remind);
            }
        }
        qihuaJni.DBRelease(cursorID);
        return list;
    }

    /**
     * Counts unseen, undeleted received reminds without the StopTime filter that
     * getUnreadRecvRemind applies. Returns 0 when the query fails.
     */
    public int getUnreadRecvRemindCount() {
        long cursorID = qihuaJni.DBExecSql("select ID from qihua_recvremind where Deleted = 0 and SeeFlag = 0 ");
        if (cursorID == 0) {
            qihuaJni.DBRelease(cursorID);
            return 0;
        }
        int recordCount = qihuaJni.DBGetRecordCount(cursorID);
        qihuaJni.DBRelease(cursorID);
        return recordCount;
    }

    /**
     * Returns true when at least one unseen, undeleted @ message is addressed to me and was sent
     * by someone else. Only the row count is used; the selected columns are never read.
     */
    public boolean isHasAtMessage(String me, String from) {
        // quotes are doubled so the values stay inside the SQL string literals
        String safeMe = me == null ? null : me.replace("'", "''");
        String safeFrom = from == null ? null : from.replace("'", "''");
        // A null argument is concatenated as the four-letter text null inside the quotes. This
        // differs from sqlLiteral, which emits the SQL NULL keyword.
        String sql = " select duration,deviceType,filepath,fromuser,ID,issend,msgid,msgtype,seeflag,sendfail,sendtime,totype,touser,content,localpath,font,unzipurl,unzipflag from qihua_message where  Deleted = 0 and seeflag = 0 and atflag = 1 and touser = '" + safeMe + "' and fromuser !='" + safeFrom + "'";
        long cursorR = this.qihuaJni.DBExecSql(sql);
        if (cursorR == 0L) {
            this.qihuaJni.DBRelease(cursorR);
            return false;
        }
        int rows = this.qihuaJni.DBGetRecordCount(cursorR);
        this.qihuaJni.DBRelease(cursorR);
        return rows > 0 ? true : false;
    }

    /**
     * Every string value in this class's SQL goes through here. Quotes are doubled and the result
     * is wrapped in quotes, so it's becomes 'it''s'. A null becomes the bare keyword NULL, and in
     * SQL "x = NULL" never matches, so a null account gives no rows rather than an error.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }
}
