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
import com.jalnovel.gxt.adapter.MyVoucherAdapter;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.Voucher;
import com.jalnovel.gxt.request.VoucherRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;

public class MyVoucherActivity extends BaseActivity implements OnClickListener, OnRefreshListener<ListView> {
	private PullToRefreshListView lv_vouchaer;
	private MyVoucherAdapter mAdapter;
	private int page = 0;
	/**
	 * Page size, also used as the start step. Example: page 2 asks for 20 items starting at 40.
	 */
	private int offset = 20;
	private List<Voucher> voucherList = new ArrayList<Voucher>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myvoucher);
		init();
		// init must come first, because initView gives mAdapter the voucher list.
		initView();
		getVoucherData();
	}

	private void init() {
		mAdapter = new MyVoucherAdapter(getActivity());
	}

	private void initView() {
		lv_vouchaer = (PullToRefreshListView) findViewById(R.id.lv_voucher);
		lv_vouchaer.setMode(Mode.BOTH);
		lv_vouchaer.setOnRefreshListener(this);
		mAdapter.setData(voucherList);
		lv_vouchaer.setAdapter(mAdapter);
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Mode.BOTH enables both pulls, and getCurrentMode tells which one fired.
		if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			page++;
			getVoucherData();
		} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
			page = 0;
			getVoucherData();
		}
	}

	private void getVoucherData() {
		VoucherRequest request = new VoucherRequest(getActivity());
		request.setLoadingDialogTip("\u6b63\u5728\u83b7\u53d6\u6211\u7684\u4ee3\u91d1\u5238...");
		request.setPage(page * offset);
		request.setFetchSize(offset);
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... t) {
				// On page 0 the list is replaced, so a pull from the start shows fresh data
				// instead of repeating items.
				if (page == 0) {
					voucherList.clear();
				}
				voucherList.addAll((List<Voucher>) t[0]);
				mAdapter.notifyDataSetChanged();
				// Ends the pull animation once the new items have been merged and the adapter
				// notified.
				lv_vouchaer.onRefreshComplete();
			}
		});
		request.post();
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
}
