/*
 * One row of seven MyDay cells. initData writes day numbers into consecutive slots from a start
 * index and looks up each day in MyCalendar's static record list to show work dots. It also
 * records the last day written, which MyMonth uses to stop adding rows. Clicking a filled cell
 * sends its date key and work count to MyCalendar's static listener and highlights the cell.
 */
package com.jalnovel.gxt.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnovel.gxt.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class MyWeek extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private View contentView;
	private LayoutInflater mInflater;
	private MyDay md_day1, md_day2, md_day3, md_day4, md_day5, md_day6, md_day7;
	private List<MyDay> days = new ArrayList<MyDay>();

	private int maxDays = 0;
	private int lastWeekDay = 0;
	
	private MyCalendar.OnClickDayListener mClickDayListener;

	public MyWeek(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MyWeek(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public void setMaxVal(int max) {
		maxDays = max;
	}

	private void setLastWeekDay(int day) {
		lastWeekDay = day;
	}

	public int getLastWeekDay() {
		return lastWeekDay;
	}

	private void init() {
		mInflater = LayoutInflater.from(mContext);
		contentView = mInflater.inflate(R.layout.layout_mycalendar_week, this,
				true);

		md_day1 = (MyDay) contentView.findViewById(R.id.md_day1);
		// The tag is the cell's index in days, which onClick uses to find the clicked cell.
		md_day1.setTag(0);
		md_day1.setOnClickListener(this);
		md_day2 = (MyDay) contentView.findViewById(R.id.md_day2);
		md_day2.setTag(1);
		md_day2.setOnClickListener(this);
		md_day3 = (MyDay) contentView.findViewById(R.id.md_day3);
		md_day3.setTag(2);
		md_day3.setOnClickListener(this);
		md_day4 = (MyDay) contentView.findViewById(R.id.md_day4);
		md_day4.setTag(3);
		md_day4.setOnClickListener(this);
		md_day5 = (MyDay) contentView.findViewById(R.id.md_day5);
		md_day5.setTag(4);
		md_day5.setOnClickListener(this);
		md_day6 = (MyDay) contentView.findViewById(R.id.md_day6);
		md_day6.setTag(5);
		md_day6.setOnClickListener(this);
		md_day7 = (MyDay) contentView.findViewById(R.id.md_day7);
		md_day7.setTag(6);
		md_day7.setOnClickListener(this);

		days.add(md_day1);
		days.add(md_day2);
		days.add(md_day3);
		days.add(md_day4);
		days.add(md_day5);
		days.add(md_day6);
		days.add(md_day7);
	}

	public void initData(int startIndex, int day) throws ParseException {
		int point;
		// Only slots startIndex to 6 are visited, and days above maxDays are skipped, so setMaxVal
		// must come first; with maxDays 0 nothing is written.
		for (int i = 0; i < 7 - startIndex; i++) {
			if (day + i <= maxDays) {
				// The key is unpadded, e.g. day 5 gives yyyy-MM-5, so a record matches only if its
				// getDate text has the same form.
				point = checkIsRecord(MyCalendar.curTime + "-" + (day + i));
				// A result of -1 means no record exists for that day, so the cell's dots stay
				// hidden.
				if (point != -1) {
					days.get(startIndex + i).setPointCount(point);
				}

				days.get(startIndex + i).setDayText(String.valueOf(day + i));
				setLastWeekDay(day + i);
			}
		}
	}

	public void clearAllDaySelectState() {
		for (MyDay d : days) {
			d.clearSelectState();
		}
	}

	// 获取上月最后几天
	private List<String> getLastMonthLastDay(int num) throws ParseException {
		int maxDay = MyMonth.getMaxDayOfMonth(MyCalendar.getLastMonth());
		List<String> date = new ArrayList<String>();
		for (int i = num; i > 0; i--) {
			date.add(MyCalendar.getLastMonth() + "-" + (maxDay - i));
		}
		return date;
	}

	/**
	 * Returns the work count of the first record whose date equals the key, or -1 when nothing
	 * matches or the list is null.
	 */
	private int checkIsRecord(String day) {
		if (MyCalendar.recordDate != null) {
			for (int j = 0; j < MyCalendar.recordDate.size(); j++) {
				if (day.equals(MyCalendar.recordDate.get(j).getDate())) {
					return MyCalendar.recordDate.get(j).getWorkCount();
				}
			}
			return -1;
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		String day = days.get((Integer) v.getTag()).getDayText();

		// Empty-text cells are ignored. Other cells stay highlighted until clearAllDaySelectState
		// runs, because no other cell is reset here.
		if (!day.equals("")) {
			MyCalendar.mClickDayListener.onClick(MyCalendar.curTime + "-" + day,
					checkIsRecord(MyCalendar.curTime + "-" + day));
			((MyDay) v).setStateSelected();
		}
	}
}
