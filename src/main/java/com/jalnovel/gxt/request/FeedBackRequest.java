/*
 * Sends a feedback message and the sender's mobile number to the server: callers set the two
 * fields, initEntity copies them into params, and the listener reacts to the reply status. Status
 * 1 notifies the UI with no data, and status 2 shows the server message as a short toast.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

/** 功能反馈. */
public class FeedBackRequest extends BaseRequest {
	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_TEXT = "text";                //反馈内容

	private String mobileNumber = "";							//手机号
	private String text = "";										//反馈内容

	public FeedBackRequest(Context context) {
		super(context);
		setUrl("http://www.campus-server.example:8080/m/systemi/idea.do");
		// The listener field is already assigned here, because Java runs field initializers after
		// super() returns and before the rest of the constructor body.
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_MOBILENUMBER, getMobileNumber());
		params.put(KEY_TEXT, getText());
	}

	/** 接口返回监听. */
	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String jsonIn, String msg, int status) {
			if (status == 1) {
				sendDataToUI(null);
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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
