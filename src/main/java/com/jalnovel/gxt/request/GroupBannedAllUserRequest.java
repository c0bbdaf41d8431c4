/*
 * Mutes or unmutes every member of a group. Callers set the requester's mobile number, the group
 * id and a type, normally TYPE_BANNER or TYPE_CANCEL, and initEntity puts all three into params.
 * The reply listener notifies the UI with no data on status 1 and toasts the server message on
 * status 2. Unlike the other requests here, the listener field is public, so outside code can
 * reach it.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

/** 禁言全部成员. */
public class GroupBannedAllUserRequest extends BaseRequest {
	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_GROUP_ID = "groupId";
	private static final String KEY_TYPE = "type"; 				  //操作类型 banner 禁言 cancel取消禁言

	private String mobileNumber = "";						 //请求方手机号
	private String groupId = "";							  //群id
	private String type = "";								  //操作类型 banner 禁言cancel取消禁言

	/**
	 * Values meant for setType; any other string is passed through unchecked.
	 */
	public static final String TYPE_BANNER = "banner";
	public static final String TYPE_CANCEL = "cancel";

	public GroupBannedAllUserRequest(Context context) {
		super(context);
		setUrl("http://www.campus-server.example:8080/m/groupi/bannedAllUser.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_MOBILENUMBER, getMobileNumber());
		params.put(KEY_GROUP_ID, getGroupId());
		// type is not validated, so the empty default is put as "".
		params.put(KEY_TYPE, getType());
	}

	public OnRequestListener onRequestListener = new OnRequestListener() {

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

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
