/*
 * Lets the user pick classes or subjects from a list fetched from the server and hands the picks
 * back to the screen that opened it. onCreate creates the adapter, then wires the views, then
 * reads the intent extras, where selectType decides which request runs and which title shows. Row
 * taps and the select-all bar both change the adapter's selection, and changeAllSelected then
 * brings the bar's label and icon into line. Back and OK both go through closeThisActivity, which
 * joins the selected ids and labels into comma-separated strings and sets result code 2 for
 * classes or 1 for subjects.
 */
package com.jalnovel.gxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.SelectClassAdapter;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.SchoolClass;
import com.jalnovel.gxt.request.ClassListRequest;
import com.jalnovel.gxt.request.SubjectListRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;

public class SelectClassActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{
	
	private ListView lv_select_class = null;
	private SelectClassAdapter mAdapter = null;
	private List<SchoolClass> classData = new ArrayList<SchoolClass>();
	
	private LinearLayout ll_all_select;
	private TextView tv_all_select;
	private ImageView iv_all_select;
	private Button btn_ok; 
	
	private String selectType = "";
	private String activityFrom = "";
	private String classId = "";
	private String singleSelection = "";
	private TextView tv_title;
	/**
	 * Index 0 is used when every row is selected and index 1 otherwise; allSelectedTip follows the
	 * same indexing, so the two arrays must stay paired.
	 */
	private int[] allSelected = new int[]{R.drawable.ic_class_selected,R.drawable.ic_class_select};
	private String[] allSelectedTip = new String[]{"取消全选","全选"};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_class);
		// init must come before initView because initView gives mAdapter to the ListView;
		// getIntentData comes last since it writes tv_title and starts the request whose reply
		// fills that adapter.
		init();
		initView();
		getIntentData();
	}

	private void getIntentData(){
		activityFrom = getIntent().getExtras().getString("from");
		selectType = getIntent().getExtras().getString("selectType");
		singleSelection = getIntent().getExtras().getString("selectItemType");
		// Any selectType other than class or subject sets no title and sends no request, so the
		// list stays empty; classId is read only for subjects, where it is passed to the subject
		// request.
		if(selectType.equals("class")){
			tv_title.setText(getString(R.string.title_select_class));
			getClassListRequest();
		}else if(selectType.equals("subject")){
			classId = getIntent().getStringExtra("classId");
			getSubjectListRequest();
			tv_title.setText(getString(R.string.title_select_subject));
		}
	}
	
	private void init(){
		mAdapter = new SelectClassAdapter(this);
	}

	private void initView(){
		
		lv_select_class = (ListView) findViewById(R.id.lv_select_class);
		lv_select_class.setAdapter(mAdapter);
    	lv_select_class.setOnItemClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_all_select = (LinearLayout) findViewById(R.id.ll_all_select);
		tv_all_select = (TextView) findViewById(R.id.tv_all_select);
		iv_all_select = (ImageView) findViewById(R.id.iv_all_select);
		ll_all_select.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_ok:
			closeThisActivity();
			break;
		case R.id.ll_all_select:
			// Acts as a toggle: if not every row is selected all become selected, otherwise all
			// are cleared.
			if(!mAdapter.isAllSelected()){
				mAdapter.setAllItemSelected();
			}else{
				mAdapter.cancelAllItemSelected();
			}
			changeAllSelected();
			break;
		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		mAdapter.clickItem(position);
		changeAllSelected();
	}
	
	private void changeAllSelected(){
		if(mAdapter.isAllSelected()){
			tv_all_select.setText(allSelectedTip[0]);
			iv_all_select.setImageResource(allSelected[0]);
		}else{
			tv_all_select.setText(allSelectedTip[1]);
			iv_all_select.setImageResource(allSelected[1]);
		}
	}
	
	private void closeThisActivity(){
		Intent intent = null;
		// 跳到发布通知的Activity
		if(activityFrom.equals("release_notice")){
			intent = new Intent(getActivity(),ReleaseNoticeActivity.class);
		}else if(activityFrom.equals("release_work")){
			intent = new Intent(getActivity(),ReleaseWorkActivity.class);
		}
		// Both branches put the same two extras; the result code is the only difference, 2 for
		// classes and 1 for subjects.
		if(selectType.equals("class")){
			Bundle bundle = new Bundle();
			bundle.putString("result_id", getSelectItemId());
			bundle.putString("result_tip", getSelectItemTip());
			intent.putExtras(bundle);
			setResult(2, intent);
			finish();
		}else if(selectType.equals("subject")){
			Bundle bundle = new Bundle();
			bundle.putString("result_id", getSelectItemId());
			bundle.putString("result_tip", getSelectItemTip());
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
		}
	}

	private void getClassListRequest(){
		ClassListRequest request = new ClassListRequest(getActivity());
		// The mobile number and school id come from the stored user; the reply's first argument
		// replaces classData and is pushed into the adapter before the list is redrawn.
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.setSchoolId(String.valueOf(UserSharedPreference.getInstance(getActivity()).getUser().getSchoolId()));
		request.initEntity();
		request.setLoadingDialogTip("正在获取数据,请稍候...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				classData = (List<SchoolClass>) t[0];
				mAdapter.setData(classData);
				mAdapter.notifyDataSetChanged();
			}
		});
		request.post();
	}
	
	private void getSubjectListRequest(){
		SubjectListRequest request = new SubjectListRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.setClassId(classId);
		request.initEntity();
		request.setLoadingDialogTip("正在获取数据,请稍候...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Object... t) {
				classData = (List<SchoolClass>) t[0];
				mAdapter.setData(classData);
				mAdapter.notifyDataSetChanged();
			}
		});
		request.post();
	}
	
	@Override
	public void onBackPressed() {
		// Back returns the current selection just as OK does, rather than leaving without a
		// result.
		closeThisActivity();
	}
	
	private String getSelectItemTip(){
		String selectStr = "";
		for(int i = 0 ; i < mAdapter.getSelectTip().size(); i++){
			selectStr += mAdapter.getSelectTip().get(i);
			if(i < mAdapter.getSelectId().size() - 1){
				selectStr += ",";
			}
		}
		return selectStr;
	}
	
	private String getSelectItemId(){
		String selectStr = "";
		// For example, selected ids 3, 7 and 9 give "3,7,9"; one id gives it with no comma, and no
		// selection gives an empty string.
		for(int i = 0 ; i < mAdapter.getSelectId().size(); i++){
			selectStr += mAdapter.getSelectId().get(i);
			if(i < mAdapter.getSelectId().size() - 1){
				selectStr += ",";
			}
		}
		return selectStr;
	}
	
}
