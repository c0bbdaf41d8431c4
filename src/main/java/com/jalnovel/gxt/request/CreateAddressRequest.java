/*
 * Sends a new address to the server. Callers fill the fields through setters, initEntity copies
 * all eight into the base params, and the listener registered in the constructor reports the
 * outcome. Status 1 shows a fixed toast and calls sendDataToUI with null, so the receiver learns
 * only that the call succeeded. Status 2 shows the server's message as a toast.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

public class CreateAddressRequest extends BaseRequest {
	private final static String KEY_MOBILENUMBER = "mobileNumber";
	private final static String KEY_NAME = "name";
	private final static String KEY_MOBILE = "mobile";
	private final static String KEY_PROVANCEID = "provanceId";
	private final static String KEY_AREAID = "areaId";
	private final static String KEY_CITYID = "cityId";
	/**
	 * The wire key is the capitalized "Code", matching the field name rather than the constant's
	 * name.
	 */
	private final static String KEY_EXPRESSCODE = "Code";
	private final static String KEY_ADDRESS = "address";

	public CreateAddressRequest(Context context) {
		super(context);
		setUrl("http://www.api-server.example:8080/m/addressi/createAddress.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		// Every field defaults to "", so a value never set is still sent, as an empty string
		// rather than left out.
		this.params.put(KEY_MOBILENUMBER, getMobileNumber());
		this.params.put(KEY_EXPRESSCODE, getCode());
		this.params.put(KEY_NAME, getName());
		this.params.put(KEY_MOBILE, getMobile());
		this.params.put(KEY_PROVANCEID, getProvanceId());
		this.params.put(KEY_AREAID, getAreaId());
		this.params.put(KEY_CITYID, getCityId());
		this.params.put(KEY_ADDRESS, getAddress());
	}

	private String mobileNumber = "";
	private String name = "";
	private String mobile = "";
	private String provanceId = "";
	private String cityId = "";
	private String areaId = "";
	private String Code = "";
	private String address = "";
	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onSuccess(String data, String msg, int status) {
			// Only statuses 1 and 2 are handled; any other status, and every onError, leaves the
			// UI without a callback.
			if (status == 1) {
				ToastUtil.showShort(getContext(), "地址创建成功...");
				sendDataToUI(null);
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

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvanceId() {
		return provanceId;
	}

	public void setProvanceId(String provanceId) {
		this.provanceId = provanceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
