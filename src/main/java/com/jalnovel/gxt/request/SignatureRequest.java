/*
 * Posts a signature text together with the mobile number. The reply only signals whether it
 * worked: status 1 notifies the UI with null, and status 2 only shows the server message as a
 * toast.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

public class SignatureRequest extends BaseRequest {

	private static final String KEY_SIGNATURE = "signature";
	private static final String KEY_MOBILENUMBER = "mobileNumber";

	private String signature = "";
	private String mobileNumber = "";

	public SignatureRequest(Context context) {
		super(context);
		setUrl("http://www.campus-service.example:8080/m/useri/signature.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		// The base params come first, and then the signature and number are added using the values
		// held when this method runs.
		super.initEntity();
		params.put(KEY_SIGNATURE, getSignature());
		params.put(KEY_MOBILENUMBER, getMobileNumber());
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
				// No data comes back from the server, so null stands only for success.
				sendDataToUI(null);
			} else if (status == 2) {
				// Nothing is passed to the UI in this case, so the caller hears about a failure
				// only through the toast.
				ToastUtil.showShort(getContext(), strMsg);
			}
		}

		@Override
		public void onError(int errorNo, String strMsg) {

		}

	};

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
}
