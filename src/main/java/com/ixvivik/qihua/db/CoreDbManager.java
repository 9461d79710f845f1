package com.ixvivik.qihua.db;

import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.enty.Flow2template;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.List;

/**
 * core lib db manager
 */

public class CoreDbManager extends BaseDbInterface {
    private static CoreDbManager dbManager;

    protected CoreDbManager(QihuaJni qihuaJni) {
        super(qihuaJni);
    }

    /**
     * Created on first use with a second check inside the lock, and bound to CoreApp.INSTANCE.
     */
    public static CoreDbManager getInstance() {
        if (dbManager == null) {
            synchronized (UserDbManager.class) {
                if (dbManager == null) {
                    dbManager = new CoreDbManager(QihuaJni.getInstance(CoreApp.INSTANCE));
                }
            }
        }
        return dbManager;
    }

    public Flow2template getFlow2TemplateByID(int id) {
        // Each name returned must be a public field of Flow2template. Returns null when no row has
        // this id.
        List<String> columns = DbInjectUtil.getFiledNames(Flow2template.class);
        String flow2Sql = "SELECT " + getColumns(columns) +
                " FROM qihua_flow2_template " +
                " where id =" + id;
        return getData(flow2Sql, columns, Flow2template.class);
    }

    public int getUnreadFlow2Count() {
        // Counts rows with approvflag not 1, and seeFlag, Revoke, deleted, draftflag and
        // sendstatus all 0.
        String sql = "SELECT id from qihua_flow2_flowinfo where approvflag !=1 and seeFlag = 0 and Revoke = 0 and deleted = 0 and draftflag = 0 and sendstatus = 0 ";
        return getDataCount(sql);
    }
}
