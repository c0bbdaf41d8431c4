/*
 * Fetches product types filtered by type and parent id, one page at a time. initEntity sends all
 * four int fields as strings, so their defaults go out as "0". On status 1 the data is parsed as a
 * Product_type list and passed to the UI, but only when type is 1 or 2. Any other status shows the
 * server message as a toast. Network errors do nothing.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.Product_type;

import java.util.List;

import x.y.afinal.widget.ToastUtil;

public class MallProductTypeRequest extends BaseRequest {
	private static final String KEY_TYPE = "type";
	private static final String KEY_PARENTID = "parentId";
	/**
	 * The page field goes out under the key "offset" and fetchSize under "pageSize". The values
	 * are sent as set, with no conversion between a page number and a row offset.
	 */
	private static final String KEY_PAGE = "offset";
	private static final String KEY_FETCHSIZE = "pageSize";
	

	private int type = 0;
	private int parentId = 0;
	private int page = 0;
	private int fetchSize = 0;


	public MallProductTypeRequest(Context context) {
		super(context);
		setUrl("http://www.school-app.example:8080/m/producti/mallProductType.do");
		setOnRequestListener(onRequestListener);
		setLoadingDialogTip("正在加载数据...");
	}

	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_TYPE, String.valueOf(getType()));
		params.put(KEY_PARENTID, String.valueOf(getParentId()));
		params.put(KEY_PAGE, String.valueOf(getPage()));
		params.put(KEY_FETCHSIZE, String.valueOf(getFetchSize()));
		
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onSuccess(String data, String msg, int status) {
			 if (status == 1) {
				 // Both branches parse and send the same way. With status 1 and a type other than
				 // 1 or 2, for example 3, nothing is sent to the UI.
				 if (getType() == 1) {
					 List<Product_type> product_type = JSON.parseArray(data, Product_type.class);
					 sendDataToUI(product_type);
				}else if (getType() == 2) {
					List<Product_type> product_type = JSON.parseArray(data, Product_type.class);
					sendDataToUI(product_type);
				}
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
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
