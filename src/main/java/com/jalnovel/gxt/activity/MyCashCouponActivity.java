/*
 * Shows a pull-to-refresh list screen whose back button closes the activity; onRefresh only moves
 * a page counter.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.R;

import x.y.afinal.app.BaseActivity;

public class MyCashCouponActivity extends BaseActivity implements
		View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView> {
	private PullToRefreshListView lv_cashCoupon;
	/**
	 * Zero-based page index, paired with fetchSize as the page length.
	 */
	private int page = 0;
	private int fetchSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycashccoupon);
		initView();
	}

	private void initView() {
		lv_cashCoupon = (PullToRefreshListView) findViewById(R.id.lv_cashCoupon);
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling from the start resets page to 0 and pulling from the end advances it by one; no
		// request is sent here.
		if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
			page=0;
		}else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			page+=1;
		}
	}
}
