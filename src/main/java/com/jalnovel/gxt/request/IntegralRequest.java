/*
 * Asks the server for the points record of one mobile number. The caller sets the number, and
 * initEntity puts it into params. On status 1 the data is parsed as a single Integral object and
 * passed to the UI. On status 2 the server message is shown as a toast. Other statuses and network
 * errors produce no UI call.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.Integral;

import x.y.afinal.widget.ToastUtil;

public class IntegralRequest extends BaseRequest {
	private static final String KEY_MOBILENUMBER = "mobileNumber";
	
	private String mobileNumber = "";
	
	public IntegralRequest(Context context) {
		super(context);
		setUrl("http://www.school-app.example:8080/m/integrali/myIntegral.do");
		setOnRequestListener(onRequestListener);
	}
	
	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_MOBILENUMBER, getMobileNumber());
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onSuccess(String data, String msg, int status) {
			 if (status == 1) {
				 // The data is a single JSON object, not an array, so parseObject is used here.
				 Integral integral = JSON.parseObject(data,Integral.class);
				 sendDataToUI(integral);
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
	
}
