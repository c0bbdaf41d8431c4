/*
 * Sends the mobile number and user-size value to the shake endpoint and turns a status-1 reply
 * into one flat list of ShakeHistory entries. The setters must be called before initEntity runs,
 * because that is where the current field values are copied into params. The reply is read as an
 * array of groups, and the users from each group's "groupUsers" array are appended in order.
 * Status 2 shows the server message as a toast and passes on only the status. Any other status,
 * and every error, reaches the UI with nothing.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.model.ShakeHistory;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.widget.ToastUtil;

public class ShakeRequest extends BaseRequest {
	
	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_USERSIZE = "userSize";
	
	
	/**
	 * Unset values default to empty strings, so initEntity sends "" for them rather than null.
	 */
	private String mobileNumber = "";
	private String userSize = "";
	
	
	public ShakeRequest(Context context) {
		super(context);
		setUrl("http://www.campus-service.example:8080/m/writei/shakeNow.do");
		setOnRequestListener(onRequestListener);
	}
	

	@Override
	public void initEntity() {
		// The base entity setup runs first, and this class then adds its own two keys on top of
		// whatever it put into params.
		super.initEntity();
		params.put(KEY_USERSIZE, getUserSize());
		params.put(KEY_MOBILENUMBER, getMobileNumber());
	}
	
	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onStart() {
			
		}

		@Override
		public void onLoading(long totalSize, long currentSize) {
			
		}

		@Override
		public void onSuccess(String strResult, String strMsg, int status) {
			if(status == 1){
				// If the reply parses to no array, the null check below skips the loop and the UI
				// still gets an empty list.
				JSONArray jsonArray = JSON.parseArray(strResult);
				List<ShakeHistory> userList = new ArrayList<ShakeHistory>();
				if(jsonArray != null){
					// Users are flattened across groups: two groups holding 2 and 3 users give a
					// list of 5 entries, in group order and then user order.
					for(int i = 0 ; i < jsonArray.size() ; i++){
						JSONArray array = jsonArray.getJSONObject(i).getJSONArray("groupUsers");
						for(int j = 0 ; j < array.size() ; j++){
							JSONObject jsonObject = array.getJSONObject(j);
							ShakeHistory shakeHistory = new ShakeHistory();
							shakeHistory.setUserName(jsonObject.getString("uname"));
							shakeHistory.setUserId(jsonObject.getString("uid"));
							shakeHistory.setUserPic(jsonObject.getString("upicid"));
							userList.add(shakeHistory);
						}
					}
				}
				// The status goes along with the list, so the receiver gets the same status value
				// that the status-2 branch sends alone.
				sendDataToUI(status, userList);
			}else if(status == 2){
				ToastUtil.showShort(getContext(), strMsg);
				sendDataToUI(status);
			}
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


	public String getUserSize() {
		return userSize;
	}


	public void setUserSize(String userSize) {
		this.userSize = userSize;
	}

}
