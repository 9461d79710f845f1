package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 消息内容表
 */
public class Flow2detail implements Serializable{
	 public int ID;   //消息内容ID

	 public String title; //标题
	 /**
	  * Two components with the same sortindex in one message would make the display order
	  * ambiguous.
	  */
	 public int sortindex; //排序号,控制组件显示顺序,同一消息内的单元不能相同
	 public int state;
	 public String descinfo; //附属信息
	 public String crname; //最后修改人
	 public String crtime; //创建时间,最后修改时间
}
