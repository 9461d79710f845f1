package com.ixvivik.qihua.db;

import android.text.TextUtils;

import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.FlowHandle;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.ally.Usershow;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Each query runs through the native layer and yields a result handle; rows and columns are then
 * read from it by zero-based position until the handle is passed to DBRelease.
 */
public class DBSevice {
    protected QihuaJni qihuaJni;

    /**
     * Returns unhandled custom-flow messages (servtype 4) whose joined flow record is unseen, not
     * deleted and has fasttype 1.
     */
    public List<ApproveMsg> getUnreadFastApprovalMsg2() {
        List<ApproveMsg> list = new ArrayList<ApproveMsg>();

        String sql = "select "
                + " a.ID,a.LocalID,a.ServID,a.fromuser,a.fromname, a.msgdesc,a.servtype,a.ExtData,"
                + "a.msgtime,a.localtime, a.Deleted,a.SeeFlag,a.State,c.fasttype "
                + " from qihua_approvemsg a ,qihua_flow2_flowinfo c where a.LocalID = c.id  and a.State = 0 and a.servtype =4 and c.SeeFlag = 0 and c.fasttype = 1 and c.deleted = 0 ";

        long handle = qihuaJni.DBExecSql(sql);

        // A zero handle means the query produced no result set, so an empty list is returned.
        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle);

        if (rowcount == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        for (int i = 0; i < rowcount; i++) {
            ApproveMsg apvmsg = new ApproveMsg();

            // Column indexes follow the order of the select list above; reordering or inserting a
            // column shifts every index after it.
            apvmsg.ID = qihuaJni.DBGetIntValue(handle, i, 0);
            apvmsg.LocalID = qihuaJni.DBGetIntValue(handle, i, 1);
            apvmsg.ServID = qihuaJni.DBGetIntValue(handle, i, 2);
            apvmsg.fromuser = qihuaJni.DBGetIntValue(handle, i, 3);
            apvmsg.fromname = qihuaJni.DBGetStrValue(handle, i, 4);
            apvmsg.msgdesc = qihuaJni.DBGetStrValue(handle, i, 5);
            apvmsg.servtype = qihuaJni.DBGetIntValue(handle, i, 6);
            apvmsg.ExtData = qihuaJni.DBGetStrValue(handle, i, 7);
            apvmsg.msgtime = qihuaJni.DBGetStrValue(handle, i, 8);
            apvmsg.localtime = qihuaJni.DBGetStrValue(handle, i, 9);
            apvmsg.Deleted = qihuaJni.DBGetIntValue(handle, i, 10);
            apvmsg.SeeFlag = qihuaJni.DBGetIntValue(handle, i, 11);
            apvmsg.State = qihuaJni.DBGetIntValue(handle, i, 12);

            // LocalID is the join key to the flow table's id, so the flow record is fetched by it.
            apvmsg.flow2flowinfo = ApplyDbManager.getInstance().getFlow2ById(apvmsg.LocalID);
            list.add(apvmsg);
        }

        return list;
    }

    /**
     * Returns unhandled boardroom messages (servtype 5) whose joined boardroom row is unseen, not
     * revoked and has handlestate 0.
     */
    public List<ApproveMsg> getUnreadFastApprovalMsg3() {
        List<ApproveMsg> list = new ArrayList<ApproveMsg>();

        String sql = "select "
                + " a.ID,a.LocalID,a.ServID,a.fromuser,a.fromname, a.msgdesc,a.servtype,a.ExtData,"
                + "a.msgtime,a.localtime, a.Deleted,a.SeeFlag,a.State,c.RevokeFlag,c.handlestate "
                +
                " from qihua_approvemsg a ,qihua_boardroom_table c where a.LocalID = c.id  and a.State = 0 and a.servtype =5 "
                +
                "and c.SeeFlag = 0 and c.RevokeFlag = 0 and c.handlestate = 0 ";

        long handle = qihuaJni.DBExecSql(sql);

        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle);

