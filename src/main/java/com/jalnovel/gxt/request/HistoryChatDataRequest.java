/*
 * Downloads offline chat messages, stores each one in the local databases, then tells the server
 * which ones arrived. The caller sets mobileNumber, msgSize and type, then calls initEntity, which
 * copies them into params. On a status-1 reply the listener sends the JSON array to dealMsg when
 * type is "one" and to dealGroupMsg for any other type. Each handler writes every message to a
 * per-user database, updates the recent-contact row and appends the task's server id to
 * callBackIds. If any messages came in, callBack posts those ids with callType; the UI then
 * receives the message count.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.db.GroupMsgDBHelper;
import com.jalnovel.gxt.db.MsgDBHelper;
import com.jalnovel.gxt.db.RecentContactDBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.chat.entity.ChatMsg;
import com.qh.model.Message_task;

import java.util.List;

import x.y.afinal.widget.ToastUtil;

public class HistoryChatDataRequest extends BaseRequest {
	private static final String MOBILENUMBER = "mobileNumber";
	private static final String MSGSIZE = "msgSize";
	private static final String TYPE = "type";
	private String mobileNumber = "";
	private int msgSize = 0;
	private String type = "";
	
	/**
	 * Comma-separated server ids of the stored messages, for example ids 7 and 9 give "7,9".
	 * dealMsg or dealGroupMsg builds it, and callBack sends it as the acknowledgement id.
	 */
	private String callBackIds = "";
	
	/**
	 * Set to "1" for one-to-one replies and "2" for group replies before callBack runs, and sent
	 * as the acknowledgement type.
	 */
	private String callType = "";
	
	private MsgDBHelper msgDBHelper;
	private RecentContactDBHelper recentContactDBHelper;
	private GroupMsgDBHelper groupMsgDBHelper;
	
	
	/**
	 * Message count from the last parsed reply. Zero skips callBack, and this value is what the UI
	 * receives.
	 */
	private int chatSize = 0;
	
	
	public HistoryChatDataRequest(Context context) {
		super(context);
		setUrl("http://www.school-app.example:8080/m/msgi/getOfflineMsg.do");
		setOnRequestListener(onRequestListener);
		// All three helpers are opened with the stored user's id, so a user must already be saved
		// in UserSharedPreference when this constructor runs.
		msgDBHelper = new MsgDBHelper(getContext(),UserSharedPreference.getInstance(getContext()).getUser().getId());
		recentContactDBHelper = new RecentContactDBHelper(getContext(), UserSharedPreference.getInstance(getContext()).getUser().getId());
		groupMsgDBHelper = new GroupMsgDBHelper(getContext(),UserSharedPreference.getInstance(getContext()).getUser().getId());
	}
	
	@Override
	public void initEntity() {
		super.initEntity();
		params.put(MOBILENUMBER, getMobileNumber());
		// getMsgSize returns the int as a string, so the default sends "0".
		params.put(MSGSIZE, getMsgSize());
		params.put(TYPE, getType());
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onSuccess(String data, String msg, int status) {
			  // Status 1 stores the messages and status 2 shows the server message as a toast. Any
			  // other status, and any network error, does nothing.
			  if (status == 1) {
				  // type defaults to "", so unless setType("one") was called, the data is read as
				  // group messages.
				  if (type.equals("one")) {
					  callType = "1";
					  dealMsg(data);
				} else {
					dealGroupMsg(data);
					 callType = "2";
				}
				 
				 // An empty batch is not acknowledged.
				 if (chatSize != 0) {
					 callBack();
				}
				 
				 // The UI gets the count even when it is zero.
				 sendDataToUI(chatSize);
			  }else if (status == 2) {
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

	/**
	 * Parses data as a Message_task array. Each task's text is a JSON object holding msgType and
	 * data. The values "text", "audio" and "image" map to ChatMsg types; any other value leaves
	 * the ChatMsg default. Each message is stored as unread with sender, receiver and send time,
	 * and the sender's recent-contact row is then updated with type 0.
	 */
	private void dealMsg(String data) {
		List<Message_task> msgList = JSON.parseArray(data, Message_task.class);
		for (int i = 0; i < msgList.size(); i++) {
						Message_task task = msgList.get(i);
						JSONObject content = JSON.parseObject(task.getMessageWithBLOBs().getText());
						ChatMsg cm = new ChatMsg();
						if(content.getString("msgType").equals("text")){
							cm.setMsgType(ChatMsg.MSG_TYPE_TEXT);
						}else if(content.getString("msgType").equals("audio")){
							cm.setMsgType(ChatMsg.MSG_TYPE_VOICE);
						}else if(content.getString("msgType").equals("image")){
							cm.setMsgType(ChatMsg.MSG_TYPE_IMAGE);
						}
						long time = task.getMessageWithBLOBs().getSendTime().getTime();
						cm.setMsg(content.getString("data"));
						cm.setFromId(task.getMgSendUserid());
						cm.setToId(task.getMgAccept());
						cm.setTime(time);
						int id = msgDBHelper.insertNoReadMsg(cm.getMsgType(), cm.getMsg(), cm.getFromId(), cm.getToId(), cm.getTime());
						recentContactDBHelper.updateOrInsertRecentContact(cm.getFromId(),0 , time);
						cm.setMsgId(String.valueOf(id));
						callBackIds = callBackIds + String.valueOf(task.getId());
						// The comma goes only between ids, so three tasks a, b and c give "a,b,c"
						// with no trailing comma.
						if (i < msgList.size() - 1) {
							callBackIds = callBackIds +",";
						}
						
				
			}
		chatSize = msgList.size();
	}

	
	/**
	 * Unlike dealMsg, the outer text JSON carries group fields (groupId, groupType, name, picId,
	 * userId). Its "data" field is itself a JSON string holding msgType and the message body. Each
	 * message goes to the group table, and the recent-contact row is keyed by groupId with the
	 * group's type.
	 */
	private void dealGroupMsg(String data) {
		List<Message_task> msgList = JSON.parseArray(data, Message_task.class);
		for (int i = 0; i < msgList.size(); i++) {
						Message_task task = msgList.get(i);
						JSONObject content = JSON.parseObject(task.getMessageWithBLOBs().getText());
						JSONObject chatMsg = JSON.parseObject(content.getString("data"));
						ChatMsg cm = new ChatMsg();
						if(chatMsg.getString("msgType").equals("text")){
							cm.setMsgType(ChatMsg.MSG_TYPE_TEXT);
						}else if(chatMsg.getString("msgType").equals("audio")){
							cm.setMsgType(ChatMsg.MSG_TYPE_VOICE);
						}else if(chatMsg.getString("msgType").equals("image")){
							cm.setMsgType(ChatMsg.MSG_TYPE_IMAGE);
						}
						long time = task.getMessageWithBLOBs().getSendTime().getTime();
						cm.setMsg(chatMsg.getString("data"));
						String groupId = content.getString("groupId");
						// fastjson's getIntValue gives 0 when groupType is absent.
						int groupType = content.getIntValue("groupType");
						String name = content.getString("name");
						String pic = content.getString("picId");
						String userId = content.getString("userId");
						cm.setFromId(task.getMgSendUserid());
						cm.setToId(task.getMgAccept());
						cm.setTime(time);
						int id = groupMsgDBHelper.insertNewGroupMsg(groupId, userId, pic, name, cm.getMsgType(), cm.getMsg(), time, 1, 0);
						recentContactDBHelper.updateOrInsertRecentContact(groupId,groupType ,time);
						cm.setMsgId(String.valueOf(id));
						callBackIds = callBackIds + String.valueOf(task.getId());
						if (i < msgList.size() - 1) {
							callBackIds = callBackIds +",";
						}
						// Because this is assigned inside the loop, an empty array leaves chatSize
						// at whatever value it had before.
						chatSize = msgList.size();
			}
		
	}
	
	
	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public String getMsgSize() {
		return String.valueOf(msgSize);
	}
	public void setMsgSize(int msgSize) {
		this.msgSize = msgSize;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * The setters run before initEntity, because initEntity reads these fields into params. The
	 * mobile number comes from the stored user rather than the mobileNumber field. The reply
	 * listener does nothing with the result.
	 */
	private void callBack(){
		MessageCallBackRequest request = new MessageCallBackRequest(getContext());
		request.setId(callBackIds);
		request.setMobileNumber(UserSharedPreference.getInstance(getContext()).getUser().getMobileNumber());
		request.setType(callType);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			
			@Override
			public void onReceive(Object... t) {
				
				
			}
		});
		request.post();
	}
	
	
}
