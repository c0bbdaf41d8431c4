/*
 * Uploads a profile picture, held as a string in imgStr, together with the mobile number. On
 * status 1 the reply's "url" is sent to the UI after the code 1. A status of 2, or a transport
 * error, sends only the code 2, so UI code can branch on the first argument alone.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

/** 头像上传. */
public class HeadportaitRequest extends BaseRequest {
	private static final String KEY_IMASTR = "imgStr";
	private static final String KEY_MOBILENUMBER = "mobileNumber";

	private String mobileNumber = "";						      //手机号
	private String imgStr = "";									   //头像图片数据

	public HeadportaitRequest(Context context) {
		super(context);
		setUrl("http://www.campus-server.example:8080/m/useri/headportait.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_MOBILENUMBER, getMobileNumber());
		params.put(KEY_IMASTR, getImgStr());
	}

	/** 接口返回监听. */
	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String jsonIn, String msg, int status) {
			if (status == 1) {
				// The cast assumes the reply body is JSON object text, for which JSON.parse
				// returns a JSONObject.
				JSONObject jsonObject = (JSONObject) JSON.parse(jsonIn);
				String url = jsonObject.getString("url");
				sendDataToUI(status, url);
			} else if (status == 2) {
				sendDataToUI(2);
				ToastUtil.showShort(getContext(), msg);
			}
		}

		@Override
		public void onLoading(long count, long current) {
		}

		@Override
		public void onError(int statusCode, String strMsg) {
			// Unlike the other requests here, a network error also reports the failure code 2 to
			// the UI.
			sendDataToUI(2);
		}

	};

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getImgStr() {
		return imgStr;
	}

	public void setImgStr(String imgStr) {
		this.imgStr = imgStr;
	}

}
