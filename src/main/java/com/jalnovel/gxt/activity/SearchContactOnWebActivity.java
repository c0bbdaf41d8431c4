/*
 * Searches users on the server by phone number as the user types and shows them in a
 * pull-to-refresh list. Each text change stores the keyword and posts a request with page, a
 * fetchSize of 20 and type "1". Users in the reply are converted to Friend rows, and a reply
 * handled while page is 0 clears the adapter before the rows are set. page and searchKey are
 * shared by the text watcher, the refresh handler and the reply callback. Tapping a row opens the
 * friend detail screen.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.SearchContactAdapter;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.Friend;
import com.jalnovel.gxt.request.SearchUserRequest;
import com.qh.model.User;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.app.DLog;

/**
 * 搜索联系人页面(web searver)
 */
public class SearchContactOnWebActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView>,AdapterView.OnItemClickListener{
	private SearchContactAdapter mAdapter;
	private EditText ed_search;
	private Button btn_cancel;
	private PullToRefreshListView lv_contact;
	private int page = 0;						//页索引，首页为0
	private int fetchSize = 20;					//每页条数
	private String searchKey = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_contact_on_web);
		initView();
		
	}
	
	
	private void initView() {
		lv_contact = (PullToRefreshListView) findViewById(R.id.lv_contact);
		// With the mode DISABLED, pulls do not start a refresh, so onRefresh runs only if the mode
		// is changed.
		lv_contact.setMode(PullToRefreshBase.Mode.DISABLED);
		lv_contact.setOnItemClickListener(this);
		lv_contact.setOnRefreshListener(this);
	
		ed_search = (EditText) findViewById(R.id.ed_search);
		ed_search.addTextChangedListener(textWatcher);

		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		
		mAdapter = new SearchContactAdapter(getActivity());
		lv_contact.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:		//返回主界面
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 输入框监听
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			searchKey = s.toString();
			searchUserByPhone(searchKey);
			// The reply callback reads page when the reply arrives, after this reset, so results
			// for a new keyword clear the old rows first.
			page = 0;
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * 根据手机号检索用户
	 * 
	 * @param number
	 */
	@SuppressWarnings("deprecation")
	private void searchUserByPhone(String number){
		SearchUserRequest request = new SearchUserRequest(getActivity());
		request.setFetchSize(fetchSize);
		request.setPage(page);
		request.setType("1");
		request.setMobileNumber(number);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			
			public void onReceive(Object... objects) {
				// The first reply element is the user list; each user becomes a Friend with its
				// id, short image URL, real name and mobile number.
				List<User> listData = (List<User>) objects[0];
				DLog.e(TAG, "listData size:"+listData.size());
				List<Friend> friendData = new ArrayList<Friend>();
				for (User u:listData) {
					Friend f = new Friend();
					f.setId(u.getId());
					f.setImageUrl(u.getLinks().getShortUrl());
					f.setName(u.getRealName());
					f.setPhone(u.getMobileNumber());
					friendData.add(f);
				}
				
				DLog.e(TAG, "friendData size:"+friendData.size());
				// Only a reply for the first page clears old rows; later pages go straight to
				// setData.
				if(page == 0){
					mAdapter.clearAllData();
				}
				mAdapter.setData(friendData);
				// Ends the refreshing state started in onRefresh before the list is redrawn.
				lv_contact.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
				
			}
		});
		request.post();
	}
	
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull from the start only resets page and sends no request. A pull from the end moves
		// forward one page, for example from 0 to 1, and requests it with the last keyword.
		if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
			page = 0 ;	
		}else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
			page += 1;
			lv_contact.setRefreshing();
			searchUserByPhone(searchKey);
		}
	}


	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Bundle bundle = new Bundle();
		// The item is read at position-1 because the pull-to-refresh list counts its header row in
		// positions; the row's id is sent under the "phone" key.
		bundle.putString("phone", mAdapter.getItem(position-1).getId());
		bundle.putString("userType", "normal");
		gotoActivity(FriendDetailActivity.class, bundle);
	}
	
}
