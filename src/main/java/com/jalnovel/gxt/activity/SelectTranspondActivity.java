/*
 * Lets the user choose contacts and forward the text returned by ChatToolWindow.paste to them.
 * onCreate asks the server for the friend list, rewrites the local contact cache with it, then
 * reads the cache back, turns each contact into a SortModel with a section letter and pinyin,
 * sorts the rows, adds the group rows and shows them. Typing in the search box swaps in an adapter
 * over the matching rows, and clearing it swaps back to the full list. Every adapter gets the same
 * mContactSelectedListener, which keeps selectItemList and the avatar strip in step. OK joins the
 * selected ids and posts them with the pasted text, closing the screen once the server replies.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.jalnovel.gxt.request.TranspondRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.util.CharacterParser;
import com.jalnovel.gxt.util.PinyinComparator;
import com.jalnovel.gxt.widget.FriendImage;
import com.jalnovel.gxt.widget.SideBar;
import com.jalnovel.gxt.widget.chattool.ChatToolWindow;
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
 * 选择发送给好友界面
 */
public class SelectTranspondActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button btn_left; // 返回
	private Button btn_ok; // 完成

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private StartChatAdapter mAdapter;
	private EditText ed_search;
	private ContactDBHelper contactDBHelper;

	private CharacterParser characterParser;
	private SortModel schoolContact = new SortModel();
	private SortModel groupMsg = new SortModel();
	private static final long CODE_SCHOOL_CONTACT = 2;
	private static final long CODE_GROUP_MSG = 3;

	private List<Friend> contactList = new ArrayList<Friend>();

	/**
	 * SourceDateList is the full sorted list shown when the search box is empty, searchItemList
	 * holds the current matches, and selectItemList holds the picked rows, newest first.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	private List<SortModel> selectItemList = new ArrayList<SortModel>();
	private List<SortModel> searchItemList = new ArrayList<SortModel>();

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	private LinearLayout ll_select_friend;

	private String pasteContent = "";

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each change builds a new adapter, so the selection listener has to be set on it
			// again or picks would no longer be recorded.
			if (s.toString().length() == 0) {
				mAdapter = new StartChatAdapter(getActivity(), SourceDateList);

				mAdapter.setOnContactSelectedListener(mContactSelectedListener);
				sortListView.setAdapter(mAdapter);
			} else {
				match(s.toString());
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 设置接口，监听每个联系人是否被选中
	 */
	private StartChatAdapter.OnContactSelectedListener mContactSelectedListener = new StartChatAdapter.OnContactSelectedListener() {

		@Override
		public void onContactSelected(int position) {
			// Each pick is inserted at index 0 in both the avatar strip and selectItemList, so
			// index i in one matches index i in the other; onContactCancel relies on this to
			// remove the same index from both.
			FriendImage fi = new FriendImage(getActivity());
			fi.setImage(mAdapter.getData().get(position).getHeadPortrail());
			ll_select_friend.addView(fi, 0);
			selectItemList.add(0, mAdapter.getData().get(position));
		}

		@Override
		public void onContactCancel(int position) {
			// The row is found by id, not by position, because position belongs to whichever
			// adapter is showing, full or filtered, while selectItemList spans both.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_transpond);
		// initView must run first, since the reply to this request fills the adapter it creates.
		initView();
		// 获取好友信息列表
		getContactListRequest(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
	}

	private void initSpecialData() {
		StartChatActivity.addGroupListRows(SourceDateList);
	}

	private void initView() {
		ed_search = (EditText) findViewById(R.id.ed_search);
		ed_search.addTextChangedListener(textWatcher);
		contactDBHelper = new ContactDBHelper(getActivity(),
				UserSharedPreference.getInstance(getActivity()).getUser()
						.getId());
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
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(this);
		sideBar = (SideBar) findViewById(R.id.sidrbar);

		mAdapter = new StartChatAdapter(getActivity(), SourceDateList);
		mAdapter.setOnContactSelectedListener(mContactSelectedListener);
		sortListView.setAdapter(mAdapter);

		ll_select_friend = (LinearLayout) findViewById(R.id.ll_select_friend);
	}

	/**
	 * 为ListView填充数据
	 */
	private void filledData(List<Friend> friends, List<SortModel> list) {
		// The target is cleared first, so each load replaces the rows instead of adding to them.
		list.clear();
		for (int i = 0; i < friends.size(); i++) {
			SortModel sortModel = new SortModel();
			// 设置Id
			sortModel.setId(friends.get(i).getId());
			// 设置姓名
			sortModel.setName(friends.get(i).getName());
			// 设置时间
			sortModel.setDate(friends.get(i).getTime());
			// 设置介绍
			sortModel.setIntro(friends.get(i).getIntro());
			// 设置 头像url
			sortModel.setHeadPortrail(friends.get(i).getImageUrl());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(friends.get(i).getName());
			// an empty name goes under "#"
			String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// For example, pinyin "wang" gives sortString "W", which passes the [A-Z] test and
				// becomes the section letter; pinyin starting with a digit gives a sortString that
				// fails the test and the row goes under #.
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			// This value is what match tests against, next to the name.
			sortModel.setPinyin(PinYin.getFirstChar(sortModel.getName()));
			list.add(sortModel);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_ok:
			// At least one contact must be picked; otherwise a short toast asks for one and
			// nothing is sent.
			if (selectItemList.size() > 0) {
				transpond();
			} else {
				ToastUtil.showShort(getActivity(), "您还没有选中任何联系人...");
			}

			break;
		default:
			break;
		}
	}

	// 从本地缓存中获取所有联系人集合
	private void getAllContact() {
		contactList = contactDBHelper.getAllContact();
		filledData(contactList, SourceDateList);
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		initSpecialData();
		mAdapter.updateListView(SourceDateList);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Bundle bundle = new Bundle();
		// Rows 0 and 1 open the official and the normal group lists; contacts are picked with
		// their check box.
		if (position == 0) {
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
	 * @param key
	 */
	private void match(String key) {
		searchItemList.clear();
		if (!key.equals("")) {
			for (int i = 0; i < SourceDateList.size(); i++) {
				// Pattern.quote makes the key literal, so characters such as . or ( match
				// themselves, and ^ keeps only rows whose name or pinyin field starts with the
				// key; matching is case-sensitive, so "zh" matches a pinyin field starting with zh
				// but not one starting with Zh.
				String reg = "^" + Pattern.quote(key);
				Pattern pat = Pattern.compile(reg);
				Matcher matByName = pat.matcher(SourceDateList.get(i).getName());
				Matcher matByPinyin = pat.matcher(SourceDateList.get(i)
						.getPinyin());
				SortModel s = SourceDateList.get(i);
				boolean match = false;
				if (matByName.find() || matByPinyin.find()) {
					match = true;
				}
				if (match) {
					searchItemList.add(s);
				}
			}
		}
		// The matches get a fresh adapter even when there are none, in which case the list shows
		// no rows.
		mAdapter = new StartChatAdapter(getActivity(), searchItemList);
		mAdapter.setOnContactSelectedListener(mContactSelectedListener);
		sortListView.setAdapter(mAdapter);
	}

	private void transpond() {
		getPasteContent();
		transpondRequest(getSelectContactIds(), pasteContent);
	}

	private String getSelectContactIds() {
		String ids = "";
		// For example, picks with ids 12 and 5 give "12,5"; since picks are stored newest first,
		// the order is the reverse of the order they were picked.
		for (int i = 0; i < selectItemList.size(); i++) {
			ids += selectItemList.get(i).getId();
			if (i < selectItemList.size() - 1) {
				ids += ",";
			}
		}
		return ids;
	}

	private void getPasteContent() {
		pasteContent = ChatToolWindow.paste(getActivity());
	}

	private void transpondRequest(String ids, String content) {
		TranspondRequest request = new TranspondRequest(getActivity());
		request.setSendTo(ids);
		request.setText(content);
		request.setTitle("");
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		// The send type and message type are passed as fixed values and the title is empty; on
		// reply the user sees a toast and the screen closes.
		request.setSendType("5");
		request.setMsgType(1);
		request.initEntity();
		request.setLoadingDialogTip("正在转发...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				ToastUtil.showShort(getActivity(), "转发成功...");
				finish();
			}
		});
		request.post();
	}

	/**
	 * 网络请求，获取好友列表
	 */
	private void getContactListRequest(String mobile) {
		contactDBHelper = new ContactDBHelper(getActivity(),
				UserSharedPreference.getInstance(getActivity()).getUser()
						.getId());
		ContactListRequest request = new ContactListRequest(getActivity());
		request.setMobileNumber(mobile);
		request.setLoadingDialogTip("正在拉取好友列表...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Object... t) {
				List<ReqAdd> data = (List<ReqAdd>) t[0];
				// The cache is rewritten with the reply, and getAllContact then rebuilds the list
				// from the cache rather than from the reply itself.
				contactDBHelper.delAllOtherContact();
				contactDBHelper.insertIfNotExists(data);
				getAllContact();
			}
		});
		request.post();

	}

}
