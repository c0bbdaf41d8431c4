/*
 * Shows a month calendar of notices read from a local notice database and, when a day is tapped,
 * lists that day's notices below it. LoadNoticeDataThread fills calendar and noticeData for
 * MyCalendar.curTime off the main thread, and ShowDayNoticeThread filters noticeData into
 * dayNoticeData for selectDate. Both threads then post numbered messages to myHandler, which shows
 * or hides the loading dialog and hands the results to the calendar widget or the list adapter on
 * the main thread. The month buttons move MyCalendar to another month and rerun the month load, so
 * a day query filters whichever month was loaded last.
 */
package com.jalnovel.gxt.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.NoticeAdapter;
import com.jalnovel.gxt.db.NoticeDBHelper;
import com.jalnovel.gxt.model.Notice;
import com.jalnovel.gxt.model.Work;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.util.DialogUtil;
import com.jalnovel.gxt.widget.calendar.MyCalendar;
import com.jalnovel.gxt.widget.calendar.MyCalendar.OnClickDayListener;
import com.jalnovel.gxt.widget.calendar.MyMonth;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.utils.DateUtil;
import x.y.afinal.utils.Utils;

/**
 * 作业本日历界面
 */
public class WorkCalendarActivity extends BaseActivity implements OnClickListener{
	
