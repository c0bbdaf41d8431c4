/*
 * Fetches a friend's details for a mobile number, record and record type, which initEntity puts
 * into params. On status 1 the reply JSON is read with fastjson into a User plus the isFriend and
 * favoriteId strings, and these go to sendDataToUI led by the code 1. On status 2 the message is
 * toasted and only the code 2 is sent, so UI handlers can branch on the first argument.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.User;

import x.y.afinal.widget.ToastUtil;

/** 获取好友详细信息. */
public class FriendDetailRequest extends BaseRequest {
	private static final String KEY_MOBILENUMBER = "mobileNumber";  //请求手机号
	private static final String KEY_RECORD = "record";			         //查询记录
	private static final String KEY_RECORD_TYPE = "recordType";      //记录类型

	private String mobileNumber = "";	     						  //请求手机号
	private String record = "";							          //查询记录
	private String recordType = "";									  //记录类型

	public FriendDetailRequest(Context context) {
		super(context);
		setUrl("http://www.campus-server.example:8080/m/friendi/frienddetail.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		// The base entries are set first, then the three fields are added; each field defaults to
		// the empty string, so an unset value is put as "".
		super.initEntity();
		params.put(KEY_MOBILENUMBER, getMobileNumber());
		params.put(KEY_RECORD, getRecord());
		params.put(KEY_RECORD_TYPE, getRecordType());
	}

	/** 接口返回监听. */
	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String jsonIn, String msg, int status) {
			if (status == 1) {
				JSONObject jsonObject = JSON.parseObject(jsonIn);
				User user = jsonObject.getObject("User", User.class);
				String isFriend = jsonObject.getString("isFriend");
				String favoriteId = jsonObject.getString("favoriteId");
				// The leading 1 matches the status, so the UI tells this payload from the bare 2
				// sent on failure.
				sendDataToUI(1, user, isFriend, favoriteId);
			}else if (status == 2) {
				ToastUtil.showShort(getContext(), msg);
				sendDataToUI(2);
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

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getRecordType() {
		return recordType;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}

}
