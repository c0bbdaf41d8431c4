/*
 * Loads a page of comments for a record, keyed by parent id and type. fastjson builds a List of
 * Comment objects from the data array and hands it to the screen. Status 2 shows msg as a toast,
 * and other statuses and network errors give no callback.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.Comment;

import java.util.List;

import x.y.afinal.widget.ToastUtil;

public class CommentRequest extends BaseRequest {
	
	private final static String KEY_RECORD="record";
	private String record="";
	
	/**
	 * The wire key is all lower case, parentid, while the field is parentId.
	 */
	private final static String KEY_PARENTID="parentid";
	private String parentId="";
	
	private final static String KEY_TYPE="type";
	private String type="";
	
	private final static String KEY_STARTNUMBER="offset";
	private int startNumber=0;
	
	private final static String KEY_ENDNUMBER="pageSize";
	/**
	 * endNumber defaults to 0, and that 0 is sent as pageSize unless setEndNumber is called before
	 * initEntity.
	 */
	private int endNumber=0;
	
	private OnRequestListener onRequestListener=new OnRequestListener() {
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onSuccess(String data, String msg, int status) {
			if(status==1){
				List<Comment> comments=JSON.parseArray(data,Comment.class);
				sendDataToUI(comments);
			}else if(status==2){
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

	
	
	public CommentRequest(Context context) {
		super(context);
		setUrl("http://www.campus-service.example:8080/m/commenti/commentList.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_RECORD, getRecord());
		params.put(KEY_PARENTID, getParentId());
		params.put(KEY_TYPE, getType());
		// The int fields are converted here, so setStartNumber(20) and setEndNumber(10) send
		// offset "20" and pageSize "10".
		params.put(KEY_STARTNUMBER, String.valueOf(getStartNumber()));
		params.put(KEY_ENDNUMBER, String.valueOf(getEndNumber()));
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStartNumber() {
		return startNumber;
	}

	public void setStartNumber(int startNumber) {
		this.startNumber = startNumber;
	}

	public int getEndNumber() {
		return endNumber;
	}

	public void setEndNumber(int endNumber) {
		this.endNumber = endNumber;
	}

}
