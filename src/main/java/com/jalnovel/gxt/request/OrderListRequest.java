/*
 * Fetches a page of orders for a mobile number and an order type, together with three counts, and
 * hands them to sendDataToUI. Setters fill the four request fields, and initEntity writes them as
 * strings into the inherited params. The listener parses an "Order" array and an "orderCount"
 * object when the code is 1, or toasts the message when it is 2.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.Order;

import java.util.List;

import x.y.afinal.widget.ToastUtil;

public class OrderListRequest extends BaseRequest {

	private String mobileNumber = "";
	private int type = 0;
	/**
	 * startNumber is sent under the key "offset" and endNumber under "pageSize", so the value set
	 * as endNumber is what the server receives as the page size.
	 */
	private int startNumber = 0;
	private int endNumber = 0;

	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_TYPE = "type";
	private static final String KEY_STARTNUMBER = "offset";
	private static final String KEY_ENDNUMBER = "pageSize";

	public OrderListRequest(Context context) {
		super(context);

		setUrl("http://www.school-mall.example:8080/m/orderi/orderList.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();

		params.put(KEY_MOBILENUMBER, getMobileNumber());
		// The int fields are converted with String.valueOf, so unset values go out as "0".
		params.put(KEY_TYPE, String.valueOf(getType()));
		params.put(KEY_STARTNUMBER, String.valueOf(getStartNumber()));
		params.put(KEY_ENDNUMBER, String.valueOf(getEndNumber()));
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onLoading(long count, long current) {
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(String result, String message, int respcode) {

			if (respcode == 1) {
				JSONObject jsonObject = JSON.parseObject(result);
				// The counts sit in a nested "orderCount" object, while the list sits under the
				// capitalised key "Order". Both names must match the reply exactly.
				JSONObject object = jsonObject.getJSONObject("orderCount");
				List<Order> list = JSON.parseArray(
						jsonObject.getString("Order"), Order.class);
				// getIntValue returns 0 for an absent count, so {"count1":2} inside orderCount
				// gives 2, 0, 0.
				int count1 = object.getIntValue("count1");
				int count2 = object.getIntValue("count2");
				int count3 = object.getIntValue("count3");

				// The list comes first, followed by the three counts in numeric order.
				sendDataToUI(list, count1, count2, count3);
			} else if (respcode == 2) {
				ToastUtil.showShort(getContext(), message);
			}
		}

		@Override
		public void onError(int errorNo, String strMsg) {
		}
	};

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStartNumber() {
		return startNumber;
	}

	public void setStartNumber(int startNumber) {
		this.startNumber = startNumber;
	}

	public int getEndNumber() {
		return endNumber;
	}

	public void setEndNumber(int endNumber) {
		this.endNumber = endNumber;
	}
}
