/*
 * Paged list of the user's point records, loaded from the server 20 at a time. The first page is
 * requested on create, and each pull from the bottom of the list requests the next page. Every
 * record returned is turned into an ExchangeHistory holding display strings and handed to the
 * adapter. An empty page ends paging by disabling the pull gesture.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.ExchangeHistoryAdapter;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.ExchangeHistory;
import com.jalnovel.gxt.request.ExchangeHistoryRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.Integral_note;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.utils.DateUtil;
import x.y.afinal.utils.StrUtil;
import x.y.afinal.widget.ToastUtil;

/**
 * <p>Title:ExchangeHistoryActivity.java</p>
 * <p>@description:兑换记录</p>
 */
public class ExchangeHistoryActivity extends BaseActivity implements OnClickListener, OnRefreshListener<ListView> {

	private PullToRefreshListView lv_history;
	
	private List<ExchangeHistory> exchangeHistoryData = new ArrayList<ExchangeHistory>();
	
	private ExchangeHistoryAdapter mAdapter;
	
	/**
	 * Count of pages loaded so far; it advances only when a request returns records, so a failed
	 * or empty pull asks for the same offset again.
	 */
	private int page = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_history);
		
		initView();
		
		getExchangeHistoryRequest();
	}
	
	private void initView(){
		findViewById(R.id.btn_left).setOnClickListener(this);
		
		lv_history = (PullToRefreshListView) findViewById(R.id.lv_exchange_history);
		lv_history.setMode(Mode.PULL_FROM_END);
        lv_history.setOnRefreshListener(this);
        
        mAdapter = new ExchangeHistoryAdapter(getActivity());
        lv_history.setAdapter(mAdapter);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_left:
				finish();
				break;
		}
	}
	
	private void getExchangeHistoryRequest(){
		ExchangeHistoryRequest request = new ExchangeHistoryRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		// The server takes a record offset rather than a page number: with page at 2, the request
		// sends 40.
		request.setPage(page * 20);
		request.initEntity();
		request.setLoadingDialogTip("正在获取历史兑换记录...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Object... params) {
				List<Integral_note> data = (List<Integral_note>) params[0];
				// An empty result means the last page has been reached.
				if(data.size() != 0){
					for(Integral_note note : data){
						ExchangeHistory history = new ExchangeHistory();
						
						// Type "1" is shown as points gained and "2" as points spent; any other
						// value leaves the voucher text unset.
						if(note.getType().equals("1")){
							history.setVoucher("获取" + StrUtil.dealDouble(note.getGetCoin()));
						}else if(note.getType().equals("2")){
							history.setVoucher("消费" + StrUtil.dealDouble(note.getGetCoin()));
						}
						
						// getGetType gives the source of the points; values other than "1" and "2"
						// leave that text unset.
						if(note.getGetType().equals("1")){
							history.setScore("来源：本系统");
						}else if(note.getGetType().equals("2")){
							history.setScore("来源：有米积分");
						}
						
						history.setDate(DateUtil.getStringByFormat(note.getTime(), DateUtil.dateFormatYMDHM));
						history.setCode("总积分:" + StrUtil.dealDouble(note.getMySumCoin()));
						
						// exchangeHistoryData keeps every record converted so far, across all
						// pages, and that whole list is passed to addData.
						exchangeHistoryData.add(history);
					}
					mAdapter.addData(exchangeHistoryData);
					mAdapter.notifyDataSetChanged();
					
					// Both branches end the refresh, so the pull indicator stops whether or not
					// records arrived.
					lv_history.onRefreshComplete();
					page = page + 1;
				}else{
					ToastUtil.showShort(getActivity(), "已经没有更多数据了...");
					lv_history.onRefreshComplete();
					// Disabling the mode stops further pulls, so no request is sent after the last
					// page.
					lv_history.setMode(Mode.DISABLED);
				}
			}
		});
		request.post();
	}

	/*
	 * (non-Javadoc)
	 * @see com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener#onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase)
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		 // Pulling from the end is the only mode set in initView; this check skips any other
		 // refresh.
		 if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
             getExchangeHistoryRequest();
         }
	}
}
