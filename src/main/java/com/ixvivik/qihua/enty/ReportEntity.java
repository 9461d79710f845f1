/*
 * Serializable record of one report, with no methods. It holds stored and local paths for a
 * picture, a recording and a document, plus flags for remarks and forwarding.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class ReportEntity implements Serializable {
    public int id;
    public int servid;
    public int sendflag;
    public int sendstatus;
    public int senduser;
    public String sendname;
    public String subject;
    public String content;
    /**
     * picfile, recfile and docfile hold the stored paths and are kept apart from the Local* fields
     * below, which are used when sending.
     */
    public String picfile;
    public String recfile;
    public String docfile;
    public String detailurl;
    public String updatetime;
    public String crtime;
    public int Revoke;
    public String RevokeTime;
    public String LocalPicFile;//用于发送图片信息
    public String LocalRecFile;//用于发送语音信息
    public String LocalDocFile;//用于发送文件信息
    public int deleted;
    public int remarkflag;//是否有需评论者批注
    public String remarkusers; //需批注者列表
    public int remarked;//是否已经批注
    public int fwflag;//是否转发人员
    public String fwusers;//转发用户ID列表
    public int seeflag;//点评report的用户是否查看



    public int draftflag;//草稿标记,0正常，1草稿
}
