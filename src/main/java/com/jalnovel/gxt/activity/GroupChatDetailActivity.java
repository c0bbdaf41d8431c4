/*
 * Shows one group chat's details and lets the user act on them. The group id and type come from
 * the launching intent, and per-user local database helpers are built from them. Each resume posts
 * a detail request whose reply fills the member grid, name, count, mute flag, creator and accept
 * flag, then runs setData to adjust the controls. Clicks either post server requests (mute or
 * unmute everyone, accept messages, quit or dissolve) or change local tables (pin, clear
 * messages). Clearing messages sets a flag that makes closing return RESULT_CODE_DEL_ALL_CHAT to
 * the caller.
 */
package com.jalnovel.gxt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.ClassGroupAdapter;
import com.jalnovel.gxt.db.GroupDBHelper;
import com.jalnovel.gxt.db.GroupMsgDBHelper;
import com.jalnovel.gxt.db.RecentContactDBHelper;
import com.jalnovel.gxt.db.TopChatDBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.AcceptGroupMsgRequest;
import com.jalnovel.gxt.request.GroupBannedAllUserRequest;
import com.jalnovel.gxt.request.GroupDetailRequest;
import com.jalnovel.gxt.request.QuitGroupRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.MomentsGridView;
import com.qh.model.GroupUser;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.AppManager;
import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

/**
 * 群聊信息
 * 
 */
public class GroupChatDetailActivity extends BaseActivity implements  View.OnClickListener,AdapterView.OnItemClickListener{

