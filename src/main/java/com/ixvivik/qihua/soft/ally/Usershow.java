package com.ixvivik.qihua.soft.ally;

/**
 * 盟友风采实体类
 *
 */
public class Usershow {
	public int id;//id唯一标识
	public String username;// 姓名
	public String compname;// 公司名称
	public String duty;// 职位
	public String mobile1;// 电话
	public int sortindex;// 排序值
	public String url;// 链接
	/**
	 * Appended to QIhuaAPP.getSeverUrl(pictrue) to build the avatar URL.
	 */
	public String pictrue;// 头像
	public String bigpicurue;// 大头像
	public String createtime;// 创建时间
	public String jointime;// 入会时间
	public String industry;// 行业
	/**
	 * May hold several names separated by 、. The search list shows them separated by spaces.
	 */
	public String industryname;// 行业
}
