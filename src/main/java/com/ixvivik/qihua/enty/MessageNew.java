package com.ixvivik.qihua.enty;

/*
服务消息列表
 */
public class MessageNew {
    /**
     * The top-suffixed fields mirror the plain ones for the large terminal, per their notes.
     */
    public long Count;
    public String account;
    public String accounttop;
    public String crtime;//内部消息crtime
    public String crtimetop;//大终端消息crtime
    public int isservice; // ,是否为服务标签账户,否-0 是-1
    public int isservicetop; //大终端是否为服务标签账户,否-0 是-1
    public int msgid; // 消息编号
    public int servicetype; // 服务场景类型
    public int servicetypetop; //大终端 场景类型
}
