/*
 * Builds the message tab's list from two sources. It takes the latest row of each one-to-one and
 * group conversation, and adds one row each for class notices, homework, emergency notices and ads
 * when they have a record. getMessageList rebuilds the list from the database on every resume and
 * on each MessageBroadcase broadcast. It sorts the list newest first, lifts pinned chats to the
 * top, and reports the unread total to the host ContentActivity. The four special rows are kept in
 * fields so onItemClick can recognise them by identity and choose the activity to open. initView
 * must run before any refresh, because it creates the database helpers, the receiver and the
 * adapter.
 */
package com.jalnovel.gxt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.activity.AdvertisementActivity;
import com.jalnovel.gxt.activity.ChatActivity;
import com.jalnovel.gxt.activity.ContentActivity;
import com.jalnovel.gxt.activity.GroupChatActivity;
import com.jalnovel.gxt.activity.NoticeActivity;
import com.jalnovel.gxt.activity.WorkBookActivity;
import com.jalnovel.gxt.adapter.MessageAdapter;
import com.jalnovel.gxt.db.AdsDBHelper;
import com.jalnovel.gxt.db.NoticeDBHelper;
import com.jalnovel.gxt.db.RecentContactDBHelper;
import com.jalnovel.gxt.db.TopChatDBHelper;
import com.jalnovel.gxt.model.RecentContact;
import com.jalnovel.gxt.notification.PushNotification;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.DropMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息：最近的单聊、群聊、通知、作业和广告，置顶的聊天排在最前，其余按时间倒序
 */
