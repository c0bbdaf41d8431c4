/*
 * Sends the current user's answer to a friend request: initEntity puts the mobile number, the
 * request id and an operation type into params. A status of 1 notifies the UI with no data, and 2
 * toasts the server message. The key constants drop the KEY_ prefix used by the other requests,
 * but they are used the same way.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

/** 同意或不同意添加好友. */
public class HandleUserRequest extends BaseRequest {
	private static final String MOBILENUMBER = "mobileNumber";
	private static final String REQID = "reqId";								//请求id
	/**
	 * No accepted type values are defined in this class, so callers supply the string passed as
	 * the operation type.
	 */
	private static final String TYPE = "type";									//操作类型

	private String mobileNumber = "";										      //请求方手机号
	private String reqId = "";												      //请求id
	private String type = "";												          //操作类型


	public HandleUserRequest(Context context) {
		super(context);
		setUrl("http://www.campus-server.example:8080/m/friendi/handleUser.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		params.put(MOBILENUMBER, getMobileNumber());
		params.put(REQID, getReqId());
		params.put(TYPE, getType());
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
			} else if (status == 2) {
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

	public String getReqId() {
		return reqId;
	}

	public void setReqId(String reqId) {
		this.reqId = reqId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
