/*
 * Fetches one page of the user's favorites of a given type. fastjson maps the data array onto
 * Favorite objects by property name, and the resulting List goes to the screen. Status 2 shows
 * msg, and other statuses give no callback.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.Favorite;

import java.util.List;

import x.y.afinal.widget.ToastUtil;

public class CollectionListRequest extends BaseRequest {
	
	private final static String KEY_MOBILENUMBER="mobileNumber";
	private String mobileNumber="";
	
	/**
	 * The offset key carries page unchanged, with no multiplication by fetchSize here. So
	 * setPage(2) with the default fetchSize sends offset=2 and pageSize=20.
	 */
	private final static String KEY_STARTNUMBER="offset";
	private int page=0;
	
	private final static String KEY_ENDNUMBER="pageSize";
	/**
	 * The page size of 20 applies unless setFetchSize is called before initEntity.
	 */
	private int fetchSize=20;
	
	private final static String KEY_TYPE="type";
	private String type="";
	
	
	private OnRequestListener onRequestListener=new OnRequestListener() {
		@Override
		public void onStart() {
		}
		
		@Override
		public void onSuccess(String data, String msg, int status) {
			//status===1 获取数据成功
			if(status==1){
				List<Favorite> favorites=JSON.parseArray(data,Favorite.class);
				sendDataToUI(favorites);
			}else if(status==2){
				//status====2 获取数据失败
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

	
	
	public CollectionListRequest(Context context) {
		super(context);
		setUrl("http://www.campus-service.example:8080/m/favoritei/favoriteList.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_TYPE, getType());
		params.put(KEY_STARTNUMBER, getPage());
		params.put(KEY_ENDNUMBER, getFetchSize());
		params.put(KEY_MOBILENUMBER, getMobileNumber());
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	/**
	 * These getters return strings so initEntity can put them straight into params, while the
	 * fields keep the int form.
	 */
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
