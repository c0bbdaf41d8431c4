/*
 * Posts a change to one notification setting, sending mobileNumber, type, and the value under the
 * key vlaue. Status 2 shows msg as a toast. Other statuses and network errors reach the screen
 * only through BaseRequest's own toasts.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

/** 改变通知设置 **/
public class ChangeConfigRequest extends BaseRequest {

	private final static String KEY_MOBILENUMBER="mobileNumber";
	private String mobileNumber="";
	
	private final static String KEY_TYPE="type";
	private String type="";
	
	/**
	 * Renaming this constant changes the parameter name sent in the request, not just a Java name.
	 */
	private final static String KEY_VALUE="vlaue";
	private String value="";

	private OnRequestListener requestListener=new OnRequestListener() {
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onSuccess(String data, String msg, int status) {
			// Success is silent: there is no sendDataToUI call, so a registered
			// OnReceiveDataListener hears nothing.
			if(status==1){
				//成功
			}else if(status==2){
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

	public ChangeConfigRequest(Context context) {
		super(context);
		setUrl("http://www.campus-service.example:8080/m/integrali/changeConfig.do");
		setOnRequestListener(requestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_MOBILENUMBER, getMobileNumber());
		params.put(KEY_TYPE, getType());
		params.put(KEY_VALUE, getValue());
	}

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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
