/*
 * Fetches the subjects for one class, identified by a mobile number and a class id. A status-1
 * reply is parsed as an array of objects, and each one is mapped to a SchoolClass built from its
 * "id" and "name" fields. Status 2 shows the server message as a toast and sends nothing to the
 * UI.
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

public class SubjectListRequest extends BaseRequest {
	
	
	private static final String KEY_MOBILENUMBER = "mobileNumber";
	/**
	 * The wire key is "classesId", not the field name, and it must match what the endpoint reads.
	 */
	private static final String KEY_CLASSID = "classesId";
	
	private String mobileNumber = "";
	private String classId = "";

	public SubjectListRequest(Context context) {
		super(context);
		setUrl("http://www.campus-service.example:8080/m/schooli/subjectList.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		// Fields are copied into params here, so setMobileNumber and setClassId must be called
		// before the entity is built.
		super.initEntity();
		params.put(KEY_MOBILENUMBER, getMobileNumber());
		params.put(KEY_CLASSID, getClassId());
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
			if (status == 1) {
				JSONArray array = JSON.parseArray(strResult);
				List<SchoolClass> list = new ArrayList<SchoolClass>();
				// The null test sits in the loop condition, so a reply that gives no array
				// produces an empty list instead of failing.
				for (int i = 0; array != null && i < array.size(); i++) {
					SchoolClass mSchoolClass = new SchoolClass();
					// Each element is looked up once per field; for example,
					// {"id":"7","name":"Math"} becomes a SchoolClass with id "7" and name "Math".
					mSchoolClass.setId(array.getJSONObject(i).getString("id"));
					mSchoolClass.setSchoolClassName(array.getJSONObject(i).getString("name"));
					list.add(mSchoolClass);
				}
				// The list is sent even when it is empty.
				sendDataToUI(list);
			} else if (status == 2) {
				ToastUtil.showShort(getContext(), strMsg);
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

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}
	

}
