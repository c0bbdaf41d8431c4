/*
 * Filters locally stored contacts and groups as the user types. On creation it opens the contact
 * and group tables for the logged-in user. It loads both into one allContact list of Friend
 * objects, tagged 0 for a contact and 1 for a group. Each text change rebuilds the match list by a
 * literal substring search on name or pinyin. Tapping a result opens a one-to-one chat or a group
 * chat according to that tag. init must run before getIntentData, because loading reads through
 * the database helpers that init creates.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.SearchContactAdapter;
import com.jalnovel.gxt.db.ContactDBHelper;
import com.jalnovel.gxt.db.GroupDBHelper;
import com.jalnovel.gxt.model.Friend;
import com.jalnovel.gxt.model.Group;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.app.DLog;
import x.y.afinal.utils.pinyin.PinYin;

/**
 * 搜索联系人页面
 */
public class SearchContactActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private SearchContactAdapter mAdapter;
	private EditText ed_search;
	private Button btn_cancel;
	private ListView lv_contact;
	private ContactDBHelper contactDBHelper;
	private GroupDBHelper groupDBHelper;
	/**
	 * Combined search pool; it is filled once in onCreate and searched again on every keystroke.
	 */
	private List<Friend> allContact = new ArrayList<Friend>();
	private List<Friend> searchContactList = new ArrayList<Friend>();
	private String searchType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_contact);
		init();
		getIntentData();
		initView();
		
	}
	
	/**
	 * 获取intent传递过来的数据
	 *
	 */
	private void getIntentData(){
		// The extra key is spelled "saerch_type" and must match the caller's key. Both recognised
		// values load contacts and groups alike; any other value leaves the pool empty, so
		// searches find nothing.
		searchType = getIntent().getExtras().getString("saerch_type");
		if(searchType.equals("search_all")){				// 搜索全部联系人和群
			getAllConatctFromDB();
			getAllGroupFromDB();
		}else if(searchType.equals("search_group")){		//搜索群
			getAllConatctFromDB();
			getAllGroupFromDB();
		}
	}
	
	private void init(){
		contactDBHelper = new ContactDBHelper(getActivity(),UserSharedPreference.getInstance(getActivity()).getUser().getId());
		groupDBHelper = new GroupDBHelper(getActivity(),UserSharedPreference.getInstance(getActivity()).getUser().getId());
		mAdapter = new SearchContactAdapter(getActivity());
	}
	
	private void initView() {
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		ed_search = (EditText) findViewById(R.id.ed_search);
		lv_contact = (ListView) findViewById(R.id.lv_contact);
		lv_contact.setAdapter(mAdapter);
		lv_contact.setOnItemClickListener(this);
		ed_search.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:		//返回主界面
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 输入框监听
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			searchContactByKeyWork(s.toString());
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		
		public void afterTextChanged(Editable s) {
		
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The tag set while loading picks the target screen: 0 rows came from the contact table
		// and 1 rows from the group table.
		if(mAdapter.getItem(position).getFriendType() == 0){				//好友
			Bundle bundle = new Bundle();
			bundle.putString("chatId", mAdapter.getItem(position).getId());
			gotoActivity(ChatActivity.class,bundle);
		}else if(mAdapter.getItem(position).getFriendType() == 1){	//群
			Bundle bundle = new Bundle();
			bundle.putString("chatId", mAdapter.getItem(position).getId());
			// Looks the group up again by id to read its type; type 1 is sent as "groupNormal" and
			// every other type as "groupOffcial".
			bundle.putString("group_type", groupDBHelper.getGroupById(mAdapter.getItem(position).getId()).getGroupType() == 1 ? "groupNormal" : "groupOffcial");
			gotoActivity(GroupChatActivity.class,bundle);
		}
	}
	
	/**
	 * 根据关键字检索联系人
	 * 
	 * @param keyword 	关键字
	 */
	private void searchContactByKeyWork(String keyword){
		// The same list object is cleared and refilled and then handed to the adapter again, so
		// results are rebuilt from scratch on every change.
		searchContactList.clear();
		// An empty keyword, such as after deleting all the text, skips matching and publishes an
		// empty list.
		if(!keyword.equals("")){
			for(int i=0;i<allContact.size();i++){
				Friend f = allContact.get(i);
				// 关键字按字面匹配，避免特殊字符导致正则编译异常
				Pattern pat = Pattern.compile(Pattern.quote(keyword));
				DLog.d(TAG, "根据关键字检索联系人 keyword: "+keyword);
				DLog.d(TAG, "根据关键字检索联系人 name："+f.getName());
				DLog.d(TAG, "根据关键字检索联系人 Pinyin："+f.getPinyin());
				Matcher matByName = pat.matcher(f.getName());
				Matcher matByPinyin = pat.matcher(f.getPinyin());
				// find() searches for a substring, so a row matches when the keyword appears
				// anywhere in its name or its pinyin.
				boolean find = matByName.find() || matByPinyin.find();
				if(find){
					searchContactList.add(f);
				}
			}
		}
		mAdapter.setData(searchContactList);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取全部联系人
	 *
	 */
	private void getAllConatctFromDB(){
		List<Friend> contactList = contactDBHelper.getAllContact();
		DLog.d(TAG, "contactList size:" + contactList.size());
		for(int i=0;i< contactList.size();i++){
			// Contacts get the full pinyin of their name, while groups below get only the first
			// characters, so a group matches by pinyin only on its initials.
			contactList.get(i).setPinyin(PinYin.getPinYin(contactList.get(i).getName()));
			contactList.get(i).setFriendType(0);
			allContact.add(contactList.get(i));
		}
	}
	
	/**
	 * 获取全部群
	 *
	 */
	private void getAllGroupFromDB(){
		// Loads groups of types 1 to 5 from the local table.
		List<Group> groupList = groupDBHelper.getGroupList(new int[]{1,2,3,4,5});
		DLog.d(TAG, "groupList size:" + groupList.size());
		for(int i=0;i< groupList.size();i++){
			Friend friend = new Friend();
			friend.setId(groupList.get(i).getGroupId());
			friend.setName(groupList.get(i).getGroupName());
			friend.setImageUrl(groupList.get(i).getGroupPic());
			friend.setPinyin(PinYin.getFirstChar(groupList.get(i).getGroupName()));
			friend.setFriendType(1);
			allContact.add(friend);
		}
	}
	
}
