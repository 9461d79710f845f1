/*
 * Reads and writes the signed-in user's SQLite file, whose path getDBPath builds from the saved
 * user name and company id. Each query method calls getDBPath first. It returns an empty list when
 * that call yields an empty string. Otherwise it opens the file, maps cursor rows into Notice or
 * SaveInfo objects, and closes the cursor and the database before returning. copyDB copies the
 * same file to external storage and reports progress through the activity's toasts.
 */
package com.ixvivik.qihua.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class DBUtils {
	private static DBUtils instance = null;

	/**
	 * Lazily creates the shared instance on the first call; later calls return that same object.
	 */
	public static DBUtils getInstance() {
		if (instance == null) {
			instance = new DBUtils();
		}
		return instance;
	}

	/**
	 * 数据库的备份
	 */
	public void copyDB(CoreBaseActivity activity) {
        // getDBPath returns an empty string when the file is missing, and new File("").exists() is
        // false, so that case also takes the first branch.
        String dbPath = getDBPath(activity);
        if (!new File(dbPath).exists()) {
            activity.showToast("不存在数据库");
        }else{
        	activity.showToast("数据库存在，正在拷贝中...");
			// The copy always goes to copyDb.db at the external storage root, and FileOutputStream
			// truncates any earlier backup there.
			copyFile(activity, dbPath, Environment.getExternalStorageDirectory() + "/copyDb.db");

		}
	}

	private void copyFile(CoreBaseActivity activity, String srcFilePath, String dstFilePath) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			if (new File(srcFilePath).exists()) {
				in = new FileInputStream(srcFilePath);
				out = new FileOutputStream(dstFilePath);

				// Copies in 1024-byte chunks. write uses the count that read returned, so a final
				// partial chunk of, say, 300 bytes is written without stale bytes from the
				// previous read.
				byte[] data = new byte[1024];
				int read;
				while ((read = in.read(data)) != -1) {
					out.write(data, 0, read);
				}
				in.close();
				// This toast appears only if the loop finishes. Exceptions are printed but produce
				// no message for the user.
				activity.showToast("数据库拷贝完毕");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes both streams however the try ended; closing the input a second time after the
			// explicit close has no effect.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public String getDBPath(Context context)
	{
        String uesrName = SharedPreferencesUtil.getUserName(context);
        // For user tom with company id 5, dbName is tom-5, giving Debugtom-5.db in debug builds
        // and releasetom-5.db otherwise.
        String dbName = uesrName+"-"+ SharedPreferencesUtil.getCompanyId(context, uesrName);
        String sqlDbPath ="";
        if (CoreApp.ISDEBUG) {
        	sqlDbPath = CoreApp.CreateDatabase("Debug" + dbName + ".db");
        }else
        {
        	sqlDbPath = CoreApp.CreateDatabase("release" + dbName + ".db");        	
        }

		File dbFile=new File(sqlDbPath);
		if(!dbFile.exists())
		{
			Toast.makeText(context, "数据库不存在!", Toast.LENGTH_SHORT).show();
			// The empty string signals a missing file, and the query methods test for it with
			// length() == 0.
			return "";
		}
		else
		{
			return sqlDbPath;
		}
	}

	public ArrayList<Notice> select(CoreBaseActivity activity) {
		String sqlDbPath = getDBPath(activity);
		if (sqlDbPath.length() == 0) {
			return new ArrayList<Notice>();
		}
		SQLiteDatabase dbSqlite = SQLiteDatabase.openOrCreateDatabase(sqlDbPath, null);
		ArrayList<Notice> notcieList = new ArrayList<Notice>();
		notcieList.clear();
		String sql = "select Subject,Summary,content,draftflag from qihua_noticeinfo where Type = ?";
		// Only notices of Type 2 are read. Columns are looked up by name, so their order in the
		// SELECT does not matter.
		Cursor cursor = dbSqlite.rawQuery(sql, new String[] { String.valueOf(2) });
		if (cursor != null && cursor.getColumnCount() > 0)
			if (cursor.moveToFirst())
				do {
					Notice notice = new Notice();
					notice.Subject = cursor.getString(cursor.getColumnIndex("Subject"));
					notice.Summary = cursor.getString(cursor.getColumnIndex("Summary"));
					notice.content = cursor.getString(cursor.getColumnIndex("content"));
					notice.draftflag = cursor.getInt(cursor.getColumnIndex("draftflag"));
					notcieList.add(notice);
				} while (cursor.moveToNext());
		cursor.close();
		dbSqlite.close();
		MLog.i("permission", "==notices===" + notcieList.size());
		return notcieList;
	}

	public class SaveInfo implements Serializable {
		public int type;
		public String key;
		public String content;
	}

	public ArrayList<SaveInfo> selectSaveInfo(CoreBaseActivity activity) {
		ArrayList<SaveInfo> saveinfoList = new ArrayList<SaveInfo>();
		String sqlDbPath = "";
		sqlDbPath =this.getDBPath(activity);
		if (sqlDbPath.length() == 0) {
			return saveinfoList;
		}
		SQLiteDatabase dbSqlite = SQLiteDatabase.openOrCreateDatabase(sqlDbPath,null);
		// Values are read by position, so indices 0, 1 and 2 must stay aligned with type, key and
		// content in this SELECT.
		Cursor cursor = dbSqlite.rawQuery("select type,key,content from qihua_saveinfo where Type = 8", null);
		if (cursor != null && cursor.getColumnCount() > 0)
			if (cursor.moveToFirst())
				do {
					SaveInfo saveInfo = new SaveInfo();
					 
					saveInfo.type = cursor.getInt(0);
					saveInfo.key = cursor.getString(1);
					saveInfo.content = cursor.getString(2);
					saveinfoList.add(saveInfo);
				} while (cursor.moveToNext());
		cursor.close();
		dbSqlite.close();
		for (SaveInfo saveInfo : saveinfoList) {
			 MLog.i("opendb",
					"=from saveInfo=type:" + saveInfo.type + "  key:" + saveInfo.key + "  content:" + saveInfo.content); 
		}
		return saveinfoList;
	}
	public void insert(CoreBaseActivity activity) {
		String sqlDbPath ="";
		 
		sqlDbPath =getDBPath(activity);;
		SQLiteDatabase dbSqlite = SQLiteDatabase.openOrCreateDatabase(sqlDbPath, null);
		// Writes a fixed sample row of Type 2 with draftflag 1, which is the kind of row select
		// reads back.
		String sql = "INSERT INTO qihua_noticeinfo (subject,Summary,type,draftflag)VALUES('草稿123','cccc',2,1)";
		dbSqlite.execSQL(sql);
		dbSqlite.close();
	}
}
