/*
 * Shows a month grid and keeps the shown month as static yyyy-MM text, which the week rows also
 * read to build their day keys. Construction sets that month to the current one. drawCalendar
 * rebuilds the grid through MyMonth, and the next/last methods shift the month and then redraw.
 * The record list and the click listener are also static, so every instance and every MyWeek sees
 * the same ones.
 */
package com.jalnovel.gxt.widget.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.model.Work;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCalendar extends LinearLayout {
	private Context mContext;
	private LayoutInflater mInflater;
	private View contentView;

	/**
	 * Month currently displayed, as yyyy-MM; static so MyWeek can read it, and reset to the
	 * current month whenever a MyCalendar is constructed.
	 */
	public static String curTime = "";

	private MyMonth month;

	// 记录数据
	public static List<Work> recordDate = new ArrayList<Work>();

	public static OnClickDayListener mClickDayListener = null;

	public MyCalendar(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MyCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	@SuppressLint("NewApi")
	public MyCalendar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(mContext);
		contentView = mInflater.inflate(R.layout.layout_mycalendar, this, true);
		month = (MyMonth) contentView.findViewById(R.id.myMonth);
		getNowMonth();
	}

	public void initRecordDate(List<Work> data) {
		// Keeps a reference to the given list rather than a copy; the dots reflect it only at the
		// next drawCalendar.
		recordDate = data;
	}

	public void drawCalendar() {
		try {
			// Clearing first removes the previous month's rows so the new weeks do not stack under
			// them.
			month.clear();
			month.addWeek(curTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void setOnClikDayListener(OnClickDayListener l) {
		mClickDayListener = l;
	}

	// 获得当前月时间
	private void getNowMonth() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		curTime = sdf.format(new Date());
	}

	// 获取上月时间
	public static String getLastMonth() {
		String lastMonthTime = "";
		int month = Integer.valueOf(curTime.split("-")[1]);
		int year = Integer.valueOf(curTime.split("-")[0]);

		// January wraps to December of the prior year; any other month just decrements.
		if (month == 1) {
			year = year - 1;
			month = 12;
		} else {
			month = month - 1;
		}
		lastMonthTime = getNumberFormat(year) + "-" + getNumberFormat(month);
		return lastMonthTime;
	}

	public static String getNextMonth() {
		String nextMonthTime = "";
		int month = Integer.valueOf(curTime.split("-")[1]);
		int year = Integer.valueOf(curTime.split("-")[0]);

		if (month == 12) {
			month = 1;
			year = year + 1;
		} else {
			month = month + 1;
		}
		nextMonthTime = getNumberFormat(year) + "-" + getNumberFormat(month);
		return nextMonthTime;
	}

	/**
	 * Pads to two digits, e.g. 3 becomes "03", so results keep the yyyy-MM shape that parsing
	 * expects.
	 */
	private static String getNumberFormat(int num) {
		if (num < 10) {
			return "0" + num;
		} else {
			return "" + num;
		}
	}

	public void getNextCalendar() {
		curTime = getNextMonth();
		drawCalendar();
	}

	public void getLastCalendar() {
		curTime = getLastMonth();
		drawCalendar();
	}

	public interface OnClickDayListener {
		public void onClick(String currentTime,int workCount);
	}
}