        if (rowcount == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        for (int i = 0; i < rowcount; i++) {
            ApproveMsg apvmsg = new ApproveMsg();

            apvmsg.ID = qihuaJni.DBGetIntValue(handle, i, 0);
            apvmsg.LocalID = qihuaJni.DBGetIntValue(handle, i, 1);
            apvmsg.ServID = qihuaJni.DBGetIntValue(handle, i, 2);
            apvmsg.fromuser = qihuaJni.DBGetIntValue(handle, i, 3);
            apvmsg.fromname = qihuaJni.DBGetStrValue(handle, i, 4);
            apvmsg.msgdesc = qihuaJni.DBGetStrValue(handle, i, 5);
            apvmsg.servtype = qihuaJni.DBGetIntValue(handle, i, 6);
            apvmsg.ExtData = qihuaJni.DBGetStrValue(handle, i, 7);
            apvmsg.msgtime = qihuaJni.DBGetStrValue(handle, i, 8);
            apvmsg.localtime = qihuaJni.DBGetStrValue(handle, i, 9);
            apvmsg.Deleted = qihuaJni.DBGetIntValue(handle, i, 10);
            apvmsg.SeeFlag = qihuaJni.DBGetIntValue(handle, i, 11);
            apvmsg.State = qihuaJni.DBGetIntValue(handle, i, 12);

            apvmsg.boardRoomOrder = DBServiceOfBoardRoom.getInstance().getBoardRoomOrderByID(apvmsg.ID);
            list.add(apvmsg);
        }

        return list;
    }

    /**
     * An ID of 0 drops the WHERE clause, so every message in the table is marked as seen.
     */
    public void setApprovalMsgSeeInfo(int ID) {
        String sql = "update qihua_approvemsg set SeeFlag = 1 " + (ID != 0 ? " where ID = " + ID : "");

        long handle = qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(handle);

        return;
    }

    // state: 0 selects State = 0, anything else selects State != 0
    public List<ApproveMsg> getApprovalMsgAll(int servtype, int state)
    {
        List<ApproveMsg> list = new ArrayList<ApproveMsg>();
        DBServiceNews newsService = new DBServiceNews(qihuaJni);

        String cond = "";
        String cond2 = "";

        // A non-zero servtype filters on that single type. Zero builds an OR list of the types
        // this account may see. For example, with services 11 and 19 on and approve auth off, the
        // filter is " and ( servtype = 3 or servtype = 4)".
        if (servtype != 0) {
            cond += (" and servtype = " + servtype);
        }
        else {
            if (qihuaJni.SupportService(11) == 1) {
                cond += "servtype = 3";
            }

            if (qihuaJni.GetApproveAuth() == 1) {
                if (!TextUtils.isEmpty(cond)) {
                    cond += " or ";
                }
                cond += "servtype = 1";
            }

            if (qihuaJni.SupportService(13) == 1) {
                if (!TextUtils.isEmpty(cond)) {
                    cond += " or ";
                }
                cond += "servtype = 2";
            }

            if (qihuaJni.SupportService(19) == 1) {
                if (!TextUtils.isEmpty(cond)) {
                    cond += " or ";
                }
                cond += "servtype = 4";
            }

            if (qihuaJni.SupportService(156) == 1)
            {
                if (!TextUtils.isEmpty(cond))
                {
                    cond += " or ";
                }
                cond += "servtype = 5";
            }

            // When no service is enabled the list stays empty and no servtype filter is added, so
            // messages of every type are returned.
            if (!TextUtils.isEmpty(cond)) {
                // The parentheses keep the OR list from binding looser than the surrounding AND
                // conditions.
                cond = " and ( " + cond + ")";
            }
        }

        if (state == 0) {
            cond2 += " and State = 0 ";
        }
        else {
            cond2 += " and State != 0 ";
        }

        // Deleted and revoked messages are always excluded; results come newest msgtime first.
        String sql = "select ID,LocalID,ServID,fromuser,fromname,msgdesc,servtype,ExtData,msgtime,localtime,Deleted,SeeFlag,State,Revoke,Endflag,Reason from qihua_approvemsg where Deleted = 0 and Revoke = 0 "
                + cond + cond2 + " order by msgtime desc";

        MLog.i("aaa", "sql= " + sql);
        long handle = qihuaJni.DBExecSql(sql);

        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle);

