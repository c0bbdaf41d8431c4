/*
 * Fetches the top hot search words for the mall. topNumber says how many to ask for and is sent as
 * a string. On status 1 the data becomes a list of Hot_word for the UI. Any other status shows the
 * server message as a toast. Network errors do nothing.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.Hot_word;

import java.util.List;

import x.y.afinal.widget.ToastUtil;

public class MallHotwordRequest extends BaseRequest {
	private static final String KEY_TOPNUMBER = "topNumber";
	
	private int topNumber = 0;

	public MallHotwordRequest(Context context) {
		super(context);
		setUrl("http://www.school-app.example:8080/m/producti/hotKeyWord.do");
		setOnRequestListener(onRequestListener);
		// Sets the tip text passed to the base class for the loading dialog of this request.
		setLoadingDialogTip("正在获取商城搜索热词");
	}
	@Override
	public void initEntity() {
		super.initEntity();
		// The default of 0 is sent as "0". Call setTopNumber before initEntity.
		params.put(KEY_TOPNUMBER, String.valueOf(getTopNumber()));
	}
	private OnRequestListener onRequestListener = new OnRequestListener() {
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onSuccess(String data, String msg, int status) {
			 if (status == 1) {
				 List<Hot_word> hotWord = JSON.parseArray(data, Hot_word.class);
				 sendDataToUI(hotWord);
			 }else{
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
	
	
	public int getTopNumber() {
		return topNumber;
	}


	public void setTopNumber(int topNumber) {
		this.topNumber = topNumber;
	}
}
