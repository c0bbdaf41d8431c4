/*
 * Shows a menu of friend-finding options and sends each tap to another screen. The search entry
 * opens the web contact search with no extras. The three category rows all go through
 * searchFriend, which passes a type code plus the current title text on to the recommendation
 * list.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnovel.gxt.R;

import x.y.afinal.app.BaseActivity;

/**
 * 查找好友页面
 * 
 */
public class FindFriendActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_search;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_friend);
		initView();
	}

	private void initView() {
		findViewById(R.id.ll_alumni).setOnClickListener(this);
		findViewById(R.id.ll_classmates).setOnClickListener(this);
		findViewById(R.id.ll_friends_associated).setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:// 返回
			this.finish();
			break;
		case R.id.tv_search:// 搜索
			gotoActivity(SearchContactOnWebActivity.class, null);
			break;
		case R.id.ll_alumni:// 同校
			searchFriend("2");
			break;
		case R.id.ll_classmates:// 同学
			searchFriend("3");
			break;
		case R.id.ll_friends_associated:// 关联好友
			searchFriend("1");
			break;
		default:
			break;
		}
	}

	/**
	 * Each category row supplies its own code: the alumni row "2", the classmates row "3" and the
	 * associated-friends row "1". The next screen gets the code under "type" and this screen's
	 * title under "title".
	 */
	private void searchFriend(String type) {
		// 根据类型搜索好友
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("title", tv_title.getText().toString());
		this.gotoActivity(RecommendFriendsActivity.class, bundle);
	}
}
