/*
 * Shows a list of schools fetched from the server. The list loads once on creation with an empty
 * keyword and reloads when the search icon is tapped. Each request posts a start position, an end
 * position and a keyword. A non-empty reply replaces the adapter's data; an empty reply only shows
 * a toast and leaves the previous rows visible. Tapping a row opens the detail screen for that
 * school, and the right title button opens the followed-schools list.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.SchoolListAdapter;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.School;
import com.jalnovel.gxt.request.SchoolListRequest;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

/**
 * 学校列表
 */
public class SchoolListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView lv_school;
	private SchoolListAdapter mAdapter;
	private Button btn_focus;
	private ImageView iv_search;
	private List<School> schoolList = new ArrayList<School>();
	private int page = 0;						//页索引，首页为0
	private int fetchSize = 10;					//每页条数
	private EditText ed_search ;				//搜索关键字
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schoollist);
		initView();
		// The first load passes page (0) as the start and fetchSize (10) as the end, with an empty
		// keyword.
		getSchoolListRequest(page,fetchSize,"");
		
	}
	
	private void initView(){
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		lv_school = (ListView) findViewById(R.id.lv_school);
		mAdapter = new SchoolListAdapter(getActivity());
		lv_school.setAdapter(mAdapter);
		lv_school.setOnItemClickListener(this);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		ed_search = (EditText)findViewById(R.id.ed_search);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.iv_search:
			search(ed_search.getText().toString().trim());
			break;
		case R.id.btn_right:
			gotoActivity(MySchoolFocusListActivity.class, null);
			break;
		}
	}
	
	/**
	 * 搜索
	 * 
	 * @param text	关键字
	 */
	private void search(String text){
		// page stays 0 in this class, so a search sends start 0 and end 10, the same range as the
		// first load but with the trimmed keyword.
		getSchoolListRequest(page*fetchSize, fetchSize, text);
	}
	
	/**
	 * get school list
	 * 
	 * @param startNumber 	记录集开始位置
	 * @param endNumber		记录集结束位置
	 * @param text			搜索关键字
	 */
	@SuppressWarnings("deprecation")
	private void getSchoolListRequest(int startNumber,int endNumber,String text){
		SchoolListRequest request = new SchoolListRequest(getActivity());
		request.setEndNumber(String.valueOf(endNumber));
		request.setStartNumber(String.valueOf(startNumber));
		request.setText(text);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			
			public void onReceive(Object... objects) {
				// When the reply is empty the adapter keeps its earlier data, so a search with no
				// matches still shows the previous results alongside the toast.
				schoolList = (List<School>) objects[0];
				if(schoolList.size()==0){
					ToastUtil.showShort(getActivity(),"抱歉,没有数据返回...");
				}else{
					mAdapter.setData(schoolList);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		request.post();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Bundle bundle = new Bundle();
		// collectId and id are read from the adapter row at the tapped position and passed with
		// userType "school".
		bundle.putString("collectId", mAdapter.getItem(position).getCollectId());
		bundle.putString("userId", mAdapter.getItem(position).getId());
		bundle.putString("userType", "school");
		gotoActivity(FriendDetailActivity.class, bundle);
	}
	
}
