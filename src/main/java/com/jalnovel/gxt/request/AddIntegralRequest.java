/*
 * Requests points for the user and passes the new point total to the UI. Instead of plain params,
 * initEntity packs phone number, type, number and password into one JSON-like string. It encrypts
 * that string with 3DES in ECB mode and sends it under the single param named key. On status 1,
 * the reply's myYoumi is read as the current total.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.util.SecretUtils;

import x.y.afinal.widget.ToastUtil;

/**
 * 添加积分的请求
 */
public class AddIntegralRequest extends BaseRequest {

	// 请求参数的key
	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_TYPE = "type";
	private static final String KEY_NUMBER = "number";
	private static final String KEY_PASSWORD = "password";

	private String mobileNumber = "";
	private String type = "";// 积分类型
	private String number = "";
	private String password = "";

	public AddIntegralRequest(Context context) {
		super(context);
		setUrl("http://www.app-server.example:8080/m/integrali/addIntegral.do");
		setOnRequestListener(onRequestListener);
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {
		@Override
		public void onSuccess(String data, String msg, int status) {
			if (status == 1) {
				// Parses data as a JSON object; getIntValue yields 0 when myYoumi is absent.
				// Status 2 only shows the message, and other statuses do nothing.
				JSONObject json = (JSONObject) JSON.parse(data);
				// 当前积分
				int youmi = json.getIntValue("myYoumi");
				sendDataToUI(youmi);
			} else if (status == 2) {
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
		// Example: mobileNumber m1, type 2, number 5 and password p give
		// {mobileNumber:'m1',type:'2',number:'5',password:'p'} before encryption.
		String jsonData = "{mobileNumber:'" + getMobileNumber() + "',type:'"
				+ getType() + "',number:'" + getNumber() + "',password:'"
				+ getPassword() + "'}";
		try {
			// If encryption throws, the trace is printed and key is left out, so params hold only
			// the base entries.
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