	private ClassGroupAdapter mAdapter;
	private MomentsGridView gv_class_group_member;
	private TextView tv_group_name,tv_group_member_number,tv_title;
	/**
	 * Replaced by the member list from each detail reply; onItemClick indexes it by grid position,
	 * so it must match what the adapter shows.
	 */
	private List<GroupUser> data = new ArrayList<GroupUser>();
	private String groupId = "";//群id
	private String groupType = "";//群类型
	private GroupMsgDBHelper groupMsgDBHelper;//群消息DBHelper
	private AlertDialog  clearMsgDialog;//清空聊天记录
	private TopChatDBHelper topChatDBHelper;
	/**
	 * Set once local messages are cleared and read only when the screen closes.
	 */
	private boolean isDelAllChat = false;//是否删除全部聊天记录标志
	private RecentContactDBHelper recentContactDBHelper;//最近联系人
	private CheckBox cb_set_top_chat,cb_new_message_notice,cb_accept_group_msg;
	private boolean isTopChat = false;//当前是否为置顶聊天
	private LinearLayout ll_accept_msg,ll_all_banner,ll_all_cancel_banner;//把全部群成员禁言,取消禁言布局,设置接收群消息布局
	private Button btn_quit_group,btn_join;//退出群,申请加入群,解散群
	/**
	 * Kept as the server's string, "1" or "2"; setData shows the accept-message row on "1" and
	 * hides it on "2", and it is forwarded to FriendDetailActivity as groupBanner.
	 */
	private String isBanner = "2";//是否被禁言
	private String createUserId = "";//群创建者
	private GroupDBHelper groupDBHelper;
	/**
	 * Raw "group_type" extra; "groupOffcial" hides the quit button and lets rectors and directors
	 * see the accept-message row.
	 */
	private String type = "";
	public static final int RESULT_CODE_DEL_ALL_CHAT = 13579;
	/**
	 * Index 0 when the current user created the group (dissolve), index 1 otherwise; until the
	 * first detail reply tip stays "".
	 */
	private String[] tipArray = new String[]{"已经解散群...","已经退出群..."};
	private String tip = "";
	/**
	 * "1" checks the accept-message box in setData; any other value, including "", unchecks it.
	 */
	private String acceptMsg = "";//是否接受群消息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat_detail);
		// getIntentData must run before init, which reads groupId for the pin state and stored
		// type, and init before initView, which uses isTopChat.
		createClearDialog();
		getIntentData();
		init();
		initView();
	}
	
	private void init(){
		groupMsgDBHelper = new GroupMsgDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		topChatDBHelper = new TopChatDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		recentContactDBHelper = new RecentContactDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		isTopChat = topChatDBHelper.checkTopChatIsExist(groupId);
		groupDBHelper = new GroupDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		// The stored group's type until the detail request answers with the server's.
		groupType = String.valueOf(groupDBHelper.getGroupById(groupId).getGroupType());
	}

	private void getIntentData() {
		// getExtras() must be non-null and carry "group_id"; a missing "group_type" leaves type
		// null and type.equals in initView throws.
		groupId = getIntent().getExtras().getString("group_id");
		type = getIntent().getExtras().getString("group_type");
		Log.d(TAG, "GroupType:" + type);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from a member's detail screen refreshes mute state
		// and members.
		getGroupDetailRequest(groupId);//获取群信息
	}
	
	private void initView(){
		btn_quit_group= (Button) findViewById(R.id.btn_quit_group);
		btn_quit_group.setOnClickListener(this);
		ll_all_banner = (LinearLayout) findViewById(R.id.ll_all_banner);
		ll_all_banner.setOnClickListener(this);
		ll_all_cancel_banner=(LinearLayout) findViewById(R.id.ll_all_cancel_banner);
		ll_all_cancel_banner.setOnClickListener(this);
		ll_accept_msg = (LinearLayout) findViewById(R.id.ll_accept_msg);
		cb_accept_group_msg = (CheckBox) findViewById(R.id.cb_accept_group_msg);
		cb_accept_group_msg.setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		mAdapter = new ClassGroupAdapter(getActivity());
		gv_class_group_member = (MomentsGridView) findViewById(R.id.gv_class_group_member);
		gv_class_group_member.setAdapter(mAdapter);
		gv_class_group_member.setOnItemClickListener(this);
		tv_group_name = (TextView) findViewById(R.id.tv_group_name);
		tv_group_member_number = (TextView) findViewById(R.id.tv_group_member_number);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("群详情");
		findViewById(R.id.ll_clear_message).setOnClickListener(this);
		cb_set_top_chat = (CheckBox) findViewById(R.id.cb_set_top_chat);
		cb_set_top_chat.setOnClickListener(this);
		cb_set_top_chat.setChecked(isTopChat);
		cb_new_message_notice = (CheckBox) findViewById(R.id.cb_new_message_notice);
		cb_new_message_notice.setOnClickListener(this);
		if(type.equals("groupOffcial")){
			btn_quit_group.setVisibility(View.GONE);
		}else{
			btn_quit_group.setVisibility(View.VISIBLE);
		}
		// Can show the accept-message row here, but each detail reply lets setData show or hide it
		// again from isBanner.
		checkUserPermissions();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			closeThisActivity();
			break;
		case R.id.ll_clear_message:
			// The dialog is built once in onCreate and reused; the check avoids showing it twice.
			if(!clearMsgDialog.isShowing()){
				clearMsgDialog.show();
			}
			break;
		case R.id.cb_set_top_chat:
			// The click has already toggled the box, so checked means the user just asked to pin.
			if(cb_set_top_chat.isChecked()){
				topChat(groupId);
			}else{
				cancelToChat(groupId);
			}
			break;
		case R.id.cb_accept_group_msg:
			setAcceptGroupMsg(cb_accept_group_msg.isChecked());
			break;
		case R.id.ll_all_banner:
			groupBannedRequest(true);
			break;
		case R.id.ll_all_cancel_banner:
			groupBannedRequest(false);
			break;
		case R.id.cb_new_message_notice:
			cb_new_message_notice.isChecked();
			break;
		case R.id.btn_quit_group:
			showQuitGroupDialog();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Bundle bundle = new Bundle();
		// The member's uid is passed under the key "phone".
		bundle.putString("phone", data.get(position).getUid());
		bundle.putString("userType", "normal");
		bundle.putString("userBanner", String.valueOf(data.get(position).getIsbanner()));
		bundle.putString("group_id", groupId);
		bundle.putString("groupBanner", isBanner);
		gotoActivity(FriendDetailActivity.class, bundle);
	}
	
	/**检测用户身份,判断是否允许用户执行某种权限
	 * 
	 */
	private void checkUserPermissions(){
		// Roles are a comma-separated list, e.g. "TEACHER,SCHOOL_RECTOR" stops at index 1 and
		// shows the row only for official groups; with neither role the row keeps its layout
		// visibility.
		String list[] = UserSharedPreference.getInstance(getActivity()).getUser().getCodeType().split(",");
		UserSharedPreference.getInstance(getActivity()).getUser().getResType().split(",");
		for(int i = 0, l = list.length; i < l; i ++){
			if("SCHOOL_RECTOR".equals(list[i])){
				if(type.equals("groupOffcial")){
					ll_accept_msg.setVisibility(View.VISIBLE);
				}else{
					ll_accept_msg.setVisibility(View.GONE);
				}
				break;
			}else if("SCHOOL_DIRECTOR".equals(list[i])){
				if(type.equals("groupOffcial")){
					ll_accept_msg.setVisibility(View.VISIBLE);
				}else{
					ll_accept_msg.setVisibility(View.GONE);
				}
				break;
			}
		}
	}
	
	private void setData(){
		// The creator gets the dissolve label and the dissolve tip used later by quitGroupRequest.
		if(createUserId.equals(UserSharedPreference.getInstance(getActivity()).getUser().getId())){
			tip = tipArray[0];
			btn_quit_group.setText(getString(R.string.btn_dissolve_group_chat));
		}else{
			tip = tipArray[1];
			btn_quit_group.setText(getString(R.string.btn_quit_group_chat));
		}
		if(isBanner.equals("2")){
			ll_accept_msg.setVisibility(View.GONE);
		}else if(isBanner.equals("1")){
			ll_accept_msg.setVisibility(View.VISIBLE);
		}
		if(acceptMsg.equals("1")){
			cb_accept_group_msg.setChecked(true);
		}else{
			cb_accept_group_msg.setChecked(false);
		}
	
	}
	/**
	 * 获取群成员列表
	 * @param groupId 群id
	 */
	private void getGroupDetailRequest(String groupId){
		GroupDetailRequest groupDetailRequest = new GroupDetailRequest(getActivity());
		groupDetailRequest.setGroupId(groupId);
		groupDetailRequest.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		groupDetailRequest.setLoadingDialogTip("正在获取群详情");
		groupDetailRequest.initEntity();
		groupDetailRequest.setOnReceiveDataListener(new OnReceiveDataListener() {
			
			@Override
			public void onReceive(Object... object) {
				// Reply layout as read here: [0] member list, [1] member count, [2] name, [4]
				// group type, [5] mute flag, [6] creator id, [7] accept flag; index 3 is not read.
				int num = (Integer) object[1];
				String groupName = (String) object[2];
				tv_group_member_number.setText(String.valueOf(num));//设置群成员数量
				tv_group_name.setText(groupName);//设置群名称
				data = (List<GroupUser>) object[0];
				groupType = (String) object[4];
				isBanner = (String) object[5];
				createUserId = (String) object[6];
				acceptMsg = (String)object[7];
				// Runs before the adapter update so the buttons and flags match the new reply.
				setData();
				// The adapter receives the same list object that onItemClick indexes.
				mAdapter.setData(data);
				mAdapter.notifyDataSetChanged();
				
			}
		});
		groupDetailRequest.post();
	}
	/**弹出清空聊天记录对话框
	 * 
	 */
	private void createClearDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("您确定要清空该群的所有数据吗?");
		// The confirm label sits on the negative button, so this callback is the one that deletes.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes only the locally stored messages of this group; nothing is sent to the
				// server.
				groupMsgDBHelper.deleteMsgByGroupId(groupId);//清空所有群聊天信息
				ToastUtil.showShort(getActivity(), "数据已经清空...");
				isDelAllChat = true;
			}
		});
		builder.setPositiveButton("取消", null);
		clearMsgDialog = builder.create();
	}
	
	/**
	 * 置顶聊天
	 * @param toId 对方id
	 */
	public void topChat(String toId){
		// Pins only once; an existing pin leaves the recent-contact and message tables untouched.
		if(!topChatDBHelper.checkTopChatIsExist(toId)){
			topChatDBHelper.insertTopChat(toId);
			long time = System.currentTimeMillis();
			// groupType is the stored group's type until the first detail response replaces it.
			recentContactDBHelper.updateOrInsertRecentContact(toId, Integer.valueOf(groupType), time);
			// Adds a group message row stamped with the same time as the recent-contact entry.
			groupMsgDBHelper.insertNewGroupMsg(toId, "", "", "", 4, "", time, 1, 1);
		}
	}
	/**
	 * 取消置顶聊天
	 * @param toId 对方id
	 */
	public void cancelToChat(String toId){
		// Removes the pin row without checking that it exists.
		topChatDBHelper.delTopChat(toId);
	}
	
	@Override
	public void onBackPressed() {
		closeThisActivity();
	}
	
	private void closeThisActivity(){
		// A result is set only after a clear; otherwise the caller gets the default result.
		if(isDelAllChat){
			Intent intent = new Intent(getActivity(), GroupChatActivity.class);
			setResult(RESULT_CODE_DEL_ALL_CHAT, intent);
			finish();
		}else{
			finish();
		}
	}
	/**
	 * 设置是否接受群消息
	 * @param isAccept 是否接受群消息
	 */
	private void setAcceptGroupMsg(final boolean isAccept){
		AcceptGroupMsgRequest acceptGroupMsgRequest = new AcceptGroupMsgRequest(getActivity());
		// Maps the box state to "1" for accept and "2" for refuse.
		if(isAccept){
			acceptGroupMsgRequest.setAcceptMsg("1");
		}else{
			acceptGroupMsgRequest.setAcceptMsg("2");
		}
		acceptGroupMsgRequest.setGroupId(groupId);
		acceptGroupMsgRequest.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		if(isAccept){
			acceptGroupMsgRequest.setLoadingDialogTip("设置接受群消息...");
		}else{
			acceptGroupMsgRequest.setLoadingDialogTip("设置取消群消息...");
		}
		acceptGroupMsgRequest.initEntity();
		acceptGroupMsgRequest.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... object) {
				int status = (Integer) object[0];
				// Status 2 (refused; the request shows the server's message) puts the checkbox
				// back; status 1 confirms with a toast.
				if(status == 2){
					cb_accept_group_msg.setChecked(!isAccept);
				}else if(status == 1){
					ToastUtil.showShort(getActivity(), "请求成功");
				}
			}
		});
		acceptGroupMsgRequest.post();
	}
	/**
	 * 显示退出群对话框
	 */
	private void showQuitGroupDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("警告");
		dialog.setMessage("你确定要这样做吗?");
		// As in the clear dialog, the confirm label is on the negative button; a new dialog is
		// built on every tap.
		dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				quitGroupRequest();
			}
		});
		dialog.setPositiveButton("取消", null);
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}
	/**
	 * 退出群请求
	 */
	private void quitGroupRequest(){
		QuitGroupRequest quitGroupRequest = new QuitGroupRequest(getActivity());
		// tip comes from setData, so a quit before the first detail reply shows an empty tip.
		quitGroupRequest.setLoadingDialogTip(tip);
		quitGroupRequest.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		quitGroupRequest.setId(groupId);
		quitGroupRequest.initEntity();
		quitGroupRequest.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... object) {
				// On reply, the group is removed locally from recent contacts, the group table and
				// its messages before the screens are closed.
				recentContactDBHelper.delRecentContactByUserId(groupId);
				groupDBHelper.delGroup(groupId);
				groupMsgDBHelper.deleteMsgByGroupId(groupId);
				AppManager.getAppManager().finishActivity();
				// Finishes the chat and group list screens by class so the user does not return to
				// a group they left.
				AppManager.getAppManager().finishActivity(GroupChatActivity.class);
				AppManager.getAppManager().finishActivity(GroupListActivity.class);
				ToastUtil.showShort(getActivity(), tip);
			}
		});
		quitGroupRequest.post();
	}
	/**
	 * 群禁言请求
	 * @param isBanner 是否禁言
	 */
	private void groupBannedRequest(final boolean isBanner){
		GroupBannedAllUserRequest groupBannedAllUserRequest = new GroupBannedAllUserRequest(getActivity());
		groupBannedAllUserRequest.setGroupId(groupId);
		groupBannedAllUserRequest.setLoadingDialogTip("正在提交请求...");
		groupBannedAllUserRequest.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		if(isBanner){
			// "banner" mutes every member and "cancel" lifts it.
			groupBannedAllUserRequest.setType("banner");
		}else{
			groupBannedAllUserRequest.setType("cancel");
		}
		groupBannedAllUserRequest.initEntity();
		groupBannedAllUserRequest.setOnReceiveDataListener(new OnReceiveDataListener() {
			
			@Override
			public void onReceive(Object... object) {
				if(isBanner){
					ToastUtil.showShort(getActivity(), "禁言成功...");
				}else{
					ToastUtil.showShort(getActivity(), "取消禁言成功...");
				}
				// Refetches details so isBanner and each member's mute flag reflect the change.
				getGroupDetailRequest(groupId);
			}
		});
		groupBannedAllUserRequest.post();
	}

}
