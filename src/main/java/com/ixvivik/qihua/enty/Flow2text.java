package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 消息内容表
 */
public class Flow2text implements Serializable {
    public int ID;   //消息内容ID
    public int MsgID; //通知编号，此编号是本身表的编号ID
    /**
     * userid is an int here, while senduser in MessageNotice is a String.
     */
    public int userid; //用户ID
    public String content; //内部文本信息
    public String crtime; //创建时间,最后修改时间
}
