/*
 * Serializable holder for one short-message row, with public fields that callers fill and read
 * directly.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 短消息 (qihua_appmessage)
 */
public class AppMessage implements Serializable {
    public int ID;
    public int ServID;
    public int relationid; // 关联业务ID
    public int servtype; // 业务类型
    public String fromacc; // 发送人账号
    public String fromname; // 发送人姓名
    public String msgdesc; // 消息描述
    public String msgtime;
    /**
     * SeeFlag and deleted are ints whose meanings are set by the code that reads the table.
     */
    public int SeeFlag;
    public int deleted;
    public String ExtData; // 扩展数据
}
