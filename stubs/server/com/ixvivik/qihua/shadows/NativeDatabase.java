/*
 * Stand-in for the database part of the native library libqihuadll (a device-side library that can't be
 * had here): the handle-based SQL natives of QihuaJni, run for real on SQLite at the SetDatabase path.
 * The tables come from the app's own schema, the SQL files in src/main/assets/schema/.
 */
package com.ixvivik.qihua.shadows;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeDatabase {

    private SQLiteDatabase db;
    private String path;
    private final Map<Long, List<String[]>> results = new HashMap<Long, List<String[]>>();
    private long nextHandle = 1;

    public synchronized int open(String path) {
        if (path == null || path.isEmpty()) {
            return 0;
        }
        if (db != null && path.equals(this.path)) {
            return 1;
        }
        close();
        this.path = path;
        db = SQLiteDatabase.openOrCreateDatabase(path, null);
        return createTables();
    }

    /** Creates the app's tables (CREATE TABLE IF NOT EXISTS) from the schema files; 0 without a database. */
    public synchronized int createTables() {
        if (db == null) {
            return 0;
        }
        // 注释先去掉（注释里可能有分号），再按分号分句
        for (String statement : readSchema().replaceAll("--[^\n]*", "").split(";")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
        return 1;
    }

    private final java.util.concurrent.locks.ReentrantLock appLock = new java.util.concurrent.locks.ReentrantLock();

    /** LockDB / UnlockDB: the app holds the database for a run of statements. */
    public void lock() {
        appLock.lock();
    }

    public void unlock() {
        if (appLock.isHeldByCurrentThread()) {
            appLock.unlock();
        }
    }

    public synchronized void close() {
        if (db != null) {
            db.close();
        }
        db = null;
        path = null;
        results.clear();
    }

    public boolean isOpen() {
        return db != null;
    }

    /** Runs any SQL; a query's rows are kept under the returned handle, anything else returns 1. 0 is failure. */
    public long exec(String sql) {
        // 其他线程 LockDB 期间等待
        appLock.lock();
        try {
            return execLocked(sql);
        } finally {
            appLock.unlock();
        }
    }

    private synchronized long execLocked(String sql) {
        if (db == null || sql == null) {
            return 0;
        }
        try {
            String head = sql.trim().toLowerCase();
            if (head.startsWith("select") || head.startsWith("pragma") || head.startsWith("with")) {
                Cursor cursor = db.rawQuery(sql, null);
                List<String[]> rows = new ArrayList<String[]>();
                try {
                    int columns = cursor.getColumnCount();
                    while (cursor.moveToNext()) {
                        String[] row = new String[columns];
                        for (int i = 0; i < columns; i++) {
                            row[i] = cursor.isNull(i) ? "" : cursor.getString(i);
                        }
                        rows.add(row);
                    }
                } finally {
                    cursor.close();
                }
                long handle = nextHandle++;
                results.put(handle, rows);
                return handle;
            }
            db.execSQL(sql);
            return 1;
        } catch (RuntimeException e) {
            System.err.println("JNIDBExecSql failed: " + e.getMessage() + " [" + sql + "]");
            return 0;
        }
    }

    /** Statements of the stand-in itself, with bound values. */
    public synchronized void write(String sql, Object... args) {
        db.execSQL(sql, args);
    }

    public synchronized List<String[]> query(String sql, String... args) {
        List<String[]> rows = new ArrayList<String[]>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.isNull(i) ? "" : cursor.getString(i);
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    public synchronized long insert(String table, Map<String, Object> values) {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] args = new Object[values.size()];
        int i = 0;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            names.append(i == 0 ? "" : ",").append(e.getKey());
            marks.append(i == 0 ? "?" : ",?");
            args[i++] = e.getValue();
        }
        db.execSQL("INSERT OR REPLACE INTO " + table + " (" + names + ") VALUES (" + marks + ")", args);
        List<String[]> id = query("SELECT last_insert_rowid()");
        return Long.parseLong(id.get(0)[0]);
    }

    public synchronized int count(long handle) {
        List<String[]> rows = results.get(handle);
        return rows == null ? 0 : rows.size();
    }

    public synchronized String str(long handle, int row, int col) {
        List<String[]> rows = results.get(handle);
        if (rows == null || row < 0 || row >= rows.size() || col < 0 || col >= rows.get(row).length) {
            return "";
        }
        return rows.get(row)[col];
    }

    public int integer(long handle, int row, int col) {
        String value = str(handle, row, col);
        try {
            return (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized int release(long handle) {
        return results.remove(handle) == null ? 0 : 1;
    }

    private static String readSchema() {
        try {
            AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
            String[] files = assets.list("schema");
            Arrays.sort(files);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (String file : files) {
                InputStream in = assets.open("schema/" + file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.write(';');
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException("schema assets missing", e);
        }
    }
}
