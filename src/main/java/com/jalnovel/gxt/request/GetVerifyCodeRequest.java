/*
 * Asks the server for a verification code for a phone number and hands the code to the UI.
 * initEntity puts the phone under the mobileNumber key. On status 1 the reply is parsed with
 * org.json, and its "code" string is both stored in verifyCode and passed to sendDataToUI.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/** 获取验证码请求. */
public class GetVerifyCodeRequest extends BaseRequest {

	private static final String KEY_PHONE = "mobileNumber";				//手机号

	private String phone = "";							//手机号
	private String verifyCode = ""; 					//验证码

	public GetVerifyCodeRequest(Context context) {
		super(context);
		setUrl("http://www.campus-server.example:8080/m/useri/getVerifyCode.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_PHONE, getPhone());
	}

	/**
	 * 接口返回监听.
	 */
	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String jsonIn, String msg, int status) {
			if (status == 1) {
				try {
					JSONObject jsonObject = new JSONObject(jsonIn);
					// getString throws JSONException when "code" is absent, so control jumps to
					// the catch and sendDataToUI is skipped.
					verifyCode = jsonObject.getString("code");
					sendDataToUI(verifyCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onLoading(long count, long current) {
		}

		@Override
		public void onError(int statusCode, String strMsg) {
		}

	};

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
