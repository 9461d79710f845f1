/*
 * Loads the ally records from the local table qihua_usershow into Usershow objects, highest
 * sortindex first. getInstance creates one instance lazily, and that instance holds the native
 * database wrapper. getAllylist runs the query, copies each row's cells by fixed column index and
 * releases the handle.
 */
package com.ixvivik.qihua.db;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.ally.Usershow;

import java.util.ArrayList;

/**
 * 同盟录数据库操作类
 */

public class DBServiceOfAlly {
    private static DBServiceOfAlly instance;
    private QihuaJni mQihuaJni;

    public static DBServiceOfAlly getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new DBServiceOfAlly();
        }
        return instance;
    }

    public DBServiceOfAlly() {
        mQihuaJni = QihuaJni.getInstance(QIhuaAPP.getInstance());
    }

    /**
     * 查询同盟录集合
     */
    public ArrayList<Usershow> getAllylist() {
        String sql = "select" +
                " id,compname,username,duty,jointime,pictrue,bigpicurue,mobile1,industry,industryname " +
                ",sortindex,url,createtime " +
                "from qihua_usershow order by sortindex desc";
        ArrayList<Usershow> usershows = new ArrayList<>();
        long handle = mQihuaJni.DBExecSql(sql);
        // A zero handle means the query failed; an empty list is returned, not null.
        if (handle == 0) {
            mQihuaJni.DBRelease(handle);
            return usershows;
        }

        int recordCount = mQihuaJni.DBGetRecordCount(handle);
        if (recordCount == 0) {
            mQihuaJni.DBRelease(handle);
            return usershows;
        }

        for (int i = 0; i < recordCount; i++) {
            Usershow usershow = new Usershow();
            // Each index must match the position of its column in the select list above; for
            // example, index 10 is sortindex, read as an int like id.
            usershow.id = mQihuaJni.DBGetIntValue(handle, i, 0);
            usershow.compname = mQihuaJni.DBGetStrValue(handle, i, 1);
            usershow.username = mQihuaJni.DBGetStrValue(handle, i, 2);
            usershow.duty = mQihuaJni.DBGetStrValue(handle, i, 3);

            usershow.jointime = mQihuaJni.DBGetStrValue(handle, i, 4);
            usershow.pictrue = mQihuaJni.DBGetStrValue(handle, i, 5);
            usershow.bigpicurue = mQihuaJni.DBGetStrValue(handle, i, 6);
            usershow.mobile1 = mQihuaJni.DBGetStrValue(handle, i, 7);

            usershow.industry = mQihuaJni.DBGetStrValue(handle, i, 8);
            usershow.industryname = mQihuaJni.DBGetStrValue(handle, i, 9);
            usershow.sortindex = mQihuaJni.DBGetIntValue(handle, i, 10);
            usershow.url = mQihuaJni.DBGetStrValue(handle, i, 11);
            usershow.createtime = mQihuaJni.DBGetStrValue(handle, i, 12);

            usershows.add(usershow);
        }
        // Released only after all rows are copied, because every cell read uses the handle.
        mQihuaJni.DBRelease(handle);
        return usershows;
    }
}
