/*
 * Asks the server to add a friend by the friend's number, also sending the user's own number and a
 * verification text. The constructor sets the endpoint and listener, and initEntity adds the three
 * fields after the base entries.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

/**
 * 添加一个好友,需要对方的手机号码，和自己的手机号码
 */
public class AddFriendRequest extends BaseRequest {
	// 请求参数的key
	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_VERIFY_INFO = "verifyInfo";

	private String mobileNumber = "";// 自己手机号码
	private String mobile = "";// 对方手机号码
	/**
	 * Sent as given; it is empty by default.
	 */
	private String verifyInfo = "";// 验证信息

	public AddFriendRequest(Context context) {
		super(context);
		setUrl("http://www.app-server.example:8080/m/friendi/addrbookUser.do");
		setOnRequestListener(onRequestListener);
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {
		@Override
		public void onSuccess(String data, String msg, int status) {
			// Status 2 shows the server's message without notifying the UI. A caller waiting on
			// sendDataToUI therefore hears nothing on failure or on any other status.
			if (status == 1) {
				// Success carries no payload; null only signals that the server returned status 1.
				sendDataToUI(null);// 告诉UI界面请求成功
			} else if (status == 2) {
				// 如果失败提示用户
				ToastUtil.showShort(getContext(), msg);
			}
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long count, long current) {
		}

		@Override
		public void onError(int errorNo, String strMsg) {
		}
	};

	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_MOBILENUMBER, getMobileNumber());
		params.put(KEY_MOBILE, getMobile());
		params.put(KEY_VERIFY_INFO, getVerifyInfo());
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getVerifyInfo() {
		return verifyInfo;
	}

	public void setVerifyInfo(String verifyInfo) {
		this.verifyInfo = verifyInfo;
	}

}
