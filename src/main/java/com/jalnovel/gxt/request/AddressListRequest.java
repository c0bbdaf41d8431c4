/*
 * Fetches one page of the user's addresses and passes them to the UI as a list of Take_address.
 * initEntity sends the phone number, page as offset and fetchSize as pageSize, with both numbers
 * converted to strings.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.Take_address;

import java.util.List;

import x.y.afinal.widget.ToastUtil;

/**
 * 请求用户所有地址列表
 */
public class AddressListRequest extends BaseRequest {

	// 请求参数的key
	private static final String KEY_MOBILENUMBER = "mobileNumber";
	/**
	 * The field page goes out under offset and fetchSize under pageSize. For example, page 20 with
	 * fetchSize 10 sends offset 20 and pageSize 10. Both default to 0.
	 */
	private static final String KEY_STARTNUMBER = "offset";
	private static final String KEY_ENDNUMBER = "pageSize";

	private String mobileNumber = "";
	private int page = 0;// 从第几个开始显示
	private int fetchSize = 0;// 每页显示多少条

	public AddressListRequest(Context context) {
		super(context);
		setUrl("http://www.app-server.example:8080/m/addressi/addressList.do");
		setOnRequestListener(onRequestListener);
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long count, long current) {
		}

		@Override
		public void onSuccess(String data, String msg, int status) {
			// On status 1, data must be a JSON array, and each element maps to one Take_address.
			// Any other status shows the server message, and the UI then gets no callback.
			if (status == 1) {
				List<Take_address> list = JSON.parseArray(data, Take_address.class);
				sendDataToUI(list);
			} else {
				ToastUtil.showShort(getContext(), msg);
			}
		}

		@Override
		public void onError(int errorNo, String strMsg) {
		}
	};

	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_MOBILENUMBER, getMobileNumber());
		params.put(KEY_STARTNUMBER, String.valueOf(getPage()));
		params.put(KEY_ENDNUMBER, String.valueOf(getFetchSize()));
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

}
