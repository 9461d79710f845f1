package com.ixvivik.qihua.utils;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本地日志文件：每天一个文件，放在 Constent.LogPath 下，名为 log_yyyyMMdd.txt。
 */
public class LogWriter {

    private static LogWriter instance;

    private final File logFile;

    private LogWriter(Context context) {
        File dir = new File(Constent.LogPath);
        if (!dir.exists() || dir.isFile()) {
            dir.mkdirs();
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        logFile = new File(dir, "log_" + day + ".txt");
    }

    /**
     * 第一次调用时准备好日志目录和当天的日志文件名，以后返回同一个实例。
     */
    public static synchronized LogWriter getInstance(Context context) {
        if (instance == null) {
            instance = new LogWriter(context);
        }
        return instance;
    }
}
