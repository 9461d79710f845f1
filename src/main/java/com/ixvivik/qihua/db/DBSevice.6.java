package com.ixvivik.qihua.db;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;

/**
 * Runs SQL on the native database through qihuaJni. Each DBExecSql returns a result handle, and 0
 * means there is no result. Every non-zero handle must be passed to DBRelease once its rows have
 * been read.
 */
public class DBSevice {
    protected QihuaJni qihuaJni;

    /**
     * Synchronized so the blanket seeflag update is not interleaved with another call on this
     * instance. A zero handle returns early because there is nothing to release.
     */
    public synchronized void updateAllMessageListSeeFlagRead() {
        String Strsql = "";
        Strsql = "update qihua_message set seeflag=1 ";
        long idbstat =qihuaJni.DBExecSql(Strsql);
        if (idbstat==0)
        {
            return;
        }
        qihuaJni.DBRelease(idbstat);
    }

    /**
     * Marks every row in qihua_noticeinfo as seen, whatever its Type or subtype, meetings
     * included.
     */
    public synchronized void updateAllCompanynotice() {
        String Strsql = "";
        Strsql = "update qihua_noticeinfo set seeflag=1 ";
        long idbstat =qihuaJni.DBExecSql(Strsql);
        if (idbstat==0)
        {
            return;
        }
        qihuaJni.DBRelease(idbstat);

    }

    /**
     * An UPDATE only changes an existing row; if no row has this account, nothing is stored and
     * nothing is reported.
     */
    public void updateLastMsgId(String useraccount,int lastid) {
        long idbstat =0;
        String Strsql = "";
        // double quotes inside the quoted value are escaped
        Strsql = "update qihua_messagenew set lastid= " + lastid + "  where account = \"" + String.valueOf(useraccount).replace("\"", "\"\"") + "\"";
        idbstat =qihuaJni.DBExecSql(Strsql);
        if (idbstat==0)
        {
            return ;
        }
        qihuaJni.DBRelease(idbstat);

        return;

    }

    /**
     * Returns 0 when the query fails or no row matches the account. If several rows match, the
     * value from the last row read is returned.
     */
    public int getLastMsgId(String useraccount) {
        int Count = 0;
        long idbstat =0;
        String Strsql = "";
        int lastid = 0;
        // Single quotes are doubled so the account stays inside the SQL literal, e.g. O'Neil
        // becomes 'O''Neil'. String.valueOf turns a null account into the text "null", which is
        // then matched literally.
        Strsql = "select lastid from qihua_messagenew where account = '" + String.valueOf(useraccount).replace("'", "''") + "'";
        idbstat =qihuaJni.DBExecSql(Strsql);
        if (idbstat==0)
        {
            return lastid;
        }
        // The loop leaves lastid holding the last row's column 0. With no rows it stays at its
        // initial 0.
        Count =qihuaJni.DBGetRecordCount(idbstat);
        for (int i = 0; i < Count; i++)
        {
            lastid =qihuaJni.DBGetIntValue(idbstat,i, 0);
        }
        qihuaJni.DBRelease(idbstat);
        return lastid;
    }

