/*
 * Fetches the detail of one advert by id. It passes a status to the UI, plus the parsed
 * Advert_detail on success.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.Advert_detail;

import x.y.afinal.widget.ToastUtil;

/**
 * 获取一个广告的详细内容
 */
public class AdsDetailRequest extends BaseRequest {

	// 服务器URL对应的key
	private String KEY_ID = "id";

	private String id = "";

	public AdsDetailRequest(Context context) {
		super(context);
		setUrl("http://www.app-server.example:8080/m/adverti/detail.do");
		setOnRequestListener(onRequestListener);
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {
		@Override
		public void onSuccess(String data, String msg, int status) {
			// Status 1 sends 1 with the detail. Status 2 shows the message and sends 2 alone.
			// Other statuses send nothing.
			if (status == 1) {
				Advert_detail ads = JSON.parseObject(data,Advert_detail.class);
				sendDataToUI(status,ads);
			} else if (status == 2) {
				ToastUtil.showShort(getContext(), msg);
				sendDataToUI(status);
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
			// Network errors also send 2, so the UI handles them like a server-side failure.
			sendDataToUI(2);
		}
	};

	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_ID, getId());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
