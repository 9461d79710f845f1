package com.ixvivik.qihua.db;

import android.text.TextUtils;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.FlowDriver;
import com.ixvivik.qihua.enty.FlowText;
import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.LimitInfo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Each query is built as an SQL string, run through the native handle, and read back by column
 * position. So the column order of each select must match the indices used when reading the rows.
 * Integer parameters are concatenated directly, because an int cannot carry quote characters.
 */
public class DBSevice {

    /**
     * This class never assigns this field, yet every method dereferences it, so it must be set
     * before any query runs.
     */
    protected QihuaJni qihuaJni;

    /**
     * Reads rows by fixed position from 0 to 38. Any select passed in, including
     * getFlowInfoColumns() and getApprovalFlowInfoColumns(), must list exactly these 39 columns in
     * this order. Returns an empty list, never null, when the query fails or matches nothing.
     */
    public List<YqflowInfo> getFlowInfo(String sql) {
        List<YqflowInfo> flows = new ArrayList<YqflowInfo>();
        long pdb = qihuaJni.DBExecSql(sql);
        // A zero handle means there is no result set; it is still passed to DBRelease on this
        // path.
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return flows;
        } else {
            int recCount = qihuaJni.DBGetRecordCount(pdb);

            if (recCount == 0) {
                qihuaJni.DBRelease(pdb);
                return flows;
            }

            for (int i = 0; i < recCount; i++) {
                YqflowInfo flowInfo = new YqflowInfo();
                flowInfo.ID = qihuaJni.DBGetIntValue(pdb, i, 0);
                flowInfo.servID = qihuaJni.DBGetIntValue(pdb, i, 1);
                flowInfo.flowtype = qihuaJni.DBGetIntValue(pdb, i, 2);
                flowInfo.startTime = qihuaJni.DBGetStrValue(pdb, i, 3);
                flowInfo.endTime = qihuaJni.DBGetStrValue(pdb, i, 4);
                flowInfo.reason = qihuaJni.DBGetStrValue(pdb, i, 5);
                flowInfo.docfile = qihuaJni.DBGetStrValue(pdb, i, 6);
                flowInfo.localDocFile = qihuaJni.DBGetStrValue(pdb, i, 7);
                flowInfo.isFast = qihuaJni.DBGetIntValue(pdb, i, 8);
                flowInfo.approvalUsers = qihuaJni.DBGetStrValue(pdb, i, 9);
                flowInfo.exeuser = qihuaJni.DBGetStrValue(pdb, i, 10);

                flowInfo.useCarType = qihuaJni.DBGetIntValue(pdb, i, 11);
                flowInfo.driverMan = qihuaJni.DBGetStrValue(pdb, i, 12);
                flowInfo.fromPlace = qihuaJni.DBGetStrValue(pdb, i, 13);
                flowInfo.toPlace = qihuaJni.DBGetStrValue(pdb, i, 14);
                flowInfo.passPlace = qihuaJni.DBGetStrValue(pdb, i, 15);
                flowInfo.personCount = qihuaJni.DBGetIntValue(pdb, i, 16);

                flowInfo.sealType = qihuaJni.DBGetIntValue(pdb, i, 17);
                flowInfo.sealCount = qihuaJni.DBGetIntValue(pdb, i, 18);
                flowInfo.revoke = qihuaJni.DBGetIntValue(pdb, i, 19);
                flowInfo.revokeTime = qihuaJni.DBGetStrValue(pdb, i, 20);
                flowInfo.revokeName = qihuaJni.DBGetStrValue(pdb, i, 21);

                flowInfo.crtime = qihuaJni.DBGetStrValue(pdb, i, 22);
                flowInfo.sendFlag = qihuaJni.DBGetIntValue(pdb, i, 23);
                flowInfo.recvFlag = qihuaJni.DBGetIntValue(pdb, i, 24);
                flowInfo.sendStatus = qihuaJni.DBGetIntValue(pdb, i, 25);
                flowInfo.deleted = qihuaJni.DBGetIntValue(pdb, i, 26);
                flowInfo.seeFlag = qihuaJni.DBGetIntValue(pdb, i, 27);
                flowInfo.draftFlag = qihuaJni.DBGetIntValue(pdb, i, 28);
                flowInfo.approvflag = qihuaJni.DBGetIntValue(pdb, i, 29);
                flowInfo.handleflag = qihuaJni.DBGetIntValue(pdb, i, 30);
                flowInfo.handleFinish = qihuaJni.DBGetIntValue(pdb, i, 31);
                flowInfo.sendUser = qihuaJni.DBGetIntValue(pdb, i, 32);
                flowInfo.sendname = qihuaJni.DBGetStrValue(pdb, i, 33);
                flowInfo.handlestate = qihuaJni.DBGetIntValue(pdb, i, 34);
                flowInfo.updatetime = qihuaJni.DBGetStrValue(pdb, i, 35);
                flowInfo.prompttext = qihuaJni.DBGetStrValue(pdb, i, 36);
                flowInfo.handletext = qihuaJni.DBGetStrValue(pdb, i, 37);
                flowInfo.canceldesc = qihuaJni.DBGetStrValue(pdb, i, 38);
                flows.add(flowInfo);
            }
        }
        return flows;
    }

    public void delFlowInfoById(int id) {
        // This is a soft delete. List queries filter on deleted = 0, so the row drops out of them,
        // but getFlowInfoByID and getFlowInfoBySerID do not filter on it and still return the row.
        String sql = "UPDATE qihua_yqflowinfo SET Deleted = 1 WHERE ID = " + id;
        long pdb = qihuaJni.DBExecSql(sql);

        qihuaJni.DBRelease(pdb);
    }

    /**
     * nRequestType 0 or any value outside 1..5 adds no state filter. Cases 1 to 4 exclude drafts
     * and revoked flows, and case 5 collects exactly those plus handlestate 6. An nFlowType of 0
     * means all flow types.
     */
    public List<YqflowInfo> getMyApplyFlowInfo(int nRequestType, int nFlowType) {
        String reqTypes = " ";
        switch (nRequestType) {
            case 0:
                reqTypes = " ";
                break;
            case 1:
                reqTypes = reqTypes
                        + " and draftflag != 1 and Revoke != 1 and handlestate = 0 ";
                break;
            case 2:
                reqTypes = reqTypes
                        + " and draftflag != 1 and Revoke != 1 and ( handlestate = 2 or handlestate = 3 ) ";

                break;
            case 3:
                reqTypes = reqTypes
                        + " and draftflag != 1 and Revoke != 1 and handlestate = 1 ";
                break;
            case 4:
                reqTypes = reqTypes
                        + " and draftflag != 1 and Revoke != 1 and ( handlestate = 4 or handlestate = 5 or handlestate = 7 ) ";
                break;
            case 5:
                reqTypes = reqTypes
                        + " and ( draftflag = 1 or Revoke = 1 or handlestate = 6 ) ";
                break;
        }

        if (nFlowType != 0) {
            reqTypes = reqTypes + " and flowtype = " + nFlowType + " ";
        }
        String sql = "select " + getFlowInfoColumns()
                + " from qihua_yqflowinfo where deleted = 0 and sendStatus = 0 and sendFlag = 1 " + reqTypes
                + " order by crtime desc ";
        return getFlowInfo(sql);
    }

    public List<YqflowInfo> getFlowAll(int nType, int nUserID) {
        // A flow also appears when the user is its driver, even if it is not flagged as sent or to
        // be handled.
        String typess = " and (sendFlag = 1 or handleflag = 1 or driverman =" + nUserID + ") ";
        // Any nType other than 1 or 2 leaves flowtype unfiltered.
        switch (nType) {
            case 0:
                typess = typess + "";
                break;
            case 1:
                typess = typess + " and flowtype = 1 ";
                break;
            case 2:
                typess = typess + " and flowtype = 2 ";
                break;
        }
        String sql = "select " + getFlowInfoColumns()
                + " from qihua_yqflowinfo where  deleted = 0 and revoke = 0 and draftflag = 0 and sendstatus = 0 " + typess
                + " order by updatetime desc ";

        return getFlowInfo(sql);
    }

    public List<YqflowInfo> getMyApprovalFlowInfo(int nApproveState, int nFlowType, int userId) {
        // b.state is nApproveState - 1 for states 1..4
        String reqTypes = " and b.userid = " + userId + " ";
        // A state of 0, or any value outside 1..4, filters only by approver and keeps revoked
        // flows.
        switch (nApproveState) {
            case 0:
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                reqTypes = reqTypes + " and a.revoke!=1 and b.state = " + (nApproveState - 1) + " ";
                break;
        }

        if (nFlowType != 0) {
            reqTypes = reqTypes + " and flowtype = " + nFlowType + " ";
        }

        // The column list must keep the same order as getFlowInfoColumns(), because the rows are
        // parsed by getFlowInfo. The join yields one row per matching approval record.
        String sql = "select "
                + getApprovalFlowInfoColumns()
                + " from qihua_yqflowinfo a INNER JOIN qihua_flowapproval b ON a.id = b.flowID "
                + " where a.deleted = 0 and a.sendstatus = 0 and approvflag = 1 and b.usertype = 0 " + reqTypes
                + " order by a.crtime desc ";
        return getFlowInfo(sql);
    }

    public List<YqflowInfo> getInformMeFlowInfo(int nType, int nFlowType) {
        String sqlType = " and handleflag = 1  ";

        // An nType of 0, or any unlisted value, keeps every flow flagged to inform; 1 keeps the
        // pending ones and 2 the finished ones.
        switch (nType) {
            case 0:
                break;
            case 1:
                sqlType = sqlType + " and handlestate = 1 ";
                break;
            case 2:
                sqlType = sqlType + " and (handlestate = 4 or handlestate =5 or handlestate = 7) ";
                break;
        }
        if (nFlowType != 0) {
            sqlType = sqlType + " and flowtype = " + nFlowType + " ";
        }
        String sql = "select " + getFlowInfoColumns() + " from qihua_yqflowinfo where deleted = 0 " + sqlType
                + " order by crtime desc ";
        return getFlowInfo(sql);
    }

    // 通过标题模糊查询
    public List<Notice> getRelativeMeetingNotice(String str, int start) {
        List<Notice> notices = new ArrayList<Notice>();
        // The LEFT JOIN keeps notices that have no summary row, or only deleted ones.
        String sql = "select distinct n.ID,n.Subject,n.Summary,n.URL,n.content,n.sendname,n.CreateTime,n.Type  from qihua_noticeinfo n"
                + " LEFT JOIN qihua_confnoticesummary c ON n.ServID = c.noticeid "
                + " where (c.noticeid IS NULL or c.Deleted = 1)";

        // Single quotes are doubled so that the search text stays inside the SQL literal. An empty
        // or null str only drops the subject filter; the other conditions are the same in both
        // branches.
        if (!TextUtils.isEmpty(str)) {
            sql = sql + " and n.Deleted = 0 and n.SendFlag = 1 and n.draftflag = 0  and n.SendStatus = 0 and n.Revoke = 0 " +
                    "and n.fwid = 0 and n.modifyid = 0 and n.Type = 2 and n.subtype = 1  " + " and n.Subject like '%"
                    + str.replace("'", "''") + "%' ";
        } else {
            sql = sql
                    + " and n.Deleted = 0 and n.SendFlag = 1 and n.draftflag = 0  and n.SendStatus = 0 and n.Revoke = 0 "
                    + "and n.fwid = 0 and n.modifyid = 0 and n.Type = 2 and n.subtype = 1  ";
        }

        // start is a row offset and each page holds 10 rows. For example, start = 20 returns rows
        // 21 to 30 of the newest-first order.
        sql = sql + " order by CreateTime desc limit " + start + " ,10";

        long pdb = qihuaJni.DBExecSql(sql);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return notices;
        }
        recCount = qihuaJni.DBGetRecordCount(pdb);
        if (recCount == 0) {
            qihuaJni.DBRelease(pdb);
            return notices;
        }
        for (int i = 0; i < recCount; i++) {
            Notice notice = new Notice();
            notice.ID = qihuaJni.DBGetIntValue(pdb, i, 0);
            notice.Subject = qihuaJni.DBGetStrValue(pdb, i, 1);
            notice.Summary = qihuaJni.DBGetStrValue(pdb, i, 2);
            notice.URL = qihuaJni.DBGetStrValue(pdb, i, 3);
            notice.content = qihuaJni.DBGetStrValue(pdb, i, 4);
            notice.sendname = qihuaJni.DBGetStrValue(pdb, i, 5);
            notice.CreateTime = qihuaJni.DBGetStrValue(pdb, i, 6);
            notice.Type = qihuaJni.DBGetStrValue(pdb, i, 7);
            notices.add(notice);
        }
        return notices;
    }

    public YqflowInfo getFlowInfoByID(int nID) {
        String sql = "select " + getFlowInfoColumns() + " from qihua_yqflowinfo where id = " + nID;
        List<YqflowInfo> infos = getFlowInfo(sql);
        // Returns the first match, or null when no row has this id.
        if (infos != null && infos.size() > 0) {
            return infos.get(0);
        }
        return null;
    }

    public YqflowInfo getFlowInfoBySerID(int nServID) {
        String sql = "select " + getFlowInfoColumns() + " from qihua_yqflowinfo where ServID = " + nServID;
        List<YqflowInfo> infos = getFlowInfo(sql);
        if (infos != null && infos.size() > 0) {
            return infos.get(0);
        }
        return null;
    }


    public FlowType getFlowSubtypeByTypeID(int nType, int nSubtype) {
        // When several names exist for the pair, only the earliest by crtime is returned. Null
        // means either a failed query or no match.
        String sql = "select type,subtype,name from qihua_flowtypetoname where type = " + nType + " and subtype = " + nSubtype
                + " order by crtime";
        long pdb = qihuaJni.DBExecSql(sql);
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return null;
        } else {
            int recCount = qihuaJni.DBGetRecordCount(pdb);
            if (recCount == 0) {
                qihuaJni.DBRelease(pdb);
                return null;
            }

            FlowType ft = new FlowType();
            ft.type = qihuaJni.DBGetIntValue(pdb, 0, 0);
            ft.subtype = qihuaJni.DBGetIntValue(pdb, 0, 1);
            ft.name = qihuaJni.DBGetStrValue(pdb, 0, 2);
            return ft;
        }
    }

    public Flowapproval getflowapprovalState(int nFlowID, int nUserid) {
        // Only approver records (userType 0) count. If the user has several, the earliest by
        // crtime is used.
        String sql = "select flowID,userid ,usertype ,state,content,sortorder,crtime "
                + "from qihua_flowapproval where flowID = " + nFlowID
                + " and userType = 0 and userid = " + nUserid + " order by crtime";
        long pdb = qihuaJni.DBExecSql(sql);
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return null;
        } else {
            int recCount = qihuaJni.DBGetRecordCount(pdb);
            if (recCount == 0) {
                qihuaJni.DBRelease(pdb);
                return null;
            }
            Flowapproval approval = new Flowapproval();
            approval.flowID = qihuaJni.DBGetIntValue(pdb, 0, 0);
            approval.userid = qihuaJni.DBGetIntValue(pdb, 0, 1);
            approval.usertype = qihuaJni.DBGetIntValue(pdb, 0, 2);
            approval.state = qihuaJni.DBGetIntValue(pdb, 0, 3);
            approval.content = qihuaJni.DBGetStrValue(pdb, 0, 4);
            approval.sortorder = qihuaJni.DBGetIntValue(pdb, 0, 5);
            approval.crtime = qihuaJni.DBGetStrValue(pdb, 0, 6);
            return approval;
        }

    }

    public void delyqFlowById(int id) {
        String sql = "UPDATE qihua_yqflowinfo SET Deleted = 1 WHERE ID = " + id;
        long pdb = qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(pdb);
    }

    // 获取司机列表，只保留能找到用户信息的司机
    public List<FlowDriver> getflowDriver() {
        List<FlowDriver> flowApprovals = new ArrayList<FlowDriver>();
        String sql = "select userid,crtime from qihua_flowdriverinfo order by crtime desc";
        long pdb = qihuaJni.DBExecSql(sql);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return flowApprovals;
        }

        recCount = qihuaJni.DBGetRecordCount(pdb);
        if (recCount == 0) {
            qihuaJni.DBRelease(pdb);
            return flowApprovals;
        }

        for (int i = 0; i < recCount; i++) {
            FlowDriver flowDriver = new FlowDriver();
            flowDriver.userid = qihuaJni.DBGetIntValue(pdb, i, 0);
            flowDriver.crtime = qihuaJni.DBGetStrValue(pdb, i, 1);
            // Runs a separate lookup for each driver row while this result set is still open.
            flowDriver.userInfor = getUserInfor(flowDriver.userid);

            if (flowDriver.userInfor != null) {
                flowApprovals.add(flowDriver);
            }
        }
        return flowApprovals;
    }

    /**
     * 获取未读待办的数量
     *
     * @param nType     1 申请、 2 审批、 3 知会我
     */
    public int getFlowInfoNotReadCount(int nType) {
        // Any nType outside 1..3 adds no filter, so every unread, non-draft, non-revoked flow is
        // counted.
        String reqTypes = " ";
        switch (nType) {
            case 1:
                reqTypes = reqTypes + " and sendFlag = 1 ";
                break;
            case 2:
                reqTypes = reqTypes + " and approvflag = 1 ";
                break;
            case 3:
                reqTypes = reqTypes + " and handleflag = 1 ";
                break;
        }
        String condition = "select ID from qihua_yqflowinfo where deleted = 0  and SeeFlag = 0 and SendStatus = 0 "
                + "and draftflag != 1 and Revoke != 1 "
                + reqTypes;
        // The count is the number of returned rows, and it is 0 when the query fails.
        long pdb = qihuaJni.DBExecSql(condition);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return recCount;
        }
        recCount = qihuaJni.DBGetRecordCount(pdb);
        qihuaJni.DBRelease(pdb);
        return recCount;
    }

    /**
     * 获取未处理待办的数量
     *
     * @param nType     1 申请、 2 审批、 3 知会我
     */
    public int getUnhandleFlowCount(int nType, int userId) {
        String reqTypes = " ";
        switch (nType) {
            case 1:
                reqTypes = reqTypes + " and sendFlag = 1 and handlestate = 0 ";
                break;
            // The approval state is kept per user in qihua_flowapproval, not as a flag on the
            // flow, so this case counts from that table instead.
            case 2:
                return getUnApprovalFlowCount(userId);
            case 3:
                reqTypes = reqTypes + " and handleflag = 1 and handlestate = 1 ";
                break;
        }
        String condition = "select ID from qihua_yqflowinfo where deleted = 0  and SendStatus = 0 "
                + "and draftflag != 1 and Revoke != 1 "
                + reqTypes;
        long pdb = qihuaJni.DBExecSql(condition);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return recCount;
        }
        recCount = qihuaJni.DBGetRecordCount(pdb);
        qihuaJni.DBRelease(pdb);
        return recCount;
    }

    /**
     * 获取我的待办审批未处理数目
     * @param userId
     */
    public int getUnApprovalFlowCount(int userId) {
        // Counts approval records that are still pending (state 0) for this user as approver, one
        // for each record, with deleted, unsent, draft and revoked flows left out.
        String condition = "select b.ID from qihua_flowapproval a,qihua_yqflowinfo b"
                + " where b.deleted = 0  and b.SendStatus = 0 "
                + "and b.draftflag != 1 and b.Revoke != 1"
                + " and a.flowID = b.id and a.usertype = 0"
                + " and a.state = 0 and a.userid = " + userId;
        long pdb = qihuaJni.DBExecSql(condition);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return recCount;
        }
        recCount = qihuaJni.DBGetRecordCount(pdb);
        qihuaJni.DBRelease(pdb);
        return recCount;
    }

    public List<CarInfo> getFlowCarInfo(int nCarType) {
        List<CarInfo> carInfos = new ArrayList<CarInfo>();
        // An nCarType of -1 means all car types. Cars are ordered by carstate first, with the
        // newest first within each state.
        String condition = "select carnumber,cartype,carstate,carbrand,carmodel,kmvalue,cardesc,crtime "
                + "from qihua_flowcarinfo  "
                + (nCarType != -1 ? "" + " where cartype = " + nCarType + " "
                : " ") + " order by carstate asc ,crtime desc ";
        long pdb = qihuaJni.DBExecSql(condition);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return carInfos;
        }

        recCount = qihuaJni.DBGetRecordCount(pdb);
        if (recCount == 0) {
            qihuaJni.DBRelease(pdb);
            return carInfos;
        }

        for (int i = 0; i < recCount; i++) {
            CarInfo carInfo = new CarInfo();
            carInfo.carNumber = qihuaJni.DBGetStrValue(pdb, i, 0);
            carInfo.carType = qihuaJni.DBGetIntValue(pdb, i, 1);
            carInfo.carState = qihuaJni.DBGetIntValue(pdb, i, 2);
            carInfo.carBrand = qihuaJni.DBGetStrValue(pdb, i, 3);
            carInfo.carModel = qihuaJni.DBGetStrValue(pdb, i, 4);
            carInfo.kmValue = qihuaJni.DBGetIntValue(pdb, i, 5);
            carInfo.cardesc = qihuaJni.DBGetStrValue(pdb, i, 6);
            carInfo.crtime = qihuaJni.DBGetStrValue(pdb, i, 7);
            carInfos.add(carInfo);
        }
        return carInfos;

    }

    public LimitInfo getLimitInfo() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and that value is matched against
        // the week column as is.
        int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String sql = "select weekday,content,crtime from qihua_flowlimitinfo where week = " + week
                + " order by crtime";
        long pdb = qihuaJni.DBExecSql(sql);
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return null;
        } else {
            int recCount = qihuaJni.DBGetRecordCount(pdb);
            if (recCount == 0) {
                qihuaJni.DBRelease(pdb);
                return null;
            }

            LimitInfo li = new LimitInfo();
            li.weekday = qihuaJni.DBGetIntValue(pdb, 0, 0);
            li.content = qihuaJni.DBGetStrValue(pdb, 0, 1);
            li.crtime = qihuaJni.DBGetStrValue(pdb, 0, 2);
            return li;
        }
    }

    /**
     * Rows are matched on the id column against the flow ID, and are returned newest first.
     */
    public ArrayList<FlowText> getFlowMessageByFlowID(int nFlowID) {
        ArrayList<FlowText> flowTexts = new ArrayList<FlowText>();
        String sql = "select id,userID,content,crtime,msgId from qihua_flowtext where id = " + nFlowID
                + " order by crtime desc ";
        long pdb = qihuaJni.DBExecSql(sql);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return flowTexts;
        }

        recCount = qihuaJni.DBGetRecordCount(pdb);
        if (recCount == 0) {
            qihuaJni.DBRelease(pdb);
            return flowTexts;
        }

        for (int i = 0; i < recCount; i++) {
            FlowText flowText = new FlowText();
            flowText.id = qihuaJni.DBGetIntValue(pdb, i, 0);
            flowText.userID = qihuaJni.DBGetIntValue(pdb, i, 1);
            flowText.content = qihuaJni.DBGetStrValue(pdb, i, 2);
            flowText.crtime = qihuaJni.DBGetStrValue(pdb, i, 3);
            flowText.msgID = qihuaJni.DBGetIntValue(pdb, i, 4);
            // Runs one user lookup for each message row.
            flowText.userInfor = getUserInfor(flowText.userID);
            flowTexts.add(flowText);
        }
        return flowTexts;
    }

    /**
     * 获取消息数目
     *
     * @param nFlowID
     */
    public int getFlowMessageCount(int nFlowID) {
        // Returns the number of rows, or 0 when the query fails.
        String condition = "select id from qihua_flowtext where id = " + nFlowID;
        long pdb = qihuaJni.DBExecSql(condition);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return recCount;
        }
        recCount = qihuaJni.DBGetRecordCount(pdb);
        qihuaJni.DBRelease(pdb);
        return recCount;
    }

    /**
     * 获取未读快速审批消息
     */
    public List<ApproveMsg> getUnreadFastApprovalMsg() {
        List<ApproveMsg> msgList = new ArrayList<ApproveMsg>();
        String sql = "select "
                + " a.ID,a.LocalID,a.ServID,a.fromuser,a.fromname, a.msgdesc,a.servtype,a.ExtData,a.msgtime,a.localtime, a.Deleted,a.SeeFlag,a.State,b.reason "
                + " from qihua_approvemsg a , qihua_yqflowinfo b" + " where a.LocalID = b.id " + " and a.State = 0 and a.servtype =3 "
                + " and c.seeFlag = 0 and b.isfast = 1 and b.Deleted = 0 ";

        long pdb = qihuaJni.DBExecSql(sql);
        int recCount = 0;
        if (pdb == 0) {
            qihuaJni.DBRelease(pdb);
            return msgList;
        }
        recCount = qihuaJni.DBGetRecordCount(pdb);
        if (recCount == 0) {
            qihuaJni.DBRelease(pdb);
            return msgList;
        }

        for (int i = 0; i < recCount; i++) {
            ApproveMsg approveMsg = new ApproveMsg();
            // The indices 0 to 13 follow the select list above, with b.reason last.
            approveMsg.ID = qihuaJni.DBGetIntValue(pdb, i, 0);
            approveMsg.LocalID = qihuaJni.DBGetIntValue(pdb, i, 1);
            approveMsg.ServID = qihuaJni.DBGetIntValue(pdb, i, 2);
            approveMsg.fromuser = qihuaJni.DBGetIntValue(pdb, i, 3);
            approveMsg.fromname = qihuaJni.DBGetStrValue(pdb, i, 4);
            approveMsg.msgdesc = qihuaJni.DBGetStrValue(pdb, i, 5);
            approveMsg.servtype = qihuaJni.DBGetIntValue(pdb, i, 6);
            approveMsg.ExtData = qihuaJni.DBGetStrValue(pdb, i, 7);
            approveMsg.msgtime = qihuaJni.DBGetStrValue(pdb, i, 8);
            approveMsg.localtime = qihuaJni.DBGetStrValue(pdb, i, 9);
            approveMsg.Deleted = qihuaJni.DBGetIntValue(pdb, i, 10);
            approveMsg.SeeFlag = qihuaJni.DBGetIntValue(pdb, i, 11);
            approveMsg.State = qihuaJni.DBGetIntValue(pdb, i, 12);

            approveMsg.Reason = qihuaJni.DBGetStrValue(pdb, i, 13);
            // A second query runs for each message, matched on ServID. yqflowInfo is null when no
            // flow has that ServID.
            approveMsg.yqflowInfo = getFlowInfoBySerID(approveMsg.ServID);

            msgList.add(approveMsg);
        }
        return msgList;
    }

}
