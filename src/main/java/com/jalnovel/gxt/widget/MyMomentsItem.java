/*
 * Wraps an embedded MomentsItem, with its name, more button and avatar hidden, beside a
 * day-and-month date column and an image view. Callers reach the inner item through getMomentsItem
 * to fill its content. setDate formats a long time value into the two date labels, and getDate
 * reads them back as the day text followed by the month text.
 */
package com.jalnovel.gxt.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;

import x.y.afinal.utils.DateUtil;

@SuppressLint("NewApi")
public class MyMomentsItem extends LinearLayout {
	private Context mContext;
	private LayoutInflater mInflater;
	private View contentView;
	private MomentsItem momentsItem;
	private TextView tv_day,tv_month,tv_content;
	private ImageView iv_image;
	private boolean haveImg = false;
	private String date = "";
	private LinearLayout ll_date;
	
	public MyMomentsItem(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	public MyMomentsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public MyMomentsItem(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();

	}

	public boolean isHaveImg() {
		return haveImg;
	}

	public void setHaveImg(boolean haveImg) {
		this.haveImg = haveImg;
		// Only false touches the view, hiding the image; true just records the flag.
		if (!haveImg) {
			iv_image.setVisibility(View.GONE);
		}
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		contentView = mInflater.inflate(R.layout.template_mymoment, this, true);
		
		momentsItem = (MomentsItem)contentView.findViewById(R.id.momentsItem1);
		momentsItem.setNameVisibility(View.GONE);
		momentsItem.setMoreBtnVisibility(View.GONE);
		momentsItem.setHeadPortraitVisibility(View.GONE);
		
		tv_day = (TextView)contentView.findViewById(R.id.tv_day);
		tv_month = (TextView)contentView.findViewById(R.id.tv_month);
		iv_image = (ImageView)contentView.findViewById(R.id.iv_image);
		// contentView is this layout itself, because inflate with attachToRoot returns the root,
		// so both lookups search the same tree.
		ll_date = (LinearLayout)findViewById(R.id.ll_date);
	}
	
	public void setDateVisibility(int visibility) {
		ll_date.setVisibility(visibility);
	}
	
	public MomentsItem getMomentsItem() {
		return momentsItem;
	}

	public void setDate(long time){
		friendTime(time);
	}
	
	public String getDate() {
		return tv_day.getText().toString()+tv_month.getText().toString();
	}
	
	 public void friendTime(long t) {
		 String time = DateUtil.getStringByFormat(t, DateUtil.dateFormatMD);
		 // The formatted string is split on "/", with the first part used as the month and the
		 // second as the day; a string without "/" makes temp[1] throw
		 // ArrayIndexOutOfBoundsException. Integer.valueOf drops a leading zero from the month, so
		 // "03/07" would show day "07" and month "3月".
		 String[] temp = time.split("/");
		 String day = temp[1];
		 String month = String.valueOf(Integer.valueOf(temp[0]));
		 tv_day.setText(day);
		 tv_month.setText(month+"月");
	}
}
