/*
 * Asks whether an account exists for a mobile number, which is the only parameter sent. Status 1
 * fires the screen's receiver with no arguments. Status 2 only shows the server's msg, so the
 * receiver never sees the negative case.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

public class CheckPhoneExsisRequest extends BaseRequest{
	private final static String KEY_MOBILENUMBER="mobileNumber";
	private String mobileNumber="";
	
	private OnRequestListener onRequestListener=new OnRequestListener() {
		@Override
		public void onStart() {
		}
		
		@Override
		public void onSuccess(String data, String msg, int status) {
			if(status==1){
				//此手机号存在====> 1 
				sendDataToUI(null);
			}else if(status==2){
				//status=======>2没有此手机号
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

	public CheckPhoneExsisRequest(Context context) {
		super(context);
		setUrl("http://www.campus-service.example:8080/m/useri/hasAccount.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		// initEntity must run before post, or the number is not sent.
		params.put(KEY_MOBILENUMBER, getMobileNumber());
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
}
