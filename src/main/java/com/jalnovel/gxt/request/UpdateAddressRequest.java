package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

/**
 * 修改收货地址：与创建地址相同的参数，另加地址id
 */
public class UpdateAddressRequest extends BaseRequest {
	private final static String KEY_ID = "id";
	private final static String KEY_MOBILENUMBER = "mobileNumber";
	private final static String KEY_NAME = "name";
	private final static String KEY_MOBILE = "mobile";
	private final static String KEY_PROVANCEID = "provanceId";
	private final static String KEY_AREAID = "areaId";
	private final static String KEY_CITYID = "cityId";
	private final static String KEY_EXPRESSCODE = "Code";
	private final static String KEY_ADDRESS = "address";

	public UpdateAddressRequest(Context context) {
		super(context);
		setUrl("http://www.school-mall.example:8080/m/addressi/updateAddress.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		this.params.put(KEY_ID, getId());
		this.params.put(KEY_MOBILENUMBER, getMobileNumber());
		this.params.put(KEY_EXPRESSCODE, getCode());
		this.params.put(KEY_NAME, getName());
		this.params.put(KEY_MOBILE, getMobile());
		this.params.put(KEY_PROVANCEID, getProvanceId());
		this.params.put(KEY_AREAID, getAreaId());
		this.params.put(KEY_CITYID, getCityId());
		this.params.put(KEY_ADDRESS, getAddress());
	}

	private String id = "";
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
		public void onSuccess(String str, String type, int statusCode) {
			if (statusCode == 1) {
				ToastUtil.showShort(getContext(), "地址修改成功...");
				sendDataToUI(null);
			} else if (statusCode == 2) {
				ToastUtil.showShort(getContext(), type);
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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
