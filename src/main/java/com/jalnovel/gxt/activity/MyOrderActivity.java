/*
 * Shows the current user's orders in three tabs, waiting to pay, waiting to receive and history.
 * Each tab has its own pull-to-refresh list, adapter, data list and page counter.
 * cursorListViewIndex records which tab is visible, and onResume reloads that tab from its first
 * page; a broadcast carrying this class's action and a successful payment both call onResume to do
 * the same. The three fetch methods share one pattern: post an order request by type and offset,
 * update the three count labels from the reply, then either append rows or disable pulling when
 * the page is empty. Pulling from the end of the visible list fetches its next page.
 */
package com.jalnovel.gxt.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.OrderListAdapter;
import com.jalnovel.gxt.alipay.AliPayCallBack;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.OrderListRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.Order;
import com.qh.model.User;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.app.BaseApplication;
import x.y.afinal.widget.ToastUtil;

public class MyOrderActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private ImageView iv_user_photo;
	private TextView tv_user_name,tv_address;
	private Button btn_left;
	private ImageView iv_car;	
	/**
	 * Read once in onCreate; the three fetch methods take the mobile number from it.
	 */
	private User user;
	private LinearLayout ll_order_history,ll_order_receive,ll_order_pay;//历史订单,带收货,待付款
	private PullToRefreshListView lv_order_wait_pay,lv_order_wait_accept,lv_order_history;//待付款,待收货,历史
	private TextView tv_order_wait_pay,tv_order_wait_receive,tv_order_history;
	private OrderListAdapter waitToPayAdapter,waitToAcceptAdapter,historyAdapter;//待付款,待收货,历史
	
	/**
	 * Each of these lists holds only the most recent page returned for its tab; the adapter keeps
	 * the accumulated rows.
	 */
	private List<Order> waitToPayData=new ArrayList<Order>();
	private List<Order> waitToAcceptData=new ArrayList<Order>();
	private List<Order> historyData=new ArrayList<Order>();
	
	/**
	 * Each counter grows by one after a non-empty reply and is reset to 0 in onResume for the
	 * visible tab; the offset sent is the counter times 20.
	 */
	private int waitToPayPage=0,waitToAcceptPage=0,historyPage=0;
	private int cursorListViewIndex=1;//当前展示活动1,待付款 2,待收货 3,历史
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives while the activity
	 * exists.
	 */
	private NotifiyUIUpdateBroadcast notifiyUIUpdateBroadcast=new NotifiyUIUpdateBroadcast();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		setContentView(R.layout.activity_myorder);
		user=UserSharedPreference.getInstance(getActivity()).getUser();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.jalnovel.gxt.activity.MyOrderActivity");//更新当前界面
		// Any broadcast with this action reloads the visible tab through onResume.
		registerReceiver(notifiyUIUpdateBroadcast, intentFilter);
		initView();
		setUserInfo();
		// Only marks tab 1 as visible; the first data load comes from onResume, which runs after
		// onCreate and reads cursorListViewIndex.
		showOneListView(1);
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	protected void onResume() {
		super.onResume();	
		// Reloads the visible tab from scratch: its page is reset, local and adapter data are
		// cleared, then page 0 is requested. Rows loaded earlier in the other two tabs are kept.
		switch (cursorListViewIndex) {
		case 1:
			waitToPayPage=0;
			waitToPayData.clear();
			waitToPayAdapter.clear();
			getWaitToPayOrderListRequest();
			break;
		case 2:
			waitToAcceptPage=0;
			waitToAcceptData.clear();
			waitToAcceptAdapter.clear();
			getWaitToAcceptOrderListRequest();
			break;
		case 3:
			historyPage=0;
			historyData.clear();
			historyAdapter.clear();
			getHistoryOrderListRequest();
			break;
		}	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(notifiyUIUpdateBroadcast);
	}

	@SuppressLint("CutPasteId") private void initView() {	
		tv_user_name=(TextView)findViewById(R.id.tv_name);
		iv_user_photo=(ImageView)findViewById(R.id.iv_user_photo);
		ll_order_history=(LinearLayout)findViewById(R.id.ll_order_category_history);
		ll_order_history.setOnClickListener(this);
		ll_order_receive=(LinearLayout)findViewById(R.id.ll_order_category_receive);
		ll_order_receive.setOnClickListener(this);
		ll_order_pay=(LinearLayout)findViewById(R.id.ll_order_category_pay);
		ll_order_pay.setOnClickListener(this);
		lv_order_wait_pay=(PullToRefreshListView)findViewById(R.id.lv_order_wait_pay);
		lv_order_wait_pay.setOnRefreshListener(this);
		// Only pulling from the end is used by the three lists, and onRefresh ignores every other
		// mode.
		lv_order_wait_pay.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_order_wait_accept=(PullToRefreshListView)findViewById(R.id.lv_order_wait_accept);
		lv_order_wait_accept.setOnRefreshListener(this);
		lv_order_wait_accept.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_order_history=(PullToRefreshListView)findViewById(R.id.lv_order_history);
		lv_order_history.setOnRefreshListener(this);
		lv_order_history.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		iv_car=(ImageView)findViewById(R.id.iv_car);
		iv_car.setOnClickListener(this);
		btn_left=(Button)findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		tv_order_wait_pay=(TextView)findViewById(R.id.tv_order_wait_pay);
		tv_order_wait_receive=(TextView)findViewById(R.id.tv_order_wait_receive);
		tv_order_history=(TextView)findViewById(R.id.tv_order_history);
		tv_address=(TextView)findViewById(R.id.tv_address);
		tv_address.setOnClickListener(this);
		findViewById(R.id.iv_car).setOnClickListener(this);
		waitToPayAdapter=new OrderListAdapter(getActivity());
		// Pay state tells each adapter which tab it serves; only the waiting-to-pay adapter is
		// given the payment callback.
		waitToPayAdapter.setPayState(1);
		waitToPayAdapter.setAlipayCallBack(alipayCallBack);
		waitToAcceptAdapter=new OrderListAdapter(getActivity());
		waitToAcceptAdapter.setPayState(2);
		historyAdapter=new OrderListAdapter(getActivity());
		historyAdapter.setPayState(3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.iv_car:
			gotoActivity(ShoppingCartActivity.class, null);
			break;
		case R.id.tv_address:
			gotoActivity(AddressManageActivity.class, null);
			break;	
		case R.id.ll_order_category_pay://待付款
			// Selecting a tab fetches data only when its adapter is empty; otherwise the rows
			// already held are shown as they are.
			if(waitToPayAdapter.getCount()==0){
				getWaitToPayOrderListRequest();
			}
			showOneListView(1);		
			break;
		case R.id.ll_order_category_receive://带收货
			if(waitToAcceptAdapter.getCount()==0){
				getWaitToAcceptOrderListRequest();
			}
			showOneListView(2);
			break;
		case R.id.ll_order_category_history://历史订单
			showOneListView(3);
			if(historyAdapter.getCount()==0){
				getHistoryOrderListRequest();
			}
			break;	
		}
	}
	
	
	private void setUserInfo(){
		User user=UserSharedPreference.getInstance(getActivity()).getUser();
		tv_user_name.setText(user.getRealName());
		// The photo address is built by appending the user's short link to a fixed file-server
		// prefix.
		BaseApplication.getBitmapInstance(getActivity()).display(iv_user_photo, "http://files.example:8080/m/filei/readFileClient.do?url="+user.getLinks().getShortUrl());
	}
	//待付款
	private void getWaitToPayOrderListRequest(){
		OrderListRequest request=new OrderListRequest(getActivity());
		request.setMobileNumber(user.getMobileNumber());		
		request.setType(1);
		// The offset is page times 20 and 20 rows are asked for, so page 2 starts at row 40.
		request.setStartNumber(waitToPayPage*20);
		request.setEndNumber(20);
		request.setLoadingDialogTip("正在加载数据请稍后...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Object... values) {
				// values[0] is this page's orders and values[1] to values[3] are the counts for
				// waiting to pay, history and waiting to receive as mapped below; every reply
				// refreshes all three labels.
				waitToPayData=(List<Order>) values[0];
				tv_order_wait_pay.setText(String.valueOf(values[1]));
				tv_order_history.setText(String.valueOf(values[3]));
				tv_order_wait_receive.setText(String.valueOf(values[2]));
				// An empty page switches pulling off for this list; a page with rows (after the
				// reset in onResume, or a tab's first fetch) turns it back on.
				if(waitToPayData.size()==0){
					lv_order_wait_pay.onRefreshComplete();
					lv_order_wait_pay.setMode(PullToRefreshBase.Mode.DISABLED);
					return;
				}				
				// Rows are appended to what the adapter already holds, and the adapter is set on
				// the list again on each reply.
				waitToPayAdapter.addOrderData(waitToPayData);
				lv_order_wait_pay.setAdapter(waitToPayAdapter);
				lv_order_wait_pay.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				// The page advances only after rows arrive, so an empty reply leaves the counter
				// unchanged.
				waitToPayPage++;
				lv_order_wait_pay.onRefreshComplete();
			}
		});
		request.post();
	}
	//待收货
	private void getWaitToAcceptOrderListRequest(){
		OrderListRequest request=new OrderListRequest(getActivity());
		request.setMobileNumber(user.getMobileNumber());		
		request.setType(2);
		request.setStartNumber(waitToAcceptPage*20);
		request.setEndNumber(20);
		request.setLoadingDialogTip("正在加载数据请稍后...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Object... values) {
				waitToAcceptData=(List<Order>) values[0];
				tv_order_wait_pay.setText(String.valueOf(values[1]));
				tv_order_history.setText(String.valueOf(values[3]));
				tv_order_wait_receive.setText(String.valueOf(values[2]));
				// An empty reply disables pulling for this list in the same way as the
				// waiting-to-pay handler.
				if(waitToAcceptData.size()==0){
					lv_order_wait_accept.onRefreshComplete();
					lv_order_wait_accept.setMode(PullToRefreshBase.Mode.DISABLED);
					return;
				}				
				waitToAcceptAdapter.addOrderData(waitToAcceptData);
				lv_order_wait_accept.setAdapter(waitToAcceptAdapter);
				lv_order_wait_accept.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				waitToAcceptPage++;
				lv_order_wait_accept.onRefreshComplete();
			}
		});
		request.post();
	}
	//历史订单
	private void getHistoryOrderListRequest(){
		OrderListRequest request=new OrderListRequest(getActivity());
		request.setMobileNumber(user.getMobileNumber());		
		request.setType(3);
		request.setStartNumber(historyPage*20);
		request.setEndNumber(20);
		request.setLoadingDialogTip("正在加载数据请稍后...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Object... values) {
				historyData=(List<Order>) values[0];
				tv_order_wait_pay.setText(String.valueOf(values[1]));
				tv_order_history.setText(String.valueOf(values[3]));
				tv_order_wait_receive.setText(String.valueOf(values[2]));
				// An empty history page likewise disables pulling until a later non-empty reply
				// turns it back on.
				if(historyData.size()==0){
					lv_order_history.onRefreshComplete();
					lv_order_history.setMode(PullToRefreshBase.Mode.DISABLED);
					return;
				}				
				historyAdapter.addOrderData(historyData);
				lv_order_history.setAdapter(historyAdapter);
				lv_order_history.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				historyPage++;
				lv_order_history.onRefreshComplete();
			}
		});
		request.post();
	}
	
	private void showOneListView(int index){
		switch (index) {
		case 1:
			lv_order_wait_pay.setVisibility(View.VISIBLE);
			lv_order_wait_accept.setVisibility(View.GONE);
			lv_order_history.setVisibility(View.GONE);
			break;
		case 2:
			lv_order_wait_pay.setVisibility(View.GONE);
			lv_order_wait_accept.setVisibility(View.VISIBLE);
			lv_order_history.setVisibility(View.GONE);
			break;
		case 3:
			lv_order_wait_pay.setVisibility(View.GONE);
			lv_order_wait_accept.setVisibility(View.GONE);
			lv_order_history.setVisibility(View.VISIBLE);
			break;
		}
		// onRefresh and onResume both read this index to decide which tab to fetch.
		cursorListViewIndex=index;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Any index other than 1 or 2 falls through to the history list.
		if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
			if(cursorListViewIndex==1){
				getWaitToPayOrderListRequest();
			}else if(cursorListViewIndex==2){
				getWaitToAcceptOrderListRequest();
			}else{
				getHistoryOrderListRequest();
			}
		}
		
	}	
	
	private AliPayCallBack alipayCallBack=new AliPayCallBack() {
		
		@Override
		public void onPaySuccess() {
			ToastUtil.showShort(getActivity(), "后台需要一定时间处理订单,订单的支付状态请稍后再刷新...");
			// Calling onResume directly reloads the visible tab from page 0, the same path taken
			// when the user returns to this screen.
			MyOrderActivity.this.onResume();
		}

		@Override
		public void onPayFail() {
			
		}
	};

	public  class NotifiyUIUpdateBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the visible tab the same way a return to the screen does.
			MyOrderActivity.this.onResume();
		}
	}
	
}
