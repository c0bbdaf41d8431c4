/*
 * Shows the logged-in user's shopping cart, which is loaded from a local database kept per user.
 * The user can select items, change quantities and delete rows, then submit the selected items as
 * an order to a shipping address. onCreate builds the views and adapter, loads the cart rows and
 * then requests the default address; a non-empty cart also requests the postage. Selection and
 * quantity events from the list and the adapter all go through setSubmitBtnText and setTotalText,
 * which read the count and total back from the adapter. addressId is shared state: it is set by
 * the default-address response or by the address manager's result, and submission stops while it
 * is empty.
 */
package com.jalnovel.gxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.ShoppingCartAdapter;
import com.jalnovel.gxt.db.CarDBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.BuyProduct;
import com.jalnovel.gxt.model.CarProduct;
import com.jalnovel.gxt.request.BuyExpressRequest;
import com.jalnovel.gxt.request.DefaultAddressRequest;
import com.jalnovel.gxt.request.SubmitOrderRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.CommonDialog;
import com.qh.model.Take_address;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.utils.StrUtil;
import x.y.afinal.widget.ToastUtil;

public class ShoppingCartActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

	private LinearLayout ll_content, ll_accept;
	private TextView tv_no_data_tip;
	private ListView lv_shopping_cart;
	private ShoppingCartAdapter mAdapter;
	private Button btn_all_select, btn_submit;
	private List<CarProduct> carProductData = new ArrayList<CarProduct>();
	private List<BuyProduct> buyProductData = new ArrayList<BuyProduct>();
	private CarDBHelper carDBHelper;
	private CommonDialog deleteProductDialog;
	/**
	 * Both values are filled only by the postage response; only expressFee is shown on screen.
	 */
	private double expressFee = 0.0,minimi_total_price=0.0;// 快递费用
	private TextView tv_address_tip;
	private TextView tv_accept_name = null;
	private TextView tv_address = null;
	private TextView tv_phone = null;
	private TextView tv_express_code = null;
	private TextView tv_express_fee = null;
	private TextView tv_totla = null;
	private String accept_name = "", express_code = "";
	private String provanceId = "";
	private String areaId = "";
	private String cityId = "";
	private String address = "";
	private String phone = "";// 收货手机号
	/**
	 * An empty string means no address has been chosen yet; submitProduct checks for this before
	 * building the order.
	 */
	private String addressId = "";
	private String formType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		initView();
		getCarProductFromDataBase();
		getDefaultAddress();
	}

	/**
	 * An empty cart hides the content and shows the no-data tip without requesting postage.
	 * Otherwise it posts the postage request and hands the freshly read rows to the adapter.
	 */
	private void getCarProductFromDataBase() {
		carProductData = carDBHelper.getAll();
		if (carProductData.size() == 0) {
			ll_content.setVisibility(View.GONE);
			tv_no_data_tip.setVisibility(View.VISIBLE);
		} else {
			ll_content.setVisibility(View.VISIBLE);
			tv_no_data_tip.setVisibility(View.GONE);
			getExpressMoneyRequest();
			mAdapter.setData(carProductData);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		// The helper is keyed by the stored user's id, so each user reads and deletes only their
		// own cart rows. It must exist before getCarProductFromDataBase runs, which the call order
		// in onCreate guarantees.
		carDBHelper = new CarDBHelper(getActivity(),
				UserSharedPreference.getInstance(getActivity()).getUser()
						.getId());
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		tv_no_data_tip = (TextView) findViewById(R.id.tv_no_data_tip);

		lv_shopping_cart = (ListView) findViewById(R.id.lv_shopping_cart);
		lv_shopping_cart.setOnItemClickListener(this);
		lv_shopping_cart.setOnItemLongClickListener(this);
		ll_accept = (LinearLayout) findViewById(R.id.ll_accept);// 收货地址详细信息
		ll_accept.setOnClickListener(this);
		tv_address_tip = (TextView) findViewById(R.id.tv_address_tip);// 收货地址提醒
		tv_address_tip.setOnClickListener(this);
		mAdapter = new ShoppingCartAdapter(getActivity());
		// The adapter's number and selection callbacks are registered before the adapter is
		// attached to the list, so the labels follow changes made inside the rows.
		mAdapter.setOnNumberChangeListener(onNumberChangeListener);
		lv_shopping_cart.setAdapter(mAdapter);
		btn_all_select = (Button) findViewById(R.id.btn_all_select);
		btn_all_select.setOnClickListener(this);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		tv_express_fee = (TextView) findViewById(R.id.tv_express_fee);
		tv_totla = (TextView) findViewById(R.id.tv_total);
		findViewById(R.id.btn_left).setOnClickListener(this);
		deleteProductDialog = new CommonDialog(getActivity());
		deleteProductDialog.setOnClickOkListener(clickOkListener);
		tv_accept_name = (TextView) findViewById(R.id.tv_accept_name); // 收货人
		tv_address = (TextView) findViewById(R.id.tv_address); // 收货地址
		tv_phone = (TextView) findViewById(R.id.tv_phone); // 电话号码
		tv_express_code = (TextView) findViewById(R.id.tv_express_code); // 邮政编码
		tv_express_fee = (TextView) findViewById(R.id.tv_express_fee); // 快递费用
		tv_totla = (TextView) findViewById(R.id.tv_total); // 合计
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles the tapped row's selection, then recomputes the button label and the total from
		// the adapter.
		mAdapter.setSelectState(position);
		setSubmitBtnText();
		setTotalText();
	}

	// 设置提交订单按钮的文本
	private void setSubmitBtnText() {
		// With three rows selected, the label is the string resource followed by "(3)".
		btn_submit.setText(getString(R.string.activity_shoppingcart_item_btn_submit)
				+ "(" + mAdapter.getSelectedItemCount() + ")");
	}

	// 设置合计按钮的文本
	private void setTotalText() {
		// The total covers only the selected items as the adapter computes them; the express fee
		// is not added here.
		tv_totla.setText("￥" + StrUtil.dealDouble(mAdapter.getSelectedItemTotalPrice())
				+ "元");
	}

	// 设置快递费用的文本
	private void setExpressFee() {
		tv_express_fee.setText(StrUtil.dealDouble(expressFee) + "元");
	}

	private CommonDialog.OnClickOkListener clickOkListener = new CommonDialog.OnClickOkListener() {

		@Override
		public void onClickOk(int position) {
			// The dialog returns the position passed to show(). The row is deleted from the
			// database by its cart row id and then removed from the adapter.
			carDBHelper.delele(String.valueOf(mAdapter.getItem(position)
					.getId()));
			mAdapter.removeData(position);
		}
	};
	/**
	 * onChange follows a quantity change, which can move the total but not the count. onSelect
	 * updates both labels.
	 */
	private ShoppingCartAdapter.OnNumberChangeListener onNumberChangeListener = new ShoppingCartAdapter.OnNumberChangeListener() {

		@Override
		public void onChange() {
			setTotalText();
		}

		@Override
		public void onSelect() {
			setSubmitBtnText();
			setTotalText();
		}
	};

	private void submitProduct() {
		if (mAdapter.getSelectedItemCount() == 0) {
			ToastUtil.showShort(getActivity(), "您还没有选中要够买的商品...");
		} else {
			if (!addressId.equals("")) {
				// A fresh list on each attempt, so a repeated submit does not carry over the items
				// from an earlier one.
				buyProductData = new ArrayList<BuyProduct>();
				for (int i = 0; i < mAdapter.getSelectedProductList().size(); i++) {
					BuyProduct b = new BuyProduct();
					// The order uses the product id, while database deletes use the cart row id.
					b.setId(String.valueOf(mAdapter.getSelectedProductList()
							.get(i).getProductId()));
					b.setCate(mAdapter.getSelectedProductList().get(i)
							.getCate());
					b.setBuyNumber(mAdapter.getSelectedProductList().get(i)
							.getBuyNumber());
					buyProductData.add(b);
				}
				// The mobile number and password come from the stored user, not from anything
				// entered on this screen.
				submit(buyProductData, UserSharedPreference
						.getInstance(getActivity()).getUser().getMobileNumber(),
						UserSharedPreference.getInstance(getActivity())
						.getUser().getPassword());
			} else {
				ToastUtil.showShort(getActivity(), "您还没有选择收货地址...");
			}
		}
	}

	private void getExpressMoneyRequest() {
		final BuyExpressRequest request = new BuyExpressRequest(getActivity());
		request.setLoadingDialogTip("正在获取邮费信息...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... data) {
				// The listener expects data[0] to be the fee and data[1] the minimum total, both
				// as Double.
				expressFee = (Double) data[0];
				minimi_total_price=(Double)data[1];
				setExpressFee();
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
		case R.id.ll_accept// 收货地址
				:
			Intent intent = new Intent(getActivity(),
					AddressManageActivity.class);
			// onActivityResult reacts only to resultCode 1 and does not check this request code.
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_submit:
			submitProduct();
			break;
		case R.id.tv_address_tip:
			// The tip acts as a toggle that shows or hides the address detail block.
			if (ll_accept.getVisibility() == View.GONE) {
				ll_accept.setVisibility(View.VISIBLE);
			} else {
				ll_accept.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_all_select:// 全选
			mAdapter.setAllSelected();
			setSubmitBtnText();
			setTotalText();
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so onItemClick does not also toggle the row's
		// selection.
		deleteProductDialog.show(view, position);
		return true;
	}

	// 提交购物车
	private void submit(List<BuyProduct> buyData, String mobileNumber,
			String password) {
		SubmitOrderRequest request = new SubmitOrderRequest(getActivity());
		request.setBuyData(buyData);
		request.setMobileNumber(mobileNumber);
		request.setPassword(password);
		// addressId is read when the order is submitted, so the most recently chosen address wins.
		request.setAddressId(addressId);
		request.setLoadingDialogTip("正在提交订单...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... data) {
				// data[0] is the new order id, which is passed to OrderDetailActivity under the
				// key "orderId".
				String orderId = (String) data[0];
				Bundle bundle = new Bundle();
				bundle.putString("orderId", orderId);
				gotoActivity(OrderDetailActivity.class, bundle);
				finish();
				// 只删除已下单的商品，未选中的留在购物车
				for (CarProduct cp : mAdapter.getSelectedProductList()) {
					carDBHelper.delele(String.valueOf(cp.getId()));
				}
			}
		});
		request.post();
	}

	/** 接收地址管理页面返回的收货地址 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A null intent or extras bundle throws on the first read. The exception is caught and
		// printed, and the previous address stays in place.
		if (resultCode == 1) {
			try {
				addressId = intent.getExtras().getString("address_id");
				accept_name = intent.getExtras().getString("accept_name");
				address = intent.getExtras().getString("address");
				cityId = intent.getExtras().getString("cityId");
				areaId = intent.getExtras().getString("areaId");
				provanceId = intent.getExtras().getString("provanceId");
				express_code = intent.getExtras().getString("postCode");
				phone = intent.getExtras().getString("phone");
				tv_accept_name.setText("收货人:" + accept_name);
				tv_address.setText("收货地址:" + address);
				tv_express_code.setText("邮编:" + express_code);
				tv_phone.setText("联系方式:" + phone);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void getDefaultAddress() {
		DefaultAddressRequest request = new DefaultAddressRequest(getActivity());
		request.setMobileNumber(UserSharedPreference
				.getInstance(getActivity()).getUser().getMobileNumber());
		request.setLoadingDialogTip("正在获取默认收货地址...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... data) {
				// data[0] is a Take_address. Storing its id enables submission without any visit
				// to the address manager.
				Take_address address = (Take_address) data[0];
				addressId = String.valueOf(address.getId());
				tv_accept_name.setText("收货人:" + address.getName());
				tv_address.setText("收货地址:" + address.getAddress());
				tv_express_code.setText("邮编:" + address.getCode());
				tv_phone.setText("联系方式:" + address.getMobile());
				tv_address_tip.setText("地址");
			}
		});
		request.post();
	}

}
