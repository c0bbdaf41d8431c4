/*
 * Tells the server that messages have been received. The sender sets mobileNumber, type and id,
 * and initEntity sends them as strings. HistoryChatDataRequest.callBack builds this request with
 * type "1" or "2" and a comma-separated id list. On status 1 the UI is notified with a null
 * payload. On status 2 the server message is shown as a toast. Other statuses and errors produce
 * no UI call.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

public class MessageCallBackRequest extends BaseRequest {
	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_TYPE = "type";
	private static final String KEY_ID = "id";
	
	private String mobileNumber = "";
	private String type = "";
	/**
	 * May hold several ids joined by commas, for example "7,9", as built by the history request.
	 */
	private String id = "";

	public MessageCallBackRequest(Context context) {
		super(context);
		setUrl("http://www.school-app.example:8080/m/msgi/msgCallback.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_MOBILENUMBER, getMobileNumber());
		params.put(KEY_TYPE, getType());
		params.put(KEY_ID, getId());
	}


	private OnRequestListener onRequestListener = new OnRequestListener() {
		
		@Override
		public void onStart() {

		}
		
		@Override
		public void onSuccess(String data, String msg, int status) {
			 if (status == 1) {
			
				// Null only signals that the server accepted the acknowledgement; there is no
				// result data to pass.
				sendDataToUI(null);
			 }else if (status == 2) {
					ToastUtil.showShort(getContext(), msg);
				 }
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	
}
