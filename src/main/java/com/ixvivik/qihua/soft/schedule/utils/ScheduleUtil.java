/*
 * Builds an index from each day (a yyyy-MM-dd key) to the schedules visible on that day, across a
 * date range set by setDateRange. Each call to setDateRange rebuilds the whole index: meeting
 * notices are placed on their start date, and stored schedules that list the current user as a
 * receiver are placed on their start date and then expanded by weekly, monthly or custom-date
 * repeats. getSchedulesByDate then reads from the index. addScheduleToMap is the single point of
 * insertion and keeps each schedule at most once per day.
 */
package com.ixvivik.qihua.soft.schedule.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * 说明：需加载某个范围里的所有日程，继而操作
 */

public class ScheduleUtil {
	/**
	 * Keys come from LocalDate.toString(), so lookups must use the same yyyy-MM-dd form.
	 */
	private Map<String,List<Schedule>> map = new HashMap<>();


	/**
	 * 加载某个范围里并重复的日程
	 */
	private LocalDate fromDate;
	private LocalDate toDate;

	/**
	 * Read once when the object is built, so a later change of user is not reflected in this
	 * instance.
	 */
	private int userId = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserID();

	/**
	 * Both ends are widened by one day. Because the repeat checks use the strict isAfter and
	 * isBefore against fromDate and toDate, this makes the requested first and last days count as
	 * inside the range.
	 */
	public void setDateRange(LocalDate fromDate, LocalDate toDate){
		this.fromDate = fromDate.plusDays(-1);//往前多取一天
		this.toDate = toDate.plusDays(1);//往后多取一天
		updateScheduleList();
	}

	/**
	 * Returns null for a day with nothing on it, and also before setDateRange has been called.
	 */
	public List<Schedule> getSchedulesByDate(LocalDate localDate) {
		return map.get(localDate.toString());
	}

	private void updateScheduleList() {
		map.clear();
		String fromDateStr = StringUtils.formatDateTime(fromDate.toDate(),"yyyy-MM-dd HH:mm:ss");
		String toDateStr = StringUtils.formatDateTime(toDate.toDate(),"yyyy-MM-dd HH:mm:ss");
		List<Notice> list = QIhuaAPP.getInstance().dbSevice().getMeetingNoticeByRange(fromDateStr,toDateStr);
		for (Notice notice : list) {
			Schedule schedule = new Schedule();
			schedule.StartTime = notice.startTime;
			schedule.ID = notice.ID;
			schedule.Subject = notice.Subject;
			schedule.SendName = notice.sendname;
			schedule.sendAccount = notice.sendUser;
			schedule.isNotice = true;
			schedule.notice = notice;

			LocalDate localDate = getLocalDateFromStr(notice.startTime);

			addScheduleToMap(localDate.toString(),schedule);
		}

		// Notices are added before schedules. Their IDs are kept apart in addScheduleToMap by the
		// isNotice flag, so a notice and a schedule with the same ID can share a day.
		List<Schedule> scheduleList = ScheduleDbManager.getInstance().getSchedulesByDate(fromDateStr, toDateStr);
		for (Schedule schedule : scheduleList) {
			//先判断消息的接收人中是否包含了我
			if(scheduleContainsMe(schedule.RecvUser)){
				//起始日期总是可见
				getNoneEnableDate(schedule);
				switch (schedule.RepeatType){
					case ScheduleConfig.REPEAT_WEEK:
						getWeekEnableDate(schedule);
						break;
					case ScheduleConfig.REPEAT_MONTH:
						getMonthEnableDate(schedule);
						break;
					case ScheduleConfig.REPEAT_DEFINE:
						getDefineEnableDate(schedule);
						break;
				}
			}
		}
	}

