/*
 * Serializable data holder for a notice, with no methods. Besides the notice itself it carries
 * meeting details such as times, place and sign-in data, plus media paths and vote state. Several
 * status fields, such as Type, SendStatus, SendFlag and Revoke, are Strings here, while NewsVo
 * declares them as ints.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

public class Notice implements Serializable {
    /**
     * ID is boxed but starts at 0, so a new Notice has no null ID until a caller sets one.
     */
    public Integer ID=0;
    public String Subject;
    public String URL;
    public String Type;
    public Integer ServID;
    public String SendStatus;
    public String SendFlag;
    public String sendUser;
    public String sendname;
    public String recvusers;
    public String recvdepartments;
    public String Revoke;
    public String RevokeName;
    public String CreateTime;
    public String toptime;
    public String endtoptime;
    public Integer draftflag;
    public String content;
    public Integer subtype;
    public String answerTime;
    public String startTime;
    public String stopTime;
    public String place;
    public String placeDesc;
    public String singInStartTime;
    public String singInEndTime;
    public String singInPlace;
    public int istop=0;
    public int isZan;//0:未赞，1：已赞
    public int isHuifu;//0:可以恢复，1：不可以恢复
    public int isQueRen;//0:可以确认，1：不可以确认
    /**
     * Created along with the object, so meetingSingIn is non-null on a freshly built Notice and
     * callers can fill its fields without a null check.
     */
    public MeetingSingIn meetingSingIn = new MeetingSingIn();
    public String Summary;
    public String LocalPictureFile;
    public String LocalRecordFile;
    public String RecvFlag;
    public String SeeFlag;
    public String Deleted;
    public String soundPath;
    public int audioduration;
    public ArrayList<String> imgPaths;
    public String localDocFile;
    public int ConfType = 0;//会议类型
    public int ConfManager = 0;//是否为会议管理员， 0：否 1：是
    public int wifiOn = 0; //0：否 1：是


    public String wPos;
    public String jPos;
    public String wifiName;

    public int fwid;//转发id
    public int modifyid;//转发类型

    public int voted;//投票状态
    public int voteexpire;

}
