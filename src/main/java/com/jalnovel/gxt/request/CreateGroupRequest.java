/*
 * Creates a group on the server and mirrors it into the local group database. The constructor
 * builds a GroupDBHelper keyed by the id of the user held in UserSharedPreference, so a stored
 * user is needed before construction. initEntity sends the mobile number, type, member ids and
 * group name. On status 1 the listener parses the reply into a Group, inserts it through the
 * helper and passes only the new group id to sendDataToUI, while status 2 shows the server
 * message.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.db.GroupDBHelper;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.model.Group;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;

import x.y.afinal.utils.DateUtil;
import x.y.afinal.widget.ToastUtil;

public class CreateGroupRequest extends BaseRequest {
	private final static String KEY_MOBILENUMBER = "mobileNumber";
	private final static String KEY_TYPE = "type";
	private final static String KEY_ADDUSERS = "addUsers";
	private final static String KEY_GROUP_NAME = "groupName";

	public CreateGroupRequest(Context context) {
		super(context);
		setUrl("http://www.api-server.example:8080/m/groupi/createGroup.do");
		setOnRequestListener(onRequestListener);
		// The helper is bound to the current user's id, so the insert in onSuccess goes to that
		// user's store.
		this.groupDBHelper = new GroupDBHelper(getContext(), UserSharedPreference.getInstance(getContext()).getUser()
				.getId());
	}

	@Override
	public void initEntity() {
		super.initEntity();
		this.params.put(KEY_MOBILENUMBER, getMobileNumber());
		this.params.put(KEY_TYPE, getType());
		this.params.put(KEY_ADDUSERS, getContactIds());
		this.params.put(KEY_GROUP_NAME, getGroupName());
	}

	private String mobileNumber = "";
	private String type = "";
	private String contactIds = "";
	private String groupName = "";

	private GroupDBHelper groupDBHelper;
	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onSuccess(String data, String msg, int status) {
			if (status == 1) {
				JSONObject obj = JSON.parseObject(data);
				Group group = new Group();
				// createTime arrives as a formatted string; DateUtil parses it with the
				// dateFormatYMDHMS pattern and getTime turns the Date into epoch milliseconds.
				group.setCreateTime(DateUtil.getDateByFormat(obj.getString("createTime"), DateUtil.dateFormatYMDHMS)
						.getTime());
				group.setCreateUserId(obj.getString("createUser"));
				group.setGroupId(obj.getString("id"));
				// fastjson's getIntValue yields 0 when the key is missing, so maxCount and
				// groupType fall back to 0 instead of failing.
				group.setMaxCount(obj.getIntValue("maxUserid"));
				group.setGroupName(obj.getString("name"));
				group.setGroupPic(obj.getString("picId"));
				group.setGroupType(obj.getIntValue("type"));
				// The row is written before sendDataToUI, so a receiver acting on the id can
				// already find the group locally.
				groupDBHelper.insertNewGroup(group.getGroupId(), "", group.getGroupType(), group.getGroupPic(),
						group.getGroupName(), group.getMaxCount(), group.getCreateTime(), group.getCreateUserId());
				sendDataToUI(group.getGroupId());
			} else if (status == 2) {
				ToastUtil.showShort(getContext(), msg);
			}
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onLoading(long count, long current) {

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContactIds() {
		return contactIds;
	}

	public void setContactIds(String contactIds) {
		this.contactIds = contactIds;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

}
