/*
 * Lays out one month as a column of MyWeek rows. addWeek finds the weekday of the first day and
 * the month's length. It then adds rows, giving each one its starting slot and first day number,
 * until the last day is placed. The row list is static, so clear and clearAllDaySelectState act on
 * the rows of the most recently built month, whichever instance built them.
 */
package com.jalnovel.gxt.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnovel.gxt.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyMonth extends LinearLayout {
	private Context mContext;
	private LayoutInflater mInflater;
	private View contentView;
	private LinearLayout layout;

	private static List<MyWeek> weeks = new ArrayList<MyWeek>();

	public MyMonth(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MyMonth(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(mContext);
		contentView = mInflater.inflate(R.layout.layout_mycalendar_month, this,
				true);
		layout = (LinearLayout) contentView.findViewById(R.id.layout_month);
	}

	public void clear() {
		layout.removeAllViews();
		weeks.clear();
	}

	public static void clearAllDaySelectState() {
		for (MyWeek w : weeks) {
			w.clearAllDaySelectState();
		}
	}

	/**
	 * 日历显示某月日程
	 * 
	 * @param date
	 *            月份（yyyy-MM）
	 * @throws java.text.ParseException
	 */
	public void addWeek(String date) throws ParseException {
		int max;// 该月最大天数
		int startWeekday;// 该月第一天的星期几
		int weekCount;// 该月有几周
		int startDays = 0;
		/** 获取该月第一天的星期几 **/
		startWeekday = getDayOfWeek(date + "-1");
		/** 获取该月最大天数 **/
		max = getMaxDayOfMonth(date);
		/** 获取该月一共有几周 **/
		weekCount = (int) Math.ceil((max + startWeekday) / 7.0);

		for (int j = 0; j < weekCount; j++) {
			MyWeek mw = new MyWeek(mContext);
			mw.setMaxVal(max);
			if (j == 0) {
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day 1 goes in slot
				// startWeekday - 1 and startDays counts the days placed. E.g. Tuesday (3) puts
				// days 1 to 5 in slots 2 to 6, and the next row starts at day 6.
				mw.initData(startWeekday - 1, 1);
				startDays = 7 - (startWeekday - 1);
			} else {
				mw.initData(0, startDays + 1);
				startDays = startDays + 7;
			}
			layout.addView(mw);
			weeks.add(mw);

			if (mw.getLastWeekDay() == max) {
				break;
			}
		}
	}

	/**
	 * 获取某月最大天数
	 * 
	 * @param date
	 *            月份（yyyy-MM）
	 * @throws java.text.ParseException
	 */
	public static int getMaxDayOfMonth(String date) throws ParseException {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(simpleDate.parse(date));
		int dayOfMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		return dayOfMax;
	}
	
	/**
	 * 获取某日是周几
	 * @param date 日期（yyyy-MM-dd）
	 * @throws java.text.ParseException
	 */
	public static int getDayOfWeek(String date) throws ParseException {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(simpleDate.parse(date));
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		return dayOfWeek;
	}
}
