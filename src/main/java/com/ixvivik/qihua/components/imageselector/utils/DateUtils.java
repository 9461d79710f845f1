/*
 * Converts between date strings and Date objects using fixed Locale.CHINA patterns. getDateParse
 * tries each entry of PARSE_PATTERNS in order and returns the first that parses.
 * getDateFormatByData formats to minute precision, and DateTimeFormatEndMM chains the two to drop
 * the seconds from a stored timestamp.
 */
package com.ixvivik.qihua.components.imageselector.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期字符串与 Date 的转换
 */
public class DateUtils {

    /** 解析时依次尝试的格式 */
    private static final String[] PARSE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * 把 "yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm" 或 "yyyy-MM-dd" 转成 Date；空串或无法解析返回 null
     */
    public static Date getDateParse(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        // Trimming first lets input such as " 2019-03-01 " still parse.
        String value = date.trim();
        for (String pattern : PARSE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            // Strict parsing rejects values such as month 13 instead of rolling them into the next
            // year, so a bad string falls through to null.
            format.setLenient(false);
            try {
                // Longer patterns come first because parse(String) only needs a matching prefix;
                // with "yyyy-MM-dd" tried first, "2019-03-01 09:30" would parse and lose its time.
                return format.parse(value);
            } catch (ParseException e) {
                // 尝试下一个格式
            }
        }
        return null;
    }

    /**
     * Date 转成 "yyyy-MM-dd HH:mm"(与时间选择框的格式一致)
     */
    public static String getDateFormatByData(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /**
     * 时间字符串只显示到分钟："2019-03-01 09:30:00" → "2019-03-01 09:30"；无法解析时原样返回(null 返回 "")
     */
    public static String DateTimeFormatEndMM(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date = getDateParse(time);
        if (date == null) {
            return time;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }
}
