/*
 * Reports that the user viewed an advert and passes the user's new coin total to the UI.
 * initEntity encrypts the phone number and advert id with 3DES in ECB mode and sends the result as
 * its only added param, key. If encryption throws, only the trace is printed and key is not added.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.util.SecretUtils;

import x.y.afinal.widget.ToastUtil;

/**
 * 封装用户看广告所需的请求类
 */
public class AdvInteraRequest extends BaseRequest {

	// 请求参数的key
	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_ADVID = "advId";

	private String mobileNumber = "";
	private String advId = "";// 广告ID

	public AdvInteraRequest(Context context) {
		super(context);
		setUrl("http://www.app-server.example:8080/m/integrali/advIntegral.do");
		setOnRequestListener(onRequestListener);
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {
		@Override
		public void onSuccess(String data, String msg, int status) {
			// Status 1 sends 1 with mySumCoin, which is 0 if that field is absent. Every other
			// status first sends the status alone, then shows the server message.
			if (status == 1) {
				int sum = JSON.parseObject(data).getIntValue("mySumCoin");
				sendDataToUI(status, sum);
			} else {
				sendDataToUI(status);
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

	@Override
	public void initEntity() {
		super.initEntity();
		// Example: mobileNumber m1 and advId 7 give {mobileNumber:'m1',advId:'7'} before
		// encryption.
		String jsonData = "{mobileNumber:'" + getMobileNumber()
				+ "',advId:'" + getAdvId() + "'}";
		try {
			params.put("key", SecretUtils.encryptThreeDESECB(jsonData,
					"YOUR_3DES_KEY"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getAdvId() {
		return advId;
	}

	public void setAdvId(String advId) {
		this.advId = advId;
	}

}
