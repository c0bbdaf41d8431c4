/*
 * Sends the phone number, group id and an accept-messages setting to the server, then passes the
 * resulting status to the UI. The constructor sets the endpoint and registers its own listener.
 * initEntity adds the three fields to params after the base entries, so the setters must be called
 * before initEntity runs.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

/**
 * 接受群消息
 */
public class AcceptGroupMsgRequest extends BaseRequest {

	// 请求参数的key
	private static final String KEY_ACCEPTMSG = "acceptMsg";
	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_GROUPID = "groupId";

	private String mobileNumber = "";
	private String groupId = "";
	/**
	 * Sent as a string exactly as given; no value is checked here.
	 */
	private String acceptMsg = "";//接收还是不接收消息

	public AcceptGroupMsgRequest(Context context) {
		super(context);
		setUrl("http://www.app-server.example:8080/m/groupi/setAcceptMsg.do");
		// The listener field is already set here, because instance initializers run after super
		// returns and before the rest of the constructor.
		setOnRequestListener(onRequestListener);
	}

	public OnRequestListener onRequestListener = new OnRequestListener() {
		@Override
		public void onSuccess(String data, String msg, int status) {
			// Status 1 passes 1 to the UI. Status 2 also shows the server message and passes 2.
			// Any other status does nothing.
			if (status == 1) {
				sendDataToUI(status);
			} else if (status == 2) {
				ToastUtil.showShort(getContext(), msg);
				sendDataToUI(status);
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
		params.put(KEY_ACCEPTMSG, getAcceptMsg());
		params.put(KEY_MOBILENUMBER, getMobileNumber());
		params.put(KEY_GROUPID, getGroupId());
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getAcceptMsg() {
		return acceptMsg;
	}

	public void setAcceptMsg(String acceptMsg) {
		this.acceptMsg = acceptMsg;
	}

}
