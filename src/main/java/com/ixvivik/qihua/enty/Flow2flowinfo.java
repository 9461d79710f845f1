/*
 * Serializable record of one mobile-office flow instance, with file references in server and local
 * form, approval and send state flags, and an attached approval entry. generateTempFlow takes a
 * snapshot of the editable fields, and isChanged later compares the current values against it;
 * toString prints the fields, including the attached approval object.
 */
package com.ixvivik.qihua.enty;

import android.text.TextUtils;

import com.ixvivik.qihua.db.DBInject;

import java.io.Serializable;

/**
 * 手机办公模板实例返回消息内容ID
 */
public class Flow2flowinfo implements Serializable{
	 public int id;   //消息内容ID, 主键值
	 public int servid; //, 客户端本地生成的消息ID,,long
	 public int senduser; //,发送方用户ID.

    public String sendname;
    public int mbid;
    public int mbversion;
    public String mbname;
    public int fasttype;
    public String fasttext;
    public String content;
    /**
     * Each file kind comes as a pair, the plain field and a Local-prefixed one; only the Local
     * ones take part in the snapshot and the change check.
     */
    public String docfile;
    public String LocalDocFile;
    public String picfile;
    public String LocalPicFile;
    public String recfile;
    public String LocalRecFile;
    public String approvalusers;
    public String fwuser;
    public int fwflag;
    public int approvflag;  //审批状态   0.无审批   1. 待审批   2。已审批   3已反馈
    public int handlestate;  //处理状态   0.待处理   1。已完成
    public int Revoke;
    public String RevokeTime;
    public String crtime;
	 public String updatetime;
	 public int sendflag; //,是否发送状态,true:已成功发送到服务端,false:未成功发送到服务端.
	 public int recvflag; //,是否接收状态,true:已经接收到服务端确认,false:未接收到服务端确认.,
	 public int sendstatus; //,是否草稿, false:草稿

    public int deleted; //,服务端是否已被删除, false:未删除, true:已删除
	 public int seeflag; //,是否被查看， 0无查看，1已经查看
	 public int draftflag; //,是否被审批， true，已经审批，false，还未审批；0:未审批， 1：被通过 ， 2：被驳回
	 public String descinfo; //附属详情
	 public String prompttext; //提示内容




	 @DBInject(false)
	 public Flow2approvalinfo flow2approvalinfo;


	/**
	 * Copies only content, approvalusers, fwuser and the three local file paths, which are exactly
	 * what isChanged compares; ids, flags and server paths stay at their defaults.
	 */
	public Flow2flowinfo generateTempFlow(){
		Flow2flowinfo flow2flowinfo = new Flow2flowinfo();
		flow2flowinfo.content = this.content;
		flow2flowinfo.approvalusers = approvalusers;
		flow2flowinfo.fwuser = fwuser;
		flow2flowinfo.LocalRecFile = LocalRecFile;
		flow2flowinfo.LocalPicFile = LocalPicFile;
		flow2flowinfo.LocalDocFile = LocalDocFile;
		return flow2flowinfo;
	}

	/**
	 * A null argument counts as changed. A field pair is equal when both values are null or empty,
	 * or when the argument's value equals this one's; any mismatch returns true. For example, a
	 * snapshot LocalPicFile of null and a current one of "" are equal, while a snapshot content of
	 * "a" and a current content of "a " count as changed. docfile, picfile and recfile are not
	 * compared.
	 */
	public boolean isChanged(Flow2flowinfo flow2flowinfo) {
		if (flow2flowinfo==null){
			return true;
		}
		boolean content = TextUtils.isEmpty(flow2flowinfo.content)?TextUtils.isEmpty(this.content) : flow2flowinfo.content.equals(this.content);
		boolean approvalusers = TextUtils.isEmpty(flow2flowinfo.approvalusers)?TextUtils.isEmpty(this.approvalusers) : flow2flowinfo.approvalusers.equals(this.approvalusers);
		boolean fwuser = TextUtils.isEmpty(flow2flowinfo.fwuser)?TextUtils.isEmpty(this.fwuser) :flow2flowinfo.fwuser.equals(this.fwuser);
		boolean LocalDocFile = TextUtils.isEmpty(flow2flowinfo.LocalDocFile)?TextUtils.isEmpty(this.LocalDocFile) :flow2flowinfo.LocalDocFile.equals(this.LocalDocFile);
		boolean LocalPicFile = TextUtils.isEmpty(flow2flowinfo.LocalPicFile)?TextUtils.isEmpty(this.LocalPicFile) :flow2flowinfo.LocalPicFile.equals(this.LocalPicFile);
		boolean LocalRecFile = TextUtils.isEmpty(flow2flowinfo.LocalRecFile)?TextUtils.isEmpty(this.LocalRecFile) :flow2flowinfo.LocalRecFile.equals(this.LocalRecFile);
		return !(content && approvalusers && fwuser && LocalDocFile && LocalPicFile && LocalRecFile);
	}

	@Override
	public String toString() {
		// Strings are quoted and numbers are not; the approval object prints through its own
		// toString, or as null when unset.
		return "Flow2flowinfo{" +
				"id=" + id +
				", servid=" + servid +
				", senduser=" + senduser +
				", sendname='" + sendname + '\'' +
				", mbid=" + mbid +
				", mbversion=" + mbversion +
				", mbname='" + mbname + '\'' +
				", fasttype=" + fasttype +
				", fasttext='" + fasttext + '\'' +
				", content='" + content + '\'' +
				", docfile='" + docfile + '\'' +
				", LocalDocFile='" + LocalDocFile + '\'' +
				", picfile='" + picfile + '\'' +
				", LocalPicFile='" + LocalPicFile + '\'' +
				", recfile='" + recfile + '\'' +
				", LocalRecFile='" + LocalRecFile + '\'' +
				", approvalusers='" + approvalusers + '\'' +
				", fwuser='" + fwuser + '\'' +
				", approvflag=" + approvflag +
				", handlestate=" + handlestate +
				", Revoke=" + Revoke +
				", RevokeTime='" + RevokeTime + '\'' +
				", crtime='" + crtime + '\'' +
				", updatetime='" + updatetime + '\'' +
				", sendflag=" + sendflag +
				", recvflag=" + recvflag +
				", sendstatus=" + sendstatus +
				", deleted=" + deleted +
				", seeflag=" + seeflag +
				", draftflag=" + draftflag +
				", descinfo='" + descinfo + '\'' +
				", prompttext='" + prompttext + '\'' +
				", flow2approvalinfo=" + flow2approvalinfo +
				'}';
	}
}
