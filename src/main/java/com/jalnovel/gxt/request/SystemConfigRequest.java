/*
 * Asks the server for system data matching a keys string. On status 1 it passes the raw result
 * string to the UI without parsing it, and on status 2 it only shows the server message as a
 * toast.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

public class SystemConfigRequest extends BaseRequest {

	private static final String KEY_KEYS = "keys";
	private String keys = "";

	public SystemConfigRequest(Context context) {
		super(context);
		setUrl("http://www.campus-service.example:8080/m/systemi/getSystemData.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		// Keys is the only request-specific param, and it is empty unless setKeys is called before
		// the entity is built.
		params.put(KEY_KEYS, getKeys());
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onLoading(long totalSize, long currentSize) {

		}

		@Override
		public void onSuccess(String strResult, String strMsg, int status) {
			if (status == 1) {
				// The raw string is passed on unparsed, so the receiver must parse it.
				sendDataToUI(strResult);
			} else if (status == 2) {
				// Failures reach the UI only as a toast, since nothing is sent there.
				ToastUtil.showShort(getContext(), strMsg);
			}
		}

		@Override
		public void onError(int errorNo, String strMsg) {

		}

	};

	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}
}
