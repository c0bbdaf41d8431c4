/*
 * Shows the user's delivery addresses and hands the chosen one back to the calling screen as a
 * result. Each time the screen starts, a server request refills the shared list that the adapter
 * displays. A tap selects a row and closes the screen, and closing returns that address's fields.
 * A long press opens a popup that remembers the row's position, from which the address is deleted
 * through a second request or opened for editing.
 */
package com.jalnovel.gxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.AddressListAdapter;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.Address;
import com.jalnovel.gxt.request.AddressListRequest;
import com.jalnovel.gxt.request.DelAddressRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.Take_address;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

public class AddressManageActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private ListView lv_address;
	private Button btn_left;
	private ImageView iv_add_address;
	private AddressListAdapter mAdapter;
	/**
	 * The same list instance is given to the adapter, so the load callback clears and refills it
	 * in place instead of replacing it.
	 */
	private List<Address> data = new ArrayList<Address>();
	private MyPopUpWindow delPopUpWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart rather than onCreate refreshes the list each time the screen becomes
		// visible again, such as after returning from the create or edit screen.
		getAddressListRequest();
	}

	private void initView() {
		lv_address = (ListView) findViewById(R.id.lv_address);
		lv_address.setOnItemClickListener(this);
		lv_address.setOnItemLongClickListener(this);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		iv_add_address = (ImageView) findViewById(R.id.iv_add_address);
		iv_add_address.setOnClickListener(this);
		mAdapter = new AddressListAdapter(getActivity());
		mAdapter.setData(data);
		lv_address.setAdapter(mAdapter);
		// The popup is built once and reused; each long press only gives it the new row position.
		delPopUpWindow = new MyPopUpWindow(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_address:
			Bundle bundle = new Bundle();
			// address_mode tells the target screen to create an address here, while the popup's
			// edit action sends update.
			bundle.putString("address_mode", "create");
			gotoActivity(CreateNewAddressActivity.class, bundle);
			break;
		case R.id.btn_left:
			closeThisActivity();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// The selection must be stored in the adapter first, because closeThisActivity reads it
		// back from there.
		mAdapter.setSelectState(position);
		closeThisActivity();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view,
			int position, long arg3) {
		// btn_left only serves as the anchor view the popup needs; center gravity with zero
		// offsets places it in the middle. Returning true consumes the long press.
		delPopUpWindow.show(btn_left, position);
		return true;
	}

	/**
	 * Sets result code 1 with the selected address's fields only when the adapter has a selection;
	 * with none the screen finishes without a result. The intent names OrderDetailActivity but
	 * only carries extras back through setResult.
	 */
	private void closeThisActivity() {
		Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
		Bundle bundle = new Bundle();
		Address address = mAdapter.getSelectedAddress();
		if (address != null) {
			bundle.putString("address_id", address.getId());
			bundle.putString("accept_name", address.getConsignee());
			bundle.putString("address", address.getAddress());
			bundle.putString("cityId", address.getCityId());
			bundle.putString("areaId", address.getAreaId());
			bundle.putString("provanceId", address.getProvanceId());
			bundle.putString("postCode", address.getPostcode());
			bundle.putString("phone", address.getPhone());
			intent.putExtras(bundle);
			this.setResult(1, intent);
		}
		this.finish();
	}

	private void getAddressListRequest() {
		AddressListRequest request = new AddressListRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		// Page 0 with a fetch size of 1000 asks for a single page of up to 1000 addresses.
		request.setPage(0);
		request.setFetchSize(1000);
		request.setLoadingDialogTip("正在获取地址列表...");
		// Fields are set before initEntity, and the listener and post come after it, the order
		// every request in these files follows.
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... t) {
				// Clearing first makes a reload replace the shown rows rather than append to them.
				AddressManageActivity.this.data.clear();
				// t[0] is cast unchecked to a list of server address rows; numeric ids are turned
				// into text for the Address setters.
				List<Take_address> rows = (List) t[0];
				for (Take_address r : rows) {
					Address address = new Address();
					address.setAddress(r.getAddress());
					address.setAreaId(String.valueOf(r.getAreaId()));
					address.setPhone(r.getMobile());
					address.setPostcode(r.getCode());
					address.setProvanceId(String.valueOf(r.getProvanceId()));
					address.setCityId(String.valueOf(r.getCityId()));
					address.setId(String.valueOf(r.getId()));
					address.setConsignee(r.getName());
					AddressManageActivity.this.data.add(address);
				}
				// Also after an empty result, so that the cleared list is shown.
				mAdapter.notifyDataSetChanged();
			}
		});

		request.post();
	}

	/**
	 * On reply, removes the row at position from the adapter locally instead of reloading the
	 * list, then closes the popup.
	 */
	private void delAddressRequest(String id, final int position) {
		DelAddressRequest request = new DelAddressRequest(getActivity());
		request.setId(id);
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		request.setLoadingDialogTip("正在删除地址...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... t) {
				mAdapter.removeData(position);
				delPopUpWindow.dismiss();
				ToastUtil.showShort(getActivity(), "已经删除地址...");
			}
		});

		request.post();
	}

	/**
	 * Back also goes through closeThisActivity, so it hands the current selection to the caller.
	 */
	@Override
	public void onBackPressed() {
		closeThisActivity();
	}

	/**
	 * Action popup for one address row with delete, edit and cancel; being an inner class lets it
	 * reach the adapter and request methods.
	 */
	public class MyPopUpWindow extends PopupWindow implements View.OnClickListener {
		private Activity mActivity;
		private LayoutInflater mInflater;
		private View contentView;

		private TextView tv_item1;
		private TextView tv_item2;
		private TextView tv_item3;
		/**
		 * Row index set by show and read by the delete and edit actions.
		 */
		private int position = 0;

		public MyPopUpWindow(Activity activity) {
			super(activity);
			mActivity = activity;
			initView();
		}

		private void initView() {
			this.mInflater = LayoutInflater.from(mActivity);
			contentView = mInflater.inflate(
					R.layout.popup_user_info_select_photo_category, null);

			contentView.findViewById(R.id.ll_root).setOnClickListener(this);
			tv_item1 = (TextView) contentView.findViewById(R.id.tv_item1);
			tv_item1.setOnClickListener(this);
			tv_item1.setText("删除");
			tv_item2 = (TextView) contentView.findViewById(R.id.tv_item2);
			tv_item2.setOnClickListener(this);
			tv_item2.setText("编辑");
			tv_item3 = (TextView) contentView.findViewById(R.id.tv_item3);
			tv_item3.setOnClickListener(this);
			tv_item3.setText("取消");
			setContentView(contentView);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setTouchable(true);
			setBackgroundDrawable(getResources().getDrawable(
					R.drawable.popup_background));
		}

		public void show(View v, int index) {
			showAtLocation(v, Gravity.CENTER, 0, 0);
			this.position = index;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_root:
				dismiss();
				break;
			case R.id.tv_item1:
				// The popup is not dismissed here; the delete callback dismisses it once the
				// server replies.
				delAddressRequest(mAdapter.getItem(position).getId(), position);
				break;
			case R.id.tv_item2:
				// Edit sends the row's fields under the same keys closeThisActivity uses, plus
				// address_mode update.
				Address address = mAdapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("address_mode", "update");
				bundle.putString("accept_name", address.getConsignee());
				bundle.putString("address", address.getAddress());
				bundle.putString("cityId", address.getCityId());
				bundle.putString("areaId", address.getAreaId());
				bundle.putString("provanceId", address.getProvanceId());
				bundle.putString("postCode", address.getPostcode());
				bundle.putString("phone", address.getPhone());
				bundle.putString("address_id", address.getId());
				gotoActivity(CreateNewAddressActivity.class, bundle);
				dismiss();
				break;
			case R.id.tv_item3:
				dismiss();
				break;
			}
		}
	}
}