    /**
     * Matches the name exactly. When inludeDeleted is true the deleted = 0 filter is dropped and
     * deleted users are returned as well. A failed query gives an empty list.
     */
    public ArrayList<UserInfor> getUserInforNameforNumber(String name,boolean inludeDeleted)
    {
        int count=0;
        UserInfor userInfor =null;
        ArrayList<UserInfor> userInfors = new ArrayList<UserInfor>();
        long curAddr=0;
        String delStr=" deleted = 0 and ";
        if(inludeDeleted)
            delStr=" ";

        // double quotes inside the quoted name are escaped
        curAddr=qihuaJni.DBExecSql("SELECT UserID,CompID,Account,Mobile,PhoneExt,CompID,Name,FullSpell,InitSpell,Email,Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel,UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,user_bigicon,Phone3,userstate FROM Qihua_Userinfo where "+delStr+" Name=\"" + String.valueOf(name).replace("\"", "\"\"") + "\"");
        // A zero handle means the query produced no result set, so the empty list is returned.
        if(curAddr==0)
        {
            qihuaJni.DBRelease(curAddr);
            return userInfors;
        }
        count=qihuaJni.DBGetRecordCount(curAddr);

        for (int i = 0; i < count; i++) {
            userInfor = new UserInfor();
            // Each index is the column's position in the SELECT list, so inserting or removing a
            // column there shifts every later index. CompID is selected twice, at positions 1 and
            // 5.
            userInfor.UserID= qihuaJni.DBGetIntValue(curAddr,i,0);       //0
            userInfor.CompID= qihuaJni.DBGetIntValue(curAddr,i,1);        //1
            userInfor.Account= qihuaJni.DBGetStrValue(curAddr,i,2);        //2
            userInfor.Mobile= qihuaJni.DBGetStrValue(curAddr,i,3);        //3
            userInfor.PhoneExt= qihuaJni.DBGetStrValue(curAddr,i,4);        //4
            userInfor.Password= qihuaJni.DBGetStrValue(curAddr,i,5);
            userInfor.Name= qihuaJni.DBGetStrValue(curAddr,i,6);
            userInfor.FullSpell= qihuaJni.DBGetStrValue(curAddr,i,7);
            userInfor.InitSpell= qihuaJni.DBGetStrValue(curAddr,i,8);
            userInfor.Email= qihuaJni.DBGetStrValue(curAddr,i,9);
            userInfor.Phone1= qihuaJni.DBGetStrValue(curAddr,i,10);
            userInfor.Phone2= qihuaJni.DBGetStrValue(curAddr,i,11);
            userInfor.Gender= qihuaJni.DBGetIntValue(curAddr,i,12);
            userInfor.Birthday= qihuaJni.DBGetStrValue(curAddr,i,13);
            userInfor.Position= qihuaJni.DBGetStrValue(curAddr,i,14);
            userInfor.Address= qihuaJni.DBGetStrValue(curAddr,i,15);
            userInfor.Postcode= qihuaJni.DBGetStrValue(curAddr,i,16);
            userInfor.Note= qihuaJni.DBGetStrValue(curAddr,i,17);
            userInfor.UserRole= qihuaJni.DBGetIntValue(curAddr,i,18);
            userInfor.UserLevel= qihuaJni.DBGetIntValue(curAddr,i,19);
            userInfor.UserSerial= qihuaJni.DBGetIntValue(curAddr,i,20);
            userInfor.Ringtone_id= qihuaJni.DBGetIntValue(curAddr,i,21);
            userInfor.photo_id= qihuaJni.DBGetIntValue(curAddr,i,22);
            userInfor.user_icon= qihuaJni.DBGetStrValue(curAddr,i,23);
            userInfor.PhoneBookUri= qihuaJni.DBGetStrValue(curAddr,i,24);
            userInfor.Deleted= qihuaJni.DBGetIntValue(curAddr,i,25);
            userInfor.CreateTime= qihuaJni.DBGetStrValue(curAddr,i,26);
            userInfor.UpdateTime= qihuaJni.DBGetStrValue(curAddr,i,27);
            userInfor.SeeFlag= qihuaJni.DBGetIntValue(curAddr,i,28);
            userInfor.user_bigicon= qihuaJni.DBGetStrValue(curAddr,i,29);
            userInfor.Phone3= qihuaJni.DBGetStrValue(curAddr,i,30);
            userInfor.userstate= qihuaJni.DBGetIntValue(curAddr,i,31);
            userInfors.add(userInfor);
        }
        qihuaJni.DBRelease(curAddr);
        return userInfors;
    }

