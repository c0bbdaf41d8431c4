/*
 * Shows a list of orders where each row is an OrderItem widget used directly as the row view.
 * Orders are appended through addOrderData. On every bind the row gets the Alipay callback, the
 * adapter-wide pay state and the order's status parsed as an integer.
 */
package com.jalnovel.gxt.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalnovel.gxt.alipay.AliPayCallBack;
import com.jalnovel.gxt.widget.OrderItem;
import com.qh.model.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private List<Order> orderData = new ArrayList<Order>();
	private Activity mActivity;

	public OrderListAdapter(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Appends to the existing list without notifying, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void addOrderData(List<Order> list) {
		for (Order order : list) {
			orderData.add(order);
		}
	}

	public void clear(){
		orderData.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return orderData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderItem order = null;
		if (convertView == null) {
			order = new OrderItem(mActivity);
			convertView = order;
		} else {
			order = (OrderItem) convertView;
		}
		// The payment callback is passed again on each bind, so a callback set later still reaches
		// rows bound afterwards.
		order.initAliPay(mActivity, alipayCallBack);
		order.setProductData(orderData.get(position), payState,
				Integer.valueOf(orderData.get(position).getStatus()));
		return convertView;
	}

	private AliPayCallBack alipayCallBack;

	public void setAlipayCallBack(AliPayCallBack callBack) {
		this.alipayCallBack = callBack;
	}

	/**
	 * One pay state shared by every row, 0 by default; a change shows only after rows are rebound.
	 */
	private int payState = 0;

	public int getPayState() {
		return payState;
	}

	public void setPayState(int state) {
		this.payState = state;
	}
}
