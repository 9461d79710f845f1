/*
 * Holds the integer codes for a schedule's repeat type, how a repeat ends and how it reminds, plus
 * static helpers that turn stored schedule fields into Chinese display text. getScheduleState asks
 * a ScheduleUtil, whose date range must already cover the date, for that day's schedules and rates
 * the day by who sent them. The repeat-text helpers parse comma-separated values (weekday indexes,
 * days of the month or yyyy-MM-dd dates) and join them with "、" and "，". getTime turns a
 * "yyyy-MM-dd HH:mm:ss" string into seconds since midnight.
 */
package com.ixvivik.qihua.soft.schedule.utils;

import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

public class ScheduleConfig {

    /**
     * Repeat types; ScheduleUtil.updateScheduleList switches on these values to choose how a
     * schedule's visible dates are expanded.
     */
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_WEEK = 1;
    public static final int REPEAT_MONTH = 2;
    public static final int REPEAT_DEFINE = 3;

    /**
     * How a repeat ends; ScheduleUtil reads EndText as an inclusive end date only when EndType
     * equals REPEAT_FINISH_DATE.
     */
    public static final int REPEAT_FINISH_NONE = 0;
    public static final int REPEAT_FINISH_COUNT = 1;
    public static final int REPEAT_FINISH_DATE = 2;

    public static final int SCHEDULE_REMIND_NONE = 0;
    public static final int SCHEDULE_REMIND_HAPPEN = 1;
    public static final int SCHEDULE_REMIND_BEFORE = 2;
    public static final int SCHEDULE_REMIND_DEFINE = 3;

    public static final int SCHEDULE_DETAIL_REQUEST_CODE = 100;

    //当天只有自己的日程时的状态
    public static final int STATE_BLUE = 1;

    //当天含有他人日程时的状态
    public static final int STATE_ORANGE = 2;

    /**
     * Returns 0 when the day has no schedules (null or empty list), STATE_ORANGE as soon as one
     * schedule was sent by someone else, and STATE_BLUE otherwise. Notices are matched on the
     * sender's account string, other schedules on the numeric sender ID.
     */
    public static int getScheduleState(LocalDate date,ScheduleUtil scheduleUtil){
        int currentUserId = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserID();
        String account = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserAccount();
        List<Schedule> schedules = scheduleUtil.getSchedulesByDate(date);
        boolean containsOtherSchedule = false;
        if(schedules != null && schedules.size() != 0){
            for (Schedule schedule : schedules) {
                if(schedule.isNotice){
                    if(!account.equals(schedule.sendAccount)){
                        containsOtherSchedule = true;
                        break;
                    }
                }else {
                    if(schedule.SendUserID != currentUserId){
                        containsOtherSchedule = true;
                        break;
                    }
                }
            }
            if(containsOtherSchedule)
                return STATE_ORANGE;
            else return STATE_BLUE;
        }else {
            return 0;
        }
    }

    /**
     * The input is a count of minutes: 120 gives "2小时" and 1440 gives "1天". Any other number comes
     * back unchanged, so "45" stays "45", while a non-numeric string makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static String getRemindBeforeTime(String time){
        String remindTime = time;
        switch (Integer.valueOf(time)){
            case 15:
                remindTime = "15分钟";
                break;
            case 30:
                remindTime = "30分钟";
                break;
            case 120:
                remindTime = "2小时";
                break;
            case 240:
                remindTime = "4小时";
                break;
            case 1440:
                remindTime = "1天";
                break;
            case 2880:
                remindTime = "2天";
                break;
        }
        return remindTime;
    }

    /**
     * 获取周重复信息
     * @param repeatText
     * @return
     */
    public static String getWeekRepeatInfo(String repeatText,String[] weeks){
        String resultStr = "";
        if(!TextUtils.isEmpty(repeatText)){
            // Each entry is a 1-based index into weeks, so it must lie between 1 and weeks.length.
            // For "1,3", weeks[0] and weeks[2] are joined with "、".
            String[] strs = repeatText.split(",");
            for (String s : strs) {
                resultStr += weeks[Integer.valueOf(s)-1]+"、";
            }
            if(!TextUtils.isEmpty(resultStr)){
                // Drops the trailing "、" left by the loop before the text is wrapped in "每…重复".
                resultStr = resultStr.substring(0, resultStr.length() - 1);
            }
            if(!TextUtils.isEmpty(resultStr)){
                resultStr = "每"+resultStr.substring(0, resultStr.length())+"重复";
            }
        }
        return resultStr;
    }

