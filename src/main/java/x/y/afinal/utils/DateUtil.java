/*
 * Formats and parses date strings with a new SimpleDateFormat per call, in the default time zone
 * and locale. Offsets and the bounds of today are derived by round trips through these formats: a
 * time is printed in a shorter pattern and parsed back, which drops the parts that pattern leaves
 * out.
 */
package x.y.afinal.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static final String dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss";
	public static final String dateFormatYMDHM = "yyyy-MM-dd HH:mm";
	public static final String dateFormatYMD = "yyyy-MM-dd";
	public static final String dateFormatYM = "yyyy-MM";
	public static final String dateFormatMD = "MM/dd";

	/**
	 * 按格式解析时间字符串，解析不了时为null
	 */
	public static Date getDateByFormat(String strDate, String format) {
		try {
			// A new formatter per call, since SimpleDateFormat keeps mutable state and is not
			// thread-safe.
			return new SimpleDateFormat(format).parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			// Callers that use the result directly need input that matches the format.
			return null;
		}
	}

	public static String getStringByFormat(long milliseconds, String format) {
		return getStringByFormat(new Date(milliseconds), format);
	}

	public static String getStringByFormat(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * 时间字符串在calendarField上加offset后，按同一格式返回
	 */
	public static String getStringByOffset(String strDate, String format, int calendarField, int offset) {
		Calendar c = Calendar.getInstance();
		c.setTime(getDateByFormat(strDate, format));
		// Calendar.add carries into larger fields and clamps the day, e.g. the 31st plus one MONTH
		// lands on the next month's last day when that month is shorter.
		c.add(calendarField, offset);
		return getStringByFormat(c.getTimeInMillis(), format);
	}

	/**
	 * 今天0点的毫秒数
	 */
	public static long getFirstTimeOfDay() {
		// Printing now as yyyy-MM-dd drops the time, and parsing it back gives 00:00:00.000 local
		// time.
		return getDateByFormat(getStringByFormat(System.currentTimeMillis(), dateFormatYMD), dateFormatYMD).getTime();
	}

	/**
	 * 今天23:59:59的毫秒数
	 */
	public static long getLastTimeOfDay() {
		// Appending 23:59:59 and parsing with the seconds pattern gives the last whole second of
		// today, with milliseconds zero.
		return getDateByFormat(getStringByFormat(System.currentTimeMillis(), dateFormatYMD) + " 23:59:59",
				dateFormatYMDHMS).getTime();
	}
}
