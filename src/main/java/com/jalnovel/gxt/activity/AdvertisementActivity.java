/*
 * Lists the user's ads in two tabs, unread and read, both loaded from a local database opened for
 * the current user's id, and shows the user's points on the right button. Points come from a
 * server request made once in onCreate and are kept in a static field, while both lists are
 * reloaded from the database in onStart and onResume. The chosen tab is kept in currIndex so each
 * reload restores it, and an empty list is replaced by a tab-specific tip. Tapping a row opens the
 * detail screen; a long press on a read row offers to delete it.
 */
package com.jalnovel.gxt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.AdvertisermentAdapter;
import com.jalnovel.gxt.db.AdsDBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.Advertiserment;
import com.jalnovel.gxt.request.IntegralRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.Integral;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

public class AdvertisementActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * The tab constants double as indexes into noDataTip, so TAB_ALL (0) picks the first tip and
	 * TAB_READED (1) the second.
	 */
	private static final int TAB_ALL = 0;
	private static final int TAB_READED = 1;
	private Button btn_all;
	private Button btn_readed;
	private ListView lv_all;
	private ListView lv_readed;
	private AdvertisermentAdapter allAdapter;
	private AdvertisermentAdapter readedAdapter;
	private List<Advertiserment> readedData = new ArrayList<Advertiserment>();
	private List<Advertiserment> allData = new ArrayList<Advertiserment>();
	/**
	 * btn_right shows the points held in the static integral field, which outlives this instance;
	 * onResume writes its current value back to the button.
	 */
	private Button btn_right;
	/** 积分 **/
	public static int integral = 0;
	/**
	 * Built with the current user's id in init and closed in onDestroy.
	 */
	private AdsDBHelper adsDBHelper;
	private TextView tv_no_data_tip;
	private String[] noDataTip = { "还没有订阅的广告...", "还没有已读的广告..." };
	private AlertDialog delDialog;
	private int currIndex = TAB_ALL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);
		init();
		initView();
		// Both adapters are still empty here, so this shows the no-data tip until onStart loads
		// the lists.
		changeTopTabState(TAB_ALL);
		getScoreRequest();
	}

	private void init() {
		adsDBHelper = new AdsDBHelper(getActivity(), UserSharedPreference
				.getInstance(getActivity()).getUser().getId());

	}

	private void initView() {
		btn_all = (Button) findViewById(R.id.btn_all);
		btn_all.setOnClickListener(this);

		btn_readed = (Button) findViewById(R.id.btn_readed);
		btn_readed.setOnClickListener(this);

		lv_all = (ListView) findViewById(R.id.lv_all);
		lv_all.setOnItemClickListener(noReadItemClickListener);
		lv_readed = (ListView) findViewById(R.id.lv_readed);
		// Only the read list takes long presses, which is why createDelDialog looks its index up
		// in readedData.
		lv_readed.setOnItemLongClickListener(this);
		lv_readed.setOnItemClickListener(readedItemClickListener);
		allAdapter = new AdvertisermentAdapter(getActivity());
		allAdapter.setData(allData);
		readedAdapter = new AdvertisermentAdapter(getActivity());
		readedAdapter.setData(readedData);
		lv_all.setAdapter(allAdapter);
		lv_readed.setAdapter(readedAdapter);
		findViewById(R.id.btn_left).setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText("0");
		tv_no_data_tip = (TextView) findViewById(R.id.tv_no_data_tip);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_all:
			changeTopTabState(TAB_ALL);
			break;
		case R.id.btn_readed:
			changeTopTabState(TAB_READED);
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View v, int position,
			long arg3) {
		createDelDialog(position);
		return true;
	}

	private AdapterView.OnItemClickListener noReadItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Bundle bundle = new Bundle();
			// allData is read at click time, so it is the list getAllAds last assigned to the
			// field.
			bundle.putString("id", allData.get(position).getAds_id());
			bundle.putString("time", allData.get(position).getDate());
			bundle.putString("integral",
					String.valueOf(allData.get(position).getIntegral()));
			gotoActivity(AdvertisementDetailActivity.class, bundle);
		}
	};

	private AdapterView.OnItemClickListener readedItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Bundle bundle = new Bundle();
			bundle.putString("id", readedData.get(position).getAds_id());
			bundle.putString("time", readedData.get(position).getDate());
			bundle.putString("integral",
					String.valueOf(readedData.get(position).getIntegral()));
			gotoActivity(AdvertisementDetailActivity.class, bundle);
		}
	};

	/**
	 * onStart and onResume both reload from the database, so the first show and every return
	 * rebuild both lists and then reapply the current tab to the new data.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		getAllAds();
		getAllReadedAds();
		changeTopTabState(currIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getAllAds();
		getAllReadedAds();
		changeTopTabState(currIndex);
		// Shows the static points value again on each resume, even before this instance's own
		// request has answered.
		btn_right.setText(String.valueOf(integral));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adsDBHelper.close();
	}

	@SuppressLint("ResourceAsColor")
	private void changeTopTabState(int tab) {
		currIndex = tab;
		switch (tab) {
		case TAB_ALL:
			btn_all.setBackgroundResource(R.drawable.bg_btn_advertisement);
			btn_all.setTextColor(0xFF937BAC);
			btn_readed.setBackgroundColor(Color.TRANSPARENT);
			btn_readed
					.setTextColor(Color.BLACK);
			lv_all.setVisibility(View.VISIBLE);
			lv_readed.setVisibility(View.INVISIBLE);
			if (allAdapter.getCount() == 0) {
				lv_all.setVisibility(View.INVISIBLE);
				tv_no_data_tip.setText(noDataTip[tab]);
				tv_no_data_tip.setVisibility(View.VISIBLE);
			} else {
				tv_no_data_tip.setVisibility(View.INVISIBLE);
			}
			break;
		case TAB_READED:
			btn_all.setTextColor(Color.BLACK);
			btn_readed
					.setTextColor(0xFF937BAC);
			btn_all.setBackgroundColor(Color.TRANSPARENT);
			btn_readed.setBackgroundResource(R.drawable.bg_btn_advertisement);
			lv_all.setVisibility(View.INVISIBLE);
			lv_readed.setVisibility(View.VISIBLE);
			if (readedAdapter.getCount() == 0) {
				lv_readed.setVisibility(View.INVISIBLE);
				tv_no_data_tip.setText(noDataTip[tab]);
				tv_no_data_tip.setVisibility(View.VISIBLE);
			} else {
				tv_no_data_tip.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	private void getAllAds() {
		// The field is replaced by a fresh list from the database and handed to the adapter, so
		// field and adapter share the list the click listeners index into.
		allData = adsDBHelper.getAllNoReadAds();
		allAdapter.setData(allData);
		allAdapter.notifyDataSetChanged();
	}

	private void getAllReadedAds() {
		readedData = adsDBHelper.getAllReadedAds();
		readedAdapter.setData(readedData);
		readedAdapter.notifyDataSetChanged();
	}

	private void getScoreRequest() {
		IntegralRequest request = new IntegralRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				Integral score = (Integral) t[0];
				// Stored in the static field as well as shown, so onResume can restore it.
				integral = score.getMySumCoin();
				btn_right.setText(String.valueOf(integral));
			}
		});

		request.post();
	}

	/**
	 * Asks for confirmation, then deletes the read ad at index by its database id; index is final
	 * so the button callback can use it.
	 */
	private void createDelDialog(final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("警告");
		builder.setMessage("你确定要删除这个广告吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (adsDBHelper.delAdsById(String.valueOf(readedData.get(index)
						.getId()))) {
					ToastUtil.showShort(getActivity(), "广告删除成功...");
					// onResume is called directly to reload both lists, reapply the current tab so
					// the deleted row disappears, and refresh the points text.
					onResume();
				} else {
					ToastUtil.showShort(getActivity(), "广告删除失败...");
				}
			}
		});
		builder.setNegativeButton("取消", null);
		delDialog = builder.create();
		delDialog.show();
	}
}
