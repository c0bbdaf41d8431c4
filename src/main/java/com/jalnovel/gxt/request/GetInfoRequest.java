/*
 * Builds a user search request whose params hold the phone number and the fixed "getinfo" constant
 * under the type key, both set in initEntity. The listener is declared before the constructor but
 * is already assigned when the constructor passes it on, since field initializers run right after
 * super().
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

/** 用户信息获取. */
public class GetInfoRequest extends BaseRequest {
	private static final String KEY_MOBILENUMBER = "mobileNumber";   //请求手机号
	private static final String KEY_TYPE = "type";
	private static final String KEY_GETINFO = "getinfo";

	/**
	 * 请求手机号
	 */
	private String phone = "";
	private String type = "";
	/**
	 * 接口返回监听.
	 */
	private OnRequestListener requestListener = new OnRequestListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String jsonIn, String msg, int status) {
		}

		@Override
		public void onLoading(long count, long current) {
		}

		@Override
		public void onError(int statusCode, String strMsg) {
		}

	};

	public GetInfoRequest(Context context) {
		super(context);
		setUrl("http://www.campus-server.example:8080/m/useri/search.do");
		setOnRequestListener(requestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		// The value comes from the phone field but is sent under the mobileNumber key.
		params.put(KEY_MOBILENUMBER, getPhone());
		// The constant is put directly, without reading the type field.
		params.put(KEY_TYPE, KEY_GETINFO);
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