    /**
     * q1 查询会议  0 查询收到的会议 1 查询发出的会议
     */
    public ArrayList<Notice> getNoticeMeeting(int q1) {
        String Strsql = "";
        // Only 0 (received) and 1 (sent) build a query; any other q1 passes an empty statement to
        // DBExecSql. Received meetings list unread ones first (SeeFlag 0 sorts before 1), then
        // newest. Sent meetings include drafts even when SendStatus is 2.
        if (q1 == 0)
            Strsql = "select " +
                    " ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments," +
                    "recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname," +
                    "draftflag,LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace," +
                    "ServID,needConfirm,needAnswer,needPraise,ConfType,ConfManager,fwid,modifyid,localDocFile,"+
                    "RecordDuration,wifion,signstarttime,signendtime,wifiname,signplace,placedesc,jpos,wpos"+
                    " from qihua_noticeinfo where Deleted = 0 and RecvFlag = 1 and draftflag != 1 and " +
                    "SendStatus = 0 and Type = 2 and subtype = 1 " +
                    "order by SeeFlag asc,CreateTime desc";
        else if (q1 == 1)
            Strsql = "select " +
                    " ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments," +
                    "recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname," +
                    "draftflag,LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace," +
                    "ServID,needConfirm,needAnswer,needPraise,ConfType,ConfManager,fwid,modifyid,localDocFile," +
                    "RecordDuration,wifion,signstarttime,signendtime,wifiname,signplace,placedesc,jpos,wpos"+
                    " from qihua_noticeinfo where Deleted = 0 and SendFlag = 1 and (SendStatus != 2 or draftflag = 1) and " +
                    "Type = 2  and subtype = 1 " +
                    "order by CreateTime desc ";

        ArrayList<Notice> notices = new ArrayList<>();
        Notice Notice = null;
        int count = 0;
        long idbstat =qihuaJni.DBExecSql(Strsql);
        if (idbstat==0)
        {
            qihuaJni.DBRelease(idbstat);
            return notices;
        }
        count=qihuaJni.DBGetRecordCount(idbstat);

        // With no rows the handle is released and an empty list is returned. Callers always
        // receive a list, never null.
        if (count==0)
        {
            qihuaJni.DBRelease(idbstat);
            return notices;
        }

        for (int i = 0; i < count; i++) {
            Notice = new Notice();
            Notice.ID= qihuaJni.DBGetIntValue(idbstat,i,0);
            // Type and subtype are set to constants because both queries restrict them to Type = 2
            // and subtype = 1, so columns 1 and 23 are not read.
            Notice.Type="2";
            Notice.Subject= qihuaJni.DBGetStrValue(idbstat,i,2);
            Notice.Summary= qihuaJni.DBGetStrValue(idbstat,i,3);
            Notice.URL= qihuaJni.DBGetStrValue(idbstat,i,4);
            // Integer flags are stored as strings through concatenation, so 0 becomes "0".
            Notice.SeeFlag= ""+qihuaJni.DBGetIntValue(idbstat,i,5);
            Notice.Deleted= ""+qihuaJni.DBGetIntValue(idbstat,i,6);
            Notice.CreateTime= qihuaJni.DBGetStrValue(idbstat,i,7);
            Notice.content= qihuaJni.DBGetStrValue(idbstat,i,8);
            Notice.recvdepartments= qihuaJni.DBGetStrValue(idbstat,i,9);
            Notice.recvusers= qihuaJni.DBGetStrValue(idbstat,i,10);
            Notice.toptime= qihuaJni.DBGetStrValue(idbstat,i,11);
            Notice.SendFlag= ""+qihuaJni.DBGetIntValue(idbstat,i,12);
            Notice.SendStatus=""+qihuaJni.DBGetIntValue(idbstat,i,13);
            Notice.Revoke=""+qihuaJni.DBGetIntValue(idbstat,i,14);
            Notice.sendUser=""+qihuaJni.DBGetStrValue(idbstat,i,15);
            Notice.RecvFlag=""+qihuaJni.DBGetIntValue(idbstat,i,16);
            Notice.istop = qihuaJni.DBGetIntValue(idbstat,i,17);
            Notice.endtoptime = ""+qihuaJni.DBGetStrValue(idbstat,i,18);
            Notice.sendname = ""+qihuaJni.DBGetStrValue(idbstat,i,19);
            Notice.draftflag = qihuaJni.DBGetIntValue(idbstat,i,20);
            Notice.LocalRecordFile= qihuaJni.DBGetStrValue(idbstat,i,21);
            Notice.LocalPictureFile= qihuaJni.DBGetStrValue(idbstat,i,22);
            Notice.subtype = 1;
            Notice.startTime = qihuaJni.DBGetStrValue(idbstat,i,24);
            Notice.stopTime = qihuaJni.DBGetStrValue(idbstat,i,25);
            Notice.answerTime = qihuaJni.DBGetStrValue(idbstat,i,26);
            Notice.place = qihuaJni.DBGetStrValue(idbstat,i,27);
            Notice.ServID = qihuaJni.DBGetIntValue(idbstat,i,28);
            Notice.isQueRen = qihuaJni.DBGetIntValue(idbstat,i,29);
            Notice.isHuifu = qihuaJni.DBGetIntValue(idbstat,i,30);
            Notice.isZan = qihuaJni.DBGetIntValue(idbstat,i,31);
            Notice.ConfType = qihuaJni.DBGetIntValue(idbstat,i,32);
            Notice.ConfManager = qihuaJni.DBGetIntValue(idbstat,i,33);
            Notice.fwid = qihuaJni.DBGetIntValue(idbstat,i,34);
            Notice.modifyid = qihuaJni.DBGetIntValue(idbstat,i,35);
            Notice.localDocFile = qihuaJni.DBGetStrValue(idbstat,i,36);
            Notice.audioduration = qihuaJni.DBGetIntValue(idbstat,i,37);
            Notice.wifiOn = qihuaJni.DBGetIntValue(idbstat,i,38);
            Notice.singInStartTime = qihuaJni.DBGetStrValue(idbstat,i,39);
            Notice.singInEndTime = qihuaJni.DBGetStrValue(idbstat,i,40);
            Notice.wifiName = qihuaJni.DBGetStrValue(idbstat,i,41);
            Notice.singInPlace= qihuaJni.DBGetStrValue(idbstat,i,42);
            Notice.placeDesc= qihuaJni.DBGetStrValue(idbstat,i,43);
            Notice.jPos= qihuaJni.DBGetStrValue(idbstat,i,44);
            Notice.wPos= qihuaJni.DBGetStrValue(idbstat,i,45);

            notices.add(Notice);
        }
        qihuaJni.DBRelease(idbstat);

        return notices;
    }

