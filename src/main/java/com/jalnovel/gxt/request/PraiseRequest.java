/*
 * Sends the mobile number, the target id and an action word to the praise endpoint, then reports
 * the returned praise id together with a list position supplied by the caller. The position stays
 * on the client: initEntity sends only the three request values. On code 1 the listener pairs the
 * current position with the reply's "praiseId".
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

/**
 * Praises a comment or post, or cancels the praise.
 * 
 */
public class PraiseRequest extends BaseRequest {
	private String mobileNumber = "";
	private String commentWriteid = "";
	private boolean praiseType = false;
	/**
	 * position is never sent to the server; it lets the caller match the reply to the row that
	 * triggered the request.
	 */
	private int position = 0;
	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_ID = "commentWriteid";
	private static final String KEY_PRAISETYPE = "praiseType";

	public PraiseRequest(Context context) {
		super(context);

		setUrl("http://www.school-mall.example:8080/m/commenti/praise.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();

		params.put(KEY_MOBILENUMBER, getMobileNumber());
		params.put(KEY_ID, getCommentWriteid());
		// getPraiseType converts the boolean, so true is sent as "praise" and false, the default,
		// as "cancel".
		params.put(KEY_PRAISETYPE, getPraiseType());
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onLoading(long count, long current) {
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String result, String message, int respcode) {
			if (respcode == 1) {
				JSONObject jsonObject = JSON.parseObject(result);
				String praiseId = jsonObject.getString("praiseId");

				// The field is read when the reply arrives, so calling setPosition before then
				// changes which position is reported.
				sendDataToUI(position, praiseId);
			} else if (respcode == 2) {
				ToastUtil.showShort(getContext(), message);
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

	public String getCommentWriteid() {
		return commentWriteid;
	}

	public void setCommentWriteid(String commentWriteid) {
		this.commentWriteid = commentWriteid;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * The getter returns the action word rather than the stored boolean, so callers cannot read
	 * the flag back as a boolean.
	 */
	public String getPraiseType() {
		return praiseType ? "praise" : "cancel";
	}

	public void setPraiseType(boolean praiseType) {
		this.praiseType = praiseType;
	}
}
