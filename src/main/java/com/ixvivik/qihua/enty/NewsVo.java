/*
 * Plain serializable holder for one news item's fields, with no behaviour of its own; callers read
 * and write every field directly. Most fields start at Java defaults, but SeeFlag, toptime and the
 * last four flags start with set values.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsVo implements Serializable {
    public int ID;
    public String Subject;
    public String URL;
    public int Type;
    public int ServID;
    public int SendStatus;
    public String Summary;
    public String PictureFile;
    public int SendFlag;
    public String CreateTime;
    public String Senduser;
    public String sendName;
    public Integer ReadTimes;
    public String recvdepartments;
    public String recvusers;
    public int Revoke;
    public String RevokeTime;
    public String revokename;

    public Integer ApproveFlag;
    public String AppvoreTime;
    /**
     * SeeFlag is a boxed Integer but starts at 0, so unlike ApproveFlag and RecvFlag it is not
     * null on a new instance.
     */
    public Integer SeeFlag = 0;
    public Integer RecvFlag;
    public String RejectReason;
    public String toptime="";
    public String endtoptime;
    public String content;
    public ArrayList<String> imgPaths;
    public Integer draftflag;
    public Integer Deleted;
    public String LocalPictureFile;
    public Integer isZan=1;//0:未赞，1：已赞
    public Integer isHuifu=1;//0:可以恢复，1：不可以恢复
    public Integer isQueRen=1;//0:可以确认，1：不可以确认
    public int istop=0;//0:不执置顶，1：执行置顶
}
