/*
 * Runs a one-to-one chat screen with the contact whose id arrives in the "chatId" intent extra.
 * Messages live in chatList, which ChatAdapter shares and which is sorted by ascending time. Text,
 * image and voice messages the user sends are appended to the list, stored in the local message
 * database already marked read, and then handed to the adapter to send. History is paged in from
 * the local database. A pull at either end of the list posts a web request whose reply picks
 * between loading unread or older local messages. A push listener pulls in unread messages from
 * this contact as they arrive.
 */
package com.jalnovel.gxt.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.ChatAdapter;
import com.jalnovel.gxt.db.ContactDBHelper;
import com.jalnovel.gxt.db.GroupDBHelper;
import com.jalnovel.gxt.db.MsgDBHelper;
import com.jalnovel.gxt.db.RecentContactDBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.listener.OnReceivePushDataListener;
import com.jalnovel.gxt.model.Friend;
import com.jalnovel.gxt.request.HistoryChatDataRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.util.DialogUtil;
import com.jalnovel.gxt.widget.SelectGetImageTypePopUpWindow;
import com.jalnovel.gxt.widget.chat.config.ChatConfig;
import com.jalnovel.gxt.widget.chat.entity.ChatMsg;
import com.jalnovel.gxt.widget.faceselector.FaceSelector;
import com.jalnovel.gxt.widget.faceselector.OnClickFaceListener;
import com.jalnovel.gxt.widget.recorderdialog.RecorderDialog;
import com.jalnovel.gxt.widget.recorderdialog.listener.OnRecordListener;
import com.qh.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.elderen.client.NotificationReceiver;

import x.y.afinal.app.AppManager;
import x.y.afinal.app.BaseActivity;
import x.y.afinal.utils.SystemUtils;
import x.y.afinal.utils.camerautil.ImageDealTheard;

/**
 * The activity is also its own Comparator, so Collections.sort(chatList, this) orders messages by
 * time through compare.
 */
public class ChatActivity extends BaseActivity implements OnRefreshListener<ListView>,OnClickListener,OnItemClickListener,OnClickFaceListener,OnScrollListener,OnGlobalLayoutListener,Comparator<ChatMsg>  {


	/**
	 * Passed by reference to ChatAdapter, so a change here shows up only after
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<ChatMsg> chatList = null;
	/**
	 * Read only by onCreate, which passes 0; later local loads pass chatList.size() in this
	 * position.
	 */
	private int page = 0;
	private int fetchSize = 15;

