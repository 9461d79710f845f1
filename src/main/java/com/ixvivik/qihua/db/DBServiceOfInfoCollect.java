/*
 * Reads and updates information-collection records, their templates and template components in
 * three database tables, reached only through the native QihuaJni bridge. Each query builds SQL
 * text, runs it with DBExecSql to get a result handle, reads the row count and then each cell by
 * row and column index, and releases the handle with DBRelease. The column indexes used when
 * reading are tied to the order of the field lists returned by the three private field methods at
 * the end, so those lists and the mapping code must change together. Update methods execute a
 * statement and release the handle only when it is non-zero, without reading any result.
 */
package com.ixvivik.qihua.db;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectComp;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectEntity;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectTemp;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;

public class DBServiceOfInfoCollect {
    /**
     * Created lazily on the first getInstance call, and later calls return that same object; the
     * constructor is public too, so separate instances can still be made with new.
     */
    private static DBServiceOfInfoCollect instance = null;
    /**
     * Native bridge used for every statement; each handle it returns from DBExecSql is handed back
     * to DBRelease after reading.
     */
    private QihuaJni mQihuaJni;

    public static DBServiceOfInfoCollect getInstance() {
        if (instance == null) {
            instance = new DBServiceOfInfoCollect();
        }
        return instance;
    }

    public DBServiceOfInfoCollect() {
        this.mQihuaJni = QihuaJni.getInstance(QIhuaAPP.getInstance());
    }

