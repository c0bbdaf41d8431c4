package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.Comment;

import x.y.afinal.widget.ToastUtil;

/**
 * Posts a comment with its text, target id, comment type, cType and order id. On status 1 the
 * result depends on the comment type. When commentType is "1", the reply is parsed into a Comment
 * and sent to the UI together with the stored position. For any other type, null is sent. The
 * position is never sent to the server; it only travels back with the parsed comment, so the
 * caller can tell which item the reply belongs to.
 */
public class SubmitCommentRequest extends BaseRequest {
	
	
	private static final String KEY_MOBILENUMBER = "mobileNumber";
	private static final String KEY_COMMENTWRITEID = "commentWriteid";
	private static final String KEY_TEXT = "text";
	private static final String KEY_COMMENT_TYPE = "commentType";
	private static final String KEY_CTYPE = "cType";
	private static final String KEY_ORDER_ID = "orderId";
	
	private String mobileNumber = "";
	private String commentWriteid = "";
	private String text = "";
	private String commentType = "";
	/**
	 * When no order is set, "-1" is sent as the order id instead of an empty string.
	 */
	private String orderId = "-1";
	/**
	 * cType is sent under its own key, separate from commentType, and only commentType affects how
	 * the reply is handled.
	 */
	private String cType = "";
	/**
	 * This is local state only: initEntity does not put it in params.
	 */
	private int position = 0;

	public SubmitCommentRequest(Context context) {
		super(context);
		setUrl("http://www.campus-service.example:8080/m/commenti/postComments.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		// All six values are read here, so every setter has to be called before the entity is
		// built.
		super.initEntity();
		params.put(KEY_MOBILENUMBER, getMobileNumber());
		params.put(KEY_COMMENTWRITEID, getCommentWriteid());
		params.put(KEY_TEXT, getText());
		params.put(KEY_COMMENT_TYPE, getCommentType());
		params.put(KEY_CTYPE, getcType());
		params.put(KEY_ORDER_ID, getOrderId());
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
				// Only the exact string "1" takes the parse branch; for example, commentType "2"
				// leads to sendDataToUI(null) even on success.
				if (commentType.equals("1")) {
					Comment comment = JSON.parseObject(strResult, Comment.class);
					sendDataToUI(comment, position);
				}else{
					sendDataToUI(null);
				}
			} else if (status == 2) {
				// On status 2 nothing is sent to the UI, only a toast.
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

	public String getCommentWriteid() {
		return commentWriteid;
	}

	public void setCommentWriteid(String commentWriteid) {
		this.commentWriteid = commentWriteid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public String getcType() {
		return cType;
	}

	public void setcType(String cType) {
		this.cType = cType;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
