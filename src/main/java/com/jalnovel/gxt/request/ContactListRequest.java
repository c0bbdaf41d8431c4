/*
 * Builds the address-book list request. initEntity adds a mobile number, a type (default
 * "addrbooklist") and two paging values to the params the base class fills. The listener
 * registered in the constructor turns a status-1 reply into a list of ReqAdd objects for
 * sendDataToUI, while other statuses and errors give the UI nothing.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.ReqAdd;

import java.util.List;

public class ContactListRequest extends BaseRequest {
	private final static String KEY_MOBILENUMBER = "mobileNumber";
	private final static String KEY_TYPE = "type";
	private final static String KEY_STARTNUMBER = "offset";
	private final static String KEY_ENDNUMBER = "pageSize";

	public ContactListRequest(Context context) {
		super(context);
		setUrl("http://www.api-server.example:8080/m/friendi/addrbookList.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		this.params.put(KEY_MOBILENUMBER, getMobileNumber());
		this.params.put(KEY_TYPE, getType());
		this.params.put(KEY_STARTNUMBER, startNumber);
		this.params.put(KEY_ENDNUMBER, endNumber);
	}

	private String mobileNumber = "";
	private String type = "addrbooklist";
	/**
	 * Neither this nor endNumber has a setter in this class, so both are sent as "-1" under the
	 * offset and pageSize keys.
	 */
	private String startNumber = "-1";
	private String endNumber = "-1";
	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onSuccess(String data, String msg, int status) {
			// Only status 1 is handled; the data string is parsed as a JSON array, one ReqAdd per
			// element.
			if (status == 1) {
				List<ReqAdd> listData = JSON.parseArray(data, ReqAdd.class);
				sendDataToUI(listData);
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
