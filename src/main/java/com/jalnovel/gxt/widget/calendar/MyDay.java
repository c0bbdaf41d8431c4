/*
 * One calendar cell: a day-number label, up to three dots showing how much work is recorded, and a
 * background marking selection. MyWeek fills the label and the dot count, and sets the selection
 * on click.
 */
package com.jalnovel.gxt.widget.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;

@SuppressLint("NewApi")
public class MyDay extends LinearLayout {
	private Context mContext;
	private LayoutInflater mInflater;
	private View contentView;

	// 日期
	private TextView tv_day;
	// 日期有无工时标识点
	private ImageView iv_point1, iv_point2, iv_point3;
	/**
	 * Built while the three fields are still null; initView replaces the entries with the inflated
	 * views, so initPoint and setPointCount work only after that.
	 */
	private ImageView[] iv_point = new ImageView[] { iv_point1, iv_point2,
			iv_point3 };

	public MyDay(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public MyDay(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public MyDay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		contentView = mInflater.inflate(R.layout.layout_mycalendar_day, this,
				true);
		tv_day = (TextView) contentView.findViewById(R.id.tv_day);

		iv_point1 = (ImageView) contentView.findViewById(R.id.iv_point1);
		iv_point2 = (ImageView) contentView.findViewById(R.id.iv_point2);
		iv_point3 = (ImageView) contentView.findViewById(R.id.iv_point3);

		iv_point[0] = iv_point1;
		iv_point[1] = iv_point2;
		iv_point[2] = iv_point3;

		initPoint();
	}

	private void initPoint() {
		for (ImageView view : iv_point) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Caps at three dots, and zero or a negative count shows none. All dots are hidden first so
	 * that a smaller count replaces a larger earlier one; e.g. 5 shows three.
	 */
	public void setPointCount(int count) {
		if (count > 3) {
			count = 3;
		}

		initPoint();

		for (int i = 0; i < count; i++) {
			iv_point[i].setVisibility(View.VISIBLE);
		}
	}

	public void setDayText(String text) {
		tv_day.setText(text);
	}

	/**
	 * MyWeek ignores clicks on a cell whose text is empty.
	 */
	public String getDayText() {
		return tv_day.getText().toString();
	}

	public void setStateSelected() {
		setBackgroundResource(R.drawable.bg_calendar_selected);
	}

	public void clearSelectState() {
		setBackgroundColor(Color.TRANSPARENT);
	}
}
