/*
 * Fetches the image ids for one product and hands them to sendDataToUI as a list of Links objects.
 * initEntity sends the product id under "id". The listener logs the raw reply, then on code 1
 * parses it as a top-level JSON array and keeps each element's "proPicsPicsid" as a short URL.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.Links;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.DLog;
import x.y.afinal.widget.ToastUtil;

/**
 * 商品详细 滚动栏
 * 
 */
public class ProductDetailBannerRequest extends BaseRequest {

	private String productId = "";
	private static final String KEY_ID = "id";

	public ProductDetailBannerRequest(Context context) {
		super(context);
		setUrl("http://www.school-mall.example:8080/m/producti/productImgs.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();

		params.put(KEY_ID, getProductId());
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onLoading(long count, long current) {
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String result, String message, int respcode) {
			// The raw reply is logged before the code is checked, so replies with any code are
			// logged.
			DLog.d(TAG, result);
			if (respcode == 1) {
				JSONArray jsonArray = JSON.parseArray(result);
				List<Links> linkList = new ArrayList<Links>();
				// A null array or null elements are skipped, so the list may be empty but is never
				// null. For example, [{"proPicsPicsid":"a"},null] yields one Links with shortUrl
				// "a".
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject jo = jsonArray.getJSONObject(i);
						if (jo != null) {
							Links links = new Links();
							// Only this one field is copied; every other property of Links keeps
							// its default.
							links.setShortUrl(jo.getString("proPicsPicsid"));
							linkList.add(links);
						}
					}
				}

				sendDataToUI(linkList);

			} else if (respcode == 2) {
				// Code 2 shows the message without calling sendDataToUI.
				ToastUtil.showShort(getContext(), message);
			}
		}

		@Override
		public void onError(int errorNo, String strMsg) {
		}
	};

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
