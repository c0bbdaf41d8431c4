/*
 * Builds the contacts screen from contacts stored in the local database. Each contact is turned
 * into a row grouped under its name's first pinyin letter, the rows are sorted with
 * PinyinComparator, and three fixed entry rows are placed on top. onResume and a broadcast
 * receiver registered in initViews refresh three things: the list, the unread friend-request mark
 * and the ads state. The first onResume also asks BackgroundService for the contact list, and a
 * broadcast with type 2 reloads the list from the database. Clicks are dispatched on the row's
 * special code; rows built from contacts open the friend detail screen, and the side bar jumps to
 * the first row of a touched letter.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.activity.AdvertisementActivity;
import com.jalnovel.gxt.activity.FindFriendActivity;
import com.jalnovel.gxt.activity.FriendDetailActivity;
import com.jalnovel.gxt.activity.GroupListActivity;
import com.jalnovel.gxt.activity.NewFriendActivity;
import com.jalnovel.gxt.activity.SearchContactActivity;
import com.jalnovel.gxt.activity.WorkBookActivity;
import com.jalnovel.gxt.adapter.SortAdapter;
import com.jalnovel.gxt.db.AddFriendDBHelper;
import com.jalnovel.gxt.db.AdsDBHelper;
import com.jalnovel.gxt.db.ContactDBHelper;
import com.jalnovel.gxt.model.Friend;
import com.jalnovel.gxt.model.SortModel;
import com.jalnovel.gxt.service.BackgroundService;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.util.CharacterParser;
import com.jalnovel.gxt.util.PinyinComparator;
import com.jalnovel.gxt.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private View contentView;
	private TextView tv_search;
	private CharacterParser characterParser;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter mAdapter;
	private String searchText = "";
	private ListView sortListView;
	/**
	 * Handed to the adapter in initViews and rebuilt in place by getAllContact; once
	 * initSpecialData has run, its first three items are the fixed rows.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	private PinyinComparator pinyinComparator;
	/**
	 * The three fixed rows are created once and reused on every rebuild, so the new-message flag
	 * set on newFriend carries across list reloads.
	 */
	private SortModel newFriend = new SortModel();
	private SortModel schoolContact = new SortModel();
	private SortModel groupMsg = new SortModel();
	/**
	 * Special codes tell the fixed rows apart in onItemClick; rows built in filledData get no
	 * special code set.
	 */
	private static final long CODE_NEW_FRIEND = 1;
	private static final long CODE_SCHOOL_CONTACT = 2;
	private static final long CODE_GROUP_MSG = 3;
	private static final long CODE_HOMEWORD = 4;
	private static final long CODE_ADS = 5;
	// sqlite
	private AddFriendDBHelper addFriendDBHelper;
	private ContactDBHelper contactDBHelper;
	private AdsDBHelper adsDBHelper;
	// boradcase
	private ContactBroadcase contactBroadcase;
	private ImageView iv_add_contact;
	private TextView tv_title;

	private String mobile = "";
	private boolean isFirstLoadContactList = false;
	private LayoutInflater mInflater;
	private static final String TAG = "com.jalnovel.gxt.fragment.ContactFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		contentView = mInflater.inflate(R.layout.fragment_contact, null);
		initViews();
		mobile = UserSharedPreference.getInstance(getActivity()).getUser()
				.getMobileNumber();
		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initViews, which runs from onCreateView.
		getActivity().unregisterReceiver(contactBroadcase);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flags of the fixed rows are refreshed first, then the whole list is rebuilt from the
		// database.
		checkIfHaveNewFriendRequest();
		checkIfHaveNoAds();
		getAllContact();
		if (!isFirstLoadContactList) {
			BackgroundService.getContactListRequest(getActivity(), mobile, true);
			// This line only runs while the flag is false, so it always leaves it true.
			isFirstLoadContactList = isFirstLoadContactList ? false : true;
		}
	}

	private void initSpecialData() {
		newFriend.setLevel(SortModel.LEVEL_HIGHT);
		newFriend.setName("新的朋友");
		newFriend.setDefaultImageRes(R.drawable.ic_new_friend);
		newFriend.setSpecialCode(CODE_NEW_FRIEND);

		schoolContact.setLevel(SortModel.LEVEL_HIGHT);
		schoolContact.setName("学校群");
		schoolContact.setDefaultImageRes(R.drawable.ic_xxt);
		schoolContact.setSpecialCode(CODE_SCHOOL_CONTACT);

		groupMsg.setLevel(SortModel.LEVEL_HIGHT);
		groupMsg.setName("群");
		groupMsg.setDefaultImageRes(R.drawable.ic_group);
		groupMsg.setSpecialCode(CODE_GROUP_MSG);

		// Each insert at index 0 pushes the earlier ones down, giving the order schoolContact,
		// groupMsg, newFriend ahead of the sorted contacts; this runs after sorting so the
		// comparator never moves these rows.
		SourceDateList.add(0, newFriend);
		SourceDateList.add(0, groupMsg);
		SourceDateList.add(0, schoolContact);
	}

	private void initViews() {
		addFriendDBHelper = new AddFriendDBHelper(getActivity(),
				UserSharedPreference.getInstance(getActivity()).getUser()
						.getId());
		contactDBHelper = new ContactDBHelper(getActivity(),
				UserSharedPreference.getInstance(getActivity()).getUser()
						.getId());
		adsDBHelper = new AdsDBHelper(getActivity(),
				UserSharedPreference.getInstance(getActivity()).getUser()
						.getId());

		contactBroadcase = new ContactBroadcase();
		IntentFilter intentFilter = new IntentFilter(
				"com.jalnovel.gxt.fragment.ContactFragment.ContactBroadcase");
		getActivity().registerReceiver(contactBroadcase, intentFilter);

		// 搜索
		tv_search = (TextView) contentView.findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		// 新增好友
		iv_add_contact = (ImageView) contentView
				.findViewById(R.id.iv_add_contact);
		iv_add_contact.setOnClickListener(this);
		// 标题
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.title_contact));
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		contentView.findViewById(R.id.btn_left).setOnClickListener(this);

		sideBar = (SideBar) contentView.findViewById(R.id.sidrbar);
		dialog = (TextView) contentView.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) contentView
				.findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(this);

		mAdapter = new SortAdapter(getActivity(), SourceDateList);
		sortListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Codes map to screens: homework book, ads, school groups, new friends and groups; any
		// other row is taken as a contact.
		if (mAdapter.getData().get(position).getSpecialCode() == CODE_HOMEWORD) {
			// 作业本
			Intent intent = new Intent(getActivity(), WorkBookActivity.class);
			startActivity(intent);
		} else if (mAdapter.getData().get(position)
				.getSpecialCode() == CODE_ADS) {
			// 广告
			Intent intent = new Intent(getActivity(),
					AdvertisementActivity.class);
			startActivity(intent);
		} else if (mAdapter.getData().get(position)
				.getSpecialCode() == CODE_SCHOOL_CONTACT) {
			// 学校群
			Bundle bundle = new Bundle();
			bundle.putString("group_type",
					"groupOffcial");
			Intent intent = new Intent(getActivity(), GroupListActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (mAdapter.getData().get(position)
				.getSpecialCode() == CODE_NEW_FRIEND) {
			// 新朋友
			Intent intent = new Intent(getActivity(), NewFriendActivity.class);
			startActivity(intent);
		} else if (mAdapter.getData().get(position)
				.getSpecialCode() == CODE_GROUP_MSG) {
			// 群
			Bundle bundle = new Bundle();
			bundle.putString("group_type",
					"groupNormal");
			Intent intent = new Intent(getActivity(), GroupListActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			// 真正的联系人
			Bundle bundle = new Bundle();
			// The contact's id fills both chatId and phone, and the other extras are fixed values.
			bundle.putString("chatId", SourceDateList
					.get(position).getId());
			bundle.putString("userType",
					"normal");
			bundle.putString("phone", SourceDateList.get(
					position).getId());
			bundle.putString("userBanner",
					"2");
			bundle.putString("groupBanner",
					"2");
			bundle.putString("group_id", "2");
			Intent intent = new Intent(getActivity(),
					FriendDetailActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * 为ListView填充数据
	 */
	private void filledData(List<Friend> list, List<SortModel> sourceDateList) {
		// Clearing makes the target hold only converted contacts, in the same order as the
		// database list.
		sourceDateList.clear();
		for (int i = 0; i < list.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setId(list.get(i).getId());
			sortModel.setName(list.get(i).getName());
			sortModel.setDate(list.get(i).getTime());
			sortModel.setIntro(list.get(i).getIntro());
			sortModel.setHeadPortrail(list.get(i).getImageUrl());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(list.get(i).getName());
			// Only the first pinyin letter is used, for example "Zhang" gives "Z"; an empty name
			// goes under "#".
			String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// Only a single letter A to Z gets its own group; a digit, symbol or other first
				// character falls under "#", the same group as an empty name.
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			// Rows are added unsorted; getAllContact sorts them afterwards.
			sourceDateList.add(sortModel);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_contact:
			// 新好友
			Intent intent = new Intent(getActivity(), FindFriendActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_left:// 刷新
			// Refresh sends the same server request that the first onResume makes.
			BackgroundService.getContactListRequest(getActivity(), mobile, true);
			break;
		case R.id.tv_search:
			getActivity()
					.overridePendingTransition(R.anim.anim_up_in,
							R.anim.anim_down_out);
			Bundle bundle = new Bundle();
			bundle.putString("saerch_type",
					"search_all");
			intent = new Intent(getActivity(), SearchContactActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	private class ContactBroadcase extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 1为好友请求
			// 2为联系人最新列表
			// 3为广告记录数改变
			int type = intent.getIntExtra("type", 0);
			switch (type) {
			case 1:
				checkIfHaveNewFriendRequest();
				break;
			case 2:
				getAllContact();
				break;
			case 3:
				checkIfHaveNoAds();
				break;
			}
		}
	}

	/**
	 * 是否有新消息
	 */
	private void checkIfHaveNoAds() {
		adsDBHelper.getNoReadAdsCount();

		// Redraws the list so the fixed rows show their current state.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 检查是否有新朋友
	 */
	private void checkIfHaveNewFriendRequest() {
		int noReadCount = addFriendDBHelper.getNoReadCount();
		// Any unread count above zero marks the new-friend row; otherwise the mark is cleared, and
		// the redraw shows the change.
		if (noReadCount > 0) {
			newFriend.setHaveNewMsg(true);
		} else {
			newFriend.setHaveNewMsg(false);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void getAllContact() {
		// The order matters: clear, refill from the database, sort, insert the fixed rows on top,
		// then give the list to the adapter.
		SourceDateList.clear();
		List<Friend> list = contactDBHelper.getAllContact();
		filledData(list, SourceDateList);
		/* 得到所有联系人列表*/

		/* 联系人排序 */
		Collections.sort(SourceDateList, pinyinComparator);
		/* 构造特殊数据*/
		initSpecialData();

		/* 更新联系人列表*/
		mAdapter.updateListView(SourceDateList);

	}

}