        if (rowcount == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        for (int i = 0; i < rowcount; i++) {
            ApproveMsg apvmsg = new ApproveMsg();

            apvmsg.ID = qihuaJni.DBGetIntValue(handle, i, 0);
            apvmsg.LocalID = qihuaJni.DBGetIntValue(handle, i, 1);
            apvmsg.ServID = qihuaJni.DBGetIntValue(handle, i, 2);
            apvmsg.fromuser = qihuaJni.DBGetIntValue(handle, i, 3);
            apvmsg.fromname = qihuaJni.DBGetStrValue(handle, i, 4);
            apvmsg.msgdesc = qihuaJni.DBGetStrValue(handle, i, 5);
            apvmsg.servtype = qihuaJni.DBGetIntValue(handle, i, 6);
            apvmsg.ExtData = qihuaJni.DBGetStrValue(handle, i, 7);
            apvmsg.msgtime = qihuaJni.DBGetStrValue(handle, i, 8);
            apvmsg.localtime = qihuaJni.DBGetStrValue(handle, i, 9);
            apvmsg.Deleted = qihuaJni.DBGetIntValue(handle, i, 10);
            apvmsg.SeeFlag = qihuaJni.DBGetIntValue(handle, i, 11);
            apvmsg.State = qihuaJni.DBGetIntValue(handle, i, 12);
            apvmsg.Revoke = qihuaJni.DBGetIntValue(handle, i, 13);
            apvmsg.Endflag = qihuaJni.DBGetIntValue(handle, i, 14);
            apvmsg.Reason = qihuaJni.DBGetStrValue(handle, i, 15);

            // servtype: 1 news, 2 notice, 3 flow info, 4 custom flow, 5 boardroom order
            if (apvmsg.servtype == 1) {
                apvmsg.newsVo = newsService.getNewsByServID(apvmsg.ServID);
            }
            else if (apvmsg.servtype == 2) {
                // The notice id is read from the "noticeid" parameter of ExtData. Integer.parseInt
                // throws NumberFormatException when the trimmed value is not numeric.
                String sss = (String) ConUtil.getUrlParams(apvmsg.ExtData).get("noticeid");
                // A servtype 2 row without a noticeid parameter ends the scan, and only the rows
                // already collected are returned.
                if (sss == null) {
                    return list;
                }

                apvmsg.notice = getNoticeByServId(Integer.parseInt(sss.trim()));
            }
            else if (apvmsg.servtype == 3) {
                apvmsg.yqflowInfo = getFlowInfoBySerID(apvmsg.ServID);
            }
            else if (apvmsg.servtype == 4) {
                apvmsg.flow2flowinfo = ApplyDbManager.getInstance().getFlow2ByServID(apvmsg.ServID);
            }
            else if (apvmsg.servtype == 5){

                apvmsg.boardRoomOrder = DBServiceOfBoardRoom.getInstance().getBoardRoomOrderByServID(apvmsg.ServID);
            }

            list.add(apvmsg);
        }

        return list;
    }

    /**
     * Filters on Deleted only, so a revoked message is still returned. Yields the first matching
     * row, or null when the query fails or finds nothing.
     */
    public ApproveMsg getApprovalMsg(int ID) {
        String sql = "select ID,LocalID,ServID,fromuser,fromname,msgdesc,servtype,ExtData,msgtime,localtime,Deleted,SeeFlag,State,Revoke,Endflag,Reason from qihua_approvemsg where Deleted = 0 and ID = "
                + ID + " order by msgtime";

        long handle = qihuaJni.DBExecSql(sql);

        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return null;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle);

        if (rowcount == 0) {
            qihuaJni.DBRelease(handle);
            return null;
        }

        ApproveMsg apvmsg = new ApproveMsg();

