package cn.melsarel.sns.util.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time formatting helpers. Time stamps are epoch milliseconds.
 */
public class TimeUtils {

	private static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	public static final SimpleDateFormat DATE_FORMAT_DATE2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	private TimeUtils() {
	}

	/**
	 * SimpleDateFormat is not thread-safe, so each use of a shared format is synchronized on it.
	 */
	public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
		synchronized (dateFormat) {
			return dateFormat.format(new Date(timeInMillis));
		}
	}

	/**
	 * Now as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getCurrentTimeInString() {
		return getTime(System.currentTimeMillis(), DEFAULT_DATE_FORMAT);
	}

	public static String getCurrentTimeInString(SimpleDateFormat dateFormat) {
		return getTime(System.currentTimeMillis(), dateFormat);
	}

	/**
	 * The start of today (00:00:00.000, local time) in milliseconds.
	 */
	public static long getLongFromToday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * "MM-dd HH:mm", e.g. "05-01 14:30".
	 */
	public static String getTimeForMMddHHmm(long timeInMillis) {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(timeInMillis));
	}

	/**
	 * Chat-style time: "刚刚" under a minute ago (or in the future), "N分钟前" under an hour,
	 * "N小时前" earlier today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, otherwise
	 * "yyyy-MM-dd".
	 */
	public static String getChatTime(long timeInMillis) {
		long now = System.currentTimeMillis();
		long diff = now - timeInMillis;
		if (diff < MINUTE) {
			return "刚刚";
		}
		long today = getLongFromToday();
		if (timeInMillis >= today) {
			if (diff < HOUR) {
				return (diff / MINUTE) + "分钟前";
			}
			return (diff / HOUR) + "小时前";
		}
		Date date = new Date(timeInMillis);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(today);
		c.add(Calendar.DAY_OF_MONTH, -1);
		if (timeInMillis >= c.getTimeInMillis()) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(timeInMillis);
		if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
