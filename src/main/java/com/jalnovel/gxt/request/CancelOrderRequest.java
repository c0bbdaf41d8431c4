/*
 * Builds the request that cancels an order. The mobile number, password and order id are set
 * through the setters. initEntity packs them into one text, encrypts it with
 * SecretUtils.encryptThreeDESECB and sends the Base64 result as the only "key" parameter. The
 * listener registered in the constructor handles the reply. ConfirmOrderRequest reuses all of this
 * and changes only the address.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.util.SecretUtils;

import x.y.afinal.widget.ToastUtil;

/**
 * 取消订单
 */
public class CancelOrderRequest extends BaseRequest {

	/**
	 * The three values default to empty strings, so any value left unset is sent as ''.
	 */
	private String mobileNumber = "";
	private String password = "";
	private String orderId = "";

	public CancelOrderRequest(Context context) {
		super(context);

		setUrl("http://www.school-mall.example:8080/m/orderi/cancelOrder.do");
		// Field initializers run once super(context) has returned, so onRequestListener is already
		// assigned at this point.
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();

		// With mobile "138", password "pw" and order "9", this gives
		// {mobileNumber:'138',password:'pw',orderId:'9'}.
		String jsonData = "{mobileNumber:'" + getMobileNumber() + "',password:'"
				+ getPassword() + "'" + ",orderId:'" + getOrderId() + "'}";

		try {
			String key = SecretUtils.encryptThreeDESECB(jsonData, "YOUR_3DES_KEY");
			params.put("key", key);
		} catch (Exception e) {

			// If encryption throws, no "key" is put into params.
			e.printStackTrace();
		}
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

			// Only codes 1 and 2 are handled; any other code, and every onError, does nothing.
			if (respcode == 1) {
				sendDataToUI();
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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

}
