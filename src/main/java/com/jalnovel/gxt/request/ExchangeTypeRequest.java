/*
 * Fetches the Voucher_type list. With no initEntity override, only the base class's own initEntity
 * fills the params. A status-1 reply is parsed as a JSON array of Voucher_type and passed to
 * sendDataToUI, and status 2 shows the server message as a toast.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.Voucher_type;

import java.util.List;

import x.y.afinal.widget.ToastUtil;

public class ExchangeTypeRequest extends BaseRequest {

	public ExchangeTypeRequest(Context context) {
		super(context);
		setUrl("http://www.api-server.example:8080/m/integrali/voucherType.do");
		setOnRequestListener(onRequestListener);
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {
		@Override
		public void onSuccess(String data, String msg, int status) {
			if (status == 1) {
				List<Voucher_type> list = JSON.parseArray(data, Voucher_type.class);
				sendDataToUI(list);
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

}
