package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class Message implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized messages readable after compatible field changes.
     */
    private static final long serialVersionUID = 6943692925504836731L;
    // 数据库设置
    public String sendtime;
    public String duration; //发送语音需要的时间（秒）
    public String crtime; //收到消息时填入时间
    public String crtimeTop; //大终端置顶时间
    public String fromuser; //发送方, 消息发送者,与Userinfor中的UserID对应
    public String content; //消息内容
    public Integer msgid; //消息编号
    /**
     * No meaning is given for the code 2.
     */
    public Integer issend;// 是否发送成功服务器 : 0-未发送   1-已发送
    // ,3 -发送失败
    // ,4 -服务器提示发送失败
    // ,5 -资源未知destToken
    public Integer totype; //目的对象类型
    public int servicetype; //服务场景类型
    public int servicetypeTop; //大终端服务场景类型
    public String accountTop; //大终端用户account
    public int isservice; //是否为服务标签账户,否-0 是-1
    public int isserviceTop; //大终端是否为服务标签账户,否-0 是-1
    public Integer ID; //消息内容ID
    public int deleted; //服务端是否已被删除
    public int msgtype; //0:text 1:union 2:image 3:audio 4:file 子表 5:meetingnotice 6:meetingcomment 7:meetingnoticeupdate 8:url
    public UserInfor userInfor;
    public ChatGroup chatGroup; //本地接收到的聊天消息，所属讨论组
    public String touser; //接收方
    public Integer sending; //是否正在发送
    public Integer sendfail; //是否发送失败
    public String account; //发送方账户
    public String unzipurl;
    public int unzipflag; //是否下载，0-未下载 ，1-已下载
    public long MessageCont;
    public int localsend;
    // 以下不进行数据库映射
    public boolean isDraft;
    public int extInt;
    public boolean extBoolean;
    public String extString;
    public Object extData;
    public Object relationData;
    //扩展
    public int deviceType = 2;//发送终端类型
    public String filepath; //该消息文档 库路径/文件名称
    public String localpath;//该消息文档 本地路径
    public Integer filesize;
    public Integer seeflag;//阅读状态，0-未读   1-已读
    public Integer sendProgressType = 0;
    public Integer sendProgressInt = 0;
    /**
     * Starts as "" rather than null, so string calls on a new message need no null check.
     */
    public String imageSize = "";
    public boolean flagTime = false;
    /**
     * Starts at 0, so unboxing it on a new message is safe (as sendProgressType and sendProgressInt).
     * Other Integer fields such as sending, seeflag and filesize start null and throw when unboxed.
     */
    public Integer soundAni = 0;//是否播放语音 1 是 0 否

    public Message() {

    }

}
