/*
 * Refreshes the locally stored group list for the current user. The constructor opens a
 * GroupDBHelper keyed by the stored user's id, so a user must already be saved in
 * UserSharedPreference. On status 1 the reply, a JSON array, replaces every cached group: the
 * table is cleared, and each element is mapped to a Group and inserted. Then a broadcast tells the
 * message screen to reload, and the UI is notified with no data. Status 2 is only logged.
 */
package com.jalnovel.gxt.request;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.db.GroupDBHelper;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.model.Group;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.DLog;
import x.y.afinal.utils.DateUtil;

/** 群列表. */
public class GroupListRequest extends BaseRequest {
	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_GROUP_TYPE = "type";

	private String mobileNumber = "";						       //手机号
	private GroupDBHelper groupDBHelper;

	public GroupListRequest(Context context) {
		super(context);
		groupDBHelper = new GroupDBHelper(context, UserSharedPreference.getInstance(context).getUser().getId());
		setUrl("http://www.campus-server.example:8080/m/groupi/groupList.do");
		setOnRequestListener(onRequestListener);
	}


	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_MOBILENUMBER, getMobileNumber());
		// The group type param is always put as an empty string.
		params.put(KEY_GROUP_TYPE, "");
	}

	/**
	 * 接口返回监听.
	 */
	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String jsonIn, String msg, int status) {
			if (status == 1) {
				List<Group> mGroupLists = new ArrayList<Group>();
				JSONArray jsonArray = JSON.parseArray(jsonIn);
				// Clearing happens before the loop, so an empty array leaves the table empty, and
				// any group absent from the reply is dropped.
				groupDBHelper.delAllGroup();
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					Group group = new Group();
					// createTime must match DateUtil.dateFormatYMDHMS; the parsed date is stored
					// as its getTime() value.
					group.setCreateTime(DateUtil.getDateByFormat(jsonObject.getString("createTime"), DateUtil.dateFormatYMDHMS).getTime());
					group.setCreateUserId(jsonObject.getString("createUser"));
					group.setGroupId(jsonObject.getString("id"));
					group.setMaxCount(jsonObject.getIntValue("maxUserid"));
					group.setGroupName(jsonObject.getString("name"));
					group.setGroupPic(jsonObject.getString("picId"));
					group.setGroupType(jsonObject.getIntValue("type"));
					// The insert reads its arguments back from the Group just filled, so the row
					// matches the parsed fields; the second argument is always "".
					groupDBHelper.insertNewGroup(group.getGroupId(), "", group.getGroupType(), group.getGroupPic(), group.getGroupName(), group.getMaxCount(), group.getCreateTime(), group.getCreateUserId());
				}

				//群列表有改变 所以刷新群组
				Intent mIntent = new Intent("com.jalnovel.gxt.fragment.MessageFragment.MessageBroadcase");
				getContext().sendBroadcast(mIntent);
				sendDataToUI(null);
			}else if (status == 2) {
				DLog.d(TAG, msg);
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

}
