/*
 * Loads one product's details by id, sending the mobile number as well, and passes the Product
 * plus the favorite and sales fields to sendDataToUI. initEntity puts both values into params. The
 * listener parses the nested "Product" object and three string fields on code 1, or toasts the
 * message on code 2.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.Product;

import x.y.afinal.widget.ToastUtil;

/**
 * 商品详细
 * 
 */
public class ProductDetailRequest extends BaseRequest {

	private String productId = "";
	private String mobileNumber = "";// 当前登陆用户的手机号码(如果存在，则多获取一个字段，是否收藏)
	private static final String KEY_ID = "id";
	private static final String KEY_MOBILENUMBER = "mobileNumber";

	public ProductDetailRequest(Context context) {
		super(context);

		setUrl("http://www.school-mall.example:8080/m/producti/productDetail.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();

		params.put(KEY_ID, getProductId());
		// The number is always put, so an unset field goes out as an empty string rather than
		// being left out.
		params.put(KEY_MOBILENUMBER, getMobileNumber());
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
			if (respcode == 1) {
				JSONObject jsonObject = JSON.parseObject(result);

				// The key "Product" is capitalised, and its value is parsed a second time into the
				// model class.
				Product product = JSON.parseObject(
						jsonObject.getString("Product"), Product.class);
				// These three values stay strings, and getString returns null for a key the reply
				// lacks, so any of them can reach the UI as null.
				String isFavorite = jsonObject.getString("isFavorite");
				String salesCount = jsonObject.getString("salesCount");
				String favoriteId = jsonObject.getString("favoriteId");

				// The argument order is product, isFavorite, salesCount, favoriteId.
				sendDataToUI(product, isFavorite, salesCount, favoriteId);
			} else if (respcode == 2) {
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

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
}
