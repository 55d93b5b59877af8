/*
 * Turns a Calendar's day of week into a Chinese weekday label by indexing a table, where
 * DAY_OF_WEEK 1 (Sunday) maps to entry 0.
 */
package cn.belvotra.util;

import java.util.Calendar;

/**
 * 日期相关的工具
 */
public class TimeUtilz {

	/** Calendar.SUNDAY(1)..SATURDAY(7) 对应的星期 */
	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * 得到日期是星期几，如“周一”
	 */
	public static String getWeek(Calendar c) {
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
