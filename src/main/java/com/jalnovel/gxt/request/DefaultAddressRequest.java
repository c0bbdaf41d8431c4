/*
 * Fetches a default address. initEntity sends only the mobile number, and on status 1 the listener
 * parses the reply as one Take_address object and passes it to sendDataToUI. Status 2 shows the
 * server's message as a toast, and other statuses and errors send nothing to the UI.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.Take_address;

import x.y.afinal.widget.ToastUtil;

public class DefaultAddressRequest extends BaseRequest {
	private final static String KEY_MOBILENUMBER = "mobileNumber";

	public DefaultAddressRequest(Context context) {
		super(context);
		setUrl("http://www.api-server.example:8080/m/addressi/defaultAddress.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		this.params.put(KEY_MOBILENUMBER, getMobileNumber());
	}

	private String mobileNumber = "";
	private OnRequestListener onRequestListener = new OnRequestListener() {
		@Override
		public void onSuccess(String data, String msg, int status) {
			if (status == 1) {
				// The data must be a single JSON object here, not an array, since parseObject maps
				// it to one Take_address.
				Take_address address = JSON.parseObject(data, Take_address.class);
				sendDataToUI(address);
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

}
