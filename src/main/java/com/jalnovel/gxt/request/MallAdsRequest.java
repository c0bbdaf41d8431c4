/*
 * Fetches the mall advert list for a code, optionally narrowed by a type. initEntity always sends
 * code and adds type only when it is non-zero. On status 1 the data is parsed as a list of Advert
 * and passed to the UI. On status 2 the server message is shown as a toast. Other statuses and
 * errors produce no UI call.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.Advert;

import java.util.List;

import x.y.afinal.widget.ToastUtil;

public class MallAdsRequest extends BaseRequest {
	
	private static final String KEY_CODE = "code";
	private static final String KEY_TYPE = "type";
	
	private String code = "";
	/**
	 * 0 means no type: initEntity leaves the type key out of the request.
	 */
	private int type = 0;
	
	public MallAdsRequest(Context context) {
		super(context);
		setUrl("http://www.school-app.example:8080/m/malli/mallAds.do");
		setOnRequestListener(onRequestListener);
	}
	
	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_CODE, code);
		// For example, type 3 adds "3", while the default 0 sends only the code.
		if(type != 0){
			params.put(KEY_TYPE, String.valueOf(getType()));
		}
		
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onSuccess(String data, String msg, int status) {
			 if (status == 1) {
				 List<Advert> list = JSON.parseArray(data, Advert.class);
				 sendDataToUI(list);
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
}
