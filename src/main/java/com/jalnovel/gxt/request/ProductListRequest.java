/*
 * Requests one page of products for a type id and passes the list to sendDataToUI. initEntity
 * sends typeId, page and fetchsize. On code 1 the whole reply body is parsed directly as an array
 * of Product, with no wrapping object.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.Product;

import java.util.List;

/**
 * 商品列表
 * 
 */
public class ProductListRequest extends BaseRequest {

	private String typeId = "";
	private int page = 0;
	/**
	 * fetchsize starts at 20, so a caller that sets only typeId and page asks for 20 items; page
	 * itself goes out under "offset".
	 */
	private int fetchsize = 20;
	private static final String KEY_TYPEID = "typeId";
	private static final String KEY_PAGE = "offset";
	private static final String KEY_FETCHSIZE = "pageSize";

	public ProductListRequest(Context context) {
		super(context);

		setUrl("http://www.school-mall.example:8080/m/producti/malliProductList.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();

		params.put(KEY_TYPEID, getTypeId());
		params.put(KEY_PAGE, String.valueOf(getPage()));
		params.put(KEY_FETCHSIZE, String.valueOf(getFetchsize()));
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
			// Only code 1 is handled: any other code produces no toast and no callback, and
			// onError is empty.
			if (respcode == 1) {
				List<Product> productList = JSON
						.parseArray(result, Product.class);
				sendDataToUI(productList);
			}
		}

		@Override
		public void onError(int errorNo, String strMsg) {
		}
	};

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getFetchsize() {
		return fetchsize;
	}

	public void setFetchsize(int fetchsize) {
		this.fetchsize = fetchsize;
	}
}
