/*
 * Shows second-level product categories under the parent id passed in the launching intent, one
 * batch at a time, and opens ProductListActivity for the tapped one. onCreate reads the extras,
 * wires the list and back button, then loads page 0. Each pull from the bottom bumps page and
 * loads the next batch, which the response callback appends to the shared adapter before ending
 * the refresh. onItemClick reads the same adapter to turn a row into a category id and name.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.MallSecondProductAdapter;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.MallProductTypeRequest;
import com.qh.model.Product_type;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;

public class MallSecondProductActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	private PullToRefreshListView lv_product; // 商品列表
	private MallSecondProductAdapter mAdapter;

	/**
	 * Zero-based page index; the request offset is page * fetchSize, so page 2 starts at item 20.
	 */
	private int page = 0;
	private int fetchSize = 10;
	private String parentId = "";
	private String titleName = "";

	private TextView tv_title = null;

	private List<Product_type> product_type = new ArrayList<Product_type>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_second_product);

		getIntentData();
		initView();
		getMallSecondProductType();
	}

	private void getIntentData() {
		// Both extras must be present: getExtras() returns null for an intent without extras, and
		// parentId is later parsed as an integer.
		parentId = this.getIntent().getExtras().getString("parentId");
		titleName = this.getIntent().getExtras().getString("title");
		mAdapter = new MallSecondProductAdapter(getActivity());
	}

	private void initView() {

		findViewById(R.id.btn_left).setOnClickListener(this);
		lv_product = (PullToRefreshListView) findViewById(R.id.lv_product);
		// Only pulling up from the end is enabled, so each refresh loads the next batch.
		lv_product.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_product.setOnRefreshListener(this);
		lv_product.setAdapter(mAdapter);
		lv_product.setOnItemClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(titleName);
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
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			page = 0;
		} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			page += 1;
			getMallSecondProductType();
		}
	}

	/**
	 * 获取二级商品数据
	 */
	private void getMallSecondProductType() {
		MallProductTypeRequest request = new MallProductTypeRequest(
				getActivity());
		// A parentId that is not a decimal integer makes Integer.valueOf throw
		// NumberFormatException here.
		request.setParentId(Integer.valueOf(parentId));
		request.setType(2);
		request.setFetchSize(fetchSize);
		request.setPage(page * fetchSize);
		request.setLoadingDialogTip("正在加载商品数据...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Object... t) {
				// The field keeps only the latest batch; the adapter accumulates every batch
				// through addData.
				product_type = (List<Product_type>) t[0];
				mAdapter.addData(product_type);
				lv_product.onRefreshComplete();
			}
		});
		request.post();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The position counts one header row above the products, so 1 is subtracted: the first
		// product arrives as 1 and maps to adapter index 0.
		position = position - 1;
		goToProductListActivity(String.valueOf(mAdapter.getItem(position).getId()),mAdapter.getItem(position).getName());
	}
	
	
	private void goToProductListActivity(String categoryId,String categoryName){
		Bundle bundle = new Bundle();
		bundle.putString("categoryId", categoryId);
		bundle.putString("categoryName", categoryName);
		gotoActivity(ProductListActivity.class,bundle);
	}
}
