/*
 * Deletes one saved address by its id for the given mobile number. initEntity adds both values to
 * the base params. The listener passes null to sendDataToUI on status 1, so the receiver must
 * already know which address it asked to remove. Status 2 shows the server message as a toast.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

public class DelAddressRequest extends BaseRequest {
	private final static String KEY_MOBILENUMBER = "mobileNumber";
	private final static String KEY_ID = "id";

	public DelAddressRequest(Context context) {
		super(context);
		setUrl("http://www.api-server.example:8080/m/addressi/delAddress.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		this.params.put(KEY_ID, getId());
		this.params.put(KEY_MOBILENUMBER, getMobileNumber());
	}

	private String mobileNumber = "";
	/**
	 * Defaults to "", so a request built without setId is still sent, with an empty id.
	 */
	private String id = "";
	private OnRequestListener onRequestListener = new OnRequestListener() {
		@Override
		public void onSuccess(String data, String msg, int status) {
			if (status == 1) {
				sendDataToUI(null);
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
