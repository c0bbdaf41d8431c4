/*
 * Runs a group chat screen: messages for the group id passed in the intent are read from the local
 * group-message store in pages, sorted by time and shown through ChatAdapter. Text, image and
 * voice messages sent here are appended to the list, saved as read rows and then handed to the
 * adapter to send. New rows come from three places: a push listener registered on
 * NotificationReceiver, a pull on the list that asks the server for history and then rereads the
 * store, and image results that a worker thread reports through a Handler. A global-layout
 * listener works out whether the soft keyboard is up, and the face panel, expand panel and
 * voice/text toggle hide or show one another based on that flag. onDestroy undoes the
 * registrations made in init and closes the four database helpers.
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.ChatAdapter;
import com.jalnovel.gxt.db.ContactDBHelper;
import com.jalnovel.gxt.db.GroupDBHelper;
import com.jalnovel.gxt.db.GroupMsgDBHelper;
import com.jalnovel.gxt.db.RecentContactDBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.listener.OnReceivePushGroupDataListener;
import com.jalnovel.gxt.model.Group;
import com.jalnovel.gxt.request.CheckGroupIsExistRequest;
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

import x.y.afinal.app.BaseActivity;
import x.y.afinal.app.DLog;
import x.y.afinal.utils.SystemUtils;
import x.y.afinal.utils.camerautil.ImageDealTheard;

/**
 * Implementing Comparator<ChatMsg> lets addHistoryDataToUI sort chatList simply by passing this.
 */
