/*
 * Shows the mall search page: a text field whose keyboard search action opens the result screen
 * with the typed keyword, and a hot-word view filled from the server. Tapping a hot word takes the
 * same route as typing it, through goToMallSearchResultActivity, which passes the keyword in a
 * Bundle. Hot words are requested in onCreate and again in onResume.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.MallHotwordRequest;
import com.jalnovel.gxt.widget.hotworkview.HotWordView;
import com.jalnovel.gxt.widget.hotworkview.OnClickHotWordListener;
import com.qh.model.Hot_word;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.utils.StrUtil;
import x.y.afinal.widget.ToastUtil;

/**
 * 商城搜索界面
 *
 */
public class MallSearchActivity extends BaseActivity implements View.OnClickListener{
	private EditText ed_search;
	private Button btn_cancel;
	/** 热词 */
	private HotWordView hotWordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_search);
		initView();
		// onResume also runs right after onCreate, so on the first start the hot words are
		// requested twice.
		getHotWordReuquest();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This refetches the hot words each time the screen comes back to the foreground, for
		// example when returning from the results page.
		getHotWordReuquest();
	}
	/**
	 * 初始化
	 */
	private void initView() {
		ed_search = (EditText) findViewById(R.id.ed_search);
		ed_search.setOnEditorActionListener(onEditorActionListener);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		hotWordView = (HotWordView) findViewById(R.id.hotWordView1);
		hotWordView.setOnClickHotWordListener(clickHotWordListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	/**软键盘搜索按钮的监听*/
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			 // Other editor actions are ignored.
			 if(actionId==EditorInfo.IME_ACTION_SEARCH){
				 // An empty keyword shows a toast and does not navigate.
				 if(StrUtil.isEmpty(ed_search.getText().toString())){
						ToastUtil.showShort(getActivity(), "请输入搜索关键字...");  
					}else{
						goToMallSearchResultActivity(ed_search.getText().toString());
						
					}
			 }
			// Returning false does not mark the action as consumed, including after a search has
			// started.
			return false;
		}
	};
	//前往商城搜索结果界面
	private void goToMallSearchResultActivity(String text) {
		Bundle bundle =new  Bundle();
		// The results screen reads the "keyword" extra; its getIntentData expects this key.
		bundle.putString("keyword", text);
		gotoActivity(MallSearchResultActivity.class, bundle);
	}
	//点击热词
	private OnClickHotWordListener clickHotWordListener=new OnClickHotWordListener() {
		@Override
		public void onClickHotWord(String hotWord) {
			goToMallSearchResultActivity(hotWord);
		}
	};
	
	//请求热词
	private void getHotWordReuquest() {
        MallHotwordRequest	request=new MallHotwordRequest(getActivity());
       
        // The request asks for the top 20 hot words.
        request.setTopNumber(20);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Object... objects) {
				List<Hot_word> hotWord =(List<Hot_word>) objects[0];
				List<String> list=new ArrayList<String>();
				for (Hot_word w: hotWord) {
					// Only each hot word's text goes to the view, so a tap hands back a plain
					// string.
					list.add(w.getText());
				}
				hotWordView.setHotWord(list);	
			}
		});
		request.post();
	}
}