    /**
     * 获取月重复信息
     * @param repeatText
     * @return
     */
    public static String getMonthRepeatInfo(String repeatText,int repeatLast){
        String resultStr = "";
        // A day list and the last-day flag can each produce text alone. For "5,20" with repeatLast
        // 1 the result is "每月5日、20日重复，每月最后一天重复".
        if(!TextUtils.isEmpty(repeatText) || repeatLast == 1){
            if(!TextUtils.isEmpty(repeatText)){
                String[] strs = repeatText.split(",");
                for (String s : strs) {
                    resultStr += s+"日、";
                }
                if(!TextUtils.isEmpty(resultStr)){
                    resultStr = "每月"+resultStr.substring(0, resultStr.length() - 1)+"重复";
                }
            }


            if(repeatLast == 1) {
                if (!TextUtils.isEmpty(resultStr)) {
                    resultStr += "，每月最后一天重复";
                } else {
                    resultStr = "每月最后一天重复";
                }
            }
        }
        return resultStr;
    }


    public static String getCalendarRepeatInfo(String repeatText){
        if(TextUtils.isEmpty(repeatText)){
            return "";
        }
        String resultStr = "";
        String[] startInfoSplit = repeatText.split(",");

        //重新排序
        List<String> oldStartInfoList = Arrays.asList(startInfoSplit);
        List<String> newStartInfoList = new ArrayList<>();
        for (String s : oldStartInfoList) {
            newStartInfoList.add(s.trim());
        }
        // The dates have a fixed yyyy-MM-dd width, so sorting them as strings also puts them in
        // date order, which formatRepeatInfo needs in order to group them by year and month.
        Collections.sort(newStartInfoList);

        String prevData = "";
        for (String data : newStartInfoList) {
            data = data.trim();//2017-08-30
            resultStr = formatRepeatInfo(resultStr, data, prevData);
            prevData = data;
        }



        if(resultStr.endsWith("、")){
            resultStr = resultStr.substring(0,resultStr.length()-1);
        }
        if(!TextUtils.isEmpty(resultStr)){
            resultStr += "重复";
        }
        return resultStr;

    }

     /**
      * Appends one date, shortened against the previous date. For 2017-08-30, 2017-08-31,
      * 2017-09-02 and 2018-01-01 the text grows to "2017年08月30日、31日，09月02日重复，2018年01月01日", and the
      * caller then adds a final "重复". A repeated date is appended again as another "、day日".
      */
     private static String formatRepeatInfo(String resultStr, String data, String prevData) {
         String year,month,day;
         //转换
         year = data.substring(0, 4);
         month = data.substring(5, 7);
         day = data.substring(8, 10);

         if(TextUtils.isEmpty(prevData)){
             resultStr += year +"年" + month + "月" + day + "日";
         }else {
             String prevYear = prevData.substring(0, 4);
             String prevMonth = prevData.substring(5, 7);

             if(prevYear.equals(year) && prevMonth.equals(month)){
                 resultStr += "、" +  day + "日";
             }else if(prevYear.equals(year) && !prevMonth.equals(month)){
                 resultStr += "，" +  month + "月" + day + "日";
             }else if(!prevYear.equals(year)){
                 resultStr += "重复，" + year +"年" + month + "月" + day + "日";
             }
         }

         return resultStr;
     }


    /**
     * "2016-08-11 02:01:00";
     * @param time
     * @return
     */
    public static long getTime(String time){
        String hour = "0";
        String min = "0";
        try {
            hour = time.substring(11,13);
            min = time.substring(14,16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For "2016-08-11 02:01:00" this is 2*3600 + 1*60 = 7260. A null or too-short string is
        // caught above, so hour and minute stay "0" and the result is 0.
        return Integer.valueOf(hour) * 60 * 60 + Integer.valueOf(min) * 60;
    }
}
