/*
 * Loads a page of Integral_note records for a mobile number. page and fetchSize are kept as ints
 * and turned into strings by their getters when initEntity fills the offset and pageSize keys. On
 * status 1 the reply array is parsed into Integral_note objects for sendDataToUI, and status 2
 * shows the server message.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.Integral_note;

import java.util.List;

import x.y.afinal.widget.ToastUtil;

public class ExchangeHistoryRequest extends BaseRequest {
	private final static String KEY_MOBILENUMBER = "mobileNumber";
	private final static String KEY_STARTNUMBER = "offset";
	private final static String KEY_ENDNUMBER = "pageSize";

	public ExchangeHistoryRequest(Context context) {
		super(context);
		setUrl("http://www.api-server.example:8080/m/integrali/integralNode.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		this.params.put(KEY_MOBILENUMBER, getMobileNumber());
		// The page number is sent as the offset unchanged, not multiplied by the page size:
		// setPage(3) with the default fetchSize gives offset "3" and pageSize "20".
		this.params.put(KEY_STARTNUMBER, getPage());
		this.params.put(KEY_ENDNUMBER, getFetchSize());
	}

	private String mobileNumber = "";
	private int page = 0;
	private int fetchSize = 20;
	private OnRequestListener onRequestListener = new OnRequestListener() {
		@Override
		public void onSuccess(String data, String msg, int status) {
			if (status == 1) {
				List<Integral_note> listData = JSON.parseArray(data, Integral_note.class);
				sendDataToUI(listData);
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

	public String getPage() {
		return String.valueOf(page);
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getFetchSize() {
		return String.valueOf(fetchSize);
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

}
