/*
 * Logging contract of ten methods under five names, each taking a tag and a message, with one
 * overload per name adding a Throwable, and each returning an int.
 */
package com.ixvivik.qihua.view.photoView.log;

/**
 * Log 日志接口类 利于以后扩展Log的使用方式
 */
public interface Logger {
    public int d(String tag, String msg);

    public int d(String tag, String msg, Throwable tr);

    public int e(String tag, String msg);

    public int e(String tag, String msg, Throwable tr);

    public int i(String tag, String msg);

    public int i(String tag, String msg, Throwable tr);

    public int v(String tag, String msg);

    public int v(String tag, String msg, Throwable tr);

    public int w(String tag, String msg);

    public int w(String tag, String msg, Throwable tr);
}
