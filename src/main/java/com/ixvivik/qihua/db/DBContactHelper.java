package com.ixvivik.qihua.db;

import android.content.Context;

import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;

/**
 * Keeps the documents the file chooser found on the device in the table Qihua_LocalDocument,
 * which this class creates itself (like Qihua_LocalCall in DBSevice). The chooser fills it after
 * a scan, and the type tabs (1 DOC, 2 PPT, 3 XLS, 4 PDF, 5 TXT) read from it.
 */
public class DBContactHelper {

    private final QihuaJni qihuaJni;

    public DBContactHelper(Context context) {
        this.qihuaJni = QihuaJni.getInstance(context);
    }

    private void createTable() {
        execute("CREATE TABLE IF NOT EXISTS Qihua_LocalDocument "
                + "(fileName text(1024), filePath text(1024), fileType text(16), fileSize integer, lastmodified integer)");
    }

    /**
     * 清空文档表.
     */
    public synchronized void delAllFiles() {
        createTable();
        execute("delete from Qihua_LocalDocument");
    }

    /**
     * 保存扫描到的文档.
     */
    public synchronized void insertFilesDatas(ArrayList<Document> documents) {
        if (documents == null || documents.isEmpty()) {
            return;
        }
        createTable();
        for (Document document : documents) {
            String fileType = document.fileType == null ? null : document.fileType.toLowerCase();
            execute("insert into Qihua_LocalDocument (fileName,filePath,fileType,fileSize,lastmodified) values ("
                    + sqlLiteral(document.fileName) + "," + sqlLiteral(document.filePath) + "," + sqlLiteral(fileType) + ","
                    + document.fileSize + "," + document.lastmodified + ")");
        }
    }

    /**
     * Adds to documents the saved ones of a type tab: 1 doc/docx, 2 ppt/pptx, 3 xls/xlsx, 4 pdf,
     * 5 txt, sorted by name.
     */
    public synchronized void getAllDocomentsFromType(ArrayList<Document> documents, int type) {
        String condition;
        switch (type) {
            case 1:
                condition = "fileType = 'doc' or fileType = 'docx'";
                break;
            case 2:
                condition = "fileType = 'ppt' or fileType = 'pptx'";
                break;
            case 3:
                condition = "fileType = 'xls' or fileType = 'xlsx'";
                break;
            case 4:
                condition = "fileType = 'pdf'";
                break;
            case 5:
                condition = "fileType = 'txt'";
                break;
            default:
                return;
        }
        createTable();
        long handle = qihuaJni.DBExecSql("select fileName,filePath,fileType,fileSize,lastmodified from Qihua_LocalDocument where "
                + condition + " order by fileName");
        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return;
        }
        int count = qihuaJni.DBGetRecordCount(handle);
        for (int i = 0; i < count; i++) {
            Document document = new Document();
            document.fileName = qihuaJni.DBGetStrValue(handle, i, 0);
            document.filePath = qihuaJni.DBGetStrValue(handle, i, 1);
            document.fileType = qihuaJni.DBGetStrValue(handle, i, 2);
            // The longs are read as text, so sizes of 2 GB or more keep their value.
            document.fileSize = parseLong(qihuaJni.DBGetStrValue(handle, i, 3));
            document.lastmodified = parseLong(qihuaJni.DBGetStrValue(handle, i, 4));
            documents.add(document);
        }
        qihuaJni.DBRelease(handle);
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void execute(String sql) {
        long handle = qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(handle);
    }

    /**
     * Renders a value as a SQL string literal, doubling embedded single quotes; null becomes NULL.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }
}