    /**
     * Returns received, non-draft, non-revoked, non-deleted meetings whose starttime lies strictly
     * between start and end; both bounds are excluded. The comparison is on text, so it only
     * orders by time when the stored times are fixed width with the most significant part first.
     */
    public ArrayList<Notice> getMeetingNoticeByRange(String start, String end)
    {
        String Strsql = "";
        int count=0;
        // single quotes inside the quoted times are escaped
        Strsql = "select  ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,"+
                "recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,"+
                "draftflag,LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace,"+
                "ServID,needConfirm,needAnswer,needPraise,ConfType,ConfManager,fwid,modifyid,localDocFile "+
                " from qihua_noticeinfo where Type =2 and subtype =1  and recvflag = 1 and draftflag!=1 " +
                "and revoke = 0 and deleted = 0  and starttime>'" + String.valueOf(start).replace("'", "''") + "' and starttime<'" + String.valueOf(end).replace("'", "''") + "'";
        ArrayList<Notice> notices = new ArrayList<>();
        Notice Notice = null;
        long idbstat =qihuaJni.DBExecSql(Strsql);
        if (idbstat==0)
        {
            qihuaJni.DBRelease(idbstat);
            return notices;
        }

        // Only columns 0 to 36 are selected here, so the sign-in, wifi, position and audio
        // duration fields keep the defaults of a new Notice.
        count=qihuaJni.DBGetRecordCount(idbstat);
        if (count==0)
        {
            qihuaJni.DBRelease(idbstat);
            return notices;
        }

        for (int i = 0; i < count; i++) {
            Notice = new Notice();
            Notice.ID= qihuaJni.DBGetIntValue(idbstat,i,0);
            Notice.Type= qihuaJni.DBGetStrValue(idbstat,i,1);
            Notice.Subject= qihuaJni.DBGetStrValue(idbstat,i,2);
            Notice.Summary= qihuaJni.DBGetStrValue(idbstat,i,3);
            Notice.URL= qihuaJni.DBGetStrValue(idbstat,i,4);
            Notice.SeeFlag = "" + qihuaJni.DBGetIntValue(idbstat,i,5);
            Notice.Deleted = ""+qihuaJni.DBGetIntValue(idbstat,i,6);
            Notice.CreateTime= qihuaJni.DBGetStrValue(idbstat,i,7);
            Notice.content= qihuaJni.DBGetStrValue(idbstat,i,8);
            Notice.recvdepartments= qihuaJni.DBGetStrValue(idbstat,i,9);
            Notice.recvusers= qihuaJni.DBGetStrValue(idbstat,i,10);
            Notice.toptime= qihuaJni.DBGetStrValue(idbstat,i,11);
            Notice.SendFlag= ""+qihuaJni.DBGetIntValue(idbstat,i,12);
            Notice.SendStatus=""+qihuaJni.DBGetIntValue(idbstat,i,13);
            Notice.Revoke=""+qihuaJni.DBGetIntValue(idbstat,i,14);
            Notice.sendUser=""+qihuaJni.DBGetStrValue(idbstat,i,15);
            Notice.RecvFlag=""+qihuaJni.DBGetIntValue(idbstat,i,16);
            Notice.istop = qihuaJni.DBGetIntValue(idbstat,i,17);
            Notice.endtoptime = ""+qihuaJni.DBGetStrValue(idbstat,i,18);
            Notice.sendname = ""+qihuaJni.DBGetStrValue(idbstat,i,19);
            Notice.draftflag = qihuaJni.DBGetIntValue(idbstat,i,20);
            Notice.LocalRecordFile= qihuaJni.DBGetStrValue(idbstat,i,21);
            Notice.LocalPictureFile= qihuaJni.DBGetStrValue(idbstat,i,22);
            Notice.subtype = qihuaJni.DBGetIntValue(idbstat,i,23);
            Notice.startTime = qihuaJni.DBGetStrValue(idbstat,i,24);
            Notice.stopTime = qihuaJni.DBGetStrValue(idbstat,i,25);
            Notice.answerTime = qihuaJni.DBGetStrValue(idbstat,i,26);
            Notice.place = qihuaJni.DBGetStrValue(idbstat,i,27);
            Notice.ServID = qihuaJni.DBGetIntValue(idbstat,i,28);
            Notice.isQueRen = qihuaJni.DBGetIntValue(idbstat,i,29);
            Notice.isHuifu = qihuaJni.DBGetIntValue(idbstat,i,30);
            Notice.isZan = qihuaJni.DBGetIntValue(idbstat,i,31);
            Notice.ConfType = qihuaJni.DBGetIntValue(idbstat,i,32);
            Notice.ConfManager = qihuaJni.DBGetIntValue(idbstat,i,33);
            Notice.fwid = qihuaJni.DBGetIntValue(idbstat,i,34);
            Notice.modifyid = qihuaJni.DBGetIntValue(idbstat,i,35);
            Notice.localDocFile = qihuaJni.DBGetStrValue(idbstat,i,36);
            notices.add(Notice);
        }

        qihuaJni.DBRelease(idbstat);
        return notices;
    }

