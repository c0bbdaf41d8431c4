package x.y.afinal.utils;

import java.util.Date;

public class TimerUtils {

	/**
	 * 以友好的方式显示时间（"yyyy-MM-dd HH:mm:ss"）：刚刚、x分钟前、x小时前、昨天、前天、x天前，更早的显示日期
	 */
	public static String friendly_time(String sdate) {
		Date time = DateUtil.getDateByFormat(sdate, DateUtil.dateFormatYMDHMS);
		long today = DateUtil.getFirstTimeOfDay();
		long diff = System.currentTimeMillis() - time.getTime();
		// Times from today's midnight onward are measured from now: under one minute, under one
		// hour, else whole hours; e.g. 150 minutes ago gives 2小时前.
		if (time.getTime() >= today) {
			if (diff < 60 * 1000L) {
				return "刚刚";
			} else if (diff < 60 * 60 * 1000L) {
				return diff / (60 * 1000L) + "分钟前";
			}
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		// Whole days before today's midnight: subtracting 1 ms before the division and adding 1
		// afterwards makes any time from yesterday's midnight up to just before today give 1; e.g.
		// one minute before midnight gives (60000-1)/86400000+1 = 1.
		int days = (int) ((today - time.getTime() - 1) / (24 * 60 * 60 * 1000L)) + 1;
		if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days <= 10) {
			return days + "天前";
		}
		// Beyond ten days the date alone is shown, without the time.
		return DateUtil.getStringByFormat(time.getTime(), DateUtil.dateFormatYMD);
	}
}