    // Doubles single quotes so a value can sit inside a SQL string literal.
    private static String escapeSql(String value) {
        // Example: "it's" becomes "it''s", so the text fits inside single-quoted SQL; null is
        // returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs sql and maps each row into an InfocollectEntity by column position 0 to 31, so sql must
     * select exactly the columns of getInfoCollectEntityFields in that order. Returns an empty
     * list, never null, when the handle is 0 or no rows match.
     */
    private ArrayList<InfocollectEntity> getInfocollectEntity(String sql) {
        ArrayList<InfocollectEntity> arrayList = new ArrayList();
        long handle = this.mQihuaJni.DBExecSql(sql);
        // A zero handle means there is nothing to read; DBRelease is still called with it before
        // the empty list is returned.
        if (handle == 0) {
            this.mQihuaJni.DBRelease(handle);
            return arrayList;
        }
        int count = this.mQihuaJni.DBGetRecordCount(handle);
        if (count == 0) {
            this.mQihuaJni.DBRelease(handle);
            return arrayList;
        }
        // Rows are read by index 0 to count-1; integer columns use DBGetIntValue and text columns
        // DBGetStrValue, so changing a column's type in the field list also means changing the
        // getter used here.
        for (int i = 0; i < count; i++) {
            InfocollectEntity infocollectEntity = new InfocollectEntity();
            infocollectEntity.id = this.mQihuaJni.DBGetIntValue(handle, i, 0);
            infocollectEntity.servid = this.mQihuaJni.DBGetIntValue(handle, i, 1);
            infocollectEntity.senduser = this.mQihuaJni.DBGetIntValue(handle, i, 2);
            infocollectEntity.sendname = this.mQihuaJni.DBGetStrValue(handle, i, 3);
            infocollectEntity.title = this.mQihuaJni.DBGetStrValue(handle, i, 4);
            infocollectEntity.descinfo = this.mQihuaJni.DBGetStrValue(handle, i, 5);
            infocollectEntity.mbid = this.mQihuaJni.DBGetIntValue(handle, i, 6);
            infocollectEntity.mbversion = this.mQihuaJni.DBGetIntValue(handle, i, 7);
            infocollectEntity.mbname = this.mQihuaJni.DBGetStrValue(handle, i, 8);
            infocollectEntity.content = this.mQihuaJni.DBGetStrValue(handle, i, 9);
            infocollectEntity.docfile = this.mQihuaJni.DBGetStrValue(handle, i, 10);
            infocollectEntity.picfile = this.mQihuaJni.DBGetStrValue(handle, i, 11);
            infocollectEntity.recfile = this.mQihuaJni.DBGetStrValue(handle, i, 12);
            infocollectEntity.LocalDocFile = this.mQihuaJni.DBGetStrValue(handle, i, 13);
            infocollectEntity.LocalPicFile = this.mQihuaJni.DBGetStrValue(handle, i, 14);
            infocollectEntity.LocalRecFile = this.mQihuaJni.DBGetStrValue(handle, i, 15);
            infocollectEntity.deadline = this.mQihuaJni.DBGetStrValue(handle, i, 16);
            infocollectEntity.recvusers = this.mQihuaJni.DBGetStrValue(handle, i, 17);
            infocollectEntity.Revoke = this.mQihuaJni.DBGetStrValue(handle, i, 18);
            infocollectEntity.RevokeTime = this.mQihuaJni.DBGetStrValue(handle, i, 19);
            infocollectEntity.crtime = this.mQihuaJni.DBGetStrValue(handle, i, 20);
            infocollectEntity.updatetime = this.mQihuaJni.DBGetStrValue(handle, i, 21);
            infocollectEntity.sendflag = this.mQihuaJni.DBGetIntValue(handle, i, 22);
            infocollectEntity.recvflag = this.mQihuaJni.DBGetIntValue(handle, i, 23);
            infocollectEntity.sendstatus = this.mQihuaJni.DBGetIntValue(handle, i, 24);
            infocollectEntity.deleted = this.mQihuaJni.DBGetIntValue(handle, i, 25);
            infocollectEntity.seeflag = this.mQihuaJni.DBGetIntValue(handle, i, 26);
            infocollectEntity.draftflag = this.mQihuaJni.DBGetIntValue(handle, i, 27);
            infocollectEntity.detailurl = this.mQihuaJni.DBGetStrValue(handle, i, 28);
            infocollectEntity.filled = this.mQihuaJni.DBGetIntValue(handle, i, 29);
            infocollectEntity.filledcount = this.mQihuaJni.DBGetIntValue(handle, i, 30);
            infocollectEntity.expired = this.mQihuaJni.DBGetIntValue(handle, i, 31);
            arrayList.add(infocollectEntity);
        }
        // Reached only after every row has been added; the two early returns above release the
        // handle on their own paths.
        this.mQihuaJni.DBRelease(handle);
        return arrayList;
    }

    /**
     * Same read pattern as getInfocollectEntity for component rows, with eight columns in the
     * order of getInfocollectCompFields; returns an empty list on a zero handle or no rows.
     */
    private ArrayList<InfocollectComp> getInfocollectComp(String sql) {
        ArrayList<InfocollectComp> arrayList = new ArrayList();
        long handle = this.mQihuaJni.DBExecSql(sql);
        if (handle == 0) {
            this.mQihuaJni.DBRelease(handle);
            return arrayList;
        }
        int count = this.mQihuaJni.DBGetRecordCount(handle);
        if (count == 0) {
            this.mQihuaJni.DBRelease(handle);
            return arrayList;
        }
        for (int i = 0; i < count; i++) {
            InfocollectComp infocollectComp = new InfocollectComp();
            infocollectComp.ID = this.mQihuaJni.DBGetIntValue(handle, i, 0);
            infocollectComp.relationid = this.mQihuaJni.DBGetIntValue(handle, i, 1);
            infocollectComp.name = this.mQihuaJni.DBGetStrValue(handle, i, 2);
            infocollectComp.type = this.mQihuaJni.DBGetIntValue(handle, i, 3);
            infocollectComp.descinfo = this.mQihuaJni.DBGetStrValue(handle, i, 4);
            infocollectComp.sortindex = this.mQihuaJni.DBGetIntValue(handle, i, 5);
            infocollectComp.crname = this.mQihuaJni.DBGetStrValue(handle, i, 6);
            infocollectComp.crtime = this.mQihuaJni.DBGetStrValue(handle, i, 7);
            arrayList.add(infocollectComp);
        }
        this.mQihuaJni.DBRelease(handle);
        return arrayList;
    }

    /**
     * Same read pattern for template rows, with eight columns in the order of
     * getInfocollectTempFields, where index 4 is state and index 5 is version.
     */
    private ArrayList<InfocollectTemp> getInfocollectTemp(String sql) {
        ArrayList<InfocollectTemp> arrayList = new ArrayList();
        long handle = this.mQihuaJni.DBExecSql(sql);
        if (handle == 0) {
            this.mQihuaJni.DBRelease(handle);
            return arrayList;
        }
        int count = this.mQihuaJni.DBGetRecordCount(handle);
        if (count == 0) {
            this.mQihuaJni.DBRelease(handle);
            return arrayList;
        }
        for (int i = 0; i < count; i++) {
            InfocollectTemp infocollectTemp = new InfocollectTemp();
            infocollectTemp.id = this.mQihuaJni.DBGetIntValue(handle, i, 0);
            infocollectTemp.title = this.mQihuaJni.DBGetStrValue(handle, i, 1);
            infocollectTemp.descinfo = this.mQihuaJni.DBGetStrValue(handle, i, 2);
            infocollectTemp.sortindex = this.mQihuaJni.DBGetIntValue(handle, i, 3);
            infocollectTemp.state = this.mQihuaJni.DBGetIntValue(handle, i, 4);
            infocollectTemp.version = this.mQihuaJni.DBGetIntValue(handle, i, 5);
            infocollectTemp.crname = this.mQihuaJni.DBGetStrValue(handle, i, 6);
            infocollectTemp.crtime = this.mQihuaJni.DBGetStrValue(handle, i, 7);
            arrayList.add(infocollectTemp);
        }
        this.mQihuaJni.DBRelease(handle);
        return arrayList;
    }

    public ArrayList<InfocollectTemp> allInfocollectTemp() {
        // No where or order by clause, so every template row comes back in whatever order the
        // database yields.
        return getInfocollectTemp("select " + getInfocollectTempFields() + " from qihua_infocollect_temp");
    }

    /**
     * Components whose relationid equals id, sorted by sortindex ascending. Unlike the shared
     * mappers, this returns null rather than an empty list when the query gives a zero handle or
     * no rows, so callers need a null check.
     */
    public ArrayList<InfocollectComp> getInfocollectCompByMbId(int id) {
        ArrayList<InfocollectComp> arrayList = new ArrayList();
        String sql = "select " + getInfocollectCompFields() + " from qihua_infocollect_comp where relationid = " + id + " order by sortindex ASC";
        long handle = this.mQihuaJni.DBExecSql(sql);
        if (handle == 0) {
            this.mQihuaJni.DBRelease(handle);
            return null;
        }
        int count = this.mQihuaJni.DBGetRecordCount(handle);
        if (count == 0) {
            this.mQihuaJni.DBRelease(handle);
            return null;
        }
        for (int i = 0; i < count; i++) {
            InfocollectComp infocollectComp = new InfocollectComp();
            infocollectComp.ID = this.mQihuaJni.DBGetIntValue(handle, i, 0);
            infocollectComp.relationid = this.mQihuaJni.DBGetIntValue(handle, i, 1);
            infocollectComp.name = this.mQihuaJni.DBGetStrValue(handle, i, 2);
            infocollectComp.type = this.mQihuaJni.DBGetIntValue(handle, i, 3);
            infocollectComp.descinfo = this.mQihuaJni.DBGetStrValue(handle, i, 4);
            infocollectComp.sortindex = this.mQihuaJni.DBGetIntValue(handle, i, 5);
            infocollectComp.crname = this.mQihuaJni.DBGetStrValue(handle, i, 6);
            infocollectComp.crtime = this.mQihuaJni.DBGetStrValue(handle, i, 7);
            arrayList.add(infocollectComp);
        }
        this.mQihuaJni.DBRelease(handle);
        return arrayList;
    }

    /**
     * Looks a template up by id; when nothing matches it returns a fresh InfocollectTemp holding
     * Java default values rather than null, and if several rows match only row 0 is read.
     */
    public InfocollectTemp getInfocollectTempByMbId(int id) {
        InfocollectTemp infocollectTemp = new InfocollectTemp();
        String sql = "select " + getInfocollectTempFields() + " from qihua_infocollect_temp where id = " + id;
        long handle = this.mQihuaJni.DBExecSql(sql);
        if (handle == 0) {
            this.mQihuaJni.DBRelease(handle);
            return infocollectTemp;
        }
        int count = this.mQihuaJni.DBGetRecordCount(handle);
        if (count == 0) {
            this.mQihuaJni.DBRelease(handle);
            return infocollectTemp;
        }
        infocollectTemp.id = this.mQihuaJni.DBGetIntValue(handle, 0, 0);
        infocollectTemp.title = this.mQihuaJni.DBGetStrValue(handle, 0, 1);
        infocollectTemp.descinfo = this.mQihuaJni.DBGetStrValue(handle, 0, 2);
        infocollectTemp.sortindex = this.mQihuaJni.DBGetIntValue(handle, 0, 3);
        infocollectTemp.state = this.mQihuaJni.DBGetIntValue(handle, 0, 4);
        infocollectTemp.version = this.mQihuaJni.DBGetIntValue(handle, 0, 5);
        infocollectTemp.crname = this.mQihuaJni.DBGetStrValue(handle, 0, 6);
        infocollectTemp.crtime = this.mQihuaJni.DBGetStrValue(handle, 0, 7);
        this.mQihuaJni.DBRelease(handle);
        return infocollectTemp;
    }

    // Type 0 lists received collections, any other type lists sent ones.
    public ArrayList<InfocollectEntity> getAllInfoCollectByType(int type) {
        // Both branches exclude rows with deleted = 1 and sort newest crtime first; the received
        // branch also requires sendstatus 0 and draftflag 0, while the sent branch only needs
        // sendflag 1.
        String sql = "select " + getInfoCollectEntityFields() + " from qihua_infocollect_table ";
        sql = type == 0 ? sql + "where deleted = 0 and sendstatus = 0 and recvflag = 1 and draftflag = 0 order by crtime desc" : sql + "where deleted = 0 and sendflag = 1 order by crtime desc";
        return getInfocollectEntity(sql);
    }

    public ArrayList<InfocollectEntity> getAllInfoCollect() {
        // Returns rows that are not deleted, have Revoke 0 and seeflag 0, whether sent or
        // received, with no ordering clause.
        return getInfocollectEntity("select " + getInfoCollectEntityFields() + " from qihua_infocollect_table where deleted = 0 and Revoke = 0 and seeflag = 0");
    }

    public InfocollectEntity getInfoCollectById(int id) {
        String sql = "select " + getInfoCollectEntityFields() + " from qihua_infocollect_table where id = " + id;
        ArrayList<InfocollectEntity> infocollectEntity = getInfocollectEntity(sql);
        // When nothing matched, an empty InfocollectEntity is returned instead of null; when
        // several rows match, only the first is used.
        return (infocollectEntity == null || infocollectEntity.size() <= 0) ? new InfocollectEntity() : infocollectEntity.get(0);
    }

    /**
     * With received true the filter matches getAllInfoCollectByType(0); otherwise it matches the
     * sent filter. The keyword is matched as a substring of title or descinfo.
     */
    public ArrayList<InfocollectEntity> getInfoCollectByKeyWord(String keyword, boolean received) {
        String head;
        String sql = "select " + getInfoCollectEntityFields() + " from qihua_infocollect_table where ";
        if (received) {
            head = sql + " draftflag = 0 and recvflag = 1 and sendstatus = 0 and ";
        } else {
            head = sql + " sendflag = 1 and ";
        }
        // Escaped once and reused in both LIKE patterns; for example, keyword O'Neil produces
        // '%O''Neil%'.
        String escaped = escapeSql(keyword);
        sql = head + " deleted = 0 and (title like '%" + escaped + "%' or descinfo like '%" + escaped + "%') order by crtime desc";
        return getInfocollectEntity(sql);
    }

    public ArrayList<InfocollectEntity> getUnReadInfoCollect() {
        // Keeps rows with seeflag 0, not deleted, Revoke 0, sendstatus 0, not a draft and filled
        // 0; the last test keeps a row when expired is not 1 or when its deadline is empty, so a
        // row with no deadline stays even if expired is 1.
        return getInfocollectEntity("select " + getInfoCollectEntityFields() + " from qihua_infocollect_table where seeflag = 0 and deleted = 0 and Revoke = 0 and sendstatus = 0 and draftflag = 0 and filled = 0 and (expired != 1 or deadline = '')");
    }

    public void setSeeinfo(int id) {
        // id is an int, so it is concatenated without quotes.
        String sql = "update qihua_infocollect_table set seeflag = 1 where id = " + id;
        long handle = this.mQihuaJni.DBExecSql(sql);
        if (handle != 0) {
            this.mQihuaJni.DBRelease(handle);
        }
    }

    public void deleteInfoCollectById(int id) {
        // Sets deleted and seeflag together, so the row also drops out of the queries that look
        // for seeflag = 0.
        String sql = "update qihua_infocollect_table set deleted = 1,seeflag = 1 where id = " + id;
        long handle = this.mQihuaJni.DBExecSql(sql);
        if (handle != 0) {
            this.mQihuaJni.DBRelease(handle);
        }
    }

    public void setSeeinfoAll() {
        // No where clause, so seeflag becomes 1 on every row, including deleted and sent ones.
        long handle = this.mQihuaJni.DBExecSql("update qihua_infocollect_table set seeflag = 1");
        if (handle != 0) {
            this.mQihuaJni.DBRelease(handle);
        }
    }

    public void setPicPath(String path, int id) {
        // The path is escaped before being wrapped in quotes.
        String sql = "update qihua_infocollect_table set LocalPicFile = '" + escapeSql(path) + "' where id = " + id;
        long handle = this.mQihuaJni.DBExecSql(sql);
        if (handle != 0) {
            this.mQihuaJni.DBRelease(handle);
        }
    }

    public void setPicPath(int id) {
        // Clears the stored local picture path by writing an empty string through the two-argument
        // overload.
        setPicPath("", id);
    }

    public int getNotAddInfoCollectCount() {
        // Uses the same filter as getUnReadInfoCollect plus recvflag = 1, but without the seeflag
        // test. select * is enough here because only the record count is read and no columns are
        // mapped.
        long handle = this.mQihuaJni.DBExecSql("select * from qihua_infocollect_table where deleted = 0 and filled = 0 and recvflag = 1 and sendstatus = 0 and Revoke = 0 and draftflag = 0 and (expired != 1 or deadline = '')");
        if (handle == 0) {
            this.mQihuaJni.DBRelease(handle);
            return 0;
        }
        int count = this.mQihuaJni.DBGetRecordCount(handle);
        this.mQihuaJni.DBRelease(handle);
        return count;
    }

    public void updateExpiredById(int id) {
        // After expired is set to 1, the row drops out of the two queries that require expired !=
        // 1, unless its deadline is the empty string.
        String sql = "update qihua_infocollect_table set expired = 1 where id = " + id;
        long handle = this.mQihuaJni.DBExecSql(sql);
        if (handle != 0) {
            this.mQihuaJni.DBRelease(handle);
        }
    }

    /**
     * The leading and trailing spaces let callers place the list between select and from without
     * adding their own spacing. This order fixes the column indexes in getInfocollectEntity; for
     * example, index 13 is LocalDocFile and index 31 is expired.
     */
    private String getInfoCollectEntityFields() {
        return " id,servid,senduser,sendname,title,descinfo,mbid,mbversion,mbname,content,docfile,picfile,recfile,LocalDocFile,LocalPicFile,LocalRecFile,deadline,recvusers,Revoke,RevokeTime,crtime,updatetime,sendflag,recvflag,sendstatus,deleted,seeflag,draftflag,detailurl,filled,filledcount,expired ";
    }

    /**
     * No surrounding spaces, so callers add them; this order fixes column indexes 0 to 7 in both
     * component mappers, with 0 as ID and 1 as relationid.
     */
    private String getInfocollectCompFields() {
        return "ID,relationid,name,type,descinfo,sortindex,crname,crtime";
    }

    /**
     * This order fixes column indexes 0 to 7 in both template readers; callers supply the spaces
     * around the list.
     */
    private String getInfocollectTempFields() {
        return "id,title,descinfo,sortindex,state,version,crname,crtime";
    }
}