	/**
	 * 无重复时的可见时间
	 */
	private void getNoneEnableDate(Schedule schedule) {
		//2016-08-27 17:18:25
		try {
			// A StartTime shorter than 10 characters throws here and is caught, so that schedule
			// is simply left off its start date.
			String dateStr = schedule.StartTime.substring(0,10);
			addScheduleToMap(dateStr, schedule);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 自定义重复时可见时间
	 */
	private void getDefineEnableDate(Schedule schedule) {
		if(TextUtils.isEmpty(schedule.StartTime) || TextUtils.isEmpty(schedule.RepeatText)){
			return;
		}

		LocalDate startDate = getLocalDateFromStr(schedule.StartTime);
		if(null == startDate)
			return;

		String[] splits = schedule.RepeatText.split(",");
		for (String split : splits) {
			LocalDate localDate = getLocalDateFromStr(split.trim());
			if(null == localDate)
				continue;
			// With a requested range of 2017-08-01 to 2017-08-31, fromDate is 07-31 and toDate is
			// 09-01, so 08-01 through 08-31 pass. The startDate.plusDays(-1) test also admits a
			// date equal to the start date.
			if(localDate.isAfter(fromDate) && localDate.isBefore(toDate) && localDate.isAfter(startDate.plusDays(-1))){
                  addScheduleToMap(localDate.toString(),schedule);
			}
		}
	}

	@NonNull
	private LocalDate getLocalDateFromStr(String str) {
		LocalDate localDate = null;
		Integer year,month,day;
		try {
			year = Integer.valueOf(str.substring(0,4));
			month = Integer.valueOf(str.substring(5,7));
			day = Integer.valueOf(str.substring(8,10));

			localDate = new LocalDate(year,month,day);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return localDate;
	}

	/**
	 * 根据月重复信息获取其可见时间
	 */
	private void getMonthEnableDate(Schedule schedule) {

		LocalDate startDate = getLocalDateFromStr(schedule.StartTime);
		if(null == startDate)
			return;

		LocalDate endDate = null;
		if(schedule.EndType == ScheduleConfig.REPEAT_FINISH_DATE){
			LocalDate finishDate = getLocalDateFromStr(schedule.EndText);
			// Adding one day lets the strict isBefore below still include the finish date itself.
			if(null != finishDate)
				endDate = finishDate.plusDays(1);
		}

		// With empty RepeatText only the last day (RepeatLast 1) can be added.
		if(TextUtils.isEmpty(schedule.RepeatText) && schedule.RepeatLast != 1)
			return;
        //08,07,06
	    List<String> splits = new ArrayList<>();

		if(!TextUtils.isEmpty(schedule.RepeatText))
			splits.addAll(Arrays.asList(schedule.RepeatText.split(",")));

		//把本月最后一天当成 在 该月
		int actualMaximum = fromDate.plusDays(1).dayOfMonth().getMaximumValue();

		if(schedule.RepeatLast == 1 ){
			if(!splits.contains(actualMaximum+"")){
				splits.add(actualMaximum+"");
			}
		}

		for (String split : splits) {
			// Skips days the month lacks. For a range starting 2017-02-01 with RepeatText "15,30"
			// and RepeatLast 1, the maximum is 28, so "28" is appended, 30 is skipped, and 02-15
			// and 02-28 are added.
			if(Integer.valueOf(split) > actualMaximum)
				continue;
			LocalDate month = fromDate.plusDays(1).withDayOfMonth(Integer.valueOf(split));
			if(null == endDate || month.isBefore(endDate)){
				if(month.isAfter(startDate.plusDays(-1))){
					addScheduleToMap(month.toString(),schedule);
				}
			}
		}
	}

	/**
	 * 周，每周的星期几是固定的，不需要求余
	 */
	private void getWeekEnableDate(Schedule schedule) {
		LocalDate startDate = getLocalDateFromStr(schedule.StartTime);
		if(null == startDate)
			return;

        LocalDate endDate = null;
		if(schedule.EndType == ScheduleConfig.REPEAT_FINISH_DATE){
			endDate = getLocalDateFromStr(schedule.EndText);
		}

		if(TextUtils.isEmpty(schedule.RepeatText))
			return;

		String[] splits = schedule.RepeatText.split(",");

		//从某周开始
		int a = 0;
		boolean isBreak = false;

		LocalDate lastDate = fromDate;
		while (lastDate.isBefore(toDate) && !isBreak){
			for (String split : splits) {
				int dayOfWeek;
				try {
					dayOfWeek = Integer.valueOf(split);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				//获取每周的具体值
				LocalDate date;
				if(a == 0){
					// withDayOfWeek keeps the same ISO week (1 is Monday, 7 is Sunday), so each
					// pass a steps a whole week forward from fromDate's week.
					date = fromDate.withDayOfWeek(dayOfWeek);
				}else {
					//加7天意味着到下周的此刻
					date = fromDate.plusDays(7 * a).withDayOfWeek(dayOfWeek);
				}

				// Weekdays that fall before the range or before the schedule's start in the
				// current week are skipped, so the early part of the first week is not added.
				if(date.isBefore(fromDate) || date.isBefore(startDate))
					continue;

				//退出循环
				if(null != endDate && date.isAfter(endDate)){
					isBreak = true;
					break;
				}

				//退出循环
				if(date.isBefore(toDate)){
					//保存数据
					addScheduleToMap(date.toString(),schedule);
					// With fromDate 2017-07-31 (a Monday), toDate 2017-09-01 and RepeatText "3",
					// the Wednesdays 08-02 to 08-30 are added. 09-06 then sets lastDate past
					// toDate, which ends the outer loop.
					lastDate = date;
				}else {
					lastDate = date;
					break;
				}
			}

			a ++;
		}

	}

	/**
	 * 加入到map中
	 * @param dateStr 日期
	 * @param schedule 日程
	 */
	private void addScheduleToMap(String dateStr, Schedule schedule) {
		// The list for a day is created on first use, so the map holds no empty days.
		List<Schedule> scheduleList = map.get(dateStr);
		if(scheduleList == null){
			scheduleList = new ArrayList<>();
			map.put(dateStr,scheduleList);
		}

		if(!isContainsSchedule(schedule,scheduleList)){
			scheduleList.add(schedule);
		}
	}

	/**
	 * 判断是否已经包含改项了
	 */
	private boolean isContainsSchedule(Schedule schedule,List<Schedule> scheduleList) {
		boolean isConatins = false;
		for (Schedule sc : scheduleList) {
			// Identity is the pair of ID and isNotice, so a start date that a repeat rule produces
			// again is still stored only once.
			if(sc.ID == schedule.ID && sc.isNotice == schedule.isNotice){
				isConatins = true;
				break;
			}
		}
		return isConatins;
	}

	private boolean scheduleContainsMe(String recvUser) {
		if(!TextUtils.isEmpty(recvUser))
			return Arrays.asList(recvUser.split(",")).contains(""+userId);
		return false;
	}

	/**
	 * 判断日程是否有修改，目前始终视为未修改
	 */
	public static boolean isScheduleChanged(Schedule oldSch,Schedule newItem){
		return false;
	}

}
