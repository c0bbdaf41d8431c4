/*
 * Shows the settings screen for one chat partner, whose id, display name and portrait path arrive
 * as intent extras. init builds local database helpers scoped to the logged-in user's id and reads
 * whether this partner is pinned. initView then shows the partner as the single grid item and sets
 * the pin checkbox from that stored state, so onCreate must call getIntentData, init and initView
 * in that order. The pin checkbox adds or removes a top-chat row. Clearing history deletes the
 * stored messages and sets a flag that closeThisActivity reports back as a result code. Deleting
 * the friend posts a request; its callback removes the local contact and recent-conversation rows
 * and closes related screens.
 */
package com.jalnovel.gxt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.db.ContactDBHelper;
import com.jalnovel.gxt.db.MsgDBHelper;
import com.jalnovel.gxt.db.RecentContactDBHelper;
import com.jalnovel.gxt.db.TopChatDBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.DelFriendRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.myLayout.GridLayout;
import com.jalnovel.gxt.widget.myLayout.ItemLayout;

import x.y.afinal.app.AppManager;
import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

public class ChatDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Result code set by closeThisActivity when history was cleared during this visit, so the
	 * screen that started this one can react to the empty conversation.
	 */
	public final static int RESULT_CODE_DEL_ALL_CHAT = 24679;
	private String userId = "";
	private String userImage = "";
	private String userName = "";
	private CheckBox cb_top_chat;
	private CheckBox cb_new_message;
	private LinearLayout ll_clear_message;
	private LinearLayout ll_friend_detail;
	private GridLayout gl_layout;
	private Button btn_del_friend;
	private AlertDialog clearMsgDialog;//清空对话
	private MsgDBHelper msgDBHelper;
	private RecentContactDBHelper recentContactDBHelper;
	private TopChatDBHelper topChatDBHelper;
	/**
	 * Set only by the clear-history dialog and never reset, so one clear marks the whole visit.
	 */
	private boolean isDelAllChat = false;
	/**
	 * Read once in init and used only for the checkbox's initial state; later toggles write to the
	 * database directly.
	 */
	private boolean isTopChat = false;
	private ContactDBHelper contactDBHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_detail);
		getIntentData();
		init();
		// The clear dialog is built once here; later clicks show the same instance.
		createClearDialog();
		initView();
	}
	private void init(){
		// Each helper gets the current user's id, so its tables are scoped to the logged-in
		// account; a stored user must exist at this point.
		msgDBHelper = new MsgDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		topChatDBHelper = new TopChatDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		recentContactDBHelper = new RecentContactDBHelper(getActivity(),UserSharedPreference.getInstance(getActivity()).getUser().getId() );
		// Depends on userId already being filled by getIntentData.
		isTopChat = topChatDBHelper.checkTopChatIsExist(userId);
		contactDBHelper = new ContactDBHelper(getActivity(),UserSharedPreference.getInstance(getActivity()).getUser().getId());
	}
	private void getIntentData(){
		// The image extra is stored under the key "userHeadPortrit" as spelled; it holds a path
		// that is later appended to a fixed file-read address.
		userId = getIntent().getExtras().getString("userId");
		userImage = getIntent().getExtras().getString("userHeadPortrit");
		userName = getIntent().getExtras().getString("userName");
	}
	private void initView(){
		findViewById(R.id.btn_left).setOnClickListener(this);
		gl_layout = (GridLayout)findViewById(R.id.gl_layout);
		gl_layout.setOnClickItemListener(clickItemListener);
		
		ll_clear_message = (LinearLayout)findViewById(R.id.ll_clear_message);
		ll_clear_message.setOnClickListener(this);
		
		ll_friend_detail = (LinearLayout)findViewById(R.id.ll_friend_detail);
		ll_friend_detail.setOnClickListener(this);
		
		// The grid holds exactly one item, the partner, identified by userId.
		ItemLayout item = new ItemLayout( getActivity());
		item.setText(userName);
		item.setImageUrl("http://www.campus-notice.example:8080/m/filei/readFileClient.do?url=" + userImage);
		item.setItemId(userId);
		cb_top_chat = (CheckBox)findViewById(R.id.cb_top_chat);
		cb_top_chat.setOnClickListener(this);
		// setChecked does not fire the click listener, so restoring the stored state here writes
		// nothing back.
		cb_top_chat.setChecked(isTopChat);
		cb_new_message = (CheckBox)findViewById(R.id.cb_new_message);
		cb_new_message.setOnClickListener(this);
		gl_layout.addItem(item);
		gl_layout.addAllControlView();
		gl_layout.setEnable(false);
		
		btn_del_friend = (Button)findViewById(R.id.btn_del_friend);
		btn_del_friend.setOnClickListener(this);
		findViewById(R.id.ll_clear_message).setOnClickListener(this);
	}
	private GridLayout.OnClickItemListener clickItemListener = new GridLayout.OnClickItemListener() {
		@Override
		public void onClickSubtract() {
			gl_layout.enterDeleteMode();
		}
		@Override
		public void onClickPlus() {
			
		}
		@Override
		public void onClickItem(ItemLayout item) {
			// Tapping the partner opens BigImageActivity with the same portrait address built in
			// initView.
			Bundle bundle = new Bundle();
			bundle.putString("imageUrl","http://www.campus-notice.example:8080/m/filei/readFileClient.do?url=" + userImage);
			gotoActivity(BigImageActivity.class, bundle);
		}
	};
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			closeThisActivity();
			break;
		case R.id.cb_top_chat:
			// onClick runs after the checkbox has toggled, so isChecked is the new state: checked
			// pins, unchecked unpins.
			if(cb_top_chat.isChecked()){
				topChat(userId);
			}else{
				cancelToChat(userId);
			}
			break;
		case R.id.cb_new_message:
			if(cb_new_message.isChecked()){
				
			}
			break;
		case R.id.ll_friend_detail:
			Bundle bundle = new Bundle();
			// The partner id is passed under the key "phone", with userType "normal".
			bundle.putString("phone",userId);
			bundle.putString("userType","normal");
			gotoActivity(FriendDetailActivity.class, bundle);
			break;
		case R.id.ll_clear_message:
			// Prevents showing the same dialog twice.
			if(!clearMsgDialog.isShowing()){
				clearMsgDialog.show();
			}
			break;
		case R.id.btn_del_friend:
			showDelDialog();
			break;
		default:
			break;
		}	
	}
	private void createClearDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("您确定要删除与该联系人的所有数据吗?");
		// The button in the negative slot is the one that deletes; the positive slot has no
		// listener and only dismisses.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Removes messages between this partner and the current user, then sets
				// isDelAllChat so leaving the screen reports RESULT_CODE_DEL_ALL_CHAT.
				msgDBHelper.delAppointContactMsg(userId,
						UserSharedPreference.getInstance(getActivity()).getUser().getId());
				ToastUtil.showShort(ChatDetailActivity.this.getActivity(),"数据已经清空...");
				isDelAllChat = true;
			}
		});
		builder.setPositiveButton("取消", null);
		clearMsgDialog = builder.create();
	}
	@Override
	public void onBackPressed() {
		// Back is routed through closeThisActivity so the result code is also set when leaving
		// with the back key.
		closeThisActivity();
	}
	public void topChat(String toId){
		// The existence check keeps repeated pinning from inserting a second top-chat row or
		// another tracking message.
		if(!topChatDBHelper.checkTopChatIsExist(toId)){
			topChatDBHelper.insertTopChat(toId);
			// The recent-contact entry and the tracking message share one timestamp.
			long time = System.currentTimeMillis();
			recentContactDBHelper.updateOrInsertRecentContact(toId, 0, time);
			msgDBHelper.insertReadMsg(4, "", 1, "",
					toId, 1, time);// 插入置顶消息跟踪信息
		}
	}
	public void cancelToChat(String toId){
		// Unpinning deletes without an existence check.
		topChatDBHelper.delTopChat(toId);
	}
	private void closeThisActivity(){
		// Only after a clear is a result set; otherwise the activity finishes with the default
		// result.
		if(isDelAllChat){
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			setResult(RESULT_CODE_DEL_ALL_CHAT, intent);
			finish();
		}else{
			finish();
		}
	}
	private void showDelDialog(){
		// Built fresh on each click, unlike the clear dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());   
		builder.setTitle("警告");
		builder.setMessage("确定要删除好友吗?");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				delFriendRequest();
			}
		});
		builder.setPositiveButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	public void delFriendRequest(){
		DelFriendRequest request = new DelFriendRequest(getActivity());
		request.setLoadingDialogTip("正在发起删除好友的请求...");
		// The request carries the current user's mobile number and the partner's id; initEntity is
		// called after both are set and before post.
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.setuId(userId);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				// Local rows are removed only in this callback, after the request reports data.
				contactDBHelper.delContactById(userId);//删除该联系人
				recentContactDBHelper.delRecentContactByUserId(userId);//删除该好友的对话信息
				// After deleting, screens are closed through AppManager, including any
				// ChatActivity and FriendDetailActivity, so none stays open on the removed friend.
				AppManager.getAppManager().finishActivity();
				AppManager.getAppManager().finishActivity(ChatActivity.class);
				AppManager.getAppManager().finishActivity(FriendDetailActivity.class);
				ToastUtil.showShort(ChatDetailActivity.this.getActivity(), "该好友已经删除...");
			}
		});
		request.post();
	}
}
