/*
 * Shows a paged list of products for the category named in the intent extras, with the category
 * name as the title. Products are requested 20 at a time; the first load shows a blocking dialog,
 * and later loads start when the user pulls up from the list end. page counts the pages already
 * appended and advances only when a non-empty page arrives, while an empty page turns pulling off.
 * Tapping a row opens the product detail screen with that product's ID.
 */
package com.jalnovel.gxt.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.MallSreachResultAdapter;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.ProductListRequest;
import com.jalnovel.gxt.util.DialogUtil;
import com.qh.model.Product;

import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

/**
 * 显示商品列表
 * 
 */
public class ProductListActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	private TextView tv_title;

	private Button btn_back;

	private Dialog dialog;

	private PullToRefreshListView lv_search_result;
	private MallSreachResultAdapter mAdapter;

	/**
	 * Number of pages already appended; the request offset is page times 20, so page 2 asks from
	 * item 40.
	 */
	private int page = 0;// 商品翻页数
	
	private String categoryName = "";
	private String categoryId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		getIntentData();
		initView();
		getProductList(categoryId, page);
	}

	private void getIntentData() {
		categoryId = getIntent().getExtras().getString("categoryId");
		categoryName = getIntent().getExtras().getString("categoryName");
	}

	private void initView() {

		btn_back = (Button) findViewById(R.id.btn_left);
		btn_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(categoryName);

		mAdapter = new MallSreachResultAdapter(getActivity());
		lv_search_result = (PullToRefreshListView) findViewById(R.id.lv_search_result);
		lv_search_result.setAdapter(mAdapter);
		lv_search_result.getRefreshableView()
				.setSelector(android.R.color.transparent);
		lv_search_result.getRefreshableView().setCacheColorHint(
				android.R.color.transparent);
		lv_search_result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_search_result.setOnRefreshListener(this);
		lv_search_result.setOnItemClickListener(this);

		dialog = DialogUtil.createDialog(getActivity(), "正在加载商品数据...");
	}

	/**
	 * 加载完毕后变更状态
	 */
	private void onDataComplete() {
		// Called only after a non-empty page is appended, so the next pull asks for the following
		// offset.
		page++;
	}

	/**
	 * 加载更多数据，或者刷新
	 */
	private void getProductList(String typeId, int page) {
		// Only the first load shows the dialog; later loads rely on the list's own pull indicator.
		if (page == 0) {
			dialog.show();
		}
		ProductListRequest request = new ProductListRequest(getActivity());
		request.setFetchsize(20);
		request.setTypeId(typeId);
		// The request takes an item offset, not a page number.
		request.setPage(page * 20);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... t) {
				List<Product> listData = (List<Product>) t[0];
				// An empty page ends paging: mode DISABLED stops further pulls from the end.
				if (listData.size() == 0) {
					lv_search_result.onRefreshComplete();
					lv_search_result.setMode(PullToRefreshBase.Mode.DISABLED);
					ToastUtil.showShort(getActivity(), "抱歉，已经没有更多数据了...");
				} else {
					mAdapter.addData(listData);
					mAdapter.notifyDataSetChanged();
					onDataComplete();
					lv_search_result.onRefreshComplete();
				}
				// Checked in both branches, because the dialog is showing only when this was the
				// first load.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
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

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is set to pull from the end only, so the start branch just shows a toast.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			ToastUtil.showShort(getActivity(), "刷新");
		} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			getProductList(categoryId, page);
			lv_search_result.setRefreshing();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// The clicked position is one ahead of the adapter index, so position 1 maps to item 0.
		bundle.putString("productId", String.valueOf(mAdapter.getItem(position - 1).getId()));
		gotoActivity(ProductDetailActivity.class, bundle);
	}
}
