package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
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
import x.y.afinal.widget.ToastUtil;

public class NoticeActivity extends BaseActivity implements OnClickListener, OnRefreshListener<ListView> {
	private TextView tv_title;
	private int noticeType = 0;
	private PullToRefreshListView lv_notice;
	private NoticeAdapter mAdapter;
	private int page = 0;
	private int fetchSize = 10;// 一次取多少个数据
	private List<Notice> noticeData = new ArrayList<Notice>();
	private NoticeDBHelper noticeDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		getIntentData();
		// The tool window comes from a shared getInstance, and onDestroy dismisses that same
		// instance if it is still showing.
		ChatToolWindow.getInstance(getActivity()).showAllItem();// 显示工具面板中的所有工具选项
		init();
		initView();
		// The first load uses page 0, so it starts from an empty list.
		getNoticeListFromDataBase(noticeType, page, fetchSize);
	}

	private void getIntentData() {
		// The launching intent must carry extras. If the key is missing, getInt returns 0, which
		// gets the class title.
		noticeType = getIntent().getExtras().getInt("noticeType");
	}

	private void init() {
		noticeDBHelper = new NoticeDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		mAdapter = new NoticeAdapter(getActivity());
		mAdapter.setData(noticeData);
		mAdapter.setShowTool(true);
	}

	private void initView() {
		findViewById(R.id.btn_left).setOnClickListener(this);
		lv_notice = (PullToRefreshListView) findViewById(R.id.lv_notice);
		lv_notice.setMode(Mode.PULL_FROM_END);
		lv_notice.setOnRefreshListener(this);
		lv_notice.setAdapter(mAdapter);
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (noticeType == 10) {
			tv_title.setText(getString(R.string.title_emergency_notice));
			mAdapter.setShowTool(true);
		} else {
			tv_title.setText(getString(R.string.title_class_notice));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is closed here, so no database reads can follow once the activity is
		// destroyed.
		noticeDBHelper.close();
		if (ChatToolWindow.getInstance(getActivity()).isShowing()) {
			ChatToolWindow.getInstance(getActivity()).dismiss();
		}
	}

	// 从数据库分页读取通知，并标记为已读
	private void getNoticeListFromDataBase(int noticeType, int page, int fetchSize) {
		// The start row is page*fetchSize. Example: page 3 reads up to 10 notices starting at row
		// 30.
		List<Notice> data = noticeDBHelper.getNoticeList(noticeType, page * fetchSize, fetchSize);
		if (page == 0)
			noticeData.clear(); // 如果是第一次加载，清空数据
		// An empty slice only shows a toast and leaves the notices already loaded in place.
		if (data.size() == 0) {
			ToastUtil.showShort(getActivity(), "\u5df2\u7ecf\u6ca1\u6709\u66f4\u591a\u901a\u77e5\u4e86...");
		} else {
			noticeData.addAll(data);
			mAdapter.notifyDataSetChanged();
			// The loop covers the whole list loaded so far, so each load marks earlier pages
			// again. Example: after three full pages this loop makes 30 updates, each setting
			// status 1.
			for (int i = 0; i < noticeData.size(); i++) {
				noticeDBHelper.updateNoticeStatus(1, noticeType, noticeData.get(i).getId());
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 如果滚动滚动到底部
		if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			page++;
			getNoticeListFromDataBase(noticeType, page, fetchSize);
			// The database read above runs synchronously, so the pull indicator can be ended right
			// after it.
			lv_notice.onRefreshComplete();
		}
	}
}
