/*
 * Serializable data holder with public fields for one collected-information item. It covers the
 * template it came from (mbid, mbversion, mbname), the send and receive flags, sender and
 * recipients, fill counts and deadline, local and server file paths, and its draft, deleted,
 * expired, revoke and send states. It has no methods.
 */
package com.ixvivik.qihua.enty.infoCollectTable;

import java.io.Serializable;

public class InfocollectEntity implements Serializable
{
    public int    id;
    public int    servid;//主服务器ID
    public int    mbid;
    public int    mbversion;
    public String mbname;
    public String title;
    public String content;
    public int    seeflag;
    public int    sendflag;
    public int    recvflag;
    public int    senduser;
    public String sendname;
    public String recvusers;
    public int    filled;
    public int    filledcount;
    public String deadline;
    public String crtime;
    public String descinfo;
    public String detailurl;
    public int    draftflag; // 草稿
    public String LocalDocFile;
    public String LocalRecFile;
    public String LocalPicFile;
    public int    deleted; // 1 表示删除了，不在列表显示
    public int    expired; // 1 表示收文已过截止日期
    public int    sendstatus; // 发送状态
    public String docfile;
    public String recfile;
    public String picfile;
    public String Revoke; // 是否可撤销
    public String RevokeTime;
    
    public String updatetime;//信息最后修改时间
}
