/*
 * Shows the current user's own moments in a pull-to-refresh list, with two header views above the
 * rows. onCreate builds the views and asks for page 0. Pulling from the top resets to page 0 and
 * pulling from the bottom asks for the next page. A shared response handler fills the headers on
 * page 0 and appends rows to momentListData, which is handed to the adapter. A long press on a row
 * the user wrote opens a dialog whose first item deletes that moment on the server and then drops
 * the row from the adapter's data.
 */
package com.jalnovel.gxt.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.MyMomentsAdapter;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.MyMomentListRequest;
import com.jalnovel.gxt.request.RemoveMomentRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.MomentsHeader;
import com.jalnovel.gxt.widget.MyMomentsToday;
import com.qh.model.WriteWithBLOBs;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

/**
 * 我的说说列表
 */
public class MyMomentsActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemLongClickListener,PullToRefreshBase.OnRefreshListener<ListView> {
	private PullToRefreshListView mPullToRefreshListView;
	private MyMomentsAdapter mAdapter;
	/**
	 * Running list of every row received since the last page-0 load; the adapter is given this
	 * list after each append.
	 */
	private List<WriteWithBLOBs> momentListData=new ArrayList<WriteWithBLOBs>();
	/**
	 * Zero-based page number; the request offset is page times fetchSize, so page 2 with 10 per
	 * page starts at row 20.
	 */
	private int page=0;
	private int fetchSize=10;
	private String momentOwerName="";
	private String momentOwerId="";
	private String momentOwerImage="";
	private String momentsId="";
	private int momentPosition=0;
	/**
	 * Kept in a field so the cancel item's listener can dismiss the same dialog it belongs to.
	 */
	private Dialog collectDialog;
	private String userId="";
	private String momentId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_mymoments);
		initView();
		getMyMometListRequest();	
	}

	private void initView() {		
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_moments);		
		mPullToRefreshListView.setOnRefreshListener(this);
		// BOTH lets the user pull from the start to reload and from the end to load more;
		// onRefresh tells the two apart by the current mode.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter=new MyMomentsAdapter(getActivity());//请求得到数据getMyMometListRequest			
		mPullToRefreshListView.setAdapter(mAdapter);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
			page=0;
			getMyMometListRequest();
		}else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
			page++;
			getMyMometListRequest();
		}
				
	}
	
	private void setHeadToListView() {
		// This runs on every page-0 response with status 1, and headers are only added while the
		// list reports two or fewer header views.
		if (mPullToRefreshListView.getRefreshableView().getHeaderViewsCount() <= 2) {			
			MomentsHeader momentsHeader = new MomentsHeader(getActivity());
			momentsHeader.setUserName(momentOwerName);
			momentsHeader.setUserImage(momentOwerImage);	
			momentsHeader.setUserImageClickState(false);
			mPullToRefreshListView.getRefreshableView().addHeaderView(momentsHeader);
			// The long-press listener is attached only inside this branch, so long presses are
			// handled only after a page-0 response with status 1 has arrived.
			mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
			MyMomentsToday momentsToday = new MyMomentsToday(getActivity());			
			mPullToRefreshListView.getRefreshableView().addHeaderView(momentsToday);			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}
	
	private void getMyMometListRequest(){
		MyMomentListRequest request=new MyMomentListRequest(getActivity());
		request.setFetchSize(fetchSize);
		// The server takes a row offset rather than a page number: page 3 with fetchSize 10 sends
		// 30.
		request.setPage(page*fetchSize);
		request.setUserId(UserSharedPreference.getInstance(getActivity()).getUser().getId());
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			
			@Override
			public void onReceive(Object... values) {
				// values holds the status, owner id, owner name, owner image and the moment list,
				// in that order. Only status 1 is handled; any other status just stops the pull
				// indicator.
				int status = (Integer) values[0];
            	if(status==1){
            		// A page-0 response replaces everything: owner details and headers are set,
            		// and both the local list and the adapter are cleared before the new rows are
            		// appended.
            		if(page==0){
            			momentOwerId = (String) values[1];
        				momentOwerName = (String) values[2];
        				momentOwerImage = (String) values[3];
        				setHeadToListView();
        				momentListData.clear();
        				mAdapter.clearAllData();
        				ToastUtil.showShort(getActivity(), "已经刷新...");
            		}
            		List<WriteWithBLOBs> listData=(List<WriteWithBLOBs>) values[4];
            		// An empty page only ends the pull, so rows already shown stay in the list.
            		if(listData.size()==0){
            			ToastUtil.showShort(getActivity(), "已经没有更多数据了");
            			mPullToRefreshListView.onRefreshComplete();
            			return;
            		}
            		momentListData.addAll(listData);
            		mAdapter.setData(momentListData);
            		mAdapter.notifyDataSetChanged();
            		mPullToRefreshListView.onRefreshComplete();
            	}else{
            		mPullToRefreshListView.onRefreshComplete();
            	}
			}
		});
		request.post();
		
	}
	
	private void showCollectDialog(String recorId, String writeUserid, final String id, final int listIndex){
		// Index 0 deletes and index 1 cancels; the click listener matches on these positions.
		String[] items = { "删除", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Items are set only when the moment's author is the current user; otherwise the dialog is
		// still created and shown, but without them.
		if(writeUserid.equals(UserSharedPreference.getInstance(getActivity()).getUser().getId())){
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int position) {
					if (position == 0) {
						removeMoment(id, listIndex);
					} else if (position == 1) {
						collectDialog.dismiss();
					}
				}
			});
		}
		
		collectDialog = builder.create();
		collectDialog.show();
	}
	
	
	private void removeMoment(String id, final int position){
		RemoveMomentRequest request = new RemoveMomentRequest(getActivity());
        request.setId(id);
        request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
        request.setLoadingDialogTip("正在删除说说...");
        request.initEntity();
        request.setOnReceiveDataListener(new OnReceiveDataListener() {
            @Override
            public void onReceive(Object... values) {
                // Removes by the list index captured at long-press time once the request reports
                // back, whatever values the reply carries.
                mAdapter.getData().remove(position);
                mAdapter.notifyDataSetChanged();
            }
        });
        request.post();		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 to 2 are treated as header rows, so adapter item i sits at list position i +
		// 3; a press on position 5 selects item 2.
		if(position>=3){
			int i = position - 3;
			showCollectDialog(String.valueOf(mAdapter.getItem(i).getId()), mAdapter.getItem(i).getWriteUserid(), String.valueOf(mAdapter.getItem(i).getId()), i);
		}		
		return true;
	}
	
}
