package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 流程审批信息表
 */
public class Flow2approvalinfo implements Serializable{
	 public int userid;   //用户ID
	 /**
	  * Matches the id of a Flow2flowinfo record.
	  */
	 public int flowID;   //流程ID,关联到Flow2Flowinfo.ID
	 public int sortorder; //审批流程的顺序
	 public String crtime; // 创建日期,最后修改日期
	 public int state; //审批状态:0-未审批   1-已审批 ,2-已审核   3 -已反馈 ,
	 public String content; //审批意见
}
