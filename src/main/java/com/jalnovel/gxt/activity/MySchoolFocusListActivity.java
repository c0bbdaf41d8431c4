/*
 * Shows the schools the current user has followed. onCreate sets up the list and its
 * SchoolListAdapter, then posts one CollectionListRequest with the user's mobile number and type
 * "4". The response listener turns each returned Favorite into a School, appends it to schoolList
 * and gives that list to the adapter. Tapping a row opens MomentsActivity for that school.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.SchoolListAdapter;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.School;
import com.jalnovel.gxt.request.CollectionListRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.Favorite;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;

/**
 * 我关注的学校
 */
public class MySchoolFocusListActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	private SchoolListAdapter mAdapter;
	private ListView lv_school;
	/**
	 * Only appended to, never cleared, and the adapter is given this same list, so it holds
	 * everything the single request returned.
	 */
	private List<School> schoolList = new ArrayList<School>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_focus_school_list);
		initView();
		// Must run after initView, because the response listener writes into mAdapter and so needs
		// it to exist.
		getFocusSchoolList();
	}

	private void initView() {
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		lv_school = (ListView) findViewById(R.id.lv_school);
		mAdapter = new SchoolListAdapter(getActivity());
		lv_school.setAdapter(mAdapter);
		lv_school.setOnItemClickListener(this);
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
		Bundle bundle = new Bundle();
		// The id sent as "momentsId" is the School id that the response handler filled from the
		// favorite school's user id, not from the favorite record id.
		bundle.putString("momentsId", mAdapter.getItem(postion).getId());
		bundle.putInt("moment_categroy", 1);
		gotoActivity(MomentsActivity.class, bundle);
	}

	private void getFocusSchoolList() {
		CollectionListRequest request = new CollectionListRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		// Page and fetch size are both -1, and this screen never asks for another page, so the
		// whole list comes from this one request.
		request.setPage(-1);
		request.setFetchSize(-1);
		request.setType("4");
		// initEntity is called only after the field setters, and every request in these activities
		// follows that order.
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... t) {
				List<Favorite> favorites = (List<Favorite>) t[0];
				for (Favorite f : favorites) {
					School s = new School();
					// The favorite record id is kept separately as the collect id, as a string.
					s.setCollectId(String.valueOf(f.getRecordId()));
					s.setName(f.getSchool().getName());
					s.setPic(f.getSchool().getPicId());
					s.setId(f.getSchool().getSchoolUserid());
					schoolList.add(s);
				}
				mAdapter.setData(schoolList);
				mAdapter.notifyDataSetChanged();
			}
		});
		request.post();
	}
}
