package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.NewFriendAdapter;
import com.jalnovel.gxt.db.AddFriendDBHelper;
import com.jalnovel.gxt.model.Friend;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.app.DLog;
import x.y.afinal.widget.ToastUtil;

public class NewFriendActivity extends BaseActivity implements OnClickListener {
	private ListView lv_friend;
	private NewFriendAdapter mAdapter;
	private List<Friend> data = new ArrayList<Friend>();
	/**
	 * Created in addFriendDataFromDataBase and reused by clearDatabase. onCreate creates it before
	 * any click can arrive, so clearDatabase always has a helper.
	 */
	private AddFriendDBHelper addFriendDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);
		initView();
		addFriendDataFromDataBase();
	}

	private void initView() {
		lv_friend = (ListView) findViewById(R.id.lv_friend);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_clear).setOnClickListener(this);
		mAdapter = new NewFriendAdapter(getActivity());
		lv_friend.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_clear:
			clearDatabase();
			break;
		default:
			break;
		}
	}

	private void addFriendDataFromDataBase() {
		addFriendDBHelper = new AddFriendDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		data = addFriendDBHelper.getAllAddFriendData();
		DLog.d(TAG, "size:" + data.size());
		mAdapter.setData(data);
		// Rows are marked read only after they have been fetched and passed to the adapter.
		addFriendDBHelper.updateReadStatus();
	}

	private void clearDatabase() {
		// Both the database rows and the adapter's contents are cleared, so the list empties
		// without being reloaded.
		addFriendDBHelper.deleteAllData();
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		ToastUtil.showShort(getActivity(), "已清空...");
	}
}
