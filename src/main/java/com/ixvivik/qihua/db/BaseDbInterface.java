/*
 * Base for DAO classes that run SQL through a native database handle and map result rows onto
 * objects by reflection. Each query calls DBExecSql, treats a zero handle as failure, reads counts
 * and cell values by row and column index, and then releases the handle. The generic getData and
 * getDataList methods share one executeSql, which matches the listed column names, in order, to
 * public fields of the target class. getColumns and getColumnsWithAlias build the matching select
 * list from the same names.
 */
package com.ixvivik.qihua.db;

import android.support.annotation.NonNull;

import com.ixvivik.qihua.jni.QihuaJni;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDbInterface {


    protected QihuaJni qihuaJni;

    protected BaseDbInterface(QihuaJni qihuaJni) {
        this.qihuaJni = qihuaJni;
    }

    /**
     * 根据sql获取data数量
     */
    protected int getDataCount(String sql) {
        int count = 0;
        // A zero handle means the query failed, so the count stays 0; the handle is released on
        // both paths.
        long handle = qihuaJni.DBExecSql(sql);
        if (handle != 0) {
            count = qihuaJni.DBGetRecordCount(handle);
        }
        qihuaJni.DBRelease(handle);
        return count;
    }

    /**
     * 执行Sql语句，返回是否执行成功
     *
     * @param sql 执行的Sql语句
     */
    protected boolean executeSql(String sql) {
        boolean isExist = false;
        long searchLib = qihuaJni.DBExecSql(sql);
        // Success only means a nonzero handle came back; the query does not have to return any
        // rows.
        if (searchLib != 0) {
            isExist = true;
        }
        qihuaJni.DBRelease(searchLib);
        return isExist;
    }

    /**
     * 获取单个对象
     */
    protected <T> T getData(final String sql, List<String> columNames, Class<T> cls) {
        // The single-object path reads at most the first row and returns null when there is none.
        List<T> datas = executeSql(sql, columNames, cls, false, null);
        if (datas != null && datas.size() > 0) {
            return datas.get(0);
        } else {
            return null;
        }
    }

    protected <T> T getData(final String sql, List<String> columNames, Class<T> cls, QueryCallBack<T> queryCallBack) {
        List<T> datas = executeSql(sql, columNames, cls, false, queryCallBack);
        if (datas != null && datas.size() > 0) {
            return datas.get(0);
        } else {
            return null;
        }
    }

    protected <T> List<T> getDataList(final String sql, List<String> columNames, Class<T> cls) {
        return executeSql(sql, columNames, cls, true, null);
    }

    protected <T> List<T> getDataList(final String sql, List<String> columNames, Class<T> cls,
                                      QueryCallBack<T> queryCallBack) {
        return executeSql(sql, columNames, cls, true, queryCallBack);
    }

    @NonNull
    private <T> List<T> executeSql(String sql, List<String> columNames, Class<T> cls, boolean isList,
                                   QueryCallBack<T> queryCallBack) {
        // Always returns a list, empty when the query fails and never null.
        ArrayList<T> datas = new ArrayList<>();
        long handle = qihuaJni.DBExecSql(sql);
        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return datas;
        }
        // The order of columNames must match the select order, because each name's index is used
        // as its result column index.
        ArrayList<DbBean> dbBeans = getDbBean(columNames, cls);
        int columnCount = dbBeans.size();
        int recordCount = qihuaJni.DBGetRecordCount(handle);
        //非list对象查询第一条数据
        if (!isList && recordCount > 0) {
            recordCount = 1;
        }
        for (int i = 0; i < recordCount; i++) {
            try {
                // Needs an accessible no-argument constructor. An error here or in field.set stops
                // the loop and returns the rows mapped so far.
                T t = cls.newInstance();
                for (int cursor = 0; cursor < columnCount; cursor++) {
                    DbBean dbBean = dbBeans.get(cursor);
                    Field field = dbBean.field;
                    field.setAccessible(true);
                    Object value = getValueByTypeName(dbBean.typeName, handle, i, cursor);
                    field.set(t, value);
                }
                if (queryCallBack != null) {
                    // The callback sees each object after its fields are filled and before it is
                    // added to the list.
                    queryCallBack.callBack(t);
                }
                datas.add(t);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                break;
            } catch (InstantiationException e) {
                e.printStackTrace();
                break;
            }
        }
        qihuaJni.DBRelease(handle);
        return datas;
    }

    /**
     * int and Integer fields get the native int value; String and every other field type get the
     * string value.
     */
    private Object getValueByTypeName(String defineTypeName, long handle, int rowIdx, int colIdx) {
        if (defineTypeName.equals("int")) {
            return qihuaJni.DBGetIntValue(handle, rowIdx, colIdx);
        } else if (defineTypeName.equals("java.lang.Integer")) {
            return qihuaJni.DBGetIntValue(handle, rowIdx, colIdx);
        } else if (defineTypeName.equals("java.lang.String")) {
            return qihuaJni.DBGetStrValue(handle, rowIdx, colIdx);
        } else {
            return qihuaJni.DBGetStrValue(handle, rowIdx, colIdx);
        }
    }

    private ArrayList<DbBean> getDbBean(List<String> columNames, Class cls) {
        ArrayList<DbBean> dbBeans = new ArrayList<>();
        try {
            for (String str : columNames) {
                DbBean dbBean = new DbBean();
                // getField finds only public fields, and the first unknown name ends the loop,
                // leaving the later columns unmapped.
                Field field = cls.getField(str);
                String typeName = field.getType().getName();
                dbBean.field = field;
                dbBean.typeName = typeName;
                dbBeans.add(dbBean);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return dbBeans;
    }


    public interface QueryCallBack<T> {
        void callBack(T object);
    }

    private class DbBean {
        private Field field;
        private String typeName;
    }

    protected String getColumns(List<String> columns) {
        String rlt = "";
        for (String str : columns) {
            rlt += ", " + str + " ";
        }
        // For [a, b] the loop builds ", a , b ", and dropping the first character gives " a , b ".
        // An empty list leaves "", and substring(1) then throws StringIndexOutOfBoundsException.
        return rlt.substring(1);//去掉第一个符号“，”
    }

    /**
     * With alias t, [a, b] yields " t.a , t.b " once the leading comma is cut; an empty list
     * throws the same way as getColumns.
     */
    protected String getColumnsWithAlias(List<String> columns, String alias) {
        String rlt = "";
        for (String str : columns) {
            rlt += ", " + alias + "." + str + " ";
        }
        return rlt.substring(1);//去掉第一个符号“，”
    }

}