public class MessageFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/** 通知类型：1 班级通知，2 作业，10 紧急通知 */
	private static final int NOTICE_CLASS = 1;
	/**
	 * These codes go to NoticeDBHelper as strings for getLastNotice and as ints for the unread
	 * counts. NOTICE_CLASS and NOTICE_EMERGENCY are also forwarded to NoticeActivity as
	 * noticeType.
	 */
	private static final int NOTICE_WORK = 2;
	private static final int NOTICE_EMERGENCY = 10;

	private View contentView;
	private LayoutInflater mInflater;
	private ListView lv_content;
	private MessageAdapter mAdapter;
	/**
	 * getMessageList clears and refills this same list object and then calls notifyDataSetChanged,
	 * so the rows are rebuilt in place and the list is never replaced.
	 */
	private List<RecentContact> data = new ArrayList<RecentContact>();
	private DropMenu mDropMenu;
	// sqlite
	private RecentContactDBHelper recentContactDBHelper;
	private TopChatDBHelper topChatDBHelper;
	private NoticeDBHelper noticeDBHelper;
	private AdsDBHelper adsDBHelper;
	// 通知、作业、紧急通知、广告行，点击时按对象区分
	private RecentContact noticeRow, workRow, emergencyRow, adsRow;
	// boradcase
	private MessageBroadcase messageBroadcase;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		contentView = mInflater.inflate(R.layout.fragment_message, null);
		initView();
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on each resume picks up changes written to the database while another screen
		// was in front.
		getMessageList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView, so broadcasts keep refreshing the list from
		// view creation until the fragment is destroyed, even while it is hidden.
		getActivity().unregisterReceiver(messageBroadcase);
	}

	private void initView() {
		// The logged-in user's id is the name argument for all four helpers.
		String userId = UserSharedPreference.getInstance(getActivity()).getUser().getId();
		recentContactDBHelper = new RecentContactDBHelper(getActivity(), userId);
		topChatDBHelper = new TopChatDBHelper(getActivity(), userId);
		noticeDBHelper = new NoticeDBHelper(getActivity(), userId);
		adsDBHelper = new AdsDBHelper(getActivity(), userId);

		messageBroadcase = new MessageBroadcase();
		// Any broadcast with exactly this action string triggers a full getMessageList rebuild.
		getActivity().registerReceiver(messageBroadcase, new IntentFilter(
				"com.jalnovel.gxt.fragment.MessageFragment.MessageBroadcase"));

		((TextView) contentView.findViewById(R.id.tv_title)).setText(getString(R.string.title_message));
		contentView.findViewById(R.id.btn_right).setOnClickListener(this);
		mDropMenu = new DropMenu(getActivity());
		// Must come after the DropMenu is constructed, because checkUserPermissions calls
		// mDropMenu.init.
		checkUserPermissions();

		lv_content = (ListView) contentView.findViewById(R.id.lv_content);
		lv_content.setOnItemClickListener(this);
		mAdapter = new MessageAdapter(getActivity());
		mAdapter.setData(data);
		lv_content.setAdapter(mAdapter);
	}

	/**
	 * 按身份决定菜单项，与群列表相同：校长全部，主任发布作业和通知，其他只能发起聊天
	 */
	private void checkUserPermissions() {
		// Starts at FLAG_CHAT. SCHOOL_RECTOR sets FLAG_SUPER, and a director role sets FLAG_ALL
		// only while flag is numerically below FLAG_ALL. For example,
		// "CLASS_DIRECTOR,SCHOOL_RECTOR" first sets FLAG_ALL, then ends at FLAG_SUPER.
		int flag = DropMenu.FLAG_CHAT;
		// codeType is split on commas with no trimming, so an entry such as " SCHOOL_RECTOR" with
		// a leading space matches no role.
		String list[] = UserSharedPreference.getInstance(getActivity()).getUser().getCodeType().split(",");
		for (int i = 0; i < list.length; i++) {
			if ("SCHOOL_RECTOR".equals(list[i])) {
				flag = DropMenu.FLAG_SUPER;
			} else if (("CLASS_DIRECTOR".equals(list[i]) || "SCHOOL_DIRECTOR".equals(list[i]))
					&& flag < DropMenu.FLAG_ALL) {
				flag = DropMenu.FLAG_ALL;
			}
		}
		mDropMenu.init(flag);
	}

	/**
	 * 从数据库读取最近会话，刷新列表和底部未读数
	 */
	private void getMessageList() {
		PushNotification.clearMessageCount();
		int noReadCount = 0;
		data.clear();
		// Single chats are added before groups. Each call keeps its own map, so a single chat and
		// a group that share a contact id both stay.
		addLatestPerConversation(recentContactDBHelper.getLastChatContactList());
		addLatestPerConversation(recentContactDBHelper.getLastChatGroupContactList());
		// 最后一条消息状态为0表示未读
		for (RecentContact rc : data) {
			// Unread is judged only by the conversation's latest message, so each chat adds at
			// most 1 to noReadCount however many of its messages are unread.
			rc.setHaveNewMsg(rc.getMsgStatus() == 0);
			if (rc.isHaveNewMsg()) {
				noReadCount++;
			}
		}
		// addRow reads getDate on each of these results, so the helpers must return an object even
		// when nothing exists; date 0 then marks the row as absent.
		noticeRow = noticeDBHelper.getLastNotice(String.valueOf(NOTICE_CLASS));
		workRow = noticeDBHelper.getLastNotice(String.valueOf(NOTICE_WORK));
		emergencyRow = noticeDBHelper.getLastNotice(String.valueOf(NOTICE_EMERGENCY));
		adsRow = adsDBHelper.getLastAds();
		// These rows add their full unread count, so 3 unread notices add 3 to the badge, unlike a
		// chat, which adds at most 1.
		noReadCount += addRow(noticeRow, "班级通知", R.drawable.ic_notice, noticeDBHelper.getNoReadNoticeCount(NOTICE_CLASS));
		noReadCount += addRow(workRow, "作业本", R.drawable.ic_work_book, noticeDBHelper.getNoReadNoticeCount(NOTICE_WORK));
		noReadCount += addRow(emergencyRow, "紧急通知", R.drawable.ic_emergency_notice, noticeDBHelper.getNoReadNoticeCount(NOTICE_EMERGENCY));
		noReadCount += addRow(adsRow, "订阅广告", R.drawable.ic_ads, adsDBHelper.getNoReadAdsCount());

		// 按时间倒序，再把置顶的会话移到最前
		Collections.sort(data, new Comparator<RecentContact>() {
			@Override
			public int compare(RecentContact lhs, RecentContact rhs) {
				return lhs.getDate() < rhs.getDate() ? 1 : (lhs.getDate() == rhs.getDate() ? 0 : -1);
			}
		});
		List<String> topChatIds = topChatDBHelper.getTopChatIdList();
		// topList is filled in the sorted order, so pinned rows stay newest first among themselves
		// and the unpinned rows keep their order after them.
		List<RecentContact> topList = new ArrayList<RecentContact>();
		for (RecentContact rc : data) {
			if (topChatIds.contains(rc.getContactId())) {
				topList.add(rc);
			}
		}
		// RecentContact does not override equals, so removeAll takes out exactly these objects
		// before they are reinserted at index 0.
		data.removeAll(topList);
		data.addAll(0, topList);

		// The host must be a ContentActivity, because the next statement casts to it to report
		// noReadCount.
		mAdapter.notifyDataSetChanged();
		((ContentActivity) getActivity()).changeMsgCount(noReadCount);
	}

	/**
	 * 同一秒的几条消息都与会话时间相同，查询会给出几行：每个会话只留最新的一条（消息id最大）
	 */
	private void addLatestPerConversation(List<RecentContact> rows) {
		// LinkedHashMap keeps each contact at its first-seen position while a later row with a
		// larger id replaces the one kept. For example, rows with ids 40 and 42 for the same
		// contact leave only id 42.
		Map<String, RecentContact> latest = new LinkedHashMap<String, RecentContact>();
		for (RecentContact rc : rows) {
			RecentContact kept = latest.get(rc.getContactId());
			if (kept == null || rc.getId() > kept.getId()) {
				latest.put(rc.getContactId(), rc);
			}
		}
		data.addAll(latest.values());
	}

	/**
	 * 有记录时加入列表，返回未读数
	 */
	private int addRow(RecentContact row, String name, int imageRes, int noReadCount) {
		// Date 0 means there is no record: the row is left out and adds nothing to the unread
		// total.
		if (row.getDate() == 0) {
			return 0;
		}
		row.setContactName(name);
		row.setDefaultImageRes(imageRes);
		// For these rows the unread flag comes from the count passed in, not from msgStatus.
		row.setHaveNewMsg(noReadCount > 0);
		data.add(row);
		return noReadCount;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RecentContact rc = mAdapter.getItem(position);
		Bundle bundle = new Bundle();
		Intent intent;
		// Identity comparison works because the special rows in data are the same objects held in
		// these fields, and both are replaced together on each refresh.
		if (rc == noticeRow || rc == emergencyRow) {
			bundle.putInt("noticeType", rc == noticeRow ? NOTICE_CLASS : NOTICE_EMERGENCY);
			intent = new Intent(getActivity(), NoticeActivity.class);
		} else if (rc == workRow) {
			intent = new Intent(getActivity(), WorkBookActivity.class);
		} else if (rc == adsRow) {
			intent = new Intent(getActivity(), AdvertisementActivity.class);
		} else if (rc.getContactType() == 0) {
			// 单聊
			bundle.putString("chatId", rc.getContactId());
			intent = new Intent(getActivity(), ChatActivity.class);
		} else {
			// 群聊：类型1为普通群，其他为学校群
			bundle.putString("chatId", rc.getContactId());
			bundle.putString("group_type", rc.getContactType() == 1 ? "groupNormal" : "groupOffcial");
			intent = new Intent(getActivity(), GroupChatActivity.class);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// btn_right is the only view given this listener, so no other id reaches the switch.
		switch (v.getId()) {
		case R.id.btn_right:
			mDropMenu.showAsDropDown(v);
			break;
		}
	}

	/**
	 * A receiver registered without a handler runs on the main thread, so getMessageList can
	 * change the adapter's data directly.
	 */
	private class MessageBroadcase extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getMessageList();
		}
	}
}
