/*
 * Lets the user pick contacts from a pinyin-sorted list and then opens a one-to-one chat or
 * creates a group chat. On creation it posts a contact-list request, and the reply updates the
 * local contact database. The contacts are then read back, turned into SortModel rows, sorted,
 * placed under two fixed group-list rows and handed to the adapter. Typing in the search box swaps
 * in a new adapter over a filtered list. Check-box picks go through one shared listener into
 * selectItemList, whose order matches the avatar views in ll_select_friend. The OK button branches
 * on how many contacts are picked.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.StartChatAdapter;
import com.jalnovel.gxt.db.ContactDBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.Friend;
import com.jalnovel.gxt.model.SortModel;
import com.jalnovel.gxt.request.ContactListRequest;
import com.jalnovel.gxt.request.CreateGroupRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.util.CharacterParser;
import com.jalnovel.gxt.util.PinyinComparator;
import com.jalnovel.gxt.widget.CreateGroupChatPopupWindow;
import com.jalnovel.gxt.widget.FriendImage;
import com.jalnovel.gxt.widget.SideBar;
import com.qh.model.ReqAdd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.utils.pinyin.PinYin;
import x.y.afinal.widget.ToastUtil;

/**
 * @description 发起聊天（个人聊天或者群聊）
 */
public class StartChatActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Special codes that tag the two fixed rows built by addGroupListRows, so those rows can be
	 * told apart from contact rows.
	 */
	private static final long CODE_SCHOOL_CONTACT = 2L;
	private static final long CODE_GROUP_MSG = 3L;

	private ContactDBHelper contactDBHelper;

	private List<Friend> contactList = new ArrayList<Friend>();
	/**
	 * Full list: the two fixed rows first, then the contacts in comparator order; the search
	 * filter scans this list.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();

	/**
	 * Picked rows, newest first; entry i always matches child view i of ll_select_friend, which
	 * onContactCancel needs to remove both at the same index.
	 */
	private List<SortModel> selectItemList = new ArrayList<SortModel>();

	/**
	 * Reused for every search: match clears and refills it, so the adapter built over it shows the
	 * latest result.
	 */
	private List<SortModel> searchItemList = new ArrayList<SortModel>();

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private EditText ed_search;
	private Button btn_ok;
	private Button btn_left;

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;

	/**
	 * Replaced whenever the search text changes, so listener callbacks read positions from
	 * whichever adapter is current.
	 */
	private StartChatAdapter mAdapter;
	private LinearLayout ll_select_friend;

	private CreateGroupChatPopupWindow mChatPopupWindow;

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			// An empty box restores a fresh adapter over the full list instead of filtering.
			if (s.toString().length() == 0) {
				mAdapter = new StartChatAdapter(getActivity(), SourceDateList);
				mAdapter.setOnContactSelectedListener(mContactSelectedListener);
				sortListView.setAdapter(mAdapter);
			} else {
				match(s.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_chat);
		initView();
		// Contacts arrive asynchronously, so the list stays empty until the request replies.
		getContactListRequest(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
	}

	/**
	 * Shared by every adapter instance; the position indexes the current adapter's data, which is
	 * searchItemList while a filter is active.
	 */
	private StartChatAdapter.OnContactSelectedListener mContactSelectedListener = new StartChatAdapter.OnContactSelectedListener() {
		@Override
		public void onContactSelected(int position) {
			FriendImage fi = new FriendImage(getActivity());
			fi.setImage(mAdapter.getData().get(position).getHeadPortrail());
			// Inserting at index 0 in both the avatar row and selectItemList keeps them
			// index-aligned.
			ll_select_friend.addView(fi, 0);
			selectItemList.add(0, mAdapter.getData().get(position));
		}

		@Override
		public void onContactCancel(int position) {
			// Finds the picked entry by id rather than by object, then removes the view and the
			// entry at the same index; if no id matches, nothing is removed.
			for (int i = 0; i < selectItemList.size(); i++) {
				if (selectItemList.get(i).getId()
						.equals(mAdapter.getData().get(position).getId())) {
					ll_select_friend.removeViewAt(i);
					selectItemList.remove(i);
					break;
				}
			}
		}
	};

	private void initView() {
		ed_search = (EditText) findViewById(R.id.ed_search);
		ed_search.addTextChangedListener(textWatcher);
		contactDBHelper = new ContactDBHelper(getActivity(),
				UserSharedPreference.getInstance(getActivity()).getUser()
						.getId());
		mChatPopupWindow = new CreateGroupChatPopupWindow(getActivity());
		mChatPopupWindow.setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// A result of -1 leaves the list where it is; any other position scrolls it there.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(this);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		// The first adapter wraps the still-empty SourceDateList; getAllContact later fills it and
		// calls updateListView.
		mAdapter = new StartChatAdapter(getActivity(), SourceDateList);
		mAdapter.setOnContactSelectedListener(mContactSelectedListener);
		sortListView.setAdapter(mAdapter);
		ll_select_friend = (LinearLayout) findViewById(R.id.ll_select_friend);
	}

	/**
	 * Clears the target and builds one SortModel per Friend, copying id, name, time, intro and
	 * image URL. The section letter comes from the first pinyin character: pinyin "zhang" gives
	 * "Z", while a name whose pinyin starts with "1" fails the [A-Z] test and goes under "#".
	 */
	private void filledData(List<Friend> contactList,
			List<SortModel> SourceDateList) {
		SourceDateList.clear();
		for (int i = 0; i < contactList.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setId(contactList.get(i).getId());
			sortModel.setName(contactList.get(i).getName());
			sortModel.setDate(contactList.get(i).getTime());
			sortModel.setIntro(contactList.get(i).getIntro());
			sortModel.setHeadPortrail(contactList.get(i).getImageUrl());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(contactList.get(i)
					.getName());
			// Only the first pinyin character decides the section; an empty name goes under "#".
			String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			// This pinyin value is what match tests alongside the name for the search prefix.
			sortModel.setPinyin(PinYin.getFirstChar(sortModel.getName()));
			SourceDateList.add(sortModel);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_ok:
			// Two or more picks open the group-name popup, exactly one opens a direct chat, and
			// none shows a toast.
			if (selectItemList.size() > 1) {
				createGroupChat();
			} else if (selectItemList.size() == 1) {
				startChat(selectItemList.get(0).getId());
				finish();
			} else {
				ToastUtil.showShort(getActivity(), "您还没有选中任何联系人...");
			}
			break;
		// btn_cancel and btn_create are buttons in the popup, which reach this method because
		// initView registers this listener on the popup.
		case R.id.btn_cancel:
			mChatPopupWindow.dismiss();
			break;
		case R.id.btn_create:
			// Uses the popup's text as the group name; the empty-name check happens in
			// sendCreateGroupChatRequest.
			sendCreateGroupChatRequest(mChatPopupWindow.getEditContent());
			break;
		default:
			break;
		}
	}

	private void startChat(String id) {
		Bundle bundle = new Bundle();
		// The picked contact's id travels to ChatActivity under the key "chatId".
		bundle.putString("chatId", id);
		gotoActivity(ChatActivity.class, bundle);
		finish();
	}

	private void createGroupChat() {
		mChatPopupWindow.showAtLocation(ll_select_friend, Gravity.CENTER, 0, 0);
	}

	/**
	 * Fills and sorts first and only then adds the fixed rows, so they stay at positions 0 and 1
	 * whatever the comparator does; onItemClick relies on those positions.
	 */
	private void getAllContact() {
		contactList = contactDBHelper.getAllContact();
		filledData(contactList, SourceDateList);
		Collections.sort(SourceDateList, pinyinComparator);
		initSpecialData();
		mAdapter.updateListView(SourceDateList);
	}

	private void initSpecialData() {
		addGroupListRows(SourceDateList);
	}

	/** 学校群、群两行（SelectTranspondActivity 也用） */
	static void addGroupListRows(List<SortModel> rows) {
		SortModel schoolContact = new SortModel();
		schoolContact.setLevel(SortModel.LEVEL_HIGHT);
		schoolContact.setName("学校群");
		schoolContact.setDefaultImageRes(R.drawable.ic_xxt);
		schoolContact.setSpecialCode(CODE_SCHOOL_CONTACT);

		SortModel groupMsg = new SortModel();
		groupMsg.setLevel(SortModel.LEVEL_HIGHT);
		groupMsg.setName("群");
		groupMsg.setDefaultImageRes(R.drawable.ic_group);
		groupMsg.setSpecialCode(CODE_GROUP_MSG);

		// rows 0 and 1, above the sorted contacts: they open the group lists
		rows.add(0, groupMsg);
		// Added after groupMsg, also at index 0, so the school row ends up at 0 and the group row
		// at 1.
		rows.add(0, schoolContact);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Bundle bundle = new Bundle();
		// Rows 0 and 1 open the official and the normal group lists; contacts are picked with
		// their check box.
		if (position == 0) {
			// Row 0 is the school row, so it opens the official group list.
			bundle.putString("group_type", "groupOffcial");
		} else if (position == 1) {
			bundle.putString("group_type", "groupNormal");
		} else {
			return;
		}
		gotoActivity(GroupListActivity.class, bundle);
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void match(String filterStr) {
		// Cleared first, so an empty filter leaves an empty result list.
		searchItemList.clear();
		if (!filterStr.equals("")) {
			for (int i = 0; i < SourceDateList.size(); i++) {
				// Pattern.quote makes the input literal and "^" anchors it, giving a prefix match:
				// "zh" matches a row whose name or pinyin begins with "zh".
				String reg = "^" + Pattern.quote(filterStr);
				Pattern pat = Pattern.compile(reg);
				Matcher matByName = pat.matcher(SourceDateList.get(i).getName());
				Matcher matByPinyin = pat.matcher(SourceDateList.get(i)
						.getPinyin());
				SortModel s = SourceDateList.get(i);
				boolean flag = matByName.find() || matByPinyin.find();
				if (flag) {
					searchItemList.add(s);
				}
			}
		}
		// Each keystroke builds a new adapter over the result and re-attaches the shared selection
		// listener.
		mAdapter = new StartChatAdapter(getActivity(), searchItemList);
		mAdapter.setOnContactSelectedListener(mContactSelectedListener);
		sortListView.setAdapter(mAdapter);
	}

	private void sendCreateGroupChatRequest(String groupName) {

		// An empty name shows a toast and leaves the popup open.
		if (!groupName.equals("")) {
			// Joins the picked ids with commas in newest-first order; picks "7" then "9" give
			// "9,7", with no trailing comma.
			String contactIds = "";
			for (int i = 0; i < selectItemList.size(); i++) {
				contactIds += selectItemList.get(i).getId();
				if ((i < selectItemList.size() - 1)) {
					contactIds += ",";
				}
			}

			CreateGroupRequest request = new CreateGroupRequest(getActivity());
			request.setGroupName(groupName);
			request.setContactIds(contactIds);
			request.setMobileNumber(UserSharedPreference.getInstance(
					getActivity()).getUser().getMobileNumber());
			request.setType("1");
			request.setLoadingDialogTip("正在创建群...");
			request.initEntity();
			request.setOnReceiveDataListener(new OnReceiveDataListener() {
				@Override
				public void onReceive(Object... t) {
					// The first reply value is the new group's id, passed on as chatId with
					// group_type "groupNormal".
					String groupId = (String) t[0];
					// Closes the popup before this screen finishes.
					if (mChatPopupWindow.isShowing()) {
						mChatPopupWindow.dismiss();
					}
					Bundle bundle = new Bundle();
					bundle.putString("chatId", groupId);
					bundle.putString("group_type", "groupNormal");
					gotoActivity(GroupChatActivity.class, bundle);
					finish();
				}
			});
			request.post();
		} else {
			ToastUtil.showShort(getActivity(), "群名字不能为空...");
		}
	}

	/**
	 * Posts the request for the given mobile number. The reply handler calls delAllOtherContact,
	 * then insertIfNotExists with the received list, and only then calls getAllContact to reread
	 * the database and rebuild the list.
	 */
	public void getContactListRequest(String mobile) {
		contactDBHelper = new ContactDBHelper(getActivity(),
				UserSharedPreference.getInstance(getActivity()).getUser()
						.getId());
		ContactListRequest request = new ContactListRequest(getActivity());
		request.setMobileNumber(mobile);
		request.setLoadingDialogTip("正在拉取好友列表...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				// The reply's first value is expected to be the list of received contacts.
				List<ReqAdd> data = (List<ReqAdd>) t[0];
				contactDBHelper.delAllOtherContact();
				contactDBHelper.insertIfNotExists(data);
				getAllContact();
			}
		});
		request.post();
	}
}
