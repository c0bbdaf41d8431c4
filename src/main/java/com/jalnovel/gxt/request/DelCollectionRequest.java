/*
 * Removes a favorite record for a mobile number. initEntity sends both fields. On status 1 the
 * listener passes the record value back through sendDataToUI so the receiver can tell which
 * favorite was removed, and status 2 shows the server message as a toast. Other statuses and
 * errors produce no callback.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

public class DelCollectionRequest extends BaseRequest {
	private final static String KEY_RECORD = "record";
	private final static String KEY_MOBILENUMBER = "mobileNumber";

	public DelCollectionRequest(Context context) {
		super(context);
		setUrl("http://www.api-server.example:8080/m/favoritei/delFavorite.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		this.params.put(KEY_MOBILENUMBER, getMobileNumber());
		this.params.put(KEY_RECORD, getRecord());
	}

	private String record = "";
	private String mobileNumber = "";
	private OnRequestListener onRequestListener = new OnRequestListener() {
		@Override
		public void onSuccess(String data, String msg, int status) {
			if (status == 1) {
				// The field is read when the reply arrives, so calling setRecord again before then
				// changes what the UI receives.
				sendDataToUI(record);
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
