/*
 * Requests a user's offline messages by mobile number, which initEntity adds to the params after
 * the base entries. In the listener, status 2 shows the server message as a short toast; status 1
 * and any other status take no action here, and jsonIn is not read.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

/**获取离线消息. */
public class GetOffLineMessageRequest extends BaseRequest {
	private static final String KEY_MOBILENUMBER = "mobileNumber";

	private String mobileNumber = "";						     //请求方手机号

	public GetOffLineMessageRequest(Context context) {
		super(context);
		setUrl("http://www.campus-server.example:8080/m/msgi/getMsg.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		// The empty-string default means an unset number is put as "".
		params.put(KEY_MOBILENUMBER, getMobileNumber());
	}

	/** 接口返回监听. */
	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String jsonIn, String msg, int status) {
			if (status == 1) {
			}else if (status == 2) {
				ToastUtil.showShort(getContext(), msg);
			}
		}

		@Override
		public void onLoading(long count, long current) {
		}

		@Override
		public void onError(int statusCode, String strMsg) {
		}

	};

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
}
