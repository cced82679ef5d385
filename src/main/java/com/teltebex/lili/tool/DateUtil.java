/*
 * Formats dates in the device's default time zone with Chinese patterns, and maps a date's hour to
 * one of five drawables. Each call builds its own SimpleDateFormat, so no formatter is shared
 * between threads.
 */
package com.teltebex.lili.tool;

import com.teltebex.lili.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化，时间都是本机时区
 */
public class DateUtil {

	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private DateUtil() {
	}

	private static String format(Date date, String pattern) {
		// Locale.CHINA fixes the locale-dependent parts, such as digits, whatever the device
		// language.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** 日，例：08 */
	public static String getDay(Date date) {
		return format(date, "dd");
	}

	/** 星期，例：周一 */
	public static String getWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one indexes WEEKS: a
		// Monday gives 2, index 1, 周一.
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 例：03月08日 */
	public static String getMonthDay(Date date) {
		return format(date, "MM月dd日");
	}

	/** 例：09:30 */
	public static String getHourMinute(Date date) {
		return format(date, "HH:mm");
	}

	/** 账单按月分组的标题，带年份，跨年的同一月不会并到一组，例：2016年03月 */
	public static String getMonth(Date date) {
		return format(date, "yyyy年MM月");
	}

	/** 例：03月08日 09:30 */
	public static String getMonthDayHourMinute(Date date) {
		return format(date, "MM月dd日 HH:mm");
	}

	/** 例：2016年03月08日 09:30 */
	public static String getYearMonthDayHourMinute(Date date) {
		return format(date, "yyyy年MM月dd日 HH:mm");
	}

	/** 评价时间，例：2016-03-08 09:30 */
	public static String getTime(Date date) {
		return format(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 时段图标：凌晨 0-6点，上午 6-11点，中午 11-13点，下午 13-18点，晚上 18-24点
	 */
	public static int getSXW(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// Each bound belongs to the next period: 6:00 already gives ic_plan_sw, 11:00 ic_plan_zw,
		// 13:00 ic_plan_xw and 18:00 ic_plan_yc.
		if (hour < 6) {
			return R.drawable.ic_plan_lc;
		} else if (hour < 11) {
			return R.drawable.ic_plan_sw;
		} else if (hour < 13) {
			return R.drawable.ic_plan_zw;
		} else if (hour < 18) {
			return R.drawable.ic_plan_xw;
		} else {
			return R.drawable.ic_plan_yc;
		}
	}
}
