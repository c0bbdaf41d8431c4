/*
 * Posts one favourite record with its type and the user's phone number, then hands the
 * server-assigned favoriteId to the UI. The constructor sets the endpoint and registers the
 * listener, and initEntity copies the three fields into params after the base entries.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

/**
 * 添加收藏到服务器
 */
public class AddCollectionRequest extends BaseRequest {

	// 请求参数的key
	private static final String KEY_TYPE = "type";
	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_RECORD = "record";

	private String type = "";// 收藏类型
	private String record = "";// 收藏内容
	private String mobileNumber = "";

	public AddCollectionRequest(Context context) {
		super(context);
		setUrl("http://www.app-server.example:8080/m/favoritei/addFavorite.do");
		// The listener field is initialized before this line runs, since instance initializers
		// follow super.
		setOnRequestListener(onRequestListener);
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {
		@Override
		public void onSuccess(String data, String msg, int status) {
			// On status 1, data must be a JSON object; favoriteId is read as a string and is null
			// if absent. Status 2 only shows the message, so the UI gets no callback. Other
			// statuses are ignored.
			if (status == 1) {
				String favoriteId = JSON.parseObject(data).getString(
						"favoriteId");
				sendDataToUI(favoriteId);
			} else if (status == 2) {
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
		params.put(KEY_RECORD, getRecord());
		params.put(KEY_TYPE, getType());
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

}
