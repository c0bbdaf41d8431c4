/*
 * Lists the user's collected moments in a pull-to-refresh list, with keyword filtering and
 * deletion by long press. Page loads fill two lists, favorites and writeList, whose entries line
 * up index for index. Typing in the search box rebuilds a second matched pair, searchFavorites and
 * searchList, from them. Whether the search pair is empty decides both what the adapter shows and
 * which favorite a long press targets. A delete confirmed in the dialog is sent to the server, and
 * its reply removes that record from both pairs before the adapter is refilled.
 */
package com.jalnovel.gxt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.MomentsAdapter;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.CollectionListRequest;
import com.jalnovel.gxt.request.DelCollectionRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.MomentsHeader;
import com.qh.model.Favorite;
import com.qh.model.WriteWithBLOBs;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

public class MomentsCollectActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemLongClickListener {
	private PullToRefreshListView mPullRefreshListView;
	private EditText ed_search;
	private MomentsAdapter mAdapter;
	private AlertDialog collectDialog;
	private MomentsHeader header;
	private List<WriteWithBLOBs> writeList = new ArrayList<WriteWithBLOBs>();
	/**
	 * Subset of writeList matching the current keyword; entry i always belongs to searchFavorites
	 * entry i, since both are filled and trimmed together.
	 */
	private List<WriteWithBLOBs> searchList = new ArrayList<WriteWithBLOBs>();
	private List<Favorite> favorites = new ArrayList<Favorite>();
	private List<Favorite> searchFavorites = new ArrayList<Favorite>();
	/**
	 * Zero-based page index; requests send page * fetchSize as the offset, so page 2 asks for
	 * items starting at 40.
	 */
	private int page = 0;
	private int fetchSize = 20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moments_collect);
		initView();
		getMomentCollectListRequest();
	}
	
	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_moments);
		// BOTH lets onRefresh receive both gestures: pulling from the start reloads page 0, and
		// pulling from the end fetches the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		// Long clicks are taken from the inner ListView, whose positions count a leading header
		// row, which is why onItemLongClick subtracts one.
		mPullRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		mAdapter = new MomentsAdapter(getActivity());
		mAdapter.setMoreBtnShow(false);
		mPullRefreshListView.setAdapter(mAdapter);
		
		ed_search = (EditText) findViewById(R.id.ed_search);
		ed_search.addTextChangedListener(textWatcher);
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Any text filters the loaded posts; an empty box drops the search pair and shows
			// every loaded post again, which also points long press and delete back at favorites.
			if (s.toString().length() > 0) {
				match(s.toString());
			} else {
				searchList.clear();
				searchFavorites.clear();
				mAdapter.clearAllData();
				mAdapter.addData(writeList);
				mAdapter.notifyDataSetChanged();
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_right: // 发布状态
				gotoActivity(PublishStateActivity.class, null);
				break;
			case R.id.btn_left: // 返回
				finish();
				break;
		}
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			// Resetting to 0 makes onReceive clear all loaded data before adding the new page.
			page = 0;
			getMomentCollectListRequest();
		} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			page += 1;
			getMomentCollectListRequest();
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Position 1 is the first real row, so it maps to list index 0.
		int i=position - 1;
		// searchFavorites is empty both when no keyword is set and when a keyword matched nothing;
		// in either case the index is looked up in favorites.
		if(searchFavorites.size()==0){
			showCollectDialog(String.valueOf(favorites.get(i).getId()));
		}else{
			showCollectDialog(String.valueOf(searchFavorites.get(i).getId()));
		}
		// Returning false leaves the long click unconsumed.
		return false;
	}
	private void showCollectDialog(final String recorId) {
		String[] items={"删除","取消"};
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int index) {
				// Index 0 is the first item, the delete entry; index 1 is the cancel entry.
				if(index==0){
					delCollectRequest(recorId);
				}else if(index==1){
					collectDialog.dismiss();
				}
			}
		});
		collectDialog=builder.create();
		collectDialog.show();
	}
	
	private void getMomentCollectListRequest() {
		CollectionListRequest request = new CollectionListRequest(getActivity());
		request.setType("3");
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		// The server takes an item offset rather than a page number: page 1 with fetchSize 20
		// sends 20.
		request.setPage(page * fetchSize);
		request.setFetchSize(fetchSize);
		request.setLoadingDialogTip("正在获取收藏列表...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {		
			@Override
			public void onReceive(Object... t) {	
				// Only the first page replaces existing data; later pages are appended.
				if(page == 0){
					mAdapter.clearAllData();
					writeList.clear();
					favorites.clear();
					mAdapter.notifyDataSetChanged();
				}
				// favorites and writeList both keep every loaded page, so they line up index for
				// index.
				List<Favorite> pageFavorites =(List<Favorite>) t[0];
				favorites.addAll(pageFavorites);
				// 显示
				if(pageFavorites.size()==0){
					mPullRefreshListView.onRefreshComplete();
				}else{
					for(Favorite f:pageFavorites){
						writeList.add(f.getWriteWithBLOBs());
					}
					// The adapter is refilled from the whole writeList, not just the new page, so
					// it holds each loaded post once.
					mAdapter.clearAllData();
					mAdapter.addData(writeList);
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
		request.post();	
	}
	
	private void delCollectRequest(String favoriteId){
		DelCollectionRequest	request=new DelCollectionRequest(getActivity());
		request.setRecord(favoriteId);
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.setLoadingDialogTip("正在删除...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {		
			@Override
			public void onReceive(Object... t) {
				// The id removed locally is the one in the server reply, not the one that was
				// sent.
				String id=(String)t[0];
				removeCollectById(id);
				ToastUtil.showShort(getActivity(), "删除成功...");
			}
		});
		request.post();
	}
	
	/**
	 * Removes one favorite by id. A non-empty searchList marks search mode, in which the record is
	 * removed from both pairs and the adapter shows the remaining matches. Each loop stops at its
	 * first match, so only one entry per pair is removed.
	 */
	private void removeCollectById(String id){
		if(searchList.size()!=0){
			for(int i=0;i<searchFavorites.size();i++){
				if(String.valueOf(searchFavorites.get(i).getId()).equals(id)){
					searchList.remove(i);
					searchFavorites.remove(i);
					break;
				}
			}
			// Bounded by writeList but reading favorites, which holds because the two lists always
			// have the same length.
			for(int i=0;i<writeList.size();i++){
				if(String.valueOf(favorites.get(i).getId()).equals(id)){
					writeList.remove(i);
					favorites.remove(i);
					break;
				}
			}
			mAdapter.clearAllData();
			mAdapter.addData(searchList);
		}else{
			// With no search active, only the full pair holds the record.
			for(int i=0;i<favorites.size();i++){
				if(String.valueOf(favorites.get(i).getId()).equals(id)){
					writeList.remove(i);
					favorites.remove(i);
					break;
				}
			}
			mAdapter.clearAllData();
			mAdapter.addData(writeList);	
		}
	}
    // 按条件匹配关键字
    private void match(String key) {
    	// Results are rebuilt from scratch over all loaded favorites on each keystroke.
    	searchList.clear();
    	searchFavorites.clear();
        if (!key.equals("")) {
        	for (int i = 0; i < favorites.size(); i++) {
				Favorite f=favorites.get(i);
				WriteWithBLOBs w=f.getWriteWithBLOBs();
                // Pattern.quote makes the key literal and find() looks for a case-sensitive
                // substring, so "a.b" matches "xa.by" but not "axb".
                Pattern pat = Pattern.compile(Pattern.quote(key));
                Matcher matByName = pat.matcher(w.getText());
            	boolean rs = matByName.find();
                if (rs) {
            		// Adding to both lists in one step keeps the search pair aligned for long
            		// press and delete.
            		searchList.add(w);
            		searchFavorites.add(f);
                }
                
			}
        }
        mAdapter.clearAllData();
        mAdapter.addData(searchList);
        mAdapter.notifyDataSetChanged();
    }
}
