/*
 * Record of a handling action on a flow, with named constants for its state values and a helper
 * that decodes its content.
 */
package com.ixvivik.qihua.enty;

import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.jni.QihuaJni;

/**
 * 异常状态表
 */
public class FlowHandle {
    public static final int FLOW_HANDLE_STATE_DEFAULT = 0;
    public static final int FLOW_HANDLE_STATE_CLOSE = 1;//关闭
    public static final int FLOW_HANDLE_STATE_OUT_CAR = 2;//撤车
    public int id;   //消息内容ID
    public int flowID; //对应id表的ID
    public int userid; //处理的用户
    public String content; //内部文本信息
    public String crtime; //创建时间
    public int state; //0默认  1关闭  2撤车

    /**
     * Passes content and the given device token to QihuaJni's DecodeArgument through
     * CoreApp.INSTANCE and returns the result; the field itself is not reassigned.
     */
    public String decodeContent(String deviceToken) {
        return QihuaJni.getInstance(CoreApp.INSTANCE).DecodeArgument(content, deviceToken);
    }
}
