/*
 * Holds one process-wide Logger, a LoggerDefault at first, which setLogger replaces for every
 * later getLogger caller.
 */
package com.ixvivik.qihua.view.photoView.log;

/**
 * Log日志管理类
 */
public final class LogManager {

    private static Logger logger = new LoggerDefault();

    public static void setLogger(Logger aLogger) {
        logger = aLogger;
    }

    /**
     * Get the logger
     */
    public static Logger getLogger() {
        return logger;
    }
}