    /**
     * Within Type 2 notices, subtype 1 marks a meeting.
     */
    public ArrayList<Notice> getUnreadMeetingNotice() {
        return getUnreadNotice(" and subtype = 1 ");
    }

    /**
     * Any subtype other than 1 counts as a normal notice.
     */
    public ArrayList<Notice> getUnreadNormalNotice() {
        return getUnreadNotice(" and subtype != 1 ");
    }

    /**
     * The fragment s is appended verbatim after the fixed filters and before ORDER BY, so it must
     * begin with " and " and be valid SQL. Only unread (SeeFlag = 0), received (sendFlag = 0),
     * non-revoked, non-draft Type 2 rows are returned, newest first.
     */
    public ArrayList<Notice> getUnreadNotice(String s) {
        String Strsql = "";
        int count=0;
        Strsql = "select ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments," +
                "recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname," +
                "ServID,subtype,anstime,starttime,ConfType,ConfManager,fwid,modifyid " +
                "from qihua_noticeinfo where Deleted = 0 and Revoke = 0 and RecvFlag = 1 and " +
                "sendFlag= 0 and SendStatus = 0 and Type = 2 and SeeFlag = 0 " +
                "and draftflag!= 1 "+ s +" order by CreateTime desc";

        ArrayList<Notice> notices = new ArrayList<Notice>();
        Notice Notice = null;
        long idbstat =qihuaJni.DBExecSql(Strsql);
        if (idbstat==0)
        {
            qihuaJni.DBRelease(idbstat);
            return notices;
        }
        count=qihuaJni.DBGetRecordCount(idbstat);
        if (count==0)
        {
            qihuaJni.DBRelease(idbstat);
            return notices;
        }

        for (int i = 0; i < count; i++) {
            Notice = new Notice();
            Notice.ID= qihuaJni.DBGetIntValue(idbstat,i,0);
            Notice.Type= qihuaJni.DBGetStrValue(idbstat,i,1);
            Notice.Subject= qihuaJni.DBGetStrValue(idbstat,i,2);
            Notice.Summary= qihuaJni.DBGetStrValue(idbstat,i,3);
            Notice.URL= qihuaJni.DBGetStrValue(idbstat,i,4);
            Notice.SeeFlag = "" + qihuaJni.DBGetIntValue(idbstat,i,5);
            Notice.Deleted = ""+qihuaJni.DBGetIntValue(idbstat,i,6);
            Notice.CreateTime= qihuaJni.DBGetStrValue(idbstat,i,7);
            Notice.content= qihuaJni.DBGetStrValue(idbstat,i,8);
            Notice.recvdepartments= qihuaJni.DBGetStrValue(idbstat,i,9);
            Notice.recvusers= qihuaJni.DBGetStrValue(idbstat,i,10);
            Notice.toptime= qihuaJni.DBGetStrValue(idbstat,i,11);
            Notice.SendFlag= ""+qihuaJni.DBGetIntValue(idbstat,i,12);
            Notice.SendStatus=""+qihuaJni.DBGetIntValue(idbstat,i,13);
            Notice.Revoke=""+qihuaJni.DBGetIntValue(idbstat,i,14);
            Notice.sendUser=""+qihuaJni.DBGetStrValue(idbstat,i,15);
            Notice.RecvFlag=""+qihuaJni.DBGetIntValue(idbstat,i,16);
            Notice.istop = qihuaJni.DBGetIntValue(idbstat,i,17);
            Notice.endtoptime = ""+qihuaJni.DBGetStrValue(idbstat,i,18);
            Notice.sendname = ""+qihuaJni.DBGetStrValue(idbstat,i,19);
            // This SELECT has a different column order from the other notice queries: ServID is
            // 20, subtype 21, anstime 22 and starttime 23. Copying index mappings from another
            // method would misassign these fields.
            Notice.ServID = qihuaJni.DBGetIntValue(idbstat,i,20);
            Notice.subtype = qihuaJni.DBGetIntValue(idbstat,i,21);
            Notice.answerTime = qihuaJni.DBGetStrValue(idbstat,i,22);
            Notice.startTime = qihuaJni.DBGetStrValue(idbstat,i,23);
            Notice.ConfType = qihuaJni.DBGetIntValue(idbstat,i,24);
            Notice.ConfManager = qihuaJni.DBGetIntValue(idbstat,i,25);
            Notice.fwid = qihuaJni.DBGetIntValue(idbstat,i,26);
            Notice.modifyid = qihuaJni.DBGetIntValue(idbstat,i,27);
            notices.add(Notice);
        }
        qihuaJni.DBRelease(idbstat);
        return notices;
    }

}
