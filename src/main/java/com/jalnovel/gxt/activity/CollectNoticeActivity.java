/*
 * Lists saved urgent notices from the local database in a list that loads more when pulled up from
 * the end. Each load reads at most fetchSize rows of noticeType, starting at offset page *
 * fetchSize. The rows are appended to noticeData, the same list the adapter holds, so
 * notifyDataSetChanged shows them below the earlier rows. After each load every notice in the list
 * has its status updated to 1. Two items of the shared ChatToolWindow are hidden here, and the
 * window is dismissed in onDestroy.
 */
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

public class CollectNoticeActivity extends BaseActivity implements OnClickListener,OnRefreshListener<ListView>{
	private PullToRefreshListView lv_notice;
	private NoticeAdapter mAdapter;
	private TextView tv_title;
	private NoticeDBHelper noticeDBHelper;
	private int noticeType = 10;
	/**
	 * Zero-based page index; onRefresh increments it before each extra load.
	 */
	private int page = 0;
	/**
	 * Rows per page.
	 */
	private int fetchSize = 10;
	private List<Notice> noticeData = new ArrayList<Notice>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		init();
		initView();
		// Hides items 0 and 2 of the shared tool window for this screen.
		ChatToolWindow.getInstance(getActivity()).setItemVisibility(0, View.GONE);
		ChatToolWindow.getInstance(getActivity()).setItemVisibility(2,View.GONE);
		getNoticeListFromDatabase();
		// Given the list loaded above; later pages are added to the same list.
		mAdapter.setData(noticeData);
		lv_notice.setAdapter(mAdapter);
	}

	private void init(){
		noticeDBHelper = new NoticeDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		mAdapter = new NoticeAdapter(getActivity());
		mAdapter.setShowTool(true);//展示操作工具
	}
	private void initView(){
		findViewById(R.id.btn_left).setOnClickListener(this);
		lv_notice = (PullToRefreshListView)findViewById(R.id.lv_notice);
		lv_notice.setMode(Mode.PULL_FROM_END);//上拉加载更多
		lv_notice.setOnRefreshListener(this);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("紧急通知收藏");
		
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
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
		// The helper is closed only when the activity is destroyed, so it stays open for all page
		// loads.
		noticeDBHelper.close();
		if(ChatToolWindow.getInstance(getActivity()).isShowing()){
			ChatToolWindow.getInstance(getActivity()).dismiss();
		}
	}
	private void getNoticeListFromDatabase(){
		// Example: page 2 asks for offset 20 and at most 10 rows.
		noticeData.addAll(noticeDBHelper.getCollectNoticeList(noticeType,
				page * fetchSize, fetchSize));
		// Loops over the whole list, not only the new page, so rows from earlier pages are updated
		// again on each load.
		for(int i = 0;i < noticeData.size();i++){
			noticeDBHelper.updateNoticeStatus(1, noticeType, noticeData.get(i).getId());
		}
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is set to pull from the end only. The page advances even if the query returns
		// nothing, and an empty result simply adds no rows.
		if (lv_notice.getCurrentMode() == Mode.PULL_FROM_END) {
			page = (page + 1);
			getNoticeListFromDatabase();
			mAdapter.notifyDataSetChanged();
			// Ends the pull indicator once the new rows are in the adapter.
			lv_notice.onRefreshComplete();
		}
	}

}
