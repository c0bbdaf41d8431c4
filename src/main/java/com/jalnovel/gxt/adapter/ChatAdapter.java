/*
 * Feeds a chat list from a shared list of ChatMsg objects. Each row inflates one layout that holds
 * both a sent-message view and a received-message view, and shows only one of them. Sending and
 * resending go through SendMsgRequest: the message is marked loading, and the list is redrawn when
 * the request reports back. The adapter registers itself with the ChatToolWindow singleton, so a
 * delete there removes the message from the group or private message database (chosen by
 * isGroupChat) and from the list. Set mobile and sendType before sending, because each request
 * copies them.
 */
package com.jalnovel.gxt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.db.GroupMsgDBHelper;
import com.jalnovel.gxt.db.MsgDBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.SendMsgRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.chat.ChatMeView;
import com.jalnovel.gxt.widget.chat.ChatOherView;
import com.jalnovel.gxt.widget.chat.config.ChatConfig;
import com.jalnovel.gxt.widget.chat.entity.ChatMsg;
import com.jalnovel.gxt.widget.chat.listener.OnClickFailIconListener;
import com.jalnovel.gxt.widget.chattool.ChatToolWindow;
import com.jalnovel.gxt.widget.chattool.listener.OnRefreshListener;
import com.jalnovel.gxt.widget.faceselector.FaceSelector;

import java.util.ArrayList;

import x.y.afinal.utils.DateUtil;

public class ChatAdapter extends BaseAdapter implements OnRefreshListener{
	private ChatToolWindow chatToolWindow;
	private GroupMsgDBHelper groupMsgDBHelper;
	private MsgDBHelper msgDBHelper;
	private Activity mActivity = null;
	private ArrayList<ChatMsg> chatList = null;
	private LayoutInflater mInflater;
	private String mobile = "";
	private String sendType = "";
	private boolean isGroupChat = false;
	/**
	 * Receives the row index that was handed to ChatMeView through setPosition in getView. It
	 * resends the message at that index and redraws, so the row switches from the failure icon to
	 * its loading state.
	 */
	public OnClickFailIconListener clickFailIconListener = new OnClickFailIconListener() {
		
		@Override
		public void onCliclFailIcon(int position) {
			sendMessageRequest(chatList.get(position));
			chatList.get(position).setLoading(true);
			notifyDataSetChanged();
		}
	};
	/**
	 * The list is kept by reference, so later changes the caller makes to it show up after
	 * notifyDataSetChanged. Both database helpers are keyed by the stored user's id, so a user
	 * must already be saved in preferences.
	 */
	public ChatAdapter(Activity mActivity,ArrayList<ChatMsg> chat){
		mInflater = LayoutInflater.from(mActivity);
		this.mActivity = mActivity;
		this.chatList = chat;
		ChatToolWindow.getInstance(mActivity).setOnRefreshListener(this);
		msgDBHelper = new MsgDBHelper(mActivity,UserSharedPreference.getInstance(mActivity).getUser().getId());
		groupMsgDBHelper = new GroupMsgDBHelper(mActivity, UserSharedPreference.getInstance(mActivity).getUser().getId());
	}
	
	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		ChatMsg cm = chatList.get(position);
		// Recycled rows reuse the holder kept in the view's tag, so every field below must be set
		// again for each position.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.template_chat_item, null);
			viewHolder = new ViewHolder();
			viewHolder.chatMeView = (ChatMeView)convertView.findViewById(R.id.chatMeView);
			viewHolder.chatOtherView = (ChatOherView)convertView.findViewById(R.id.chatOtherView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// MSG_FROM_ME marks a message sent by this user and MSG_FROM_OTHER one received; any other
		// value leaves the recycled row showing whatever it held before.
		if(cm.getMsg_from() == ChatMsg.MSG_FROM_ME){
			viewHolder.chatMeView.setMsgId(cm.getMsgId());
			viewHolder.chatMeView.setMsgType(cm.getMsgType());
			viewHolder.chatMeView.setSuccess(cm.isSendSuccess());
			viewHolder.chatMeView.setLoading(cm.isLoading());
			viewHolder.chatMeView.setPosition(position);
			viewHolder.chatOtherView.setVisibility(View.GONE);
			viewHolder.chatMeView.setVisibility(View.VISIBLE);
			viewHolder.chatMeView.setHeadPortail(cm.getHeadImage());
			// ChatConfig.playingItemPosition holds the row whose audio is playing, or -1 for none.
			// Example: with the value 3, only row 3 is drawn as playing, and a recycled row that
			// used to be row 3 is reset.
			if(position == ChatConfig.playingItemPosition && ChatConfig.playingItemPosition != -1){
				viewHolder.chatMeView.setAudioPlaying(true);
			}else{
				viewHolder.chatMeView.setAudioPlaying(false);
			}
			// Resets the hidden view too, so a row recycled from a received message does not keep
			// its playing flag.
			viewHolder.chatOtherView.setAudioPlaying(false);
			viewHolder.chatMeView.setOnClickFailIconListener(clickFailIconListener);
			if(cm.getMsgType() == ChatMsg.MSG_TYPE_TEXT){
				viewHolder.chatMeView.setDataToText(FaceSelector.parseString(cm.getMsg()));
			}else if(cm.getMsgType() == ChatMsg.MSG_TYPE_IMAGE){
				viewHolder.chatMeView.setDataToImage(cm.getMsg());
			}else if(cm.getMsgType() == ChatMsg.MSG_TYPE_VOICE){
				viewHolder.chatMeView.setDataToAudio(cm.getMsg());
			}
			if(isGroupChat){
				viewHolder.chatMeView.setName(cm.getSendName());
			}
			// A time of 0 means no timestamp, and the label is left blank.
			if(cm.getTime() == 0){
				viewHolder.chatMeView.setTime("");
			}else{
				viewHolder.chatMeView.setTime(DateUtil.getStringByFormat(cm.getTime(),DateUtil.dateFormatYMDHMS));
			}
		}else if(cm.getMsg_from() == ChatMsg.MSG_FROM_OTHER){
			viewHolder.chatOtherView.setMsgId(cm.getMsgId());
			viewHolder.chatOtherView.setMsgType(cm.getMsgType());
			viewHolder.chatOtherView.setLoading(cm.isLoading());
			viewHolder.chatOtherView.setPosition(position);
			viewHolder.chatMeView.setVisibility(View.GONE);
			viewHolder.chatOtherView.setVisibility(View.VISIBLE);
			viewHolder.chatOtherView.setHeadPortail(cm.getHeadImage());
			// Uses the same playing-row check as the sent branch, applied to the received view.
			if(position == ChatConfig.playingItemPosition && ChatConfig.playingItemPosition != -1){
				viewHolder.chatOtherView.setAudioPlaying(true);
			}else{
				viewHolder.chatOtherView.setAudioPlaying(false);
			}
			viewHolder.chatMeView.setAudioPlaying(false);
			if(cm.getMsgType() == ChatMsg.MSG_TYPE_TEXT){
				viewHolder.chatOtherView.setDataToText(FaceSelector.parseString(cm.getMsg()));
			}else if(cm.getMsgType() == ChatMsg.MSG_TYPE_IMAGE){
				// Received media carries only a file reference, so it is wrapped in the file
				// server URL; sent media is passed through unchanged.
				viewHolder.chatOtherView.setDataToImage("http://www.school-files.example:8080/m/filei/readFileClient.do?url="+cm.getMsg());
			}else if(cm.getMsgType() == ChatMsg.MSG_TYPE_VOICE){
				viewHolder.chatOtherView.setDataToAudio("http://www.school-files.example:8080/m/filei/readFileClient.do?url="+cm.getMsg());
			}
			if(isGroupChat){
				viewHolder.chatOtherView.setName(cm.getSendName());
			}
			if(cm.getTime() == 0){
				viewHolder.chatOtherView.setTime("");
			}else{
				viewHolder.chatOtherView.setTime(DateUtil.getStringByFormat(cm.getTime(), DateUtil.dateFormatYMDHMS));
			}
		}
		return convertView;
	}
	
