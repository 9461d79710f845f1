/*
 * Static helpers that format and parse strings, dates, file sizes and numbers. Several
 * relative-time formatters compare a Date with the current clock and fall back to formatDateTime
 * with the caller's pattern. They find today's and yesterday's midnight by formatting a Date as
 * "yyyy-MM-dd 00:00:00" text and reparsing it with parseDate, which goes through the shared
 * dateFormat field. The parse helpers print and swallow parse errors, returning null or zero
 * instead of throwing. isShowTopImg relies on the private caomparDate comparison.
 */
package com.ixvivik.qihua.utils;

import android.annotation.SuppressLint;

import com.ixvivik.qihua.view.datepicker.PickerType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {


	/**
	 * Single formatter shared by parseDate(String); the midnight strings built in the smart-time
	 * formatters must match this pattern so they reparse.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Charset used by MD5Encode to turn the input into bytes before hashing.
	 */
	public final static String CHARSET = "UTF-8";


	/**
	 * Returns null for a null array and "" for an empty one; otherwise separators go only between
	 * elements, e.g. join(",", {"a","b","c"}) gives "a,b,c".
	 */
	public static String join(String seperator, String[] strings) {
		if (strings == null) {
			return null;
		}
		if (strings.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(strings[0]);
		int N = strings.length;
		for (int i = 1; i < N; i++) {
			sb.append(seperator).append(strings[i]);
		}
		return sb.toString();
	}

	/**
	 * Cuts only when value is longer than count, e.g. subStr("abcdef", 4) gives "abcd..."; a
	 * string of exactly count characters comes back unchanged, so a cut result is count + 3
	 * characters long.
	 */
	public static String subStr(String value,int count) {
		String result = "";
		int strCount = value.length();
		if(strCount>count){
			result = value.substring(0, count)+"...";
		}else{
			result = value;
		}
		return result;
	}

	/**
	 * Inserts a single line break after the eighth character, e.g. "abcdefghij" becomes
	 * "abcdefgh\nij"; strings of eight characters or fewer are returned as they are, and longer
	 * ones still get only one break.
	 */
	public static String setTextNewLine(String value) {
		String result = "";
		int strCount = value.length();
		if(strCount>8){
			StringBuffer sb = new StringBuffer(value);
			sb.insert(8, "\n");
			result = sb.toString();
		}else{
			result = value;
		}
		return result;
	}

	/**
	 * The first element is converted with toString, while later ones go through
	 * StringBuilder.append, which writes a null element as "null".
	 */
	public static String join(String seperator, Integer[] strings) {
		if (strings == null) {
			return null;
		}
		if (strings.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(strings[0].toString());
		int N = strings.length;
		for (int i = 1; i < N; i++) {
			sb.append(seperator).append(strings[i]);
		}
		return sb.toString();
	}

	/**
	 * Wording is picked by elapsed whole minutes, truncated by integer division: 150 seconds ago
	 * gives 2 and "刚刚" (just now), 30 minutes gives "30分钟前". A future time gives a negative delta
	 * and also lands on "刚刚".
	 */
	public static String formatSmartDateTimeChat(Date time, String format) {
		if (time == null) {
			return null;
		}
		long delta = (System.currentTimeMillis() - time.getTime()) / 1000/60;
		if (delta <= 59) {
			if (delta<=2){
				return "刚刚";
			}else{
				return delta + "分钟前";
			}
		}
		// Whole hours from 1 up to 8 give "N小时前"; at 60 minutes the hour count is already 1, so
		// there is no gap between the two ladders.
		delta = (System.currentTimeMillis() - time.getTime()) / 1000/60/60;
		if (delta <= 8) {
			return delta + "小时前";
		}

		Date now = new Date();
		// Today's midnight is found by formatting now with a zeroed time and reparsing it through
		// the shared pattern in parseDate.
		Date today = parseDate(formatDateTime(now, "yyyy-MM-dd 00:00:00"));
		if (time.getTime() > today.getTime()) {
			return formatDateTime(time, "今天 HH:mm");
		}

		// Yesterday's midnight is derived from the moment exactly 24 hours before now, then
		// truncated to its day the same way.
		Date last = new Date(now.getTime() - 24 * 60 * 60 * 1000);
		last = parseDate(formatDateTime(last, "yyyy-MM-dd 00:00:00"));
		if (time.getTime() > last.getTime()) {
			return formatDateTime(time, "昨天 HH:mm");
		}

		// Anything before yesterday's midnight uses the caller's pattern.
		return formatDateTime(time, format);
	}
	/**
	 * Same today, yesterday and caller-pattern ladder without the minute or hour wording, so any
	 * time after today's midnight, future times included, is shown as "今天 HH:mm".
	 */
	public static String formatSmartDateTimeChatNotice(Date time, String format) {
		if (time == null) {
			return null;
		}

		Date now = new Date();
		Date today = parseDate(formatDateTime(now, "yyyy-MM-dd 00:00:00"));
		if (time.getTime() > today.getTime()) {
			return formatDateTime(time, "今天 HH:mm");
		}

		Date last = new Date(now.getTime() - 24 * 60 * 60 * 1000);
		last = parseDate(formatDateTime(last, "yyyy-MM-dd 00:00:00"));
		if (time.getTime() > last.getTime()) {
			return formatDateTime(time, "昨天 HH:mm");
		}

		return formatDateTime(time, format);
	}

	public static String formatFileSize(long l) {
		// l / 1024 is long division before widening, so kb holds whole kilobytes: 1536 bytes gives
		// 1.0 and "1KB". Below 1024 bytes the raw count is shown.
		double kb = l / 1024;
		if (kb < 1)
			return l + "Byte(s)";
		// From here the values are doubles and keep fractions, e.g. 1572864 bytes gives kb 1536.0,
		// mb 1.5 and "1.5MB".
		double mb = kb / 1024;
		if (mb < 1) {
			// Going through Double.toString rounds the short decimal text rather than the full
			// binary value of the double.
			BigDecimal b = new BigDecimal(Double.toString(kb));
			return b.setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gb = mb / 1024;
		if (gb < 1) {
			BigDecimal b = new BigDecimal(Double.toString(mb));
			return b.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		double tb = gb / 1024;
		if (tb < 1) {
			BigDecimal b = new BigDecimal(Double.toString(gb));
			return b.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
		}
		// The terabyte case builds the BigDecimal straight from the double; setScale then rounds
		// it to one decimal.
		BigDecimal b = new BigDecimal(tb);
		return b.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
	}

	/**
	 * Builds a new formatter on each call; a null time yields null instead of formatted text.
	 */
	public static String formatDateTime(Date time, String format) {
		if (time == null) {
			return null;
		}
		SimpleDateFormat f = new SimpleDateFormat(format);
		return f.format(time);
	}
	


	/**
	 * duration is in seconds and seconds themselves are never shown. 90061 gives 1 day, 3661 left,
	 * 1 hour, 61 left, and minutes are skipped because days were shown: "1天1小时". 3720 gives
	 * "1小时2分"; under 60 seconds the result is "".
	 */
	public static String formatDuration(int duration) {
		StringBuilder sb = new StringBuilder();

		int d = duration / (24 * 60 * 60);
		if (d > 0) {
			sb.append(d);
			sb.append("天");
			duration = duration % (24 * 60 * 60);
		}

		int h = duration / (60 * 60);
		if (h > 0) {
			sb.append(h);
			sb.append("小时");
			duration = duration % (60 * 60);
		}

		if (d <= 0) {
			int m = duration / 60;
			if (m > 0) {
				sb.append(m);
				sb.append("分");
			}
		}

		return sb.toString();
	}

	/**
	 * Replaces {n} placeholders with args[n]; indexes past the end stay as written, so
	 * format("{0}-{1}-{2}", "a", "b") gives "a-b-{2}". A null or empty format gives "", and no
	 * args returns the format unchanged.
	 */
	public static String format(String format, Object... args) {
		if (format == null || "".equals(format))
			return "";
		if (args.length == 0)
			return format;
		Pattern p = Pattern.compile("\\{(\\d+)\\}");
		Matcher m = p.matcher(format);

		while (m.find()) {
			int i = Integer.parseInt(m.group(1));
			if (i < args.length) {
				String arg = args[i] == null ? "null" : args[i].toString();
				// replace swaps every copy of that placeholder at once; the matcher still scans
				// the original text, so a repeated placeholder is found again and the replace then
				// changes nothing.
				format = format.replace(m.group(), arg);
			}
		}

		return format;
	}

	/**
	 * The non-greedy pattern removes each tag separately; &nbsp; is the only entity converted.
	 */
	public static String innerText(String html) {
		return html.replaceAll("<.*?>", "").replace("&nbsp;", " ").trim();
	}

	/**
	 * Produces the lowercase hex MD5 of the UTF-8 bytes, 32 characters for the 16-byte digest. If
	 * hashing throws one of the caught exceptions, the result stays the copy of origin made on the
	 * first line.
	 */
	public static String MD5Encode(String origin) {
		String resultString = null;
		try {
			resultString = new String(origin);
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(resultString.getBytes(CHARSET));
			byte[] results = md.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < results.length; i++) {
				// Bytes are signed, so -1 becomes 255 and prints "ff"; values under 16 get a
				// leading "0", so 0x0a prints "0a" and each byte always gives two characters.
				int number = results[i];
				if (number < 0) {
					number += 256;
				}
				if (number < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(number));
			}
			resultString = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return resultString;
	}

	/**
	 * null input gives null, but unparseable text gives 0, so a bad number cannot be told apart
	 * from "0"; parseInt and parseDouble below follow the same rule.
	 */
	public static Long parseLong(String string) {
		if (string == null)
			return null;
		try {
			return Long.parseLong(string);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0L;
	}

	public static Integer parseInt(String string) {
		if (string == null)
			return null;
		try {
			return Integer.parseInt(string);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Double parseDouble(String string) {
		if (string == null)
			return null;
		try {
			return Double.parseDouble(string);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0.0;
	}

	/**
	 * Blank or null input, or text not matching "yyyy-MM-dd HH:mm:ss", gives null. The smart
	 * formatters call getTime on the result, so they need their own midnight strings to parse.
	 */
	public static Date parseDate(String string) {
		Date date = null;
		if (string != null && string.trim().length() > 0) {
			try {
				date = dateFormat.parse(string.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	/**
	 * Moves a "yyyy-MM-dd" day back by count days, so count 1 gives the previous day and a
	 * negative count moves forward. An unparseable day leaves date null, and getTime then throws
	 * NullPointerException.
	 */
	public static String getDateStr(String day, int count) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = f.parse(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long timesamp = date.getTime();
		// The 24L literal makes the product long, so large counts do not overflow int arithmetic.
		long subTimesamp = timesamp - count * 24L * 60 * 60 * 1000;
		date = new Date(subTimesamp);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date);
	}

	public static String getSystemTimeYmdhm() {
		String systemTime = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			systemTime = formatter.format(new Date(System.currentTimeMillis()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return systemTime;
	}

	public static String getSystemTimeYmd() {
		String systemTime = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			systemTime = formatter.format(new Date(System.currentTimeMillis()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return systemTime;
	}

	public static String getSystemTimeYm() {
		String systemTime = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
			systemTime = formatter.format(new Date(System.currentTimeMillis()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return systemTime;
	}

	/**
	 * Formats the current time as hour and minute only.
	 */
	public static String getSystemTimeMd() {
		String systemTime = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			systemTime = formatter.format(new Date(System.currentTimeMillis()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return systemTime;
	}

	/**
	 * Describes the span from starttime to time, with the unit set by the picker type and both
	 * strings parsed with that type's pattern. A parse failure or a zero span gives "".
	 */
	public static String friendly_time(PickerType type, String starttime, String time) {
		String timer = "";
		try {
			if (type == PickerType.PICKER_ALL) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				java.util.Date d1 = format.parse(starttime);
				java.util.Date d2 = format.parse(time);

				//毫秒ms
				long diff = d2.getTime() - d1.getTime();

				// Splits the milliseconds into whole days, then the remaining hours, then the
				// remaining minutes: 93,780,000 ms is 1 day, 2 hours and 3 minutes, giving
				// "1天2小时3分".
				long days = diff / (1000 * 60 * 60 * 24);
				long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
				long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
				// With no whole days the shorter forms are used, and the full day form appears
				// only when days is non-zero.
				if(days==0 && hours!=0){
					timer = hours+"小时"+minutes+"分";
				}else if(days==0 && hours==0 && minutes!=0){
					timer = minutes+"分";
				}else if(days==0 && hours==0 && minutes==0){
					timer = "";
				} else {
					timer = days + "天" + hours + "小时" + minutes + "分";
				}

			} else if (type == PickerType.PICKER_YMD) {

				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

				java.util.Date d1 = format.parse(starttime);
				java.util.Date d2 = format.parse(time);

				//毫秒ms
				long diff = d2.getTime() - d1.getTime();

				// Both values are date-only, so the difference is a whole number of days, shown as
				// "N天".
				long days = diff / (1000 * 60 * 60 * 24);
				timer = days + "天";
				if (days == 0) {
					timer = "";
				}

			} else if (type == PickerType.PICKER_YM) {

				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");

				java.util.Date d1 = format.parse(starttime);
				java.util.Date d2 = format.parse(time);
				// Counts calendar months, not elapsed time: November of one year to February of
				// the next is 1*12 + 1 - 10 = 3, giving "3月".
				int month = d2.getYear() - d1.getYear();
				int months = month*12+d2.getMonth()-d1.getMonth();
				timer = months+"月";

				if (months == 0) {
					timer = "";
				}

			} else if (type == PickerType.PICKER_HM) {
				//时分
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");

				java.util.Date d1 = format.parse(starttime);
				java.util.Date d2 = format.parse(time);

				//毫秒ms
				long diff = d2.getTime() - d1.getTime();

				// Both times carry only hour and minute, so they parse onto the same day and days
				// is normally 0; an end before the start gives negative hours and minutes.
				long days = diff / (1000 * 60 * 60 * 24);
				long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
				long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
				timer = hours+"小时"+minutes+"分";
				// Zero hours drops the hour part, and zero hours with zero minutes gives "".
				if (hours == 0 && minutes == 0) {
					timer = "";
				} else if(hours == 0){
					timer = minutes+"分";
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timer;
	}

	/**
	 * Same null, blank and failure handling as parseDate, but the caller supplies the pattern.
	 */
	public static Date parseDate(String string, SimpleDateFormat sdf) {
		Date date = null;
		if (string != null && string.trim().length() > 0) {
			try {
				date = sdf.parse(string.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	/**
	 * Counts bytes in GBK, where ASCII characters take one byte and common CJK characters two;
	 * null gives 0.
	 */
	public static int getBytes(String word) {
		int lenth = 0;
		if (word == null) return lenth;
		try {
			lenth = word.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return lenth;
	}

	/**
	 * Unlike the other smart formatters, "刚刚" covers up to 9 minutes, hour wording runs up to 23
	 * hours, and there is no today or yesterday step before the caller's pattern.
	 */
	public static String formatSmartTime(Date time, String format) {
		if (time == null) {
			return null;
		}
		long delta = (System.currentTimeMillis() - time.getTime()) / 1000/60;
		if (delta <= 59) {
			if (delta<=9){
				return "刚刚";
			}else{
				return delta + "分钟前";
			}
		}
		delta = (System.currentTimeMillis() - time.getTime()) / 1000/60/60;
		if (delta <= 23) {
			return delta + "小时前";
		}
		
		return formatDateTime(time, format);
	}

	/**
	 * Same ladder as formatSmartDateTimeChat except that "刚刚" covers up to 9 minutes instead of 2.
	 */
	public static String formatSmartDateTime(Date time, String format) {
		if (time == null) {
			return null;
		}
		long delta = (System.currentTimeMillis() - time.getTime()) / 1000/60;
		if (delta <= 59) {
			if (delta<=9){
				return "刚刚";
			}else{
				return delta + "分钟前";
			}
		}
		delta = (System.currentTimeMillis() - time.getTime()) / 1000/60/60;
		if (delta <= 8) {
			return delta + "小时前";
		}

		Date now = new Date();
		Date today = StringUtils.parseDate(StringUtils.formatDateTime(now, "yyyy-MM-dd 00:00:00"));
		if (time.getTime() > today.getTime()) {
			return formatDateTime(time, "今天 HH:mm");
		}

		Date last = new Date(now.getTime() - 24 * 60 * 60 * 1000);
		last = StringUtils.parseDate(StringUtils.formatDateTime(last, "yyyy-MM-dd 00:00:00"));
		if (time.getTime() > last.getTime()) {
			return formatDateTime(time, "昨天 HH:mm");
		}

		return formatDateTime(time, format);
	}

	/**
	 * Values of 10000 and above are truncated to whole ten-thousands, e.g. 25999 gives "2万+".
	 */
	public static String formatBigInt(long value) {
		if (value >= 10000) {
			return value / 10000 + "万+";
		} else {
			return String.valueOf(value);
		}
	}

	/**
	 * Reads the stream to its end in 10 KB chunks and decodes all of it as GBK; an IOException
	 * yields null.
	 */
	public static String inpString(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[10 * 1024];
		try {
			int count = 0;
			while ((count = is.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, count);
			}
			// 将字节数组转成字符串
			return new String(baos.toByteArray(), "gbk");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}
	
	// 比较两个时间大小  返回值： 0 日期相同; 1 date2日期较大; 2 date1日期较大;
	private static int caomparDate(String date1, String date2) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try {
			// A calendar whose string fails to parse keeps the current time it got from
			// getInstance, so the comparison still runs.
			c1.setTime(df.parse(date1));
			c2.setTime(df.parse(date2));
		} catch (java.text.ParseException e) {
			System.err.println("格式不正确");
		}
		int result = c1.compareTo(c2);
		MLog.i("daystime", "result" + result);
		if (result == 0){
			return 0;
		}else if (result < 0) {
			return 1;
		}else {
			return 2;
		}
	}
	
	/**
	 * True only when i is 1 and taskTime is equal to or later than the current time at
	 * whole-second precision, that is, when caomparDate returns 0 or 2.
	 */
	public static boolean isShowTopImg(String taskTime, int i) {
		boolean show = false;
		if (taskTime != null && i == 1) {
			Date date = new Date(System.currentTimeMillis());
			String time = formatDateTime(date, "yyyy-MM-dd HH:mm:ss");
			if(caomparDate(taskTime, time)==0||caomparDate(taskTime, time)==2){
				show = true;
			}
		}
		return show;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getNewsData(String value) {
		return getNewsData(value,false);
	}
	
	/**
	 * Input must be "yyyy-MM-dd HH:mm:ss". Earlier than this year gives the full date, today gives
	 * "今天HH:mm", yesterday gives "昨天HH:mm", and any other date this year gives "MM-dd". The
	 * optional time suffix applies only to the full-date and "MM-dd" forms, and any failure gives
	 * "".
	 */
	public static String getNewsData(String value,boolean isTimeShow) {
		String display = "";
		String strTime ="";
		if(isTimeShow){
		    strTime =" HH:mm";
		}
		if (value != null) {
		    SimpleDateFormat sdf;
		    SimpleDateFormat sppf;
		    SimpleDateFormat hmf = new SimpleDateFormat("HH:mm");
		    try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value);
                Date nowDate = new Date();
                
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");  
                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");  
                // Formatting now as "yyyy" and reparsing yields midnight on the first day of the
                // current year.
                Date currentDate = new Date(yearFormat.parse(yearFormat.format(nowDate)).getTime());  
                // Midnight at the start of today, built the same way from the day pattern.
                Date currentDay = new Date(dayFormat.parse(dayFormat.format(nowDate)).getTime());
                Date yesterdate = new Date(currentDay.getTime() - 24*60*60*1000);
                if (date != null) {
                    
                    sdf = new SimpleDateFormat("MM-dd"+strTime);
                    sppf = new SimpleDateFormat("yyyy-MM-dd"+strTime);
                        long now = nowDate.getTime();
                        long time = date.getTime();
                        if(date .before(currentDate) ){
                            display = sppf.format(date);
                            MLog.i("day", "display="+display);
                        }else {
                            // A time exactly at today's midnight is neither after currentDay nor
                            // before it, so it falls through to the "MM-dd" form.
                            if(now-time < 24*60*60*1000 && date.after(currentDay)){//今天
                                display ="今天" +hmf.format(date);
                            }else if(date.after(yesterdate) && date.before(currentDay)){//昨天
                                display = "昨天"+hmf.format(date);
                            }else {
                                display = sdf.format(date);
                            }   
                        }
                    
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
      return display;
    }

	/**
	 * Times before this year get "yyyy-MM-dd HH:mm", and every other parsed time gets "MM-dd
	 * HH:mm"; unparseable or null input gives "".
	 */
	public static String getFlowFormatTime(String value) {
		String displayTime = "";
		if (value != null) {
		    SimpleDateFormat nY;
		    SimpleDateFormat nYMD;
			try {
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value);
				Date nowDate = new Date();
				
				SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");  
				SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date currentDate = new Date(yearFormat.parse(yearFormat.format(nowDate)).getTime());  
				Date currentDay = new Date(dayFormat.parse(dayFormat.format(nowDate)).getTime());
				Date yesterdate = new Date(currentDay.getTime() - 24*60*60*1000);
				if (date != null) {
					
					nY = new SimpleDateFormat("MM-dd HH:mm");
					nYMD = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						long now = nowDate.getTime();
						long onTime = date.getTime();
						if(date .before(currentDate) ){
						    displayTime = nYMD.format(date);
						}else {
							if(now-onTime < 24*60*60*1000 || date.after(yesterdate)){
							    displayTime = nY.format(date);
							}else{
							    displayTime = nY.format(date);
							}	
						}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	  return displayTime;
	}

	public static boolean isMobileNO(String mobileNums) {
		// matches requires the whole string to fit, so exactly 11 digits are accepted; null or
		// empty input is rejected before the regex runs.
		if (mobileNums == null || mobileNums.length() == 0) return false;
		String telRegex = "[1][34758]\\d{9}";//"[1]"代表第1位为数字1，"[34758]"代表第二位可以为3、4、7、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。  
		return mobileNums.matches(telRegex);
	}

	//判断文件是否是图片格式文件
	public static boolean isphoto(String imagePath) {
		// Takes the text after the last dot; with no dot lastIndexOf gives -1, so the whole path
		// is compared. The check ignores case.
		String end = (String) imagePath.subSequence(imagePath.lastIndexOf(".") + 1, imagePath.length());
		if (end.equalsIgnoreCase("jpg") || end.equalsIgnoreCase("jpeg") || end.equalsIgnoreCase("png")
				|| end.equalsIgnoreCase("bmp")) {
			return true;
		}
		return false;
	}
}
