/*
 * Lists the user's groups of one kind, chosen by the intent's "group_type". That value sets the
 * title and which locally stored groups are loaded. Each resume posts a group list request with
 * the user's mobile number. Its listener ignores the reply values and reloads the list from
 * GroupDBHelper. Tapping a row opens GroupChatActivity with the group id and the same type.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.GroupListAdapter;
import com.jalnovel.gxt.db.GroupDBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.Group;
import com.jalnovel.gxt.request.GroupListRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.DropMenu;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;

public class GroupListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private TextView tv_title,tv_search;
    private ListView lv_group;
    private GroupListAdapter mAdapter;
    /**
     * Replaced by each database load; onItemClick indexes it by list position.
     */
    private List<Group> data = new ArrayList<Group>();
    private DropMenu mDropMenu;
    /**
     * A missing extra leaves it null, and setBasicViewData then throws on equals.
     */
    private String groupType = "";
    private GroupDBHelper groupDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);
		getIntentData();
		// initView must come before setBasicViewData, which writes tv_title, and before
		// checkUserPermissions, which uses mDropMenu.
		initView();
		setBasicViewData();
		checkUserPermissions();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getGroupListRequest(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
	}
	
	private void getIntentData(){
		groupType = getIntent().getExtras().getString("group_type");
	}
	
	private void setBasicViewData(){
		if(groupType.equals("groupNormal")){
			tv_title.setText(getString(R.string.title_group_list_group));
		}else if(groupType.equals("groupOffcial")){
			tv_title.setText(getString(R.string.title_group_list_xxt));
		}
	}
	
	private void initView(){
		mDropMenu = new DropMenu(getActivity());
		// Initialised with 3 here, then initialised again in checkUserPermissions with the level
		// derived from the user's roles.
		mDropMenu.init(3);
		groupDBHelper = new GroupDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		lv_group = (ListView) findViewById(R.id.lv_group);
		lv_group.setOnItemClickListener(this);
		mAdapter = new GroupListAdapter(getActivity());
		lv_group.setAdapter(mAdapter);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putString("chatId", data.get(position).getGroupId());
		bundle.putString("group_type", groupType);
		gotoActivity(GroupChatActivity.class, bundle);
	}
	
	/**
	 * 检测用户身份,判断是否允许用户执行某种权限
	 */
	private void checkUserPermissions(){
		// Keeps the highest level among the roles: 0 for guest, student or patriarch, 3 for either
		// director, 4 for rector. "CLASS_DIRECTOR,SCHOOL_RECTOR" gives 3 then 4, and the reverse
		// order stays at 4; unknown roles leave the level unchanged.
		int level = 0;
		String list[] = UserSharedPreference.getInstance(getActivity()).getUser().getCodeType().split(",");
		UserSharedPreference.getInstance(getActivity()).getUser().getResType().split(",");
		for(int i = 0, l = list.length; i < l; i ++){
			if("GUEST".equals(list[i]) || "STUDENT".equals(list[i]) || "PATRIARCH".equals(list[i])){
				if(level <= 0){
					level = 0;
				}
			}else if("SCHOOL_RECTOR".equals(list[i])){
				if(level <= 4){
					level = 4;
				}
			}else if("CLASS_DIRECTOR".equals(list[i])){
				if(level <= 3){
					level = 3;
				}
			}else if("SCHOOL_DIRECTOR".equals(list[i])){
				if(level <= 3){
					level = 3;
				}
			}
		}
		mDropMenu.init(level);
	}
	/**
	 * 获取全部群列表
	 * @param mobile 手机号
	 */
	public void getGroupListRequest(String mobile){
		GroupListRequest groupListRequest = new GroupListRequest(getActivity());
		groupListRequest.setMobileNumber(mobile);
		groupListRequest.initEntity();
		groupListRequest.setLoadingDialogTip("正在获取群列表");
		groupListRequest.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... object) {
				// The list shown always comes from the local database, not from the reply values.
				getGroupListFromDB();
			}
		});
		groupListRequest.post();
	}
	
	/**
	 * 设置监听
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			mDropMenu.showAsDropDown(v);
			break;
		case R.id.tv_search:
			Bundle bundle = new Bundle();
			// The key is sent exactly as spelled.
			bundle.putString("saerch_type", "search_group");
			gotoActivity(SearchContactActivity.class, bundle);
			// After the start, so this transition is the one used for that launch.
			overridePendingTransition(R.anim.anim_up_in, R.anim.anim_down_out);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 从数据库获取群列表
	 */
	private void getGroupListFromDB(){
		// "groupNormal" loads by the string "1"; every other type, including "groupOffcial", loads
		// by the int list.
		if(groupType.equals("groupNormal")){
			data = groupDBHelper.getGroupList("1");//本地化
		}else{
			data = groupDBHelper.getGroupList(new int[]{4, 2, 5, 3});
		}
		mAdapter.setData(data);
		mAdapter.notifyDataSetChanged();
	}
}