        apvmsg.ID = qihuaJni.DBGetIntValue(handle, 0, 0);
        apvmsg.LocalID = qihuaJni.DBGetIntValue(handle, 0, 1);
        apvmsg.ServID = qihuaJni.DBGetIntValue(handle, 0, 2);
        apvmsg.fromuser = qihuaJni.DBGetIntValue(handle, 0, 3);
        apvmsg.fromname = qihuaJni.DBGetStrValue(handle, 0, 4);
        apvmsg.msgdesc = qihuaJni.DBGetStrValue(handle, 0, 5);
        apvmsg.servtype = qihuaJni.DBGetIntValue(handle, 0, 6);
        apvmsg.ExtData = qihuaJni.DBGetStrValue(handle, 0, 7);
        apvmsg.msgtime = qihuaJni.DBGetStrValue(handle, 0, 8);
        apvmsg.localtime = qihuaJni.DBGetStrValue(handle, 0, 9);
        apvmsg.Deleted = qihuaJni.DBGetIntValue(handle, 0, 10);
        apvmsg.SeeFlag = qihuaJni.DBGetIntValue(handle, 0, 11);
        apvmsg.State = qihuaJni.DBGetIntValue(handle, 0, 12);
        apvmsg.Revoke = qihuaJni.DBGetIntValue(handle, 0, 13);
        apvmsg.Endflag = qihuaJni.DBGetIntValue(handle, 0, 14);
        apvmsg.Reason = qihuaJni.DBGetStrValue(handle, 0, 15);

