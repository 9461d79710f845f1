package com.ixvivik.qihua.enty;

import com.ixvivik.qihua.db.DBInject;

import java.io.Serializable;
import java.util.List;

/**
 * 消息内容表
 */
public class Flow2component implements Serializable{
	 public int ID;   //消息内容ID
	 public int relationid;
	 public String name; //名称
	 public int type;
	//组件类型,
	// ID,1- 标题  title
	// ,2-单行文本 text
	// ,3-多行文本 detail
	// ,4-数字 number
	// ,5 -选择list
	// ,6 -子表选择 detail
	// ,7、日期区间select
	// 8.日期时间select
	// ,9、日期区间设置select
	// ,10、日期时间设置sele
	// 11.审批
	// ,13时间
	 public int sortindex;
	 public int isdetail;
	 public String descinfo; //附属信息
	 public String crname; //最后修改人
	 public String crtime; //创建时间,最后修改时间
	@DBInject(false)
	public List<Flow2component> details;
	 @DBInject(false)
	 public String value; //值
	 @DBInject(false)
	 public String extdata; //扩展字段,[{"key":1,"val":"a"},{"key":2,"val":"b"}]

	@Override
	public String toString() {
		// The output starts with ", name" and prints only name, type, value and extdata.
		return "Flow2component{" +
				", name='" + name + '\'' +
				", type=" + type +
				", value='" + value + '\'' +
				", extdata='" + extdata + '\'' +
				'}';
	}

}
