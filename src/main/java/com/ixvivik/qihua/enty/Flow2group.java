/*
 * Serializable template group whose templates list is marked @DBInject(false) and is null until
 * assigned; toString includes that list through its own toString, or prints null.
 */
package com.ixvivik.qihua.enty;

import com.ixvivik.qihua.db.DBInject;

import java.io.Serializable;
import java.util.List;

/**
 * 手机办公模板组
 */
public class Flow2group implements Serializable{
	 public int ID;   //模板ID
	 public String name; //模板名称，分组名称
	 public int sortindex; //排序号
	 public String crname; //创建人名
	 public String crtime; //创建时间
	@DBInject(false)
	public List<Flow2template> templates;


	@Override
	public String toString() {
		return "Flow2group{" +
				"ID=" + ID +
				", name='" + name + '\'' +
				", sortindex=" + sortindex +
				", crname='" + crname + '\'' +
				", crtime='" + crtime + '\'' +
				", templates=" + templates +
				'}';
	}
}
