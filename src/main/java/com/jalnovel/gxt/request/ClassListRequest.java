/*
 * Loads the classes of one school for a user. initEntity sends mobileNumber and schoolId, and on
 * status 1 the data array is turned into SchoolClass objects and handed to the screen as one List.
 * Status 2 shows msg as a toast, while other statuses and network errors give the screen nothing.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.model.SchoolClass;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.widget.ToastUtil;

public class ClassListRequest extends BaseRequest {
	private final static String KEY_MOBILENUMBER="mobileNumber";
	private String mobileNumber="";
	
	private final static String KEY_SCHOOLID="schoolId";
	private String schoolId="";
	
	private OnRequestListener onRequestListener=new OnRequestListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String data, String msg, int status) {
			if(status==1){
				//成功  status=====>1
				
				JSONArray jsonArray=JSON.parseArray(data);
				List<SchoolClass> list=new ArrayList<SchoolClass>();
				// Each array element must be an object with id and name, which map to setId and
				// setSchoolClassName in server order. For example, [{"id":"7","name":"Class 2"}]
				// gives a one-item list. An empty array still sends an empty list rather than
				// skipping the callback.
				for(int i=0;i<jsonArray.size();i++){
					SchoolClass sc=new SchoolClass();
					sc.setId(jsonArray.getJSONObject(i).getString("id"));
					sc.setSchoolClassName(jsonArray.getJSONObject(i).getString("name"));
					list.add(sc);
				}
				sendDataToUI(list);
			}else if(status==2){
//				状态为：2失败  显示msg 
				ToastUtil.showShort(getContext(), msg);
			}
		}

		@Override
		public void onError(int errorNo, String strMsg) {
		}

		@Override
		public void onLoading(long count, long current) {
		}
	};

	
	
	public ClassListRequest(Context context) {
		super(context);
		setUrl("http://www.campus-service.example:8080/m/schooli/classList.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		
		params.put(KEY_MOBILENUMBER, getMobileNumber());
		params.put(KEY_SCHOOLID, getSchoolId());
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}
}
