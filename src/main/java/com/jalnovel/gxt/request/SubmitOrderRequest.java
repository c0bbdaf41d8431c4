/*
 * Submits an order. The mobile number, password, buy list and address id are packed into one
 * JSON-style string, which is encrypted with SecretUtils.encryptThreeDESECB and sent as the single
 * "key" param. The buy list is written by hand, one {id, num} entry per BuyProduct. A status-1
 * reply gives back the "orderId" string for the UI, and status 2 shows the server message as a
 * toast.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.model.BuyProduct;
import com.jalnovel.gxt.util.SecretUtils;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.widget.ToastUtil;

public class SubmitOrderRequest extends BaseRequest {
	
	
	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_ADDRESS = "addressId";
	private static final String KEY_BUYDATA = "buyData";
	
	
	private String mobileNumber = "";
	private String password = "";
	private String addressId = "";
	/**
	 * With the default empty list, getOrderData yields "[]", so an order with no items still
	 * produces a well-formed list.
	 */
	private List<BuyProduct> buyData = new ArrayList<BuyProduct>();

	public SubmitOrderRequest(Context context) {
		super(context);
		setUrl("http://www.campus-service.example:8080/m/orderi/buys.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		// Keys are unquoted and addressId is written without quotes. For example, number "1",
		// password "p", one product with id 5 and quantity 2, and address 7 give
		// {mobileNumber:'1',password:'p',buyData:[{id:5,num:2}],addressId:7}.
		String jsonData = "{mobileNumber:'"+getMobileNumber()+"',password:'"+getPassword()+"',buyData:"+getOrderData()+",addressId:"+getAddressId()+"}";
		try {
			// If encryption throws, the stack trace is printed and no "key" param is added, so the
			// request goes out with only the base params.
			params.put("key", SecretUtils.encryptThreeDESECB(jsonData, "PLACEHOLDER_3DES_KEY_00000000000000"));
		} catch (Exception e) {
			e.printStackTrace();
		}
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
				// The reply is parsed as an object, and only its "orderId" field is passed on.
				String orderId = JSON.parseObject(strResult).getString("orderId");
				sendDataToUI(orderId);
			} else if (status == 2) {
				ToastUtil.showShort(getContext(), strMsg);
			}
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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setBuyData(List<BuyProduct> buyData) {
		this.buyData = buyData;
	}


	public String getAddressId() {
		return addressId;
	}


	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}
	
	private String getOrderData(){
		String data = "[";
		// For example, products (id 5, qty 2) and (id 8, qty 1) build [{id:5,num:2},{id:8,num:1}].
		for(int i = 0 ; i < buyData.size() ; i++){
			data += "{";
			data += "id:"+buyData.get(i).getId()+",";
			data += "num:"+buyData.get(i).getBuyNumber();
			data += "}";
			// A comma is added only between entries, not after the last one.
			if(i < buyData.size() - 1){
				data += ",";
			}
		}
		data += "]";
		return data;
	}
	
	
}