	private MyCalendar myCalendar;
	private TextView tv_date;
	private ImageView iv_last_calendar,iv_next_calendar,iv_back;	
	/**
	 * Holds one Work per day of the loaded month, each with that day's notice count; the loader
	 * thread fills it and drawWorkToCalendar reads it.
	 */
	private List<Work> calendar = new ArrayList<Work>();
	/**
	 * Holds the day string passed by MyCalendar on a tap; setOneDayWorkNoticeToUI rewrites it with
	 * a two-digit day.
	 */
	private String selectDate="";
	private ListView lv_work;
	private Dialog loadingWorkBookDialog;
	/**
	 * Holds all notices of the loaded month and is replaced on each month load; the day filter
	 * reads from it instead of querying the database again.
	 */
	private List<Notice> noticeData = new ArrayList<Notice>();
	private List<Notice> dayNoticeData = new ArrayList<Notice>();
    private NoticeAdapter mAdapter;
    private NoticeDBHelper noticeDBHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_calendar);
		// init must run before initView because initView attaches mAdapter to the list view.
		init();
		initView();
		new LoadNoticeDataThread().start();
	}

	private void init(){
		// The notice database helper is opened for the id of the user stored in
		// UserSharedPreference.
		noticeDBHelper = new NoticeDBHelper(getActivity(),
				UserSharedPreference.getInstance(getActivity()).getUser().getId());
		mAdapter = new NoticeAdapter(getActivity());
		loadingWorkBookDialog = DialogUtil.createDialog(
				getActivity(), "正在加载作业本数据...");
	}
	
	private void initView(){
		 myCalendar = (MyCalendar) findViewById(R.id.myCalendar);
		 tv_date = (TextView) findViewById(R.id.tv_date);
		 iv_last_calendar = (ImageView) findViewById(R.id.iv_last_calendar);
		 iv_last_calendar.setOnClickListener(this);
		 iv_next_calendar = (ImageView) findViewById(R.id.iv_next_calendar);
		 iv_next_calendar.setOnClickListener(this);
		 iv_back = (ImageView) findViewById(R.id.iv_back);
		 iv_back.setOnClickListener(this);
		 lv_work = (ListView) findViewById(R.id.lv_work);
		 lv_work.setAdapter(mAdapter);
		 setDateToTextView();
	}
	
	private OnClickDayListener mClickDayListener = new OnClickDayListener() {
		
		@Override
		public void onClick(String txt, int day) {
			
			// Clears the selection on every day before the new one is recorded, then filters that
			// day's notices on a worker thread.
			MyMonth.clearAllDaySelectState();
			selectDate = txt;
			new ShowDayNoticeThread().start();			
		}
	};
	
	private void drawWorkToCalendar(){
		// The per-day counts are handed to the widget first, then the listener is set, then the
		// widget is drawn from them.
		myCalendar.initRecordDate(calendar);
		myCalendar.setOnClikDayListener(mClickDayListener);
		myCalendar.drawCalendar();		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_last_calendar:
			myCalendar.getLastCalendar();
			setDateToTextView();
			// Switching month empties the day list, so it stays empty until a day of the new month
			// is tapped.
			mAdapter.clearAllData();
			new LoadNoticeDataThread().start();
			break;
		case R.id.iv_next_calendar:
			myCalendar.getNextCalendar();
			setDateToTextView();
			mAdapter.clearAllData();
			new LoadNoticeDataThread().start();
			break;	
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void setDateToTextView(){
		// curTime is the year-month string that is also used as the database query key; only its
		// separator is changed for display.
		String date = MyCalendar.curTime;
		date = date.replace("-", ".");
		tv_date.setText(date);
	}
	
	private class LoadNoticeDataThread extends Thread{
		
		@Override
		public void run() {
			super.run();
			Looper.prepare();
			// Message 1 shows the loading dialog, 2 dismisses it and 3 redraws the calendar from
			// the counted days, handled in that order on the main thread.
			myHandler.sendEmptyMessage(1);			
			getMonthWorkFromDB(MyCalendar.curTime);
			myHandler.sendEmptyMessage(2);
			myHandler.sendEmptyMessage(3);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
		
	}
	
	private void getMonthWorkFromDB(String ym){
		// calendar is cleared so that days from the previous month are not kept; noticeData is
		// replaced below anyway.
		calendar.clear();
		noticeData.clear();
		
		// The query range starts at the first instant of the month. The end is the first instant
		// of the next month so notices during the last day still fall inside the range.
		long firstMS = DateUtil.getDateByFormat(ym, DateUtil.dateFormatYM).getTime();
		long endMS = DateUtil.getDateByFormat(DateUtil.getStringByOffset(ym, DateUtil.dateFormatYM,
				Calendar.MONTH, 1), DateUtil.dateFormatYM).getTime();
		
		noticeData = noticeDBHelper.getNoticeByTime(firstMS, endMS, 2);
		// If the month cannot be parsed, daysOfmonth stays 0 and calendar stays empty, so the
		// widget gets no counts.
		int daysOfmonth = 0;
		try {
			daysOfmonth = MyMonth.getMaxDayOfMonth(ym);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		for (int i = 0; i < daysOfmonth; i++) {
			// Day strings are built without padding, e.g. ym + "-5" for the fifth day and ym +
			// "-12" for the twelfth.
			Work work = new Work();
			work.setDate(ym + "-" + (i+1) );
			work.setWorkCount(0);
			calendar.add(work);
		}
		// Each day's count is the number of notices whose normalised date equals it, found by
		// scanning every notice for every day.
		for (int i = 0; i < calendar.size(); i++) {
			calendar.get(i).setWorkCount(0);
			for(int j = 0; j < noticeData.size(); j++){
				// Notice dates are normalised to the unpadded form of the days above before comparing;
				// Integer.valueOf turns "05" into 5.
				String date = DateUtil.getStringByFormat(noticeData.get(j).getDate(),DateUtil.dateFormatYMD);
				String[] date_spilt = date.split("-");
				date = date_spilt[0] + "-" + date_spilt[1] + "-" + Integer.valueOf(date_spilt[2]);
				if (calendar.get(i).getDate().equals(date)){
					calendar.get(i).setWorkCount(calendar.get(i).getWorkCount()+1);
				}
			}
		}
	}
	
	private class ShowDayNoticeThread extends Thread{
		
		@Override
		public void run() {
			super.run();
			Looper.prepare();
			myHandler.sendEmptyMessage(1);
			setOneDayWorkNoticeToUI();
			myHandler.sendEmptyMessage(2);
			// Message 4 is sent after the dialog is dismissed and hands dayNoticeData to the
			// adapter.
			myHandler.sendEmptyMessage(4);
			Looper.myLooper().quitSafely();
			Looper.loop();
			
		}
		
	}
	
	private void setOneDayWorkNoticeToUI(){
		// Pads the tapped day to two digits to match dateFormatYMD output: a day part "5" becomes
		// "05", while "12" is kept.
		String[] date_spilt = selectDate.split("-");	
		if(Integer.valueOf(date_spilt[2])<10)date_spilt[2] = "0" + date_spilt[2];
		selectDate = date_spilt[0] + "-" + date_spilt[1] + "-" + date_spilt[2];
		
		// A new list is assigned instead of clearing the old one, so the adapter keeps its
		// previous list until message 4 hands over this one.
		dayNoticeData = new ArrayList<Notice>();
		for(int i = 0; i < noticeData.size(); i++){
			if (selectDate.equals(DateUtil.getStringByFormat(noticeData.get(i).getDate(),
					DateUtil.dateFormatYMD))){
				dayNoticeData.add(noticeData.get(i));
				// Each notice shown for the day gets status 1 written to the database; the Notice
				// objects in memory are not changed here.
				noticeDBHelper.updateNoticeStatus(1, noticeData.get(i).getNotice_id());
			}
		}
	}
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so the
	 * no-argument Handler runs handleMessage on the main looper; the worker threads reach views
	 * only through it.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loadingWorkBookDialog.show();
				break;
			case 2:
				if (loadingWorkBookDialog.isShowing()) {
					loadingWorkBookDialog.dismiss();
				}
				break;
			case 3:
				drawWorkToCalendar();
				break;
			case 4:
				mAdapter.setData(dayNoticeData);
				mAdapter.notifyDataSetChanged();
				Utils.getListViewContentHeight(lv_work, myCalendar.getMeasuredHeight());
				break;
			}	
		}
	};
}
