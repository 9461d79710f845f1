package com.ixvivik.qihua.db;
import android.text.TextUtils;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.ConfNoticeType;
import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.setting.gesturelock.set.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs queries through the native database calls of qihuaJni. Each query yields a handle whose
 * rows and columns are read by zero-based index, and the handle is then released with DBRelease.
 */
public class DBSevice {
    protected QihuaJni qihuaJni;

    public ArrayList<AppMessage> getAppMessageList(int type) {
        ArrayList<AppMessage> list = new ArrayList<AppMessage>();

        String sqlCondition = "";
        if (type == 0) { // servtype 0 plus the service types the server supports
            String sql_content_one = "";
            // Servtypes 1 to 3 are included only when SupportService(2) returns exactly 1.
            // Servtypes 4 to 6 follow SupportService(13) the same way.
            if (qihuaJni.SupportService(2) == 1) {
                sql_content_one = " servtype = 1 or servtype = 2 or servtype = 3";
            }
            String sql_content_two = "";
            if (qihuaJni.SupportService(13) == 1) {
                sql_content_two = " servtype = 4 or servtype = 5 or servtype = 6";
            }

            // If both services are supported, the result is " servtype = 1 or servtype = 2 or
            // servtype = 3 or  servtype = 4 or servtype = 5 or servtype = 6". If only one is
            // supported, its part is used alone.
            if (!TextUtils.isEmpty(sql_content_one)) {
                if (!TextUtils.isEmpty(sql_content_two)) {
                    sqlCondition = sql_content_one + " or " + sql_content_two;
                } else {
                    sqlCondition = sql_content_one;
                }
            } else {
                sqlCondition = sql_content_two;
            }

            // When neither service is supported, sqlCondition stays empty and no servtype filter
            // is added. Type 0 then returns non-deleted messages of every servtype, not only
            // servtype 0.
            if (!TextUtils.isEmpty(sqlCondition)) {
                // The parentheses keep the OR chain grouped. Without them, AND binds tighter than
                // OR, and "Deleted = 0 and servtype = 0 or servtype = 1 ..." would also return
                // deleted rows of the other servtypes.
                sqlCondition = " and (servtype = 0 or " + sqlCondition + " ) ";
            }

        } else if (type == 1) {
            sqlCondition += " and (servtype = 1 or servtype = 2 or servtype = 3) ";
        } else if (type == 2) {
            sqlCondition += " and (servtype = 4 or servtype = 5 or servtype = 6) ";
        } else if (type == 3) {
            sqlCondition += " and (servtype = 0) ";
        }

        // Each condition starts with " and ", so it extends the "Deleted = 0" clause. Newest
        // messages come first.
        String sql = "select ID,ServID,relationid,fromacc,fromname,msgdesc,servtype,msgtime,SeeFlag,Deleted,ExtData from qihua_appmessage where Deleted = 0 " + sqlCondition + " order by msgtime desc";
        long Handle = qihuaJni.DBExecSql(sql);
        // A zero handle means the query gave no result set. The method then returns an empty list
        // instead of reading rows.
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }
        int count = qihuaJni.DBGetRecordCount(Handle);

