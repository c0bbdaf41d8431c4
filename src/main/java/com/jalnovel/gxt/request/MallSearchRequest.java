/*
 * Searches mall products by text with paging. The page and fetch-size getters return strings, so
 * initEntity can put them straight into params. page defaults to 0 and fetchsize to 20. On status
 * 1 the data becomes a list of Product for the UI. Any other status shows the server message as a
 * toast. Network errors do nothing.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.Product;

import java.util.List;

import x.y.afinal.widget.ToastUtil;

public class MallSearchRequest extends BaseRequest {
	private static final String KEY_TEXT = "text";
	private static final String KEY_PAGE = "offset";
	private static final String KEY_FETCHSIZE = "pageSize";
	
	private String text = "";
	private int page = 0;
	private int fetchsize = 20;
	
	
	public MallSearchRequest(Context context) {
		super(context);
		setUrl("http://www.school-app.example:8080/m/producti/search.do");
		setOnRequestListener(onRequestListener);
	}
	
	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_TEXT, getText());
		// The page is sent under "offset" exactly as set, so setPage(2) sends "2".
		params.put(KEY_PAGE, getPage());
		params.put(KEY_FETCHSIZE, getFetchsize());
	}
	private OnRequestListener onRequestListener = new OnRequestListener() {
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onSuccess(String data, String msg, int status) {
			 if (status == 1) {
				 List<Product> productList = JSON.parseArray(data, Product.class);
				 sendDataToUI(productList);
			 }else{
				ToastUtil.showShort(getContext(), msg);
			}
		 }
		@Override
		public void onLoading(long count, long current) {
			
		}
		
		@Override
		public void onError(int errorNo, String strMsg) {
			
		}
	};
	

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPage() {
		return String.valueOf(page);
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getFetchsize() {
		return String.valueOf(fetchsize);
	}

	public void setFetchsize(int fetchsize) {
		this.fetchsize = fetchsize;
	}

	
}