        return apvmsg;
    }

    /**
     * Picks the message with the highest ID that is neither revoked nor handled. Deleted rows are
     * not filtered out here.
     */
    public ApproveMsg getApprovalLast() {
        String sql = "select ID,LocalID,ServID,fromuser,fromname,msgdesc,servtype,ExtData,msgtime,localtime,Deleted,SeeFlag,State,Revoke,Endflag,Reason from qihua_approvemsg where revoke = 0 and state = 0 order by id desc limit 1";

        long handle = qihuaJni.DBExecSql(sql);

        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return null;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle);

        if (rowcount == 0) {
            qihuaJni.DBRelease(handle);
            return null;
        }

        ApproveMsg apvmsg = new ApproveMsg();

        apvmsg.ID = qihuaJni.DBGetIntValue(handle, 0, 0);
        apvmsg.LocalID = qihuaJni.DBGetIntValue(handle, 0, 1);
        apvmsg.ServID = qihuaJni.DBGetIntValue(handle, 0, 2);
        apvmsg.fromuser = qihuaJni.DBGetIntValue(handle, 0, 3);
        apvmsg.fromname = qihuaJni.DBGetStrValue(handle, 0, 4);
        apvmsg.msgdesc = qihuaJni.DBGetStrValue(handle, 0, 5);
        apvmsg.servtype = qihuaJni.DBGetIntValue(handle, 0, 6);
        apvmsg.ExtData = qihuaJni.DBGetStrValue(handle, 0, 7);
        apvmsg.msgtime = qihuaJni.DBGetStrValue(handle, 0, 8);
        apvmsg.localtime = qihuaJni.DBGetStrValue(handle, 0, 9);
        apvmsg.Deleted = qihuaJni.DBGetIntValue(handle, 0, 10);
        apvmsg.SeeFlag = qihuaJni.DBGetIntValue(handle, 0, 11);
        apvmsg.State = qihuaJni.DBGetIntValue(handle, 0, 12);
        apvmsg.Revoke = qihuaJni.DBGetIntValue(handle, 0, 13);
        apvmsg.Endflag = qihuaJni.DBGetIntValue(handle, 0, 14);
        apvmsg.Reason = qihuaJni.DBGetStrValue(handle, 0, 15);

        return apvmsg;
    }

    /**
     * Counts unhandled, unrevoked, undeleted messages other than servtypes 1, 4 and 5.
     */
    public int getApprovalMsgNotReadCount() {
        List<Integer> list = new ArrayList<Integer>();
        String sql = "select ID,ServID from qihua_approvemsg where servtype != 5 and servtype != 4 and servtype != 1 and State = 0 and revoke = 0 and deleted = 0";

        long handle = qihuaJni.DBExecSql(sql);

        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return 0;
        }

        int count = qihuaJni.DBGetRecordCount(handle);

        for (int i = 0; i < count; i++) {
            int id = qihuaJni.DBGetIntValue(handle, i, 0);
            int noticeId = qihuaJni.DBGetIntValue(handle, i, 0);

            // A row is left out of the count only when a notice is found for it with subtype 1 and
            // Revoke equal to 1. A zero value or a failed lookup keeps the row counted.
            if (noticeId != 0) {
                Notice notice = getNoticeByServId(noticeId);
                if (notice != null) {
                    if (notice.subtype == 1)
                    {
                        if (notice.Revoke.equals(1))// 已作废
                        {
                            continue;
                        }
                    }

                }

            }
            list.add(id);
        }

        qihuaJni.DBRelease(handle);

        return list.size();
    }

    /**
     * The count is the number of rows in the result; no row data is read.
     */
    public int getFlowInfoNotReadCountNew() {
        String condNew = "";
        // The parentheses keep "sendflag = 1 or handleFlag = 1" as one condition, so every other
        // filter applies to both branches.
        condNew += "deleted = 0  and SeeFlag = 0 and SendStatus = 0 and draftflag != 1 and Revoke != 1 and approvflag != 1 and( sendflag =1 or handleFlag=1 ) ";
        String sqlNew = "select ID from qihua_yqflowinfo where " + condNew;

        long handle1 = qihuaJni.DBExecSql(sqlNew);

        if (handle1 == 0) {
            qihuaJni.DBRelease(handle1);
            return 0;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle1);

        qihuaJni.DBRelease(handle1);

        return rowcount;
    }

    /**
     * Returns the url from the first row for the given type, or null when the query fails.
     */
    public String getFlowInstructionUrl(int type) {
        String sql = "select url from qihua_flowdesc where type = " + type;

        long handle = qihuaJni.DBExecSql(sql);
        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return null;
        }

        String url = qihuaJni.DBGetStrValue(handle, 0, 0);

        qihuaJni.DBRelease(handle);

        return url;

    }

    /**
     * Returns undeleted handle records for the flow, oldest crtime first.
     */
    public List<FlowHandle> getFlowHandlesByFlowId(int flowId) {
        List<FlowHandle> list = new ArrayList<FlowHandle>();
        String sql = "select  id,flowid,userid,state,content,crtime  from qihua_flowhandle where  deleted = 0 and flowid = "
                + flowId + " order by crtime ";

        long handle = qihuaJni.DBExecSql(sql);

        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle);

        if (rowcount == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        for (int i = 0; i < rowcount; i++) {
            FlowHandle flowhandle = new FlowHandle();

            flowhandle.id = qihuaJni.DBGetIntValue(handle, i, 0);
            flowhandle.flowID = qihuaJni.DBGetIntValue(handle, i, 1);
            flowhandle.userid = qihuaJni.DBGetIntValue(handle, i, 2);
            flowhandle.state = qihuaJni.DBGetIntValue(handle, i, 3);
            flowhandle.content = qihuaJni.DBGetStrValue(handle, i, 4);
            flowhandle.crtime = qihuaJni.DBGetStrValue(handle, i, 5);

            list.add(flowhandle);
        }

        qihuaJni.DBRelease(handle);
        return list;
    }

    /**
     * True when the flow has at least one handle record with a non-zero state. Deleted records are
     * included, since there is no deleted filter.
     */
    public boolean isHasFlowHandleRecord(int flowId) {
        String sql = "select * from qihua_flowhandle where state != 0 and flowid = " + flowId
                + " order by crtime ";

        long handle = qihuaJni.DBExecSql(sql);
        int count = qihuaJni.DBGetRecordCount(handle);
        qihuaJni.DBRelease(handle);

        return count != 0;
    }

    /**
     * mobile1 is matched as a prefix; industry name, company name and user name are matched as
     * substrings. Results are ordered by sortindex, highest first.
     */
    public ArrayList<Usershow> getUsershowlist(String keyword) {
        String sql;

        // escape quotes so the keyword stays inside the SQL literal
        String safeKeyword = keyword == null ? null : keyword.replace("'", "''");

        String mobile1 = " mobile1 like '" + safeKeyword + "%' ";
        String industryname = " industryname like '%" + safeKeyword + "%' ";
        String compname = " compname like '%" + safeKeyword + "%' ";
        String username = " username like '%" + safeKeyword + "%' ";

        sql = "select  id,compname,username,duty,jointime,pictrue,bigpicurue,mobile1,industry,industryname,sortindex,url,createtime  from qihua_usershow where  ( "
                + mobile1 + " or " + industryname + " or " + compname + " or " + username + " ) order by sortindex desc";

        ArrayList<Usershow> list = new ArrayList<Usershow>();
        long handle = qihuaJni.DBExecSql(sql);

        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle);

        if (rowcount == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        for (int i = 0; i < rowcount; i++) {
            Usershow usershow = new Usershow();

            usershow.id = qihuaJni.DBGetIntValue(handle, i, 0);
            usershow.compname = qihuaJni.DBGetStrValue(handle, i, 1);
            usershow.username = qihuaJni.DBGetStrValue(handle, i, 2);
            usershow.duty = qihuaJni.DBGetStrValue(handle, i, 3);
            usershow.jointime = qihuaJni.DBGetStrValue(handle, i, 4);
            usershow.pictrue = qihuaJni.DBGetStrValue(handle, i, 5);
            usershow.bigpicurue = qihuaJni.DBGetStrValue(handle, i, 6);
            usershow.mobile1 = qihuaJni.DBGetStrValue(handle, i, 7);
            usershow.industry = qihuaJni.DBGetStrValue(handle, i, 8);
            usershow.industryname = qihuaJni.DBGetStrValue(handle, i, 9);
            usershow.sortindex = qihuaJni.DBGetIntValue(handle, i, 10);
            usershow.url = qihuaJni.DBGetStrValue(handle, i, 11);
            usershow.createtime = qihuaJni.DBGetStrValue(handle, i, 12);
            list.add(usershow);
        }

        qihuaJni.DBRelease(handle);

        return list;
    }

    /**
     * Returns the distinct surnames of visible, undeleted users whose firstspell equals the given
     * letter. GROUP BY collapses duplicate surnames.
     */
    public ArrayList<String> getFirstNameByLetter(String firstLetter) {
        ArrayList<String> list = new ArrayList<String>();

        // escape quotes so the letter stays inside the SQL literal
        String safeLetter = firstLetter == null ? null : firstLetter.replace("'", "''");

        String sql = "select surname from qihua_userinfo where deleted = 0 and SeeFlag = 1 and firstspell = '" + safeLetter
                + "' group by surname";
        long handle = qihuaJni.DBExecSql(sql);

        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        int rowcount = qihuaJni.DBGetRecordCount(handle);

        if (rowcount == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }

        for (int i = 0; i < rowcount; i++) {
            list.add(qihuaJni.DBGetStrValue(handle, i, 0));
        }

        qihuaJni.DBRelease(handle);

        return list;

    }

    /**
     * The query using this list must alias the flow table as a and the joined table as b. Index 34
     * is b.state, taken from the joined table.
     */
    private String getApprovalFlowInfoColumns() {
        return " a.id, a.ServID, a.flowtype, a.starttime, a.endtime, a.reason, a.docfile, a.LocalDocFile, a.isfast, a.approvalusers, a.exeuser, a.usecartype, a.driverman, a.fromplace, a.toplace, a.passplace, a.personcount, a.sealtype, a.sealcount, a.Revoke, a.RevokeTime, a.revokename, a.crtime, a.sendflag, a.recvflag, a.sendstatus, a.deleted, a.seeflag, a.draftflag,  a.approvflag,a.handleflag, a.handlefinish, a.sendUser, a.sendname,b.state,a.updatetime,a.prompttext,a.handletext,a.canceldesc ";
    }

    /**
     * Same 39 columns in the same order as the approval list, except that index 34 is the flow's
     * own handlestate. Changes here need the same change there to keep positions aligned.
     */
    private String getFlowInfoColumns() {
        return " id, ServID, flowtype, starttime, endtime, reason, docfile, LocalDocFile, isfast, approvalusers, exeuser, usecartype, driverman, fromplace, toplace, passplace, personcount, sealtype, sealcount, Revoke, RevokeTime, revokename, crtime, sendflag, recvflag, sendstatus, deleted, seeflag, draftflag, approvflag,handleflag, handlefinish,sendUser,sendname,handlestate,updatetime,prompttext,handletext,canceldesc ";
    }

}
