/*
 * Plain holder for three string values, no logic or checks.
 */
package com.ixvivik.qihua.jni;

/**
 * 底层事件的三个字符串参数，打包后随 Message 传到主线程
 */
public class QihuaArg {
    public String m_Arg1;
    public String m_Arg2;
    public String m_Arg3;
}
