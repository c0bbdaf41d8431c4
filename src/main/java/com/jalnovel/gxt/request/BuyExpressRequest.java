/*
 * Fetches the express delivery fee and the minimum purchase amount and passes both numbers to the
 * screen. The class adds no parameters of its own.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x.y.afinal.widget.ToastUtil;

/** 获取购买快递的信息 **/
public class BuyExpressRequest extends BaseRequest{

	private OnRequestListener onRequestListener=new OnRequestListener() {
		@Override
		public void onSuccess(String data, String msg, int status) {
			if(status==1){
				
				double express=0;//快递费
				double buy=0;//最低购买金额
				
				try {
					JSONArray jsonArray=new JSONArray(data);
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jo=jsonArray.getJSONObject(i);
						// Array position decides the meaning: element 0 is the minimum purchase
						// and element 1 is the fee. Further elements are ignored, and a missing
						// one leaves 0. For example, [{"value":30},{"value":5}] sends (5.0, 30.0),
						// fee first.
						if(i==0){
							buy=jo.getDouble("value");
						}else if(i==1){
							express=jo.getDouble("value");
						}
					}
					
					sendDataToUI(express,buy);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(status==2){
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

	
	public BuyExpressRequest(Context context) {
		super(context);
		
		setUrl("http://www.campus-service.example:8080/m/producti/getBuyExpress.do");
		setOnRequestListener(onRequestListener);
	}

}
