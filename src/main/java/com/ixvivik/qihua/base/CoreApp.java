/*
 * Process-wide static holder for the running Application, the server settings and a few storage
 * helpers. A static initializer finds the Application through reflection when the class is first
 * used, and every helper that touches INSTANCE depends on that having succeeded. init copies a
 * Builder's values into the public static fields and starts the image loader, so those fields keep
 * their defaults until it runs.
 */
package com.ixvivik.qihua.base;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixvivik.qihua.jni.QihuaJni;

import java.io.File;

public class CoreApp {
    public static Application INSTANCE = null;

    
    public static String IP;
    public static int PORT;
    public static String VERSION;
    public static int SYSTEM_TYPE;

    public static boolean ISDEBUG;
    
    public static CoreCallback CORE_CALLBACK;


    static {
        // Tries AppGlobals first; a null result throws so the catch falls back to ActivityThread.
        // If both fail, INSTANCE stays null and later calls that use it throw
        // NullPointerException.
        try {
            INSTANCE = (Application) Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null);
            if (INSTANCE != null) {
            } else {
                throw new IllegalStateException("Static initialization of Applications must be on main thread.");
            }
        } catch (final Exception e) {
            Log.e("tag", "Failed to get current application from AppGlobals." + e.getMessage());
            try {
                INSTANCE = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (final Exception ex) {
                Log.e("tag", "Failed to get current application from ActivityThread." + ex.getMessage());
            }
        }
    }

    public static String getAppDataDir() {
        // For example, a package name "p" gives "/data/data/p/".
        return "/data/data/" + INSTANCE.getPackageName() + "/";
    }


    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
        ImageLoader.getInstance().init(config);
    }


    public static String picTempPath = "";

    //数据库所在路径
    public static File getDatabasePath(String dbfile) {

        // Builds "<files dir>/qihua/dbPath/" and creates any missing directories before the file
        // is named inside it.
        String path = INSTANCE.getFilesDir()
                + File.separator + "qihua/dbPath/";
        File destDir = new File(path);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        // The search is for a backslash followed by a slash; when the path lacks that pair, the
        // name is appended directly, so "a.db" becomes "<files dir>/qihua/dbPath/a.db".
        if (destDir.getAbsolutePath().lastIndexOf("\\/") != -1) {
            dbfile = path + File.separator + dbfile;
        } else {
            dbfile = path + dbfile;
        }
        return new File(dbfile);


    }

    /**
     * Opens or creates the database in private mode only to learn its full path, closes it at
     * once, and returns "" if SQLite throws.
     */
    public static String CreateDatabase(String dbName) {
        try {
            // 获得SQLite数据库
            SQLiteDatabase db = CoreApp.INSTANCE.openOrCreateDatabase(dbName,
                    Context.MODE_PRIVATE, null);
            String str = db.getPath();

            db.close();

            return str;
        } catch (SQLiteException e) {
            return "";
        }
    }

    public static String serverUrl = "";
    public static String getSeverUrl(String serverName){
        serverUrl = "http://"+ QihuaJni.getInstance(INSTANCE).GetFileServer(serverName+"");
        return serverUrl;
    }





    /**
     * Fields never set on the Builder arrive here as null, 0 or false; the image loader is started
     * with INSTANCE, so the Application must have been found.
     */
    public static void init(CoreApp.Builder builder){
        IP = builder.ip;
        PORT = builder.port;
        VERSION = builder.version;
        SYSTEM_TYPE = builder.systemType;
        ISDEBUG = builder.isDebug;
        CORE_CALLBACK = builder.coreCallback;

        initImageLoader(INSTANCE);
    }

    /**
     * Each setter stores one value and returns the same Builder, so calls can be chained before
     * passing it to init.
     */
    public static class Builder {

        String ip;
        int port;
        String version;
        int systemType;
        boolean isDebug;
        CoreCallback coreCallback;

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }
        public Builder setSystemType(int systemType) {
            this.systemType = systemType;
            return this;
        }
        public Builder setIP(String ip) {
            this.ip = ip;
            return this;
        }
        public Builder setPort(int port) {
            this.port = port;
            return this;
        }
        public Builder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }
        public Builder setCoreCallback(CoreCallback coreCallback) {
            this.coreCallback = coreCallback;
            return this;
        }
    }


 }
