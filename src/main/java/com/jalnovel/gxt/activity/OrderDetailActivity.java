/*
 * Shows one existing order and lets the user pay for it. The order id from the launching intent is
 * posted with the stored user's mobile number and password. The reply fills the delivery address,
 * order number, time, fees and product rows, and stores the Order. The submit button pays for that
 * Order through ExternalPartner only after the reply has arrived, and a successful payment
 * replaces this screen with MyOrderActivity. A result with code 1 from another screen overwrites
 * the displayed address fields.
 */
package com.jalnovel.gxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.OrderDetailAdapter;
import com.jalnovel.gxt.alipay.AliPayCallBack;
import com.jalnovel.gxt.alipay.ExternalPartner;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.BuyProduct;
import com.jalnovel.gxt.request.OrderDetailRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.Order;
import com.qh.model.Order_product;
import com.qh.model.Take_address;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.utils.DateUtil;
import x.y.afinal.utils.StrUtil;
import x.y.afinal.utils.Utils;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private OrderDetailAdapter mAdapter;
	private ListView lv_order;
	private String productId = "";
	private ArrayList<BuyProduct> data = null;
	private double express_fee = 0;
	private double totalPrice = 0;
	// 收货地址，收货人，邮编，联系方式
	private TextView tv_address = null;
	private TextView tv_accept_name = null;
	private TextView tv_phone = null;
	private TextView tv_express_code = null;
	private TextView tv_total = null;
	private TextView tv_express_fee = null;

	/**
	 * These address fields are filled only from the extras of a result with resultCode 1 in
	 * onActivityResult.
	 */
	private String provanceId = "";
	private String areaId = "";
	private String cityId = "";
	private String address = "";
	private String accept_name = "";
	private String express_code = "";
	private String phone = "";
	private TextView tv_order_time;
	private TextView tv_order_no;
	private String orderId = "";
	private Button btn_submit;

	private ExternalPartner alipay;
	/**
	 * Stays null until the detail reply arrives, so onClick skips payment until then.
	 */
	private Order order;
	private LinearLayout ll_accept;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		// Views and the adapter must exist before the request is posted, because the reply
		// listener writes straight into them.
		initView();

		getIntentData();

		 getOrderDetail(orderId);

	}

	private void initView() {
		tv_accept_name = (TextView) findViewById(R.id.tv_accept_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_express_code = (TextView) findViewById(R.id.tv_express_code);

		tv_express_fee = (TextView) findViewById(R.id.tv_express_fee);
		tv_total = (TextView) findViewById(R.id.tv_total);
		ll_accept = (LinearLayout) findViewById(R.id.ll_accept);

		lv_order = (ListView) findViewById(R.id.lv_order);
		mAdapter = new OrderDetailAdapter(getActivity());
		lv_order.setAdapter(mAdapter);

		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		alipay = new ExternalPartner(getActivity());

		findViewById(R.id.btn_left).setOnClickListener(this);
		// On success this screen closes and the order list opens; a failed payment leaves the
		// screen open and does nothing.
		alipay.setCallBack(new AliPayCallBack() {

			@Override
			public void onPaySuccess() {
				finish();
				gotoActivity(MyOrderActivity.class, null);

			}

			@Override
			public void onPayFail() {

			}
		});
	}

	private void getIntentData() {
		// The launching intent must carry an extras bundle; if getExtras() returns null, this line
		// throws a NullPointerException.
		orderId = getIntent().getExtras().getString("orderId");
	}

	private void setTotalPrice() {
		// The formatted amount gets the yuan unit appended, so the label reads like "<amount>元".
		tv_total.setText(StrUtil.dealDouble(totalPrice) + "元");
	}

	private void setExpressFee() {
		tv_express_fee.setText(StrUtil.dealDouble(express_fee) + "元");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_submit:
			// 去支付 (once the order's details have arrived)
			if (order != null) {
				pay();
			}
			break;
		}

	}

	private void calculateListViewHeight() {
		// Gives the ListView the full measured height of all its rows, so every product row is
		// laid out at once; the cast requires the list's parent to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lv_order.getLayoutParams();
		lp.height = Utils.getListViewContentHeight(lv_order);
		lv_order.setLayoutParams(lp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than 1 is ignored. If data or an extra is missing, the exception
		// is only printed, and the fields read before it keep their new values.
		if (resultCode == 1) {
			// 获取地址成功
			try {
				accept_name = data.getExtras().getString("accept_name");
				address = data.getExtras().getString("address");
				cityId = data.getExtras().getString("cityId");
				areaId = data.getExtras().getString("areaId");
				provanceId = data.getExtras().getString("provanceId");
				express_code = data.getExtras().getString("postCode");
				phone = data.getExtras().getString("phone");
				tv_accept_name.setText("收货人:" + accept_name);
				tv_address.setText("收货地址:" + address);
				tv_express_code.setText("邮编:" + express_code);
				tv_phone.setText("联系方式:" + phone);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void pay() {

		// The order code serves as the payment body, the subject and the outside trade number, so
		// one order maps to one trade number.
		alipay.setBody(order.getCode());
		alipay.setSubject(order.getCode());
		// The price is the plain String.valueOf of the total fee, e.g. 12.5 becomes "12.5".
		alipay.setPrice(String.valueOf(order.getTotalFee()));
		alipay.setOutTradeNo(order.getCode());

		alipay.pay();
	}

	/**
	 * 获取订单详情
	 * 
	 * @param orderId
	 */
	private void getOrderDetail(String orderId) {
		// The credentials come from the user saved in UserSharedPreference; no user saved there
		// means getUser() cannot supply them.
		OrderDetailRequest request = new OrderDetailRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		request.setOrderId(orderId);
		request.setPassword(UserSharedPreference.getInstance(getActivity())
				.getUser().getPassword());
		request.initEntity();

		request.setLoadingDialogTip("正在获取订单详情...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... values) {
				// The reply is positional: values[0] is the Take_address, values[1] the Order, and
				// values[2] the product list. Any other layout fails at these casts.
				Take_address address = (Take_address) values[0];
				tv_accept_name.setText("收货人:" + address.getName());
				tv_address.setText("收货地址:" + address.getAddress());
				tv_express_code.setText("邮编:" + address.getCode());
				tv_phone.setText("联系方式:" + address.getMobile());
				order = (Order) values[1];
				tv_order_no.setText(order.getCode());
				tv_order_time.setText(DateUtil.getStringByFormat(
						order.getAddTime(), DateUtil.dateFormatYMDHMS));
				// Unlike setTotalPrice and setExpressFee, these two labels show the raw doubles,
				// without StrUtil formatting or a unit.
				tv_total.setText(String.valueOf(order.getTotalFee()));
				tv_express_fee.setText(String.valueOf(order.getExpressFee()));

				List<Order_product> productList = (List<Order_product>) values[2];

				mAdapter.setData(productList);
				mAdapter.notifyDataSetChanged();
				// This must run after notifyDataSetChanged, so the measured height counts the new
				// rows and not the empty list.
				calculateListViewHeight();
			}

		});
		request.post();
	}
}
