/*
 * Serializable notice entry with a fixed serialVersionUID, so edits to the class do not change the
 * stream id by themselves; toString prints every field except that constant.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class MessageNotice implements Serializable{
	private static final long serialVersionUID = -2624380965209746011L;
	 public int msgid; //通知编号，此编号是本身表的编号ID
	 public String senduser; //通知发送方,与Userinfor中的UserID对应
	 public String subject; //通知主题
	 public String  senddate; //通知发送的日期
     public int gid;
	 public int type;
	@Override
	public String toString() {
		return "MessageNotice{" +
				"msgid=" + msgid +
				", senduser='" + senduser + '\'' +
				", subject='" + subject + '\'' +
				", senddate='" + senddate + '\'' +
				", gid=" + gid +
				", type=" + type +
				'}';
	}
}
