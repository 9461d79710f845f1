/*
 * Serves schedule and reminder records from the Qihua_schedule and qihua_schremind tables through
 * helpers inherited from BaseDbInterface. Each read builds its column list from the entity's field
 * names with DbInjectUtil.getFiledNames. It turns that list into a SELECT with getColumns or
 * getColumnsWithAlias. It then passes the SQL and the same list to getDataList or getData, while
 * the counts go through getDataCount. Deletion is logical: it sets a flag and leaves the row in
 * place.
 */
package com.ixvivik.qihua.db;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDbManager extends BaseDbInterface{
	private static ScheduleDbManager dbManager;


	protected ScheduleDbManager(QihuaJni qihuaJni){
		super(qihuaJni);
	}



	/**
	 * Double-checked locking creates the single instance under the class lock and passes it the
	 * QihuaJni obtained for the application instance.
	 */
	public static ScheduleDbManager getInstance(){
		if (dbManager == null){
			synchronized (ScheduleDbManager.class){
				if (dbManager == null){
					dbManager = new  ScheduleDbManager(QihuaJni.getInstance(QIhuaAPP.getInstance()));
				}
			}
		}
		return  dbManager;
	}


	//获取发件箱 日程列表
	public List<Schedule> getSendScheduleList(){

		List<String> columnList = DbInjectUtil.getFiledNames(Schedule.class);
		// The three list queries share Deleted = 0 and SendStatus = 0. The outbox adds SendFlag =
		// 1 and revokeFlag = 0 and returns the newest CreateTime first.
		String sql  = "SELECT "+ getColumns(columnList) + " FROM Qihua_schedule  where SendFlag =1 and Deleted = 0 and SendStatus =0  and revokeFlag = 0 order by CreateTime desc";
		return  getDataList(sql,columnList,Schedule.class);

	}

	//获取收件箱 日程列表
	public List<Schedule> getSharedScheduleList(){

		List<String> columnList = DbInjectUtil.getFiledNames(Schedule.class);
		String sql  = "SELECT "+ getColumns(columnList) + " FROM Qihua_schedule  where RecvFlag = 1 and Deleted = 0 and SendStatus =0 order by CreateTime desc";

		return  getDataList(sql,columnList,Schedule.class);

	}

	//获取 未读  日程共享列表
	public List<Schedule> getUnReadSharedScheduleList(){

		List<String> columnList = DbInjectUtil.getFiledNames(Schedule.class);
		// Differs from the inbox query by also requiring SendFlag = 0 and SeeFlag = 0, so only
		// received, unseen schedules remain.
		String sql  = "SELECT "+ getColumns(columnList) + " FROM Qihua_schedule  where SendFlag = 0 and RecvFlag = 1 and SendStatus =0 and Deleted = 0 and SeeFlag =0 order by CreateTime desc";

		return  getDataList(sql,columnList,Schedule.class);

	}

	//通过ID获取单条 日程
	public Schedule getScheduleById(int Id){
		List<String>  columnList = DbInjectUtil.getFiledNames(Schedule.class);
		// Id is an int, so the concatenated text is always a plain number.
		String sql  = "SELECT "+ getColumns(columnList) + " FROM Qihua_schedule  where SendStatus =0 and id ="+Id+" order by CreateTime desc";

		return  getData(sql,columnList,Schedule.class);
	}

	//通过 服务器ID  获取 单条日程
	public Schedule getScheduleByServId(int servId){
		List<String>  columnList = DbInjectUtil.getFiledNames(Schedule.class);
		String sql  = "SELECT "+ getColumns(columnList) + " FROM Qihua_schedule  where SendStatus =0 and ServID ="+servId+" order by CreateTime desc";

		return  getData(sql,columnList,Schedule.class);
	}

	//获取所有未读日程个数
	public int getUnreadScheduleCount(){

		// Selects only IDs, and getDataCount derives the total from these rows. The filter matches
		// the unread list except that it omits SendFlag = 0.
		return  getDataCount("SELECT ID FROM Qihua_schedule where RecvFlag = 1 and SeeFlag =0 and Deleted = 0 and SendStatus =0 ");

	}



	//根据 开始 +终止时间获取日程
	public List<Schedule> getSchedulesByDate(String startTime, String endTime){

		String start = startTime == null ? null : startTime.replace("'", "''");
		String end = endTime == null ? null : endTime.replace("'", "''");

		List<String> columnList = DbInjectUtil.getFiledNames(Schedule.class);
		// A row matches when it starts before endTime and either repeats (RepeatType != 0) or
		// starts after startTime. For a window from A to B, a one-off schedule starting before A
		// is excluded, while a repeating one starting before A is kept. Both bounds are compared
		// as quoted text literals.
		String sql  = "SELECT "+ getColumns(columnList) + " FROM Qihua_schedule  where startTime < '"+end +"' and (RepeatType != 0 or StartTime > '"+start+"' ) and SendStatus =0 and revokeFlag = 0 and DeleteMe =0 order by CreateTime desc";

		return  getDataList(sql,columnList,Schedule.class);




	}



	//按主题搜索发件列表
	public List<Schedule> searchSendSchedule(String userName){

		// 转义单引号，防止拼接 SQL 被破坏
		String keyword = userName == null ? null : userName.replace("'", "''");
		// The escaped keyword sits between % wildcards, so LIKE matches it anywhere in Subject.
		String where = " and Subject like '%" + keyword
				+ "%' ";

		List<String> columnList = DbInjectUtil.getFiledNames(Schedule.class);
		String sql  = "SELECT "+ getColumns(columnList) + " FROM Qihua_schedule  where SendFlag =1 and Deleted = 0 and SendStatus =0  and revokeFlag = 0 " +where+" order by CreateTime desc";


		return   getDataList(sql,columnList,Schedule.class);
	}

	//搜素 收件列表
	public List<Schedule> searchShareSchedule(String userName){

		// 转义单引号，防止拼接 SQL 被破坏
		String keyword = userName == null ? null : userName.replace("'", "''");
		String where = " and Subject like '%" + keyword
				+ "%' ";

		List<String> columnList = DbInjectUtil.getFiledNames(Schedule.class);
		String sql  = "SELECT "+ getColumns(columnList) + " FROM Qihua_schedule  where RecvFlag = 1 and Deleted = 0 and SendStatus =0 "+where+" order by CreateTime desc";


		return   getDataList(sql,columnList,Schedule.class);
	}


	//删除日程 逻辑删除
	public void deleteScheduleById(int id){

		// Only the deleted flag changes. The row stays in the table, and the list queries skip it
		// through Deleted = 0.
		String sql  = "update Qihua_schedule set deleted = 1 where id = "+id;
		executeSql(sql);



	}



	//获取所有 日程  提醒
	public List<ScheduleRemind> getScheduleReminds(){

		List<String> columnList = DbInjectUtil.getFiledNames(ScheduleRemind.class);
		List<String> scheduleColumList = new ArrayList<String>();
		scheduleColumList.add("Subject");
		scheduleColumList.add("StartTime");
		scheduleColumList.add("StopTime");
		scheduleColumList.add("Content");
		scheduleColumList.add("DeleteMe");
		scheduleColumList.add("RevokeFlag");
		// The join keeps reminders whose SchID equals a schedule's ServID. GROUP BY a.Id leaves
		// one row per reminder when several schedules share that ServID.
		String sql  = "SELECT "+ getColumnsWithAlias(columnList,"a") + ","+ getColumnsWithAlias(scheduleColumList,"b") + " FROM Qihua_schremind a , qihua_schedule b  where a.Deleted = 0 and a.SchID = b.ServID group by a.Id order by a.ID desc";
		// Appended only after the SQL is built, so the a-prefixed columns hold reminder fields
		// alone. The combined list then follows the SELECT order: reminder fields first, then the
		// six schedule fields.
		columnList.addAll(scheduleColumList);

		return  getDataList(sql,columnList,ScheduleRemind.class);
	}

	//获取单条 日程 提醒 根据ID
	public ScheduleRemind getScheduleRemindById(int id){

		List<String> columnList = DbInjectUtil.getFiledNames(ScheduleRemind.class);

		String sql  = "SELECT "+ getColumns(columnList) + " FROM qihua_schremind where id ="+id;


		return  getData(sql,columnList,ScheduleRemind.class);


	}

	//获取没有读的提醒
	public List<ScheduleRemind> getUnReadScheduleReminds(){

		List<String> columnList = DbInjectUtil.getFiledNames(ScheduleRemind.class);
		// Unlike getUnreadScheduleRemindCount, this also drops reminders whose schedule has
		// RevokeFlag or DeleteMe set, so the list size and that count can differ.
		String sql  = "SELECT "+ getColumnsWithAlias(columnList,"a") + " FROM Qihua_schremind a , qihua_schedule b where a.SeeFlag = 0 and a.Deleted = 0 and a.SchID = b.ServID and b.RevokeFlag= 0 and b.DeleteMe=0 group by a.ID order by a.ID desc";

		return  getDataList(sql,columnList,ScheduleRemind.class);
	}

	public int getUnreadScheduleRemindCount(){

		return  getDataCount("SELECT ID FROM qihua_schremind where SeeFlag =0 and Deleted = 0 ");

	}



}