	private class ViewHolder{
		ChatMeView chatMeView;
		ChatOherView chatOtherView;
	}

	public boolean isGroupChat() {
		return isGroupChat;
	}

	public void setGroupChat(boolean isGroupChat) {
		this.isGroupChat = isGroupChat;
	}
	
	/**
	 * Marks the message loading before posting. The callback only redraws the list and reads
	 * nothing from its arguments, so any change to the message's state comes from the request
	 * itself.
	 */
	public void sendMessageRequest(final ChatMsg cm){
		SendMsgRequest request = new SendMsgRequest(mActivity);
		cm.setLoading(true);
		request.setChatMsg(cm);
		request.setMobileNumber(mobile);
		request.setSendType(sendType);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object ...t){
				notifyDataSetChanged();
			}
		});
		request.post();
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}
	
	/**
	 * Deletes from the group or private database according to isGroupChat. It then removes only
	 * the first list entry with a matching id and redraws only if one was found.
	 */
	@Override
	public void onDelNoice(String noticeId) {
		if(isGroupChat){
			groupMsgDBHelper.delMsgById(noticeId);
		}else{
			msgDBHelper.delMsgById(noticeId);
		}
		for(int i=0;i<chatList.size();i++){
			// Calls equals on each scanned message's id, so every message checked before the match
			// needs a non-null id.
			if(chatList.get(i).getMsgId().equals(noticeId)){
				chatList.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onCollect(String id) {
	}
}