	private MsgDBHelper msgDBHelper;
	private ContactDBHelper contactDBHelper;
	private RecentContactDBHelper recentContactDBHelper;
	private GroupDBHelper groupDBHelper;
	private PullToRefreshListView lv_chat = null;
	private TextView tv_title = null;
	private Button btn_voice;
	private ImageView iv_expand;
	private LinearLayout ll_send_image;
	private LinearLayout ll_expand;
	private boolean isExpand = false;
	private boolean isInputMethodShow = false;
	private int inputMethodHeight = 0;
	private ImageView iv_change_input;
	private ChatAdapter mAdapter = null;
	private RefreshReceiver refreshReceiver;
	private EditText ed_input;
	private LinearLayout ll_edit;
	private Button btn_send;
	private FaceSelector faceSelector = null;
	private LinearLayout ll_send_face;
	/**
	 * Index 1 is shown while in voice mode and index 0 while in text mode, so the icon shows the
	 * mode the next tap switches to.
	 */
	private int[] inputState = {R.drawable.ic_chat_voice,R.drawable.ic_chat_keyboard};
	private LinearLayout ll_root;
	private RecorderDialog mRecorderDialog;
	private User user;
	private String toId = "";
	private String sendType = "2";
	private String meHeadUrl = "";
	private String otherHeadUrl = "";
	private InputMethodManager inputMethodManager;
	private SelectGetImageTypePopUpWindow myPopUpWindow;
	private Dialog dealImageDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		// init must run before initView, because initView reads user. getIntentData must run
		// before getUserById and the history load, which both query by toId.
		init();
		getIntentData();
		initView();
		hideFaceLayout();
		getUserById();
		getHistoryChatData(page, fetchSize);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static push listener so later pushes don't reach this destroyed activity.
		NotificationReceiver.setOnReceivePushDataListener(null);
		// Pairs with registerReceiver in init; skipping it would leak the receiver.
		unregisterReceiver(refreshReceiver);
		SystemUtils.setAudioMode(getActivity(), AudioManager.MODE_NORMAL);
		msgDBHelper.close();
		contactDBHelper.close();
		recentContactDBHelper.close();
		groupDBHelper.close();
		// Resets the shared playing-item marker to -1 so no row is marked as playing.
		ChatConfig.playingItemPosition = -1;
		
	}
	

	private void getIntentData() {
		// Throws if the intent has no extras bundle; the "chatId" value becomes toId for every
		// query and message.
		toId = getIntent().getExtras().getString("chatId");
	}

	private void init(){
		dealImageDialog = DialogUtil.createDialog(getActivity(), "正在处理图片...");
		myPopUpWindow = new SelectGetImageTypePopUpWindow(getActivity(), true);
		
		// Any broadcast with this action only redraws the list; it loads no data.
		IntentFilter intentFilter = new IntentFilter("com.jalnovel.gxt.activity.ChatActivity.RefreshReceiver");
		refreshReceiver = new RefreshReceiver();
		registerReceiver(refreshReceiver, intentFilter);
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		chatList = new ArrayList<ChatMsg>();
		user = UserSharedPreference.getInstance(getActivity()).getUser();
		NotificationReceiver.setOnReceivePushDataListener(onReceivePushDataListener);
		// Each database helper is opened per current user id and closed in onDestroy.
		msgDBHelper = new MsgDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		contactDBHelper = new ContactDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		recentContactDBHelper = new RecentContactDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		groupDBHelper = new GroupDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		meHeadUrl = user.getLinks().getShortUrl();
		
		// A "receiver" preference switches audio to in-call mode; any other value keeps normal
		// mode.
		if(!UserSharedPreference.getInstance(getActivity()).getAudioPlayMode().equals("receiver")){
			SystemUtils.setAudioMode(getActivity(), AudioManager.MODE_NORMAL);
		}else{
			SystemUtils.setAudioMode(getActivity(), AudioManager.MODE_IN_CALL);
		}
	}

	private void initView() {
		ll_send_face = (LinearLayout) findViewById(R.id.ll_send_face);
		ll_send_face.setOnClickListener(this);
		
		ll_send_image = (LinearLayout) findViewById(R.id.ll_send_image);
		ll_send_image.setOnClickListener(this);
		
		ll_expand = (LinearLayout) findViewById(R.id.ll_expand);
		ll_expand.setOnClickListener(this);
		
		mRecorderDialog = (RecorderDialog) findViewById(R.id.recorderDialog1);
		mRecorderDialog.setOnRecordListener(mRecordListener);
		
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		ll_root.getViewTreeObserver().addOnGlobalLayoutListener(this);
		lv_chat = (PullToRefreshListView) findViewById(R.id.chat_list);
		lv_chat.setMode(Mode.BOTH);
		lv_chat.setOnRefreshListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		faceSelector = (FaceSelector) findViewById(R.id.faceSelector1);
		faceSelector.setOnClickFaceListener(this);
		
		iv_expand = (ImageView) findViewById(R.id.iv_expand);
		iv_expand.setOnClickListener(this);
		mAdapter = new ChatAdapter(this,chatList);
		mAdapter.setGroupChat(false);
		mAdapter.setMobile(user.getMobileNumber());
		mAdapter.setSendType(sendType);
		lv_chat.setAdapter(mAdapter);
		lv_chat.setOnItemClickListener(this);
		lv_chat.setOnScrollListener(this);
		findViewById(R.id.iv_contact).setOnClickListener(this);
		iv_change_input = (ImageView) findViewById(R.id.iv_change_input);
		iv_change_input.setOnClickListener(this);
		ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
		ed_input = (EditText) findViewById(R.id.ed_input);
		btn_voice = (Button) findViewById(R.id.btn_voice);
		// Shows the recorder overlay on press and hides it on release. Returning false leaves the
		// event unconsumed, so the button's default touch handling still runs.
		btn_voice.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
						mRecorderDialog.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
						mRecorderDialog.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				return false;
			}
		});
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
	}

	private void hideFaceLayout(){
		faceSelector.setVisibility(View.GONE);
	}
	
	private void showFaceLayout(){
		faceSelector.setVisibility(View.VISIBLE);
	}

	/**
	 * 发送消息到服务器
	 */
	private void sendTextMessage() {
		String myWord = ed_input.getText().toString();
		// Empty input is ignored, but whitespace-only text is sent.
		if (myWord.length() == 0) {
			return;
		}
		ed_input.setText("");
		

		ChatMsg cm = new ChatMsg();
		cm.setMsg(myWord);
		cm.setMsg_from(ChatMsg.MSG_FROM_ME);
		cm.setMsgType(ChatMsg.MSG_TYPE_TEXT);
		cm.setFromId(user.getId());
		cm.setToId(toId);
		cm.setHeadImage(meHeadUrl);
		// Sent messages carry time 0, and addMessageToLast appends them without re-sorting.
		cm.setTime(0);
		addMessageToLast(cm);
		// Storing the message before the send request sets its msgId from the new database row, so
		// the adapter sends it with that id.
		addSendDataToDataBase(cm);
		mAdapter.notifyDataSetChanged();
		// Scrolls to the newest item, which is the one just appended.
		lv_chat.getRefreshableView().setSelection(chatList.size()-1);
		mAdapter.sendMessageRequest(cm);
	}
	
	
	/**
	 * Follows the same append, store, refresh, scroll and send order as a text message. It gets
	 * the processed image path from myHandler.
	 */
	private void sendImageMessage(String imagePath) {

		ChatMsg cm = new ChatMsg();
		cm.setMsg(imagePath);
		cm.setMsg_from(ChatMsg.MSG_FROM_ME);
		cm.setMsgType(ChatMsg.MSG_TYPE_IMAGE);
		cm.setFromId(user.getId());
		cm.setToId(toId);
		cm.setHeadImage(meHeadUrl);
		cm.setTime(0);
		addMessageToLast(cm);
		addSendDataToDataBase(cm);
		mAdapter.notifyDataSetChanged();
		lv_chat.getRefreshableView().setSelection(chatList.size()-1);
		mAdapter.sendMessageRequest(cm);
	}
	
	
	/**
	 * 发送语音到服务器
	 */
	private void sendVoiceMessage(String voicePath) {

		ChatMsg cm = new ChatMsg();
		cm.setHeadImage(meHeadUrl);
		cm.setMsgType(ChatMsg.MSG_TYPE_VOICE);
		cm.setMsg(voicePath);
		cm.setMsg_from(ChatMsg.MSG_FROM_ME);
		cm.setFromId(user.getId());
		cm.setToId(toId);
		cm.setTime(0);
		addMessageToLast(cm);
		addSendDataToDataBase(cm);
		mAdapter.notifyDataSetChanged();
		lv_chat.getRefreshableView().setSelection(chatList.size()-1);
		mAdapter.sendMessageRequest(cm);
	}
	
	/**
	 * 往消息集合中的第一条位置添加一条新的消息
	 * @param msg
	 */
	private void addMessageToFirst(ChatMsg msg){
		// Adds the message at position 0; the caller re-sorts the whole list afterwards.
		chatList.add(0, msg);
	}
	
	/**
	 * 更新最近联系人，并将消息添加到消息集合末尾
	 * @param msg
	 */
	private void addMessageToLast(ChatMsg msg){
		// Touches the recent-contact row for toId with this message's time, including for history
		// messages loaded from the database.
		recentContactDBHelper.updateOrInsertRecentContact(toId,0,msg.getTime());
		chatList.add(msg);
	}
	
	@Override
	public void onFaceClick(String faceName, int faceRes) {
		// Converts the face name into its inline form and appends it at the end of the input text.
		ed_input.append(FaceSelector.parseString(faceName));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// Also finishes any open FriendDetailActivity, so leaving the chat doesn't return to
			// it.
			AppManager.getAppManager().finishActivity(FriendDetailActivity.class);
			finish();
			break;
		case R.id.iv_contact:
			Bundle bundle = new Bundle();
			bundle.putString("userId", toId);
			bundle.putString("userHeadPortrit", otherHeadUrl);
			bundle.putString("userName", tv_title.getText().toString());
			Intent intent = new Intent(getActivity(),ChatDetailActivity.class);
			intent.putExtras(bundle);
			// Request code 1. If the detail screen returns its clear-all result, onActivityResult
			// empties the list.
			startActivityForResult(intent,1);
			break;
		case R.id.iv_expand:
			openOrCloseExpand();
			break;
		case R.id.iv_change_input:
			changeInput();
			break;

		case R.id.btn_send:
			sendTextMessage();
			break;
		case R.id.ll_send_face:
			ll_expand.setVisibility(View.GONE);
			openOrCloseFace(false);
			break;
		case R.id.ll_send_image:
			ll_expand.setVisibility(View.GONE);
			// The popup's camera utility reports back through onActivityResult and then myHandler.
			myPopUpWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		}
	}

	/**
	 * Opening shows the extra panel and hides the keyboard. Closing calls openOrCloseFace(false)
	 * and then openOrCloseFace(true): the first hides the keyboard if it is shown, the second
	 * hides the face selector, so the panel, faces and keyboard all end up hidden.
	 */
	private void openOrCloseExpand() {
		if (!isExpand) {
			ll_expand.setVisibility(View.VISIBLE);
			isExpand = true;
			if (isInputMethodShow) {
				hideSoftInput();
			}
		} else {
			
			ll_expand.setVisibility(View.GONE);
			openOrCloseFace(false);
			isExpand = false;
			openOrCloseFace(true);
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The detail screen's clear result empties the shown messages; any other result goes to
    	// the image picker for camera or gallery handling.
    	if(resultCode == ChatDetailActivity.RESULT_CODE_DEL_ALL_CHAT){
    		chatList.clear();
    		mAdapter.notifyDataSetChanged();
    	}else{
    		myPopUpWindow.getCameraUtil().getImgPath(requestCode, resultCode, data, 
    				ImageDealTheard.getImageDealTheard(myHandler));
    	}
    }
	

	private void addSendDataToDataBase(ChatMsg cm) {
		// The message is inserted as unread and then marked read at once by its returned row id.
		// That id, as a string, becomes the message's msgId.
		int id = msgDBHelper.insertNoReadMsg(cm.getMsgType(), cm.getMsg(), cm.getFromId(),  cm.getToId(), cm.getTime());
		msgDBHelper.setMsgReadStatus(id);
		contactDBHelper.setContactIsRecent(cm.getToId());
		cm.setMsgId(String.valueOf(id));
	}


	private void getUserById() {
		// Fills the title and the other party's avatar URL from the local contact record for toId.
		Friend friend = contactDBHelper.getContactById(toId);
		
		otherHeadUrl = friend.getImageUrl();
		tv_title.setText(friend.getName());
	}

	private void openOrCloseFace(boolean hide) {
		if (hide) {
			hideFaceLayout();
		} else {
			showFaceLayout();
			if (isInputMethodShow) {
				hideSoftInput();
			}
		}
	}

	private void changeInput() {
		// Switching to voice hides the edit row, expand icon, send button, faces and keyboard. It
		// then sets isExpand to true so that openOrCloseExpand takes its closing branch and
		// collapses the panel.
		if(btn_voice.getVisibility() == View.GONE){
			btn_voice.setVisibility(View.VISIBLE);
			ll_edit.setVisibility(View.GONE);
			iv_expand.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			iv_change_input.setImageResource(inputState[1]);
			openOrCloseFace(true);
			if (isInputMethodShow) {
				hideSoftInput();
			}
			isExpand = true;
			openOrCloseExpand();
		}else if(ll_edit.getVisibility() == View.GONE){
			iv_expand.setVisibility(View.VISIBLE);
			btn_send.setVisibility(View.VISIBLE);
			btn_voice.setVisibility(View.GONE);
			ll_edit.setVisibility(View.VISIBLE);
			iv_change_input.setImageResource(inputState[0]);
			showSoftInput();
			ed_input.requestFocus();
		}
	}
	
	/**
	 * 获取历史聊天记录数据
	 * @param page
	 * @param size
	 */
	private void getHistoryChatData(int page, int size) {
		
		List<ChatMsg> listData = msgDBHelper.getChatMsgList(page, size, toId, user.getId());
		// The order is reversed before merging, though addHistoryDataToUI re-sorts the whole list
		// in any case.
		Collections.reverse(listData);//反转该集合
		addHistoryDataToUI(listData);
	}

	/**
	 * 获取历史未读聊天记录数据
	 * @param size
	 */
	private void getHistoryNoReadChatData(int size) {
		
		// Fetches unread messages for this conversation from offset 0, with the count taken from
		// the web reply.
		List<ChatMsg> listData = msgDBHelper.getNoReadMsg(0, size, toId, user.getId());
		Collections.reverse(listData);//反转该集合
		addHistoryDataToUI(listData);
	}
	
	
	/**
	 * 获取到历史聊天记录数据后将其添加到显示列表中
	 * @param listData
	 */
	private void addHistoryDataToUI(List<ChatMsg> listData) {
		// Mark-read statements are gathered and then run together in a single TranExecSQL call
		// after the loop.
		List<String> updateMsgReadStatusSqlList = new ArrayList<String>();
		for(ChatMsg c:listData){
			if(c.getFromId().equals(user.getId())){
				c.setMsg_from(ChatMsg.MSG_FROM_ME);
			}else{
				c.setMsg_from(ChatMsg.MSG_FROM_OTHER);
			}
			c.setLoading(false);
			
			// Merge rule: a message no later than the current first item goes to the front, and
			// any other goes to the end. Example: with times [100, 200], 50 is put first and 150
			// is appended, giving [50, 100, 200, 150]; the sort below turns this into [50, 100,
			// 150, 200].
			if(chatList.size() != 0){
				if(c.getTime() <= chatList.get(0).getTime()){
					addMessageToFirst(c);
				}else{
					addMessageToLast(c);
				}
			}else{
				addMessageToFirst(c);
			}
			updateMsgReadStatusSqlList.add(msgDBHelper.getUpdateMsgReadStatusSql(c.getMsgId()));
		}
		msgDBHelper.TranExecSQL(updateMsgReadStatusSqlList);//更新消息阅读状态
		// Collections.sort is stable, so messages with equal times keep their insertion order.
		Collections.sort(chatList, this);//将列表重新排序一下
		mAdapter.notifyDataSetChanged();
		lv_chat.getRefreshableView().setSelection(chatList.size()-1);
		
	}

	
	@Override
	public void onGlobalLayout() {
		// The gap between the root view height and this layout's height stands in for keyboard
		// height. For example, 1920 minus 1100 is 820, which is above 200, so the keyboard counts
		// as shown.
		int heightDiff = ll_root.getRootView().getHeight()
				- ll_root.getHeight();
		if (heightDiff > 200) {
			inputMethodHeight = heightDiff;
			// The first layout with a large gap only sets the flag. Later layouts while the
			// keyboard stays open hide the face selector.
			if (isInputMethodShow) {
				hideFaceLayout();
			} else {
				isInputMethodShow = true;
			}
		} else if (isInputMethodShow) {
			isInputMethodShow = false;
		}
	}
	
	private class RefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			mAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any change of scroll state hides an open keyboard.
		if (isInputMethodShow) {
			hideSoftInput();
		}
	}
	
	private void showSoftInput() {
		// toggleSoftInput toggles the keyboard, so calling it while the keyboard is already shown
		// would hide it.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	private void hideSoftInput() {
		// The input box's window is the activity's, whichever view (if any) holds focus.
		inputMethodManager.hideSoftInputFromWindow(ed_input.getWindowToken(), 0);
	}
	
	/**
	 * 接收到新的推送消息，更新列表
	 */
	private OnReceivePushDataListener onReceivePushDataListener = new OnReceivePushDataListener() {
		@Override
		public void onReceive(Object... objects) {
			// Expects a ChatMsg as the first argument. The pushed object itself is not added to
			// the list.
			ChatMsg cm = (ChatMsg) objects[0];
			cm.setHeadImage(otherHeadUrl);
			// For a push from this contact, every unread message from them is re-read from the
			// database, marked read one by one and appended. Pushes from anyone else only redraw
			// the list.
			if(cm.getFromId().equals(toId)){
				List<ChatMsg> noReadList = msgDBHelper.getNoReadMsg(toId, user.getId());
				for(ChatMsg c:noReadList){
					c.setLoading(false);
					msgDBHelper.setMsgReadStatus(c.getMsgId());
					addMessageToLast(c);
				}
			}
			mAdapter.notifyDataSetChanged();
			lv_chat.getRefreshableView().setSelection(chatList.size()-1);
		}
	};

	@Override
	public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
		// Mode.BOTH is set in initView, and both pull directions make the same web request.
		if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
			refreshView.setRefreshing();
			getHistoryChatDataOnWeb();
		} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			refreshView.setRefreshing();
			getHistoryChatDataOnWeb();
		}
	}

	private void getHistoryChatDataOnWeb() {
		HistoryChatDataRequest request = new HistoryChatDataRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		// Requests a fixed 15 messages with type "one" for the current user's mobile number.
		request.setMsgSize(15);
		request.setType("one");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener(){

			@Override
			public void onReceive(Object... values) {
				// The reply's first value is a count. A positive count loads that many unread
				// local messages. Otherwise the next fetchSize local messages load with the
				// current list size as the first argument; for example, 30 shown gives
				// getChatMsgList(30, 15, …).
				int size = (Integer) values[0];
				if(size > 0){
					getHistoryNoReadChatData(size);
				}else{
					getHistoryChatData(chatList.size(), fetchSize);
				}
				// The refresh indicator is cleared in both branches, after the local load
				// finishes.
				lv_chat.onRefreshComplete();
			}});
		request.post();
	}
	

	/**
	 * 录音完成监听事件
	 */
	private OnRecordListener mRecordListener = new OnRecordListener(){

		@Override
		public void onRecordComplete(String uri) {
			// The recorder's output location is sent as the voice message body.
			sendVoiceMessage(uri);
		}
	};
	
	public String getToId(){
		return toId;
	}
	
	/**
	 * Created on the main thread as a field, so it handles messages on the main looper. In
	 * messages from the image-processing thread, what 1 shows the progress dialog and what 2
	 * carries the result path in obj.
	 */
	private Handler myHandler = new Handler() {
    	public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int flag = msg.what;
			if (1 == flag) {
				dealImageDialog.show();
			}else if (2 == flag) {
				String imagePath = (String) msg.obj;	
				// A null path sends nothing, but the dialog is still dismissed below.
				if(imagePath != null){
       				sendImageMessage(imagePath);
				}
				dealImageDialog.dismiss();
			}
		}
    };

	@Override
	public int compare(ChatMsg c1, ChatMsg c2) {
		// Orders by ascending time without subtraction; for example, times 5 and 9 give -1, and
		// equal times give 0.
		return c1.getTime() > c2.getTime() ? 1 : (c1.getTime() == c2.getTime() ? 0 : -1);
	}

}
