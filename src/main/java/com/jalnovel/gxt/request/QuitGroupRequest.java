/*
 * Sends a mobile number and a group id to the exit-group endpoint, and signals success by calling
 * sendDataToUI with null. initEntity puts both values into params, and the reply body is never
 * read.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

/**
 * 退出群组
 * 
 */
public class QuitGroupRequest extends BaseRequest {

	private String mobileNumber = "";
	private String id = "";

	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_ID = "id";

	public QuitGroupRequest(Context context) {
		super(context);
		setUrl("http://www.school-mall.example:8080/m/groupi/exitGroup.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();

		params.put(KEY_MOBILENUMBER, getMobileNumber());
		// The group id goes out under the plain key "id", and an unset id is sent as an empty
		// string.
		params.put(KEY_ID, getId());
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
				// The null carries no data; reaching this call is itself the success signal. Code
				// 2 instead shows a toast and makes no callback.
				sendDataToUI(null);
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
