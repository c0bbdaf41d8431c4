/*
 * Sends a ban request for users in a group. The setters fill four string fields, initEntity copies
 * them into the shared params under the keys mobileNumber, ids, dids and groupId, and the
 * inherited post sends them. The reply comes back through the private listener, which BaseRequest
 * calls after unpacking data, msg and status.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

/**
 * 禁言接口
 * 
 */
public class BannedUserRequest extends BaseRequest {

	// 用户手机号
	private final static String KEY_MOBILENUMBER = "mobileNumber";
	/**
	 * Every field defaults to the empty string, so a parameter that is never set is still sent,
	 * with an empty value.
	 */
	private String mobileNumber = "";// param1

	// 从帖子或者评论表获取到的禁言用户id
	private String ids = "";
	private final static String KEY_IDS = "ids";// param2

	// 删除禁言id，传回空
	private String dids = "";
	private final static String KEY_DIDS = "dids";// param3

	// 禁言用户组id
	private String group_id = "";
	private final static String KEY_GROUP_ID = "groupId"; // param4

	private OnRequestListener onRequestListener = new OnRequestListener() {
		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(String data, String msg, int status) {
			// Status 1 calls sendDataToUI(null), which hands the receiver a null array rather than
			// an array holding one null, so the receiver must not read its arguments. Any status
			// other than 1 or 2 is dropped without notice.
			if (status == 1) {
				// status========> 1  禁言成功
				sendDataToUI(null);
			} else if (status == 2) {
				ToastUtil.showShort(getContext(), msg);
				// status========> 2  禁言失败
			}
		}

		@Override
		public void onError(int errorNo, String strMsg) {

		}

		@Override
		public void onLoading(long count, long current) {
		}
	};

	public BannedUserRequest(Context context) {
		super(context);
		setUrl("http://www.campus-service.example:8080/m/groupi/bannedUser.do");
		// This must come after super(context), because the listener field is only initialized once
		// the base constructor has returned.
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		// The base call creates params on first use, and the puts below depend on it.
		super.initEntity();
		params.put(KEY_MOBILENUMBER, getMobileNumber());
		params.put(KEY_IDS, getIds());
		params.put(KEY_DIDS, getDids());
		params.put(KEY_GROUP_ID, getGroup_id());
	}

	/**
	 * @Description: 获取手机号
	 * @return String
	 */
	public String getMobileNumber() {
		return mobileNumber;
	}

	/**
	 * @Description: 设置手机号
	 * @param mobileNumber
	 */
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	/**
	 * @Description: 获取添加的id
	 * @return String
	 */
	public String getIds() {
		return ids;
	}

	/**
	 * @Description: 设置添加禁言id
	 * @param ids
	 */
	public void setIds(String ids) {
		this.ids = ids;
	}

	/**
	 * @Description: 获取删除的id
	 * @return String
	 */
	public String getDids() {
		return dids;
	}

	/**
	 * @Description: 设置删除禁言id
	 * @param dids
	 */
	public void setDids(String dids) {
		this.dids = dids;
	}

	/**
	 * @Description: 获取用户组id
	 * @return String
	 */
	public String getGroup_id() {
		return group_id;
	}

	/**
	 * @Description: 设置用户组id
	 * @param group_id
	 */
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

}
