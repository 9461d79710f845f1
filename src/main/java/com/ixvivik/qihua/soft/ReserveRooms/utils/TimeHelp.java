/*
 * Splits a time range into consecutive half-hour slots and formats today's date as text.
 */
package com.ixvivik.qihua.soft.ReserveRooms.utils;

import com.ixvivik.qihua.enty.DateNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimeHelp
{

	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	public static ArrayList<DateNode> getKeyValueForDate(String begindate,
			String enddate)
	{
		ArrayList<DateNode> list = new ArrayList<DateNode>();
		try
		{

			Date start;
			start = sdf.parse(begindate);

			Date end = sdf.parse(enddate);
			Calendar istart = Calendar.getInstance();
			istart.setTime(start);
			Calendar iend = Calendar.getInstance();
			iend.setTime(end);
			// Each pass emits a slot from the cursor to 30 minutes later. From 09:00 to 10:15 this
			// gives 09:00-09:30, 09:30-10:00 and 10:00-10:30, so the last slot can run past the
			// end.
			while (istart.getTime().before(end))
			{
				DateNode dn = new DateNode();
				dn.s = sdf.format(istart.getTime());
				istart.add(Calendar.MINUTE, 30);
				dn.e = sdf.format(istart.getTime());
				list.add(dn);
			}

		} catch (ParseException e)
		{

			// If either bound fails to match the pattern, the method returns null instead of a
			// list.
			return null;
		}
		return list;
	}

	public static String GetNowDate()
	{
		String temp_str = "";
		Date dt = new Date();

		// A local date-only formatter, separate from the class's minute-precision one.
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
				"yyyy-MM-dd");

		temp_str = sdf.format(dt);

		return temp_str;
	}
}
