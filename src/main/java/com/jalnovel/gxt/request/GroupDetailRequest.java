/*
 * Loads a group's details: the group id goes out under the key "id" along with the mobile number.
 * On status 1 the reply object is split into a GroupUser list, the maxUserid count and six string
 * fields. sendDataToUI receives these in a fixed order that UI handlers must match. Status 2 shows
 * the message as a long toast.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.GroupUser;

import java.util.List;

import x.y.afinal.widget.ToastUtil;

/** 群详细资料. */
public class GroupDetailRequest extends BaseRequest {
	private static final String KEY_MOBILENUMBER = "mobileNumber";
	/**
	 * The server key here is "id", not "groupId" as in the mute-all request.
	 */
	private static final String KEY_GROUP_ID = "id";

	private String mobileNumber = "";						     //手机号
	private String groupId = "";								      //群id

	public GroupDetailRequest(Context context) {
		super(context);
		setUrl("http://www.campus-server.example:8080/m/groupi/groupDetail.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_MOBILENUMBER, getMobileNumber());
		params.put(KEY_GROUP_ID, getGroupId());
	}

	/** 接口返回监听. */
	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String jsonIn, String msg, int status) {
			if (status == 1) {
				JSONObject jsonObject = JSON.parseObject(jsonIn);
				List<GroupUser> groupUserList = JSONObject.parseArray(jsonObject.getString("groupUsers"), GroupUser.class);
				// fastjson's getIntValue returns 0 when maxUserid is missing or null, rather than
				// throwing.
				int maxCount = jsonObject.getIntValue("maxUserid");

				String createUserId = jsonObject.getString("createUser");
				String groupName = jsonObject.getString("name");
				String picId = jsonObject.getString("picId");
				String groupType = jsonObject.getString("type");
				String isBanner = jsonObject.getString("isBanner");
				String acceptMsg = jsonObject.getString("acceptMsg");
				// Order is list, maxCount, name, picId, type, isBanner, createUser, acceptMsg;
				// createUserId goes seventh even though it is read first.
				sendDataToUI(groupUserList, maxCount, groupName, picId, groupType, isBanner, createUserId, acceptMsg);
			}else if (status == 2) {
				ToastUtil.showLong(getContext(), msg);
			}
		}

		@Override
		public void onLoading(long count, long current) {
		}

		@Override
		public void onError(int statusCode, String strMsg) {
		}

	};

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
