/*
 * Lists notices of type 2 from the local NoticeDBHelper for the time range given by DateUtil's
 * first and last time of day, ten at a time. Pulling from the end of the list loads the next page
 * into the same noticeData list that the adapter shows. After each load, every notice held so far
 * is marked with status 1 in the database. A tip view replaces the list when the first load finds
 * nothing.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.NoticeAdapter;
import com.jalnovel.gxt.db.NoticeDBHelper;
import com.jalnovel.gxt.model.Notice;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.chattool.ChatToolWindow;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.utils.DateUtil;
import x.y.afinal.widget.ToastUtil;

public class WorkBookActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	private PullToRefreshListView lv_work;
	private Button btn_left;
	private ImageView iv_calendar;
	private TextView tv_tip;
	private NoticeDBHelper noticeDBHelper;
	private NoticeAdapter mAdapter;
	/**
	 * The notice type used for both the query and the status update.
	 */
	private int noticeType = 2;
	/**
	 * Zero-based page index; the query offset is page * fetchSize.
	 */
	private int page = 0;
	private int fetchSize = 10;
	private List<Notice> noticeData = new ArrayList<Notice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_book);
		init();
		initView();
		getNoticeListFromDatabase();
		checkIfNoWork();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ChatToolWindow is a shared instance, so it is dismissed here if still showing to close
		// it with this screen.
		if (ChatToolWindow.getInstance(getActivity()).isShowing()) {
			ChatToolWindow.getInstance(getActivity()).dismiss();
		}
	}

	private void init() {
		mAdapter = new NoticeAdapter(getActivity());
		// The adapter holds this same list, so addAll followed by notifyDataSetChanged updates the
		// view.
		mAdapter.setData(noticeData);
		noticeDBHelper = new NoticeDBHelper(getActivity(), UserSharedPreference
				.getInstance(getActivity()).getUser().getId());
	}

	private void initView() {
		lv_work = (PullToRefreshListView) findViewById(R.id.lv_work);
		// Only the pull-from-end gesture is enabled, and it loads the next page.
		lv_work.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_work.setOnRefreshListener(this);
		lv_work.setAdapter(mAdapter);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		iv_calendar = (ImageView) findViewById(R.id.iv_calendar);
		iv_calendar.setOnClickListener(this);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.iv_calendar:
			gotoActivity(WorkCalendarActivity.class, null);
			break;
		}

	}

	private void checkIfNoWork() {
		if (noticeData.size() == 0) {
			lv_work.setVisibility(View.GONE);
			tv_tip.setVisibility(View.VISIBLE);
		} else {
			lv_work.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.GONE);
		}
	}

	private void getNoticeListFromDatabase() {
		// Example: page 2 gives offset 20 and a limit of 10, so rows 21 to 30 in the range.
		List<Notice> data = noticeDBHelper.getNoticeByTime(
				DateUtil.getFirstTimeOfDay(), DateUtil.getLastTimeOfDay(),
				noticeType, page * fetchSize, fetchSize);
		// An empty page shows a toast and leaves the list unchanged.
		if (data.size() == 0) {
			ToastUtil.showShort(getActivity(), "今天已经没有更多作业了...");
		} else {
			noticeData.addAll(data);
			mAdapter.notifyDataSetChanged();
		}
		// mark every loaded notice as read
		for (int i = 0; i < noticeData.size(); i++) {
			noticeDBHelper.updateNoticeStatus(1, noticeType,
					noticeData.get(i).getId());
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The database read is synchronous, so onRefreshComplete can be called right after it to
		// hide the refresh indicator.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			page++;
			getNoticeListFromDatabase();
			lv_work.onRefreshComplete();
		}
	}
}
