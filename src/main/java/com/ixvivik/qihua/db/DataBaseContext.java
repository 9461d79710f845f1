/*
 * Wraps a Context so that database names resolve to files under qihua/dbPath/ on external storage.
 * Both openOrCreateDatabase overrides open the file that getDatabasePath builds, and
 * getDatabasePath creates the directory first if it is absent.
 */
package com.ixvivik.qihua.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

public class DataBaseContext extends ContextWrapper
{
	private Context mContext;
	public DataBaseContext(Context context)
	{
		super(context);
		this.mContext = context;
	}
	public String getInnerSDCardPath()
	{
		return Environment.getExternalStorageDirectory()+File.separator+"qihua/dbPath/";

	}
	@Override
	public File getDatabasePath(String name)
	{

		String  dbDirName = getInnerSDCardPath()  ;
		File dbDir = new File(dbDirName);
		// Searches for a backslash followed by a slash. An ordinary absolute path contains
		// neither, so pathIndex is -1 and the name is appended straight after the directory's
		// trailing slash.
		int pathIndex = dbDir.getAbsolutePath().lastIndexOf("\\/");
		if(!dbDir.exists())
		{
			dbDir.mkdirs();
		}
		String dbPath  = dbDirName;
		if(pathIndex !=-1) {
			dbPath = dbPath+File.separator+name ;
		}else {
			dbPath = dbPath+name;
		}
		return new File(dbPath);
	}
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
	}
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
											   SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler)
	{
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(),factory,errorHandler) ;


	}
}
