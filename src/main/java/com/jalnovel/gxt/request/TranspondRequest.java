/*
 * Sends a message to one or more recipients whose ids are joined by commas. The msgType code
 * decides how the text is encoded: as plain text, through Util.voice2String, or as Base64 from an
 * image file path. After a status-1 reply, every recipient is written to the recent-contact table
 * and a message row is stored locally. The UI then gets null for every outcome, including errors.
 * The constructor opens both database helpers using the stored user's id, so a user must be saved
 * in UserSharedPreference before this request is created.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.db.MsgDBHelper;
import com.jalnovel.gxt.db.RecentContactDBHelper;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.chat.utils.Util;

import x.y.afinal.utils.Utils;

public class TranspondRequest extends BaseRequest {

	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_MSGTYPE = "msgType";
	private static final String KEY_SENDTYPE = "sendType";
	private static final String KEY_SENDTO = "sendTo";
	private static final String KEY_TEXT = "text";
	private static final String KEY_TITLE = "title";

	private String mobileNumber = "";
	/**
	 * The codes are 1 for text, 2 for voice and 3 for image; any other value is sent as "text".
	 */
	private int msgType = 0;
	private String sendType = "";
	private String sendTo = "";
	private String text = "";
	private String title = "";

	/**
	 * Both helpers are scoped to the current user's id, which is read once in the constructor.
	 */
	private MsgDBHelper msgDBHelper;
	private RecentContactDBHelper recentContactDBHelper;

	public TranspondRequest(Context context) {
		super(context);
		msgDBHelper = new MsgDBHelper(context,
				UserSharedPreference.getInstance(context).getUser().getId());
		recentContactDBHelper = new RecentContactDBHelper(
				getContext(), UserSharedPreference
						.getInstance(context).getUser().getId());
		setUrl("http://www.campus-service.example:8080/m/msgi/send.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_MOBILENUMBER, getMobileNumber());
		// The int code is sent as a name such as "image", not as the number.
		params.put(KEY_MSGTYPE, getMsgType());
		params.put(KEY_SENDTYPE, getSendType());
		params.put(KEY_SENDTO, getSendTo());
		if (msgType == 2) {
			// The stored text is not sent as it is; it goes through Util.voice2String first.
			params.put(KEY_TEXT, Util.voice2String(getText()));
		} else if (msgType == 3) {
			// For images, the text field holds a file path, which is converted to Base64 here.
			params.put(KEY_TEXT,
					Utils.imageFilePathToBase64(getText(), 100));
		} else {
			params.put(KEY_TEXT, getText());
		}
		// An empty title is always sent, whatever setTitle was given.
		params.put(KEY_TITLE, "");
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
				// 更新数据库
				updateDatabase();
				// The database is updated before the UI is told, so any screen that reloads on
				// this callback sees the new rows.
				sendDataToUI(null);
			} else if (status == 2) {
				// A rejected send gives the UI the same null as a success, with no toast, so the
				// two cases cannot be told apart.
				sendDataToUI(null);
			}
		}

		@Override
		public void onError(int errorNo, String strMsg) {
			sendDataToUI(null);
		}

	};

	private void updateDatabase() {
		// For example, "12,34" gives two ids, and each one gets a contact update and a stored
		// message with the same timestamp.
		String[] sendId = sendTo.split(",");
		long time = System.currentTimeMillis();
		for (int i = 0; i < sendId.length; i++) {
			recentContactDBHelper.updateOrInsertRecentContact(sendId[i], 0,
					time);
			// The raw text is stored, which is the file path for voice and image, not the encoded
			// payload that was sent.
			msgDBHelper
					.insertReadMsg(1, getText(), 1,
							UserSharedPreference.getInstance(getContext())
									.getUser().getId(), sendId[i], 1, time);
		}
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	// 1 = text, 2 = voice, 3 = image
	private String getMsgType() {
		// Unknown codes fall through to "text"; for example, the default 0 maps to "text".
		return msgType == 3 ? "image"
				: msgType == 1 ? "text"
						: msgType == 2 ? "audio"
								: "text";
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public String getSendTo() {
		return sendTo;
	}

	public void setSendTo(String sendTo) {
		this.sendTo = sendTo;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