        // The column indexes 0 to 10 follow the order of the select list. Adding or reordering a
        // selected column means shifting every index after it.
        for (int i = 0; i < count; i++) {
            AppMessage info = new AppMessage();
            info.ID = qihuaJni.DBGetIntValue(Handle, i, 0);
            info.ServID = qihuaJni.DBGetIntValue(Handle, i, 1);
            info.relationid = qihuaJni.DBGetIntValue(Handle, i, 2);
            info.fromacc = qihuaJni.DBGetStrValue(Handle, i, 3);
            info.fromname = qihuaJni.DBGetStrValue(Handle, i, 4);
            info.msgdesc = qihuaJni.DBGetStrValue(Handle, i, 5);
            info.servtype = qihuaJni.DBGetIntValue(Handle, i, 6);
            info.msgtime = qihuaJni.DBGetStrValue(Handle, i, 7);
            info.SeeFlag = qihuaJni.DBGetIntValue(Handle, i, 8);
            info.deleted = qihuaJni.DBGetIntValue(Handle, i, 9);
            info.ExtData = qihuaJni.DBGetStrValue(Handle, i, 10);
            list.add(info);
        }
        return list;
    }

    public AppMessage getAppMessageById(int appmessageId) {
        // The result is null when no row has this id. Deleted messages are not filtered out.
        String sql = "select ID,ServID,relationid,fromacc,fromname,msgdesc,servtype,msgtime,SeeFlag,deleted,ExtData from qihua_appmessage where id = " + appmessageId;
        long Handle = qihuaJni.DBExecSql(sql);
        AppMessage info = null;
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return info;
        }

        int count = qihuaJni.DBGetRecordCount(Handle);
        if (count > 0) {
            info = new AppMessage();
            info.ID = qihuaJni.DBGetIntValue(Handle, 0, 0);
            info.ServID = qihuaJni.DBGetIntValue(Handle, 0, 1);
            info.relationid = qihuaJni.DBGetIntValue(Handle, 0, 2);
            info.fromacc = qihuaJni.DBGetStrValue(Handle, 0, 3);
            info.fromname = qihuaJni.DBGetStrValue(Handle, 0, 4);
            info.msgdesc = qihuaJni.DBGetStrValue(Handle, 0, 5);
            info.servtype = qihuaJni.DBGetIntValue(Handle, 0, 6);
            info.msgtime = qihuaJni.DBGetStrValue(Handle, 0, 7);
            info.SeeFlag = qihuaJni.DBGetIntValue(Handle, 0, 8);
            info.deleted = qihuaJni.DBGetIntValue(Handle, 0, 9);
            info.ExtData = qihuaJni.DBGetStrValue(Handle, 0, 10);
        }
        return info;
    }

    public void deleteAppMessage(int i) {
        // This is a soft delete. The row stays in the table, and the list and unread-count queries
        // skip it through their "Deleted = 0" condition.
        long Handle = qihuaJni.DBExecSql("update qihua_appmessage set Deleted = 1  where id=" + i);
        if (Handle == 0) {
            return;
        }
        qihuaJni.DBRelease(Handle);
    }

    public int getUnReadAppMessageCount() {
        // Only the IDs are selected, because the count comes from the number of records in the
        // result.
        String sql = "select ID from qihua_appmessage where Deleted = 0 and SeeFlag = 0";

        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return 0;
        }

        int count = qihuaJni.DBGetRecordCount(Handle);
        qihuaJni.DBRelease(Handle);
        return count;
    }

    public void deleteConNoticeSummary(int id) {
        // Unlike deleteAppMessage, this removes the row itself rather than setting Deleted.
        String sql = "delete from qihua_confnoticesummary where id=" + id;
        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            return;
        }
        qihuaJni.DBRelease(Handle);
    }

    /**
     * 获取所有的纪要
     */
    public ArrayList<ConfNoticeSummary> getMinutesByType(boolean isSend) {
        String sql="";
        // The sent list keeps drafts (draftflag = 1) whatever their SendStatus. Rows with
        // SendStatus 2 are kept only if they are drafts.
        if (isSend) {
            sql = "select" +
                    " id,ServID,noticeid,senduser,sendName,subject,content,joinTime,joinPlace,JoinUser,docfile,localdocfile,recvdepartments,recvusers,URL,fwid,curtime,SendFlag,RecvFlag,SendStatus,Deleted,SeeFlag,draftflag " +
                    "from qihua_confnoticesummary where  Deleted = 0 and SendFlag = 1  and (SendStatus != 2 or draftflag = 1) order by curtime desc";
        }else {
            // The received list excludes drafts and anything with SendStatus other than 0. Rows
            // with a lower SeeFlag come first, for example 0 before 1, and each group is sorted
            // newest first.
            sql = "select" +
                    " id,ServID,noticeid,senduser,sendName,subject,content,joinTime,joinPlace,JoinUser,docfile,localdocfile,recvdepartments,recvusers,URL,fwid,curtime,SendFlag,RecvFlag,SendStatus,Deleted,SeeFlag,draftflag " +
                    "from qihua_confnoticesummary where Deleted = 0  and RecvFlag = 1 and draftflag != 1 and SendStatus = 0 order by SeeFlag asc,curtime desc";
        }
        ArrayList<ConfNoticeSummary> list = new ArrayList<ConfNoticeSummary>();
        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }
        int count = qihuaJni.DBGetRecordCount(Handle);
        // An empty result releases the handle and returns the empty list before any row is read.
        if (count == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }

        // The indexes 0 to 22 match the 23 columns of the select list in order. The same mapping
        // is repeated in the other summary readers.
        for (int i = 0; i < count; i++) {
            ConfNoticeSummary info = new ConfNoticeSummary();
            info.id = qihuaJni.DBGetIntValue(Handle, i, 0);
            info.ServID = qihuaJni.DBGetIntValue(Handle, i, 1);
            info.noticeid = qihuaJni.DBGetIntValue(Handle, i, 2);
            info.senduser = qihuaJni.DBGetStrValue(Handle, i, 3);
            info.sendName = qihuaJni.DBGetStrValue(Handle, i, 4);
            info.subject = qihuaJni.DBGetStrValue(Handle, i, 5);
            info.content = qihuaJni.DBGetStrValue(Handle, i, 6);
            info.joinTime = qihuaJni.DBGetStrValue(Handle, i, 7);
            info.joinPlace = qihuaJni.DBGetStrValue(Handle, i, 8);
            info.JoinUser = qihuaJni.DBGetStrValue(Handle, i, 9);
            info.docfile = qihuaJni.DBGetStrValue(Handle, i, 10);
            info.localdocfile = qihuaJni.DBGetStrValue(Handle, i, 11);
            info.recvdepartments = qihuaJni.DBGetStrValue(Handle, i, 12);
            info.recvusers = qihuaJni.DBGetStrValue(Handle, i, 13);
            info.URL = qihuaJni.DBGetStrValue(Handle, i, 14);
            info.fwid = qihuaJni.DBGetIntValue(Handle, i, 15);
            info.curtime = qihuaJni.DBGetStrValue(Handle, i, 16);
            info.SendFlag = qihuaJni.DBGetIntValue(Handle, i, 17);
            info.RecvFlag = qihuaJni.DBGetIntValue(Handle, i, 18);
            info.SendStatus = qihuaJni.DBGetIntValue(Handle, i, 19);
            info.Deleted = qihuaJni.DBGetIntValue(Handle, i, 20);
            info.SeeFlag = qihuaJni.DBGetIntValue(Handle, i, 21);
            info.draftflag = qihuaJni.DBGetIntValue(Handle, i, 22);
            list.add(info);
        }
        qihuaJni.DBRelease(Handle);
        return list;
    }

    /**
     * 通过id获取对应ConfNoticeSummary的数据
     */
    public ConfNoticeSummary getConfNoticeSummaryByID(int id) {
        // There is no Deleted or flag filter here, so deleted summaries are returned too. Only the
        // first row is read.
        String sql = "select id,ServID,noticeid,senduser,sendName,subject,content,joinTime,joinPlace,JoinUser,docfile,"
                + "localdocfile,recvdepartments,recvusers,URL,fwid,curtime,SendFlag,RecvFlag,SendStatus,Deleted,SeeFlag,draftflag from qihua_confnoticesummary where id= " + id;

        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return null;
        }
        int count = qihuaJni.DBGetRecordCount(Handle);
        if (count == 0) {
            qihuaJni.DBRelease(Handle);
            return null;
        }
        ConfNoticeSummary conNotice = new ConfNoticeSummary();
        conNotice.id = qihuaJni.DBGetIntValue(Handle, 0, 0);
        conNotice.ServID = qihuaJni.DBGetIntValue(Handle, 0, 1);
        conNotice.noticeid = qihuaJni.DBGetIntValue(Handle, 0, 2);
        conNotice.senduser = qihuaJni.DBGetStrValue(Handle, 0, 3);
        conNotice.sendName = qihuaJni.DBGetStrValue(Handle, 0, 4);
        conNotice.subject = qihuaJni.DBGetStrValue(Handle, 0, 5);
        conNotice.content = qihuaJni.DBGetStrValue(Handle, 0, 6);
        conNotice.joinTime = qihuaJni.DBGetStrValue(Handle, 0, 7);
        conNotice.joinPlace = qihuaJni.DBGetStrValue(Handle, 0, 8);
        conNotice.JoinUser = qihuaJni.DBGetStrValue(Handle, 0, 9);
        conNotice.docfile = qihuaJni.DBGetStrValue(Handle, 0, 10);
        conNotice.localdocfile = qihuaJni.DBGetStrValue(Handle, 0, 11);
        conNotice.recvdepartments = qihuaJni.DBGetStrValue(Handle, 0, 12);
        conNotice.recvusers = qihuaJni.DBGetStrValue(Handle, 0, 13);
        conNotice.URL = qihuaJni.DBGetStrValue(Handle, 0, 14);
        conNotice.fwid = qihuaJni.DBGetIntValue(Handle, 0, 15);
        conNotice.curtime = qihuaJni.DBGetStrValue(Handle, 0, 16);
        conNotice.SendFlag = qihuaJni.DBGetIntValue(Handle, 0, 17);
        conNotice.RecvFlag = qihuaJni.DBGetIntValue(Handle, 0, 18);
        conNotice.SendStatus = qihuaJni.DBGetIntValue(Handle, 0, 19);
        conNotice.Deleted = qihuaJni.DBGetIntValue(Handle, 0, 20);
        conNotice.SeeFlag = qihuaJni.DBGetIntValue(Handle, 0, 21);
        conNotice.draftflag = qihuaJni.DBGetIntValue(Handle, 0, 22);
        return conNotice;
    }

    /**
     * 搜索查询
     */
    public ArrayList<ConfNoticeSummary> searchConfNoticeSummaryByType(boolean isSend, String searchContent) {
        String sql = "";
        // single quotes are doubled so the search text stays inside the SQL literal
        String escapedContent = searchContent == null ? null : searchContent.replace("'", "''");
        // The text matches anywhere in the subject. Any % or _ it contains still act as LIKE
        // wildcards, and a null search text is concatenated as the word "null".
        String filter = " and ( subject like '%" + escapedContent + "%' ) ";
        // Unlike getMinutesByType, the sent search has no SendStatus or draftflag condition. The
        // received search sorts by curtime only, without putting lower SeeFlag values first.
        if (isSend) {
            sql = "select id,ServID,noticeid,senduser,sendName,subject,content,joinTime,joinPlace,JoinUser,docfile,"
                    + "localdocfile,recvdepartments,recvusers,URL,fwid,curtime,SendFlag,RecvFlag,SendStatus,Deleted,SeeFlag,draftflag "
                    + "from qihua_confnoticesummary where  Deleted = 0 and SendFlag = 1 " + filter + " order by curtime desc";
        } else {
            sql = "select id,ServID,noticeid,senduser,sendName,subject,content,joinTime,joinPlace,JoinUser,docfile,"
                    + "localdocfile,recvdepartments,recvusers,URL,fwid,curtime,SendFlag,RecvFlag,SendStatus,Deleted,SeeFlag,draftflag "
                    + "from qihua_confnoticesummary where Deleted = 0  and RecvFlag = 1 and draftflag != 1 and SendStatus = 0" + filter + " order by curtime desc";
        }

        ArrayList<ConfNoticeSummary> list = new ArrayList<ConfNoticeSummary>();
        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }
        int count = qihuaJni.DBGetRecordCount(Handle);
        if (count == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }

        for (int i = 0; i < count; i++) {
            ConfNoticeSummary info = new ConfNoticeSummary();
            info.id = qihuaJni.DBGetIntValue(Handle, i, 0);
            info.ServID = qihuaJni.DBGetIntValue(Handle, i, 1);
            info.noticeid = qihuaJni.DBGetIntValue(Handle, i, 2);
            info.senduser = qihuaJni.DBGetStrValue(Handle, i, 3);
            info.sendName = qihuaJni.DBGetStrValue(Handle, i, 4);
            info.subject = qihuaJni.DBGetStrValue(Handle, i, 5);
            info.content = qihuaJni.DBGetStrValue(Handle, i, 6);
            info.joinTime = qihuaJni.DBGetStrValue(Handle, i, 7);
            info.joinPlace = qihuaJni.DBGetStrValue(Handle, i, 8);
            info.JoinUser = qihuaJni.DBGetStrValue(Handle, i, 9);
            info.docfile = qihuaJni.DBGetStrValue(Handle, i, 10);
            info.localdocfile = qihuaJni.DBGetStrValue(Handle, i, 11);
            info.recvdepartments = qihuaJni.DBGetStrValue(Handle, i, 12);
            info.recvusers = qihuaJni.DBGetStrValue(Handle, i, 13);
            info.URL = qihuaJni.DBGetStrValue(Handle, i, 14);
            info.fwid = qihuaJni.DBGetIntValue(Handle, i, 15);
            info.curtime = qihuaJni.DBGetStrValue(Handle, i, 16);
            info.SendFlag = qihuaJni.DBGetIntValue(Handle, i, 17);
            info.RecvFlag = qihuaJni.DBGetIntValue(Handle, i, 18);
            info.SendStatus = qihuaJni.DBGetIntValue(Handle, i, 19);
            info.Deleted = qihuaJni.DBGetIntValue(Handle, i, 20);
            info.SeeFlag = qihuaJni.DBGetIntValue(Handle, i, 21);
            info.draftflag = qihuaJni.DBGetIntValue(Handle, i, 22);
            list.add(info);
        }
        qihuaJni.DBRelease(Handle);
        return list;
    }

    /**
     * 通过会议所对应的ID，获取所对应的会议的Summary
     */
    public ConfNoticeSummary getSummaryByNoticeServerID(int noticeserverid) {
        // conftype is a 24th column, read at index 23, that the other summary queries do not
        // select. Only sent, non-deleted summaries of this notice are considered.
        String sql = "select id,ServID,noticeid,senduser,sendName,subject,content,joinTime,joinPlace,JoinUser,docfile,localdocfile,recvdepartments,recvusers,URL,fwid,curtime,SendFlag,RecvFlag,SendStatus,Deleted,SeeFlag,draftflag,conftype from qihua_confnoticesummary where  noticeId = " + noticeserverid + " and Deleted = 0 and SendFlag = 1 order by curtime desc";
        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return null;
        }

        int count = qihuaJni.DBGetRecordCount(Handle);
        if (count == 0) {
            qihuaJni.DBRelease(Handle);
            return null;
        }

        // When several summaries share the notice, only the first row is read, which is the newest
        // by curtime.
        ConfNoticeSummary conNotice = new ConfNoticeSummary();
        conNotice.id = qihuaJni.DBGetIntValue(Handle, 0, 0);
        conNotice.ServID = qihuaJni.DBGetIntValue(Handle, 0, 1);
        conNotice.noticeid = qihuaJni.DBGetIntValue(Handle, 0, 2);
        conNotice.senduser = qihuaJni.DBGetStrValue(Handle, 0, 3);
        conNotice.sendName = qihuaJni.DBGetStrValue(Handle, 0, 4);
        conNotice.subject = qihuaJni.DBGetStrValue(Handle, 0, 5);
        conNotice.content = qihuaJni.DBGetStrValue(Handle, 0, 6);
        conNotice.joinTime = qihuaJni.DBGetStrValue(Handle, 0, 7);
        conNotice.joinPlace = qihuaJni.DBGetStrValue(Handle, 0, 8);
        conNotice.JoinUser = qihuaJni.DBGetStrValue(Handle, 0, 9);
        conNotice.docfile = qihuaJni.DBGetStrValue(Handle, 0, 10);
        conNotice.localdocfile = qihuaJni.DBGetStrValue(Handle, 0, 11);
        conNotice.recvdepartments = qihuaJni.DBGetStrValue(Handle, 0, 12);
        conNotice.recvusers = qihuaJni.DBGetStrValue(Handle, 0, 13);
        conNotice.URL = qihuaJni.DBGetStrValue(Handle, 0, 14);
        conNotice.fwid = qihuaJni.DBGetIntValue(Handle, 0, 15);
        conNotice.curtime = qihuaJni.DBGetStrValue(Handle, 0, 16);
        conNotice.SendFlag = qihuaJni.DBGetIntValue(Handle, 0, 17);
        conNotice.RecvFlag = qihuaJni.DBGetIntValue(Handle, 0, 18);
        conNotice.SendStatus = qihuaJni.DBGetIntValue(Handle, 0, 19);
        conNotice.Deleted = qihuaJni.DBGetIntValue(Handle, 0, 20);
        conNotice.SeeFlag = qihuaJni.DBGetIntValue(Handle, 0, 21);
        conNotice.draftflag = qihuaJni.DBGetIntValue(Handle, 0, 22);
        conNotice.conftype = qihuaJni.DBGetIntValue(Handle, 0, 23);
        return conNotice;
    }


    public ArrayList<ConfNoticeType> getConfNoticeType() {
        ArrayList<ConfNoticeType> list = new ArrayList<ConfNoticeType>();
        // Types are returned in SortIndex order, not in TypeId order.
        String sql = " select TypeId,TypeName from qihua_confnoticetype order by SortIndex";

        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            return list;
        }
        int count = qihuaJni.DBGetRecordCount(Handle);

        for (int i = 0; i < count; i++) {
            ConfNoticeType info = new ConfNoticeType();
            info.typeId = qihuaJni.DBGetIntValue(Handle, i, 0);
            info.typeName = qihuaJni.DBGetStrValue(Handle, i, 1);
            list.add(info);
        }
        qihuaJni.DBRelease(Handle);
        return list;
    }

    /**
     * 通过typeName获取ID
     */
    public int getConfNoticeTypeNameByID(String typeName) {
        // single quotes are doubled so the name stays inside the SQL literal
        String escapedName = typeName == null ? null : typeName.replace("'", "''");
        // Only the TypeId of the first matching row is returned. With duplicate names, the other
        // matches are ignored.
        String sql = " select TypeId from qihua_confnoticetype where TypeName = '" + escapedName + "'";
        long Handle = qihuaJni.DBExecSql(sql);
        int typeid = qihuaJni.DBGetIntValue(Handle, 0, 0);
        qihuaJni.DBRelease(Handle);
        return typeid;
    }

    public ArrayList<Device> getDeviceList() {
        // The device that logged in most recently comes first.
        String sql = "select" +
                " DeviceID,DevType,MClientV,MBrand,MModel,PClientV,PWinInfo,ISBlack,LoginTime " +
                "from qihua_userdevice order by LoginTime desc";
        ArrayList<Device> list = new ArrayList<Device>();
        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }
        int count = qihuaJni.DBGetRecordCount(Handle);
        if (count == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }

        for (int i = 0; i < count; i++) {
            Device info = new Device();
            // DeviceID is read as a string, while DevType and ISBlack are read as ints.
            info.DeviceID = qihuaJni.DBGetStrValue(Handle, i, 0);
            info.DevType = qihuaJni.DBGetIntValue(Handle, i, 1);
            info.MClientV = qihuaJni.DBGetStrValue(Handle, i, 2);
            info.MBrand = qihuaJni.DBGetStrValue(Handle, i, 3);
            info.MModel = qihuaJni.DBGetStrValue(Handle, i, 4);
            info.PClientV = qihuaJni.DBGetStrValue(Handle, i, 5);
            info.PWinInfo = qihuaJni.DBGetStrValue(Handle, i, 6);
            info.ISBlack = qihuaJni.DBGetIntValue(Handle, i, 7);
            info.LoginTime = qihuaJni.DBGetStrValue(Handle, i, 8);
            list.add(info);
        }
        qihuaJni.DBRelease(Handle);
        return list;
    }

    public List<FlowType> getFlowSubtypeByType(int type) {
        List<FlowType> list = new ArrayList<>();

        // Subtypes come back in crtime order, oldest first by default ascending order.
        String sql = "select type,subtype,name from qihua_flowtypetoname where type = " + type + " order by crtime";
        long Handle = qihuaJni.DBExecSql(sql);
        if (Handle == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }
        int count = qihuaJni.DBGetRecordCount(Handle);
        if (count == 0) {
            qihuaJni.DBRelease(Handle);
            return list;
        }

        for (int i = 0; i < count; i++) {
            FlowType info = new FlowType();
            info.type = qihuaJni.DBGetIntValue(Handle, i, 0);
            info.subtype = qihuaJni.DBGetIntValue(Handle, i, 1);
            info.name = qihuaJni.DBGetStrValue(Handle, i, 2);
            list.add(info);
        }
        return list;
    }

}
