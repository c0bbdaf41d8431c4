/*
 * Renders one order as a card: order number, total, shipping fee, a list of ProductItem rows, a
 * status label and two action buttons. initAliPay must be called before setProductData, because
 * setDataToView writes the order code and total into the ExternalPartner that initAliPay creates.
 * The status code chooses the button labels and visibility. The pay state chooses what a click
 * does: cancel or pay when it is 1, logistics lookup or receipt confirmation when it is 2. The
 * cancel and confirm requests send a broadcast when their listener receives data.
 */
package com.jalnovel.gxt.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.alipay.AliPayCallBack;
import com.jalnovel.gxt.alipay.ExternalPartner;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.CancelOrderRequest;
import com.jalnovel.gxt.request.ConfirmOrderRequest;
import com.jalnovel.gxt.request.QueryExpressRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.Order;

/**
 * 订单条目
 * 
 */
@SuppressLint("NewApi")
public class OrderItem extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private View contentView;
	private LinearLayout ll_product_list;
	private Button btn_order_left, btn_order_right;
	private TextView tv_order_code, tv_total, tv_courier_fees, tv_order_state;
	/** 外部支付 */
	private ExternalPartner alipay;
	private Activity mActivity;
	/** 订单对象 */
	private Order order;
	/** 支付状态：1、未支付 2、已支付 */
	private int orderPayState = 0;
	/**
	 * 订单显示的状态： 2、待付款或待发货 3、显示查看物流，确认收货按钮 4、5、显示已完成 其他、不显示按钮
	 */
	private int orderState = 0;

	public OrderItem(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public OrderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public OrderItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	/**
	 * 初始化支付宝支付
	 */
	public void initAliPay(Activity activity, AliPayCallBack callBack) {
		mActivity = activity;
		// A new ExternalPartner is built on each call; setDataToView fills it, and the pay button
		// uses it.
		alipay = new ExternalPartner(mActivity);
		alipay.setCallBack(callBack);
	}

	/**
	 * 设置订单数据
	 * 
	 */
	public void setProductData(Order data, int payState, int state) {
		// In onClick, a payState other than 1 or 2 makes both buttons do nothing. Example:
		// payState 1 with state 2 shows "cancel order" and "pay", and those are the actions the
		// clicks run.
		order = data;
		orderPayState = payState;
		orderState = state;
		setDataToView();
	}

	/**
	 * 将数据设置在页面上
	 */
	private void setDataToView() {
		tv_order_code.setText("订单号：" + order.getCode());
		tv_total.setText("￥" + order.getTotalFee() + "元");
		tv_courier_fees.setText("￥" + order.getExpressFee() + "元");

		// 添加订单商品数据到商品列表
		addChildProduct();

		// 根据支付状态和订单状态获取订单标示
		getOrderStatusTip(orderState);

		// 设置支付信息
		alipay.setBody(order.getCode());
		// The order code serves as body, subject and out-trade number. The price is the total fee
		// passed through String.valueOf.
		alipay.setSubject(order.getCode());
		alipay.setPrice(String.valueOf(order.getTotalFee()));
		alipay.setOutTradeNo(order.getCode());
	}

	/**
	 * 根据支付状态和订单状态获取标示
	 * 
	 * @param state
	 */
	private void getOrderStatusTip(int state) {
		// In state 2 with a pay state other than 1 or 2, neither branch runs, so the buttons keep
		// the text and visibility they already had.
		switch (state) {
		// 显示取消订单、去付款按钮
		case 2:
			if (1 == orderPayState) {
				btn_order_left.setText("取消订单");
				btn_order_right.setText("付款");
				tv_order_state.setText("未支付");
			} else if (2 == orderPayState) {
				btn_order_left.setVisibility(View.INVISIBLE);
				btn_order_right.setVisibility(View.INVISIBLE);
				tv_order_state.setText("待发货");
			}

			break;
		// 显示查看物流，确认收货按钮
		case 3:

			// Only the labels are set here. onClick routes by orderPayState, so these two actions
			// run only when the pay state is 2.
			btn_order_left.setText("查看物流");
			btn_order_right.setText("确认收货");
			tv_order_state.setText("待收货");
			break;
		// 显示已完成，不显示按钮
		case 4:

			btn_order_left.setVisibility(View.INVISIBLE);
			btn_order_right.setVisibility(View.INVISIBLE);
			tv_order_state.setText("已完成");
			break;
		case 5:
			// State 5 is handled exactly like state 4.
			btn_order_left.setVisibility(View.INVISIBLE);
			btn_order_right.setVisibility(View.INVISIBLE);
			tv_order_state.setText("已完成");
			break;
		// 隐藏按钮
		default:
			btn_order_left.setVisibility(View.INVISIBLE);
			btn_order_right.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		// With attachToRoot true, the layout is added under this LinearLayout and the returned
		// view is this item. Lookups on contentView and on this therefore find the same children.
		contentView = mInflater.inflate(R.layout.widget_orderitem, this, true);
		ll_product_list = (LinearLayout) contentView
				.findViewById(R.id.ll_product_list);

		btn_order_left = (Button) contentView.findViewById(R.id.btn_order_left);
		btn_order_left.setOnClickListener(this);
		btn_order_right = (Button) contentView
				.findViewById(R.id.btn_order_right);
		btn_order_right.setOnClickListener(this);
		tv_order_code = (TextView) findViewById(R.id.tv_order_code);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_courier_fees = (TextView) findViewById(R.id.tv_courier_fees);
		tv_order_state = (TextView) findViewById(R.id.tv_order_state);
	}

	/**
	 * 添加子商品条目
	 * 
	 */
	private void addChildProduct() {
		// Clearing first means calling setProductData again on the same item does not append
		// duplicate product rows.
		ll_product_list.removeAllViews();
		for (int i = 0; i < order.getOrder_products().size(); i++) {
			ProductItem pi = new ProductItem(mContext);
			// 设置是否可以评价商品
			if (orderState == 4 || orderState == 5) {
				pi.setCanComment(true);
			} else {
				pi.setCanComment(false);
			}
			// setCanComment has to come before setData, because ProductItem reads canComment only
			// while setData fills its views. The order id is read later, when its comment button
			// is clicked.
			pi.setOrderId(order.getId());
			// 设置商品数据
			pi.setData(order.getOrder_products().get(i));
			ll_product_list.addView(pi);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 如果是未支付，则显示取消订单，
		case R.id.btn_order_left:
			// 取消订单、查看物流
			if (orderPayState == 1) {
				cancelOrderRequest();
			} else if (orderPayState == 2) {
				checkLogistics();
			}
			break;
		case R.id.btn_order_right:
			// 显示去支付，确认收货
			if (orderPayState == 1) {
				// Pays with the body, subject, price and trade number written in setDataToView.
				alipay.pay();
			} else if (orderPayState == 2) {
				// The confirm request is sent only if the user accepts the dialog.
				showConfirmOrderDialog();
			}
			break;
		}
	}

	/**
	 * 查看物流信息
	 */
	private void checkLogistics() {
		// Sends only the stored user's mobile number and the order id. The listener expects two
		// Strings: the express name at index 0 and the tracking number at index 1.
		QueryExpressRequest request = new QueryExpressRequest(getContext());
		request.setMobileNumber(UserSharedPreference.getInstance(getContext())
				.getUser().getMobileNumber());
		request.setOrderId(order.getId());
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				String expressName = (String) t[0];
				String expressCode = (String) t[1];
				// Example: name "A" and number "123" give a message of two lines, "快递名称:A" and
				// "快递单号:123".
				showLogistics("快递名称:" + expressName + "\n快递单号:" + expressCode);
			}
		});
		request.post();
	}

	/**
	 * 取消订单请求
	 */
	private void cancelOrderRequest() {
		CancelOrderRequest request = new CancelOrderRequest(getContext());
		request.setMobileNumber(UserSharedPreference.getInstance(getContext())
				.getUser().getMobileNumber());
		// Unlike the express query, cancelling also sends the stored password.
		request.setPassword(UserSharedPreference.getInstance(getContext())
				.getUser().getPassword());
		request.setOrderId(order.getId());
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				// 发送广播通知我的订单界面
				Intent intent = new Intent(
						"com.jalnovel.gxt.activity.MyOrderActivity");
				// The action string matches the order list activity's class name, so a receiver
				// registered for that action can reload the list.
				mContext.sendBroadcast(intent);
			}
		});
		request.post();
	}

	/**
	 * 确认收货请求
	 */
	private void sureAcceptRequest() {
		// Follows the same steps as cancelOrderRequest, and sends the same broadcast, but uses
		// ConfirmOrderRequest.
		ConfirmOrderRequest request = new ConfirmOrderRequest(getContext());
		request.setMobileNumber(UserSharedPreference.getInstance(getContext())
				.getUser().getMobileNumber());
		request.setPassword(UserSharedPreference.getInstance(getContext())
				.getUser().getPassword());
		request.setOrderId(order.getId());
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				// 发送广播通知我的订单界面
				Intent intent = new Intent(
						"com.jalnovel.gxt.activity.MyOrderActivity");
				mContext.sendBroadcast(intent);
			}
		});
		request.post();
	}

	/**
	 * 显示物流信息
	 */
	private void showLogistics(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle("物流信息");
		builder.setMessage(text);
		// A null listener means the button only closes the dialog.
		builder.setPositiveButton("确定", null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 显示确认订单对话框
	 */
	public void showConfirmOrderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle("确认收货");
		builder.setMessage("友情提醒：如果您没有收到货物，或者货物有问题，切勿点击\"确认收货\"。");
		// Only the positive button sends the confirm request; "取消" just closes the dialog.
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// 确认收货请求
				sureAcceptRequest();
			}
		});
		builder.setNegativeButton("取消", null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
