/*
 * Asks the server for the latest app version for type 1 and reports the result to the screen. On
 * status 1, fastjson reads the data object and the screen gets (1, content, apkVersion as a float,
 * apkUrl). On status 2 or any network error it gets a single value, 2, so the receiver can branch
 * on the first argument.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

public class CheckAppVersionRequest extends BaseRequest {

	private final static String KEY_TYPE="type";
	/**
	 * There is no setter, so type is always sent as 1.
	 */
	private String type="1";
	
	
	private OnRequestListener onRequestListener=new OnRequestListener() {
		@Override
		public void onSuccess(String data, String msg, int status) {
			if(status==1){
				JSONObject jsonObject=JSON.parseObject(data);
				
				String content=jsonObject.getString("content");
				float version=jsonObject.getFloatValue("apkVersion");
				String apkUrl=jsonObject.getString("apkUrl");
				//status============>1,版本可用
				sendDataToUI(status,content,version,apkUrl);
			}else if(status==2){
//				status================>2,版本不可用 
				ToastUtil.showShort(getContext(), msg);
				sendDataToUI(status);
			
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
			sendDataToUI(2);
		}
	};
	
	public CheckAppVersionRequest(Context context) {
		super(context);
		setUrl("http://www.campus-service.example:8080/m/systemi/version.do");
		setOnRequestListener(onRequestListener);
	}
	
	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_TYPE, type);
	}

}
