/*
 * Shows pages of products matching a keyword received in the Intent, loading the next page of 20
 * when the user pulls up from the end of the list. search posts a MallSearchRequest whose offset
 * is page * 20. A non-empty reply is appended to the adapter and advances page through
 * onDataComplete, while an empty reply turns pull-to-load off for good. The progress dialog
 * appears only for the first page. Item taps open product detail for the tapped product's id.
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
import com.jalnovel.gxt.request.MallSearchRequest;
import com.jalnovel.gxt.util.DialogUtil;
import com.qh.model.Product;

import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

public class MallSearchResultActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>,AdapterView.OnItemClickListener {
    private PullToRefreshListView lv_search_result;
    /**
     * Accumulates products across pages through addData and never clears them.
     */
    private MallSreachResultAdapter  mAdapter;
    /**关键字*/
	private String keyword = "";
	/**页面标题*/
	private TextView tv_title;
	private Button btn_back;
	/**页码*/
	private int page = 0;
	/**数据加载对话框*/
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_search_result);
		getIntentData();
		initView();
		search(keyword,page);
		
	}
	/**获取传递过来的数据*/
	private void getIntentData() {
        // The screen must be started with extras containing "keyword"; otherwise getExtras()
        // returns null and this call fails.
        keyword=getIntent().getExtras().getString("keyword");
		
	}
	/**初始化*/
	private void initView() {
        btn_back =(Button) findViewById(R.id.btn_left);
        btn_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("搜索:"+keyword);
        mAdapter =new MallSreachResultAdapter(getActivity());
        lv_search_result =(PullToRefreshListView) findViewById(R.id.lv_search_result);
        lv_search_result.setAdapter(mAdapter);
        lv_search_result.getRefreshableView().setSelector(android.R.color.transparent);
        lv_search_result.getRefreshableView().setCacheColorHint(android.R.color.transparent);
        // Only pulling from the end of the list is enabled, so onRefresh normally takes its
        // PULL_FROM_END branch.
        lv_search_result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_search_result.setOnRefreshListener( this);
		lv_search_result.setOnItemClickListener(this);
		dialog =DialogUtil.createDialog(getActivity(), "正在加载商品数据...");
	}
	
	/**保存当前的页数*/
	private void onDataComplete() {
			// The increment happens only after a page has been appended, so a reply with no
			// products leaves page where it was.
			page++;
			lv_search_result.onRefreshComplete();
	}
   /**搜索
 * @param keyWord 关键字
 * @param page 页码
 */
private void search(String keyWord,int page){
	   // Only the first page shows the blocking dialog; later pages rely on the pull-to-refresh
	   // indicator.
	   if(page==0){
		   dialog.show();
	   }
        MallSearchRequest request=new MallSearchRequest(getActivity());
        request.setFetchsize(20);
        request.setText(keyWord);
        // The server takes an item offset rather than a page number. For example, page 2 becomes
        // an offset of 40, fetching items 40 to 59.
        request.setPage(page*20);
        request.initEntity();
        request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Object... objects) {
				List<Product> listData =(List<Product>) objects[0];
				// An empty reply means there are no more results. Switching the mode to DISABLED
				// stops any further pull-to-load requests.
				if(listData.size()==0){
					lv_search_result.onRefreshComplete();
                    //禁用上拉加载
					lv_search_result.setMode(PullToRefreshBase.Mode.DISABLED);
					ToastUtil.showShort(getActivity(), "抱歉，已经没有更多数据了...");
				}else{
					mAdapter.addData(listData);
					mAdapter.notifyDataSetChanged();
					onDataComplete();
					lv_search_result.onRefreshComplete();
				} 
				// The check handles replies for later pages, where the dialog was never shown.
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				
			}
		});
        request.post();
   }
   
   
   	/**单击事件的处理*/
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
		// The PULL_FROM_START branch only shows a toast and makes no request.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			ToastUtil.showShort(getActivity(), "刷新");
		} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			// This requests the page after the last one loaded, using the current value of page.
			search(keyword,page);
			lv_search_result.setRefreshing();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
              Bundle bundle=new Bundle();
              // The adapter item at position - 1 is read, so the first product matches list
              // position 1.
              bundle.putString("productId", String.valueOf(mAdapter.getItem(position-1).getId()));
              gotoActivity(ProductDetailActivity.class, bundle);
	}
	

}
