/*
 * Fetches one order's details by packing the mobile number, password and order id into a single
 * 3DES-encrypted "key" parameter, then splits the reply into a Take_address, an Order and a list
 * of Order_product. The three values must be set through their setters before initEntity builds
 * the payload. The listener passes the three parsed objects to sendDataToUI on code 1 and toasts
 * the server message on code 2.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.util.SecretUtils;
import com.qh.model.Order;
import com.qh.model.Order_product;
import com.qh.model.Take_address;

import java.util.List;

import x.y.afinal.widget.ToastUtil;

/**
 * 订单详细
 * 
 * 
 */
public class OrderDetailRequest extends BaseRequest {

	private String mobileNumber = "";
	private String password = "";
	private String orderId = "";

	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_ORDERID = "orderId";

	public OrderDetailRequest(Context context) {
		super(context);

		setUrl("http://www.school-mall.example:8080/m/orderi/orderDetail.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();

		// The payload is a hand-built object literal with unquoted keys and single-quoted values;
		// for example, mobile "138", password "p" and order "9" give
		// {mobileNumber:'138',password:'p',orderId:'9'}.
		String jsonData = "{mobileNumber:'" + getMobileNumber() + "',password:'"
				+ getPassword() + "'" + ",orderId:'" + getOrderId() + "'}";

		try {
			// The encrypted payload is the only thing this class adds to params, so none of the
			// three fields is sent on its own.
			String key = SecretUtils.encryptThreeDESECB(jsonData, "YOUR_3DES_KEY");
			params.put("key", key);
		} catch (Exception e) {

			// If encryption throws, the stack trace is printed and initEntity returns normally
			// without a "key" entry in params.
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

			if (respcode == 1) {
				JSONObject jsonObject = JSON.parseObject(result);

				// Each section is read back as a JSON string and parsed a second time into its own
				// model type.
				Take_address add = JSON.parseObject(
						jsonObject.getString("address"), Take_address.class);
				Order order = JSON.parseObject(jsonObject.getString("order"),
						Order.class);
				List<Order_product> productList = JSON.parseArray(
						jsonObject.getString("products"), Order_product.class);

				// The arguments go in the order address, order, products, and a receiver must
				// unpack them in that order.
				sendDataToUI(add, order, productList);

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
