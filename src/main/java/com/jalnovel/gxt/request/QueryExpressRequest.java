/*
 * Looks up shipping information for one order and passes the express name and code to
 * sendDataToUI. initEntity sends the mobile number and the order id. On code 1 the listener reads
 * two string fields from the reply object, and on code 2 it shows the server message.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

/**
 * 查询快递信息
 * 
 */
public class QueryExpressRequest extends BaseRequest {

	private String mobileNumber = "";
	private String orderId = "";

	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_ORDERID = "orderId";

	public QueryExpressRequest(Context context) {
		super(context);

		setUrl("http://www.school-mall.example:8080/m/orderi/queryExpress.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();

		params.put(KEY_MOBILENUMBER, getMobileNumber());
		// Both values are sent as given, so they are empty strings when their setters were never
		// called.
		params.put(KEY_ORDERID, getOrderId());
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
				// getString returns null for a missing key, so either value can reach sendDataToUI
				// as null.
				String expressName = jsonObject.getString("expressName");
				String expressCode = jsonObject.getString("expressCode");

				// The name comes before the code in this call.
				sendDataToUI(expressName, expressCode);

			} else if (respcode == 2) {
				// Code 2 produces only the toast, with no sendDataToUI call.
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

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

}
