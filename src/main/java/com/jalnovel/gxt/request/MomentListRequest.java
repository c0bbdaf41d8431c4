/*
 * Fetches one page of a user's moments. initEntity sends userId plus the start and end numbers as
 * strings under "offset" and "pageSize". On status 1 the data is a JSON object whose "user" part
 * (id, realName, picId) and "data" array of WriteWithBLOBs are unpacked. The UI then gets status,
 * user id, name, image id and the list. On status 2 the UI gets the status alone, then the toast
 * is shown. Other statuses and network errors produce no UI call.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.WriteWithBLOBs;

import java.util.List;

import x.y.afinal.widget.ToastUtil;

public class MomentListRequest extends BaseRequest {
	private static final String KEY_USERID = "userId";
	private static final String KEY_STARTNUMBER = "offset";
	/**
	 * endNumber goes out under "pageSize", so the server reads it under that name rather than as
	 * an end index.
	 */
	private static final String KEY_ENDNUMBER = "pageSize";
	
	private String userId = "";
	private int startNumber = 0;
	private int endNumber = 0;

	public MomentListRequest(Context context) {
		super(context);
		setUrl("http://www.school-app.example:8080/m/writei/momentList.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_USERID, getUserId());
		params.put(KEY_STARTNUMBER, getStartNumber());
		params.put(KEY_ENDNUMBER, getEndNumber());
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onSuccess(String data, String msg, int status) {
			 if (status == 1) {
				JSONObject jsonObject = JSON.parseObject(data);		
				JSONObject userObject = jsonObject.getJSONObject("user");
				// This local userId hides the field, so the id sent to the UI comes from the
				// reply's user object, not from the request.
				String userId = userObject.getString("id");
				String userName = userObject.getString("realName");
				String userImageUrl = userObject.getString("picId");
				List<WriteWithBLOBs> momentList = JSON.parseArray(jsonObject.getString("data"),WriteWithBLOBs.class);
				sendDataToUI(status, userId, userName, userImageUrl, momentList);
			 }else if (status == 2) {
				// A receiver must check the first argument, because status 2 sends one value while
				// status 1 sends five.
				sendDataToUI(status);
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
	
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getStartNumber() {
		return String.valueOf(startNumber);
	}

	public void setStartNumber(int startNumber) {
		this.startNumber = startNumber;
	}

	public String getEndNumber() {
		return String.valueOf(endNumber);
	}

	public void setEndNumber(int endNumber) {
		this.endNumber = endNumber;
	}

	

}