public class GroupChatActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener,
		AdapterView.OnItemClickListener, OnClickFaceListener,
		AbsListView.OnScrollListener,
		ViewTreeObserver.OnGlobalLayoutListener, Comparator<ChatMsg> {

	/**
	 * The same list object is the adapter's data, so every change here must be followed by
	 * notifyDataSetChanged; after a history load it is ordered oldest first.
	 */
	private ArrayList<ChatMsg> chatList = null;
	private int page = 0;
	/**
	 * Page size for local history reads; it matches the 15 messages asked of the server in
	 * getHistoryChatDataOnWeb.
	 */
	private int fetchSize = 15;

	private PullToRefreshListView lv_chat = null;
	private TextView tv_title = null;

	private LinearLayout ll_root = null;
	private InputMethodManager inputMethodManager;
	/**
	 * Tracks whether ll_expand is visible; changeInput forces it to true before calling
	 * openOrCloseExpand so that the call collapses the panel.
	 */
	private boolean isExpand = false;

	/**
	 * Only onGlobalLayout changes this flag; it is checked before each hideSoftInput call.
	 */
	private boolean isInputMethodShow = false;
	private int inputMethodHeight = 0;
	private Button btn_send = null;

	private Button btn_voice = null;

	private EditText ed_input = null;
	private ChatAdapter mAdapter = null;

	private FaceSelector faceSelector = null;

	/**
	 * 切换输入方式按钮的图标：语音、键盘
	 */
	private int[] inputState = { R.drawable.ic_chat_voice,
			R.drawable.ic_chat_keyboard };
	private ImageView iv_change_input = null;
	private ImageView iv_expand = null;
	private ImageView iv_contact = null;

	private LinearLayout ll_expand = null;
	private LinearLayout ll_edit = null;
	private SelectGetImageTypePopUpWindow myPopUpWindow;
	private LinearLayout ll_send_face = null;
	private LinearLayout ll_send_image = null;

	private String toId = "";
	/**
	 * Filled from the stored Group in getUserById and written with every recent-contact update.
	 */
	private int chatType = 0;
	/**
	 * Taken from the intent and passed unchanged to the group detail screen.
	 */
	private String groupType="";
	private User user = null;// 当前登录用户信息
	private RefreshReceiver refreshReceiver;
	private ContactDBHelper contactDBHelper;
	private RecentContactDBHelper recentContactDBHelper;
	private GroupDBHelper groupDBHelper;
	private GroupMsgDBHelper groupMsgDBHelper;
	private String sendType = "1";
	private String meHeadUrl = "";
	private String otherHeadUrl = "";
	private Dialog dealImageDialog = null;

	/**
	 * NotificationReceiver calls this with a group id and a time. For this group, it moves every
	 * unread stored row to the end of the list and marks it read, so a later push or unread reload
	 * does not append the same row again.
	 */
	private OnReceivePushGroupDataListener onReceivePushDataListener = new OnReceivePushGroupDataListener() {

		@Override
		public void onReceive(Object... objects) {

			String groupId = (String) objects[0];
			long time = (Long) objects[1];

			// Pushes for other groups skip the load, but the adapter is still refreshed and the
			// list scrolled to the bottom.
			if (groupId.equals(toId)) {
				List<ChatMsg> noReadList = groupMsgDBHelper
						.getNoReadGroupMsg(toId);
				for (ChatMsg c : noReadList) {
					c.setLoading(false);
					// The recent-contact entry is updated with the push time, and addMessageToLast
					// then updates it again with the row's own time.
					recentContactDBHelper.updateOrInsertRecentContact(toId,
							chatType, time);
					addMessageToLast(c);
					if (c.getFromId().equals(user.getId())) {
						c.setMsg_from(ChatMsg.MSG_FROM_ME);
					} else {
						c.setMsg_from(ChatMsg.MSG_FROM_OTHER);
					}
					groupMsgDBHelper.updateGroupMsgReadStatus(1,
							Integer.valueOf(c.getMsgId()));
				}
			}

			mAdapter.notifyDataSetChanged();
			lv_chat.getRefreshableView().setSelection(chatList.size() - 1);

		}
	};

	/**
	 * The order matters: init sets user and the helpers, getIntentData sets toId, and initView
	 * builds the adapter from user. The face panel can only be hidden, the group looked up and
	 * history loaded once both views and toId exist.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		init();
		getIntentData();
		initView();
		hideFaceLayout();
		getUserById();
		getHistoryChatData(0);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static listener stops NotificationReceiver from calling into this finished
		// activity.
		NotificationReceiver.setOnReceivePushGroupDataListener(null);
		unregisterReceiver(refreshReceiver);
		SystemUtils.setAudioMode(getActivity(), AudioManager.MODE_NORMAL);
		groupMsgDBHelper.close();
		contactDBHelper.close();
		recentContactDBHelper.close();
		groupDBHelper.close();
		// Resetting this shared index means no item counts as playing when the next chat screen
		// opens.
		ChatConfig.playingItemPosition = -1;
	}

	private void getIntentData() {
		// The extras must exist and hold "chatId"; that group id is used by every store query and
		// request in this class.
		toId = getIntent().getExtras().getString("chatId");
		groupType=getIntent().getExtras().getString("group_type");
		DLog.e(TAG, "toId :" + toId);
	}

	private void init() {

		// Shown while a picked image is being processed; myHandler shows and dismisses it.
		dealImageDialog = DialogUtil.createDialog(getActivity(), "正在处理图片...");

		// Any broadcast with this action only redraws the list. The receiver is registered here
		// and unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter(
				"com.jalnovel.gxt.activity.GroupChatActivity.RefreshReceiver");
		refreshReceiver = new RefreshReceiver();
		registerReceiver(refreshReceiver, intentFilter);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		chatList = new ArrayList<ChatMsg>();

		// A logged-in user is required; its id keys each database helper created below.
		user = UserSharedPreference.getInstance(getActivity()).getUser();

		NotificationReceiver
				.setOnReceivePushGroupDataListener(onReceivePushDataListener);

		contactDBHelper = new ContactDBHelper(getActivity(),
				UserSharedPreference.getInstance(getActivity()).getUser()
						.getId());
		recentContactDBHelper = new RecentContactDBHelper(getActivity(),
				UserSharedPreference.getInstance(getActivity()).getUser()
						.getId());

		groupDBHelper = new GroupDBHelper(getActivity(),
				UserSharedPreference.getInstance(getActivity()).getUser()
						.getId());

		groupMsgDBHelper = new GroupMsgDBHelper(getActivity(),
				UserSharedPreference.getInstance(getActivity()).getUser()
						.getId());
		meHeadUrl = user.getLinks().getShortUrl();
		
		// The audio mode is MODE_IN_CALL only when the stored play mode is "receiver"; any other
		// value sets MODE_NORMAL, which onDestroy also restores.
		if (!UserSharedPreference.getInstance(getActivity()).getAudioPlayMode()
				.equals("receiver")) {
			SystemUtils.setAudioMode(getActivity(), AudioManager.MODE_NORMAL);
		} else {
			SystemUtils.setAudioMode(getActivity(),
					AudioManager.MODE_IN_CALL);
		}
	}

	private RecorderDialog mRecorderDialog;
	/**
	 * Each finished recording is sent right away as a voice message built from its file path.
	 */
	private OnRecordListener mRecordListener = new OnRecordListener() {
		@Override
		public void onRecordComplete(String file) {
			sendVoiceMessage(file);
		}
	};

	private void initView() {

		myPopUpWindow = new SelectGetImageTypePopUpWindow(getActivity(), true);

		ll_send_face = (LinearLayout) findViewById(R.id.ll_send_face);
		ll_send_face.setOnClickListener(this);
		ll_send_image = (LinearLayout) findViewById(R.id.ll_send_image);
		ll_send_image.setOnClickListener(this);
		ll_expand = (LinearLayout) findViewById(R.id.ll_expand);
		ll_expand.setOnClickListener(this);

		mRecorderDialog = (RecorderDialog) findViewById(R.id.recorderDialog1);
		mRecorderDialog.setOnRecordListener(mRecordListener);

		ll_root = (LinearLayout) findViewById(R.id.ll_root);

		// The root layout listener is how onGlobalLayout detects the keyboard.
		ll_root.getViewTreeObserver().addOnGlobalLayoutListener(this);
		lv_chat = (PullToRefreshListView) findViewById(R.id.chat_list);
		// With Mode.BOTH, a pull from either end reaches onRefresh.
		lv_chat.setMode(PullToRefreshBase.Mode.BOTH);
		lv_chat.setOnRefreshListener(this);

		findViewById(R.id.btn_left).setOnClickListener(this);
		faceSelector = (FaceSelector) findViewById(R.id.faceSelector1);
		faceSelector.setOnClickFaceListener(this);

		iv_expand = (ImageView) findViewById(R.id.iv_expand);
		iv_expand.setOnClickListener(this);
		mAdapter = new ChatAdapter(this, chatList);
		mAdapter.setGroupChat(true);
		mAdapter.setMobile(user.getMobileNumber());
		mAdapter.setSendType(sendType);
		lv_chat.setAdapter(mAdapter);
		lv_chat.setOnItemClickListener(this);
		lv_chat.setOnScrollListener(this);
		iv_contact = (ImageView) findViewById(R.id.iv_contact);
		iv_contact.setImageResource(R.drawable.ic_group_contact);
		iv_contact.setOnClickListener(this);

		iv_change_input = (ImageView) findViewById(R.id.iv_change_input);
		iv_change_input.setOnClickListener(this);
		ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
		ed_input = (EditText) findViewById(R.id.ed_input);
		btn_voice = (Button) findViewById(R.id.btn_voice);
		// The recorder overlay is shown while the button is held down and hidden when it is
		// released.
		btn_voice.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					mRecorderDialog.setVisibility(View.VISIBLE);

					break;

				case MotionEvent.ACTION_UP:

					mRecorderDialog.setVisibility(View.GONE);

					break;
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);

		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);

	}

	private void hideFaceLayout() {
		faceSelector.setVisibility(View.GONE);
	}

	private void showFaceLayout() {
		faceSelector.setVisibility(View.VISIBLE);

	}

	/**
	 * Empty input does nothing. Otherwise the box is cleared and the message is added, saved,
	 * shown and scrolled to before the send request starts.
	 */
	private void sendTextMessage() {
		String myWord = ed_input.getText().toString();
		if (myWord.length() == 0) {

		} else {

			ed_input.setText("");
			ChatMsg cm = new ChatMsg();
			cm.setMsg(myWord);
			cm.setMsg_from(ChatMsg.MSG_FROM_ME);
			cm.setMsgType(ChatMsg.MSG_TYPE_TEXT);
			cm.setFromId(user.getId());
			cm.setToId(toId);
			cm.setHeadImage(meHeadUrl);
			cm.setTime(0);
			cm.setSendName(user.getRealName());
			addMessageToLast(cm);
			// Saving before sending gives cm its store id, which later read-status updates parse
			// back with Integer.valueOf.
			addSendDataToDataBase(cm);
			mAdapter.notifyDataSetChanged();
			lv_chat.getRefreshableView().setSelection(chatList.size() - 1);
			mAdapter.sendMessageRequest(cm);
		}
	}

	/**
	 * Called from myHandler with the path of the processed image.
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
		cm.setSendName(user.getRealName());
		addMessageToLast(cm);
		addSendDataToDataBase(cm);
		mAdapter.notifyDataSetChanged();
		lv_chat.getRefreshableView().setSelection(chatList.size() - 1);
		mAdapter.sendMessageRequest(cm);

	}

	private void sendVoiceMessage(String voicePath) {
		ChatMsg cm = new ChatMsg();
		cm.setHeadImage(meHeadUrl);
		cm.setMsgType(ChatMsg.MSG_TYPE_VOICE);
		cm.setMsg(voicePath);
		cm.setMsg_from(ChatMsg.MSG_FROM_ME);
		cm.setFromId(user.getId());
		cm.setToId(toId);
		cm.setTime(0);
		cm.setSendName(user.getRealName());
		addMessageToLast(cm);
		addSendDataToDataBase(cm);
		mAdapter.notifyDataSetChanged();
		lv_chat.getRefreshableView().setSelection(chatList.size() - 1);

		mAdapter.sendMessageRequest(cm);

	}

	/**
	 * Unlike addMessageToLast, this does not touch the recent-contact entry.
	 */
	private void addMessageToFirst(ChatMsg msg) {
		chatList.add(0, msg);
	}

	/**
	 * Every message appended at the end also refreshes this group's recent-contact entry, using
	 * the message's time.
	 */
	private void addMessageToLast(ChatMsg msg) {
		recentContactDBHelper.updateOrInsertRecentContact(toId, chatType,
				msg.getTime());
		chatList.add(msg);
	}

	public void onFaceClick(String name, int imageResId) {
		ed_input.append(FaceSelector.parseString(name));
	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_left:
			this.finish();
			break;
		case R.id.iv_contact:
			checkGroupIsExist();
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

		// Choosing faces closes the expand panel and opens the face panel, which also hides the
		// keyboard.
		case R.id.ll_send_face:
			ll_expand.setVisibility(View.GONE);
			openOrCloseFace(false);
			break;
		case R.id.ll_send_image:
			ll_expand.setVisibility(View.GONE);
			// The popup starts the image pick or capture; the result comes back in
			// onActivityResult.
			myPopUpWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;

		}

	}

	/**
	 * Opening the panel hides the keyboard if it is up. Closing it leaves the face panel hidden,
	 * because the show-then-hide pair ends on hide and also drops the keyboard.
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

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * The detail screen's clear result empties the shown messages. Any other result is treated as
	 * an image pick or capture, processed off-thread with progress reported to myHandler.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == GroupChatDetailActivity.RESULT_CODE_DEL_ALL_CHAT) {
			chatList.clear();
			mAdapter.notifyDataSetChanged();
		} else {
			myPopUpWindow.getCameraUtil().getImgPath(requestCode, resultCode,
					data, ImageDealTheard.getImageDealTheard(myHandler));
		}
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			int flag = msg.what;
			// 1: image processing started, 2: processed image path in msg.obj
			if (1 == flag) {
				dealImageDialog.show();
			} else if (2 == flag) {
				String imagePath = (String) msg.obj;
				if (imagePath != null) {
					sendImageMessage(imagePath);
				}
				// The dialog is dismissed for every flag-2 message, including a null path, so it
				// never stays on screen.
				dealImageDialog.dismiss();
			}

		}
	};

	/**
	 * Inserts the sent row, marks it read by the returned id, flags the group as a recent contact,
	 * and stores the id on cm as a string.
	 */
	private void addSendDataToDataBase(ChatMsg cm) {

		int id = groupMsgDBHelper.insertNewGroupMsg(toId, cm.getFromId(),
				cm.getHeadImage(), cm.getSendName(), cm.getMsgType(),
				cm.getMsg(), cm.getTime(), 1, 1);
		groupMsgDBHelper.updateGroupMsgReadStatus(1, id);
		contactDBHelper.setContactIsRecent(cm.getToId());
		cm.setMsgId(String.valueOf(id));
	}

	/**
	 * Requires the group row to be stored locally already. It sets the title and the chatType used
	 * for recent-contact entries.
	 */
	private void getUserById() {

		Group group = groupDBHelper.getGroupById(toId);

		tv_title.setText(group.getGroupName());
		chatType = group.getGroupType();
	}

	/**
	 * Showing the face panel also hides the keyboard; hiding it leaves the keyboard unchanged.
	 */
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

	/**
	 * Switches between voice and text input. Voice mode hides the edit row, send button, face
	 * panel, keyboard and expand panel; text mode restores them and opens the keyboard on the
	 * input box.
	 */
	private void changeInput() {

		if (btn_voice.getVisibility() == View.GONE) {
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
		} else if (ll_edit.getVisibility() == View.GONE) {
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
	 * index is an offset into the stored rows: with 15 messages shown, index 15 reads the next 15.
	 * The final sort in addHistoryDataToUI decides the order shown.
	 */
	private void getHistoryChatData(int index) {
		List<ChatMsg> listData = groupMsgDBHelper.getGroupMsg(index, fetchSize, toId);
		Collections.reverse(listData);
		addHistoryDataToUI(listData);
	}

	/**
	 * Loads this group's unread rows, which the server's offline messages have just added; rows
	 * already in chatList were marked read when shown, so none is added twice.
	 */
	private void getHistoryNoReadChatData(int size) {
		List<ChatMsg> listData = groupMsgDBHelper.getNoReadGroupMsg(toId);
		Collections.reverse(listData);
		addHistoryDataToUI(listData);
	}

	/**
	 * Each row is tagged as mine or another member's and placed by comparing its time with the
	 * first shown message; for example, with times [100, 200], a row at 50 is appended, and the
	 * sort then moves it to the front.
	 */
	private void addHistoryDataToUI(List<ChatMsg> listData) {

		List<String> sqlList = new ArrayList<String>();
		for (ChatMsg c : listData) {

			if (c.getFromId().equals(user.getId())) {
				c.setMsg_from(ChatMsg.MSG_FROM_ME);
			} else {
				c.setMsg_from(ChatMsg.MSG_FROM_OTHER);
			}
			c.setLoading(false);

			// An empty list has no first message to compare against, so the row goes to the front.
			if (chatList.size() != 0) {
				if (c.getTime() <= chatList.get(0).getTime()) {
					addMessageToLast(c);
				} else {
					addMessageToFirst(c);
				}
			} else {
				addMessageToFirst(c);
			}
			// Read-status updates are collected and run in one TranExecSQL call instead of one
			// query per row.
			sqlList.add(groupMsgDBHelper.getUpdateGroupMsgReadStatusSql(1,
					Integer.valueOf(c.getMsgId())));
		}
		groupMsgDBHelper.TranExecSQL(sqlList);
		// Collections.sort is stable, so messages with equal times keep the order in which they
		// were inserted above.
		Collections.sort(chatList, this);
		mAdapter.notifyDataSetChanged();
		lv_chat.getRefreshableView().setSelection(chatList.size() - 1);

	}

	/**
	 * The keyboard counts as shown when the window is more than 200 px taller than the root
	 * layout; for example, 1920 − 1100 = 820. The first such layout only sets the flag, and later
	 * ones hide the face panel.
	 */
	public void onGlobalLayout() {
		int heightDiff = ll_root.getRootView().getHeight()
				- ll_root.getHeight();
		if (heightDiff > 200) {
			inputMethodHeight = heightDiff;
			if (isInputMethodShow) {
				hideFaceLayout();
			} else {
				isInputMethodShow = true;
			}
		} else {
			if (isInputMethodShow) {
				isInputMethodShow = false;
			}
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Any change in scroll state, including the start of a scroll, closes the keyboard.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (isInputMethodShow) {
			hideSoftInput();
		}
	}

	/**
	 * toggleSoftInput with SHOW_FORCED opens the keyboard when it is hidden.
	 */
	private void showSoftInput() {
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * The input box's window is the activity's, whichever view (if any) holds focus.
	 */
	private void hideSoftInput() {
		inputMethodManager.hideSoftInputFromWindow(ed_input
				.getWindowToken(), 0);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Both pull directions run the same server request.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			refreshView.setRefreshing();
			getHistoryChatDataOnWeb();
		} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			refreshView.setRefreshing();
			getHistoryChatDataOnWeb();
		}
	}

	/**
	 * The callback runs getHistoryNoReadChatData or getHistoryChatData, then ends the refresh
	 * animation.
	 */
	private void getHistoryChatDataOnWeb() {

		HistoryChatDataRequest request = new HistoryChatDataRequest(
				getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(
				getActivity()).getUser().getMobileNumber());
		request.setMsgSize(15);
		request.setType("group");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... objects) {

				// objects[0] is the count from the history request. A positive count loads the
				// group's unread rows from the local store. Otherwise the next local page is
				// appended, starting after the rows already shown.
				int size = (Integer) objects[0];
				if (size > 0) {
					getHistoryNoReadChatData(size);
				} else {
					getHistoryChatData(chatList.size());
				}
				lv_chat.onRefreshComplete();

			}
		});

		request.post();
	}

	/**
	 * Any reply opens the group detail screen with this group's id and type; no value in the reply
	 * is read.
	 */
	private void checkGroupIsExist() {

		CheckGroupIsExistRequest request = new CheckGroupIsExistRequest(
				getActivity());
		request.setId(toId);
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... objects) {
				
				Bundle bundle = new Bundle();
				bundle.putString("group_id", toId);
				bundle.putString("group_type", groupType);
				Intent intent = new Intent(getActivity(),
						GroupChatDetailActivity.class);
				intent.putExtras(bundle);
				// Request code 1; onActivityResult looks only at the result code, where the detail
				// screen's clear result empties the list.
				startActivityForResult(intent, 1);

			}
		});

		request.post();
	}

	/**
	 * Redraws the list from chatList without reloading anything from the store.
	 */
	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Exposes the group id; no code in this class calls it.
	 */
	public String getToId() {
		return toId;
	}

	/**
	 * Orders messages by ascending time. Comparing the values instead of subtracting avoids a long
	 * difference overflowing int; for example, times 300 and 100 give 1, and equal times give 0.
	 */
	public int compare(ChatMsg c1, ChatMsg c2) {

		return c1.getTime() > c2.getTime() ? 1
				: (c1.getTime() == c2.getTime() ? 0 : -1);
	}

}
