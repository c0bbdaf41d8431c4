/*
 * Main screen that hosts four tab fragments in one container. All four are added once in
 * initFragment; switching tabs hides every fragment and shows the chosen one in a fresh
 * transaction, and updates the bottom buttons. A static instance reference lets other code reach
 * changeMsgCount while this activity is alive; it is cleared in onDestroy. onResume passes the
 * resume on to whichever tab is shown. Pressing back twice within three seconds exits the app
 * through AppManager.
 */
package com.jalnovel.gxt.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.fragment.ContactFragment;
import com.jalnovel.gxt.fragment.FoundFragment;
import com.jalnovel.gxt.fragment.MessageFragment;
import com.jalnovel.gxt.fragment.MineFragment;

import x.y.afinal.app.AppManager;
import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

public class ContentActivity extends BaseActivity implements
		OnClickListener {
	private static final String TASK = "BaseActivity_Task";
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no instance is
	 * alive.
	 */
	private static ContentActivity instance = null;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private MessageFragment fg_message;
	private ContactFragment fg_contact;
	private FoundFragment fg_found;
	private MineFragment fg_mine;
	private Button btn_message;
	private Button btn_contact;
	private Button btn_found;
	private Button btn_mine;


	/**
	 * Index of the visible tab, written by selectFragment and read by onResume.
	 */
	private int currentIndex = 0;
	private static final int FRAGMENT_MESSAGE = 0;
	private static final int FRAGMENT_CONTACT = FRAGMENT_MESSAGE + 1;
	private static final int FRAGMENT_FOUND = FRAGMENT_MESSAGE + 2;
	private static final int FRAGMENT_MINE = FRAGMENT_MESSAGE + 3;

	private FrameLayout layout;
	/**
	 * Unread-count badge on the message tab, written by changeMsgCount.
	 */
	private static TextView tv_msg_count;

	/**
	 * Time of the last back press that showed the warning. Starting at 0 makes the first press
	 * always warn.
	 */
	private long lastTime = 0;
	/**
	 * Double-press window for exiting, in milliseconds.
	 */
	private int exitTime = 3 * 1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		instance = this;
		initView();
		initFragment();
		selectFragment(FRAGMENT_MESSAGE);
	}
	@Override
	protected void onResume() {
		super.onResume();
		switch (currentIndex) {
		case FRAGMENT_MESSAGE:
			// Only the visible fragment gets this forwarded onResume call.
			fg_message.onResume();
			break;
		case FRAGMENT_CONTACT:
			fg_contact.onResume();
			break;
		case FRAGMENT_MINE:
			fg_mine.onResume();
			break;
		case FRAGMENT_FOUND:
			fg_found.onResume();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	public static ContentActivity getInstance(){
		return instance;
	}

	private void initView() {
		layout = (FrameLayout) findViewById(R.id.layout);
		btn_contact = (Button) findViewById(R.id.btn_contact);
		btn_contact.setOnClickListener(this);
		btn_message = (Button) findViewById(R.id.btn_message);
		btn_message.setOnClickListener(this);
		btn_mine = (Button) findViewById(R.id.btn_mine);
		btn_mine.setOnClickListener(this);
		btn_found = (Button) findViewById(R.id.btn_found);
		btn_found.setOnClickListener(this);
		tv_msg_count = (TextView) findViewById(R.id.tv_msg_count);
	}

	private void initFragment() {
		fg_message = new MessageFragment();
		fg_contact = new ContactFragment();
		fg_mine = new MineFragment();
		fg_found = new FoundFragment();
		fragmentManager = getSupportFragmentManager();
		// All four fragments go into the same container in one transaction; after this their
		// visibility changes only through hide and show.
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.layout, fg_message);
		fragmentTransaction.add(R.id.layout, fg_contact);
		fragmentTransaction.add(R.id.layout, fg_mine);
		fragmentTransaction.add(R.id.layout, fg_found);
		fragmentTransaction.commit();
	}

	@SuppressLint("CommitTransaction")
	private void selectFragment(int index) {
		currentIndex = index;
		// A new transaction is started on each switch, because a committed FragmentTransaction
		// cannot be committed again.
		fragmentTransaction = fragmentManager.beginTransaction();
		// Hiding all four first and then showing one leaves exactly one fragment visible.
		hideFragments();
		switch (index) {
		case FRAGMENT_MESSAGE:
			fragmentTransaction.show(fg_message);
			changeBottomTabState(btn_message);
			break;
		case FRAGMENT_CONTACT:
			fragmentTransaction.show(fg_contact);
			fg_contact.onResume();// 加载数据
			changeBottomTabState(btn_contact);
			break;
		case FRAGMENT_FOUND:
			fragmentTransaction.show(fg_found);
			changeBottomTabState(btn_found);
			break;
		case FRAGMENT_MINE:
			fragmentTransaction.show(fg_mine);
			changeBottomTabState(btn_mine);
			break;
		default:
			break;
		}
		fragmentTransaction.commit();
	}

	private void hideFragments() {
			fragmentTransaction.hide(fg_message);
			fragmentTransaction.hide(fg_contact);
			fragmentTransaction.hide(fg_mine);
			fragmentTransaction.hide(fg_found);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_message:
			selectFragment(FRAGMENT_MESSAGE);
			break;
		case R.id.btn_contact:
			selectFragment(FRAGMENT_CONTACT);
			break;
		case R.id.btn_found:
			selectFragment(FRAGMENT_FOUND);
			break;
		case R.id.btn_mine:
			selectFragment(FRAGMENT_MINE);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets all four buttons to white and enabled, then marks the chosen one. The chosen one is
	 * disabled, so tapping the active tab again does nothing.
	 */
	private void changeBottomTabState(View view) {
		btn_contact.setTextColor(Color.WHITE);
		btn_found.setTextColor(Color.WHITE);
		btn_message.setTextColor(Color.WHITE);
		btn_mine.setTextColor(Color.WHITE);

		btn_contact.setEnabled(true);
		btn_found.setEnabled(true);
		btn_message.setEnabled(true);
		btn_mine.setEnabled(true);

		view.setEnabled(false);
		((Button) view).setTextColor(0xFF289FCA);

	}
	/**
	 * 设置消息个数
	 * @param count
	 */
	public void changeMsgCount(int count){
		// For example, 0 hides the badge, 42 shows "42", and 150 shows "99+".
		if(count == 0){
			tv_msg_count.setVisibility(View.GONE);
		}else{
			tv_msg_count.setVisibility(View.VISIBLE);
			if(count > 99){
				tv_msg_count.setText("99+");
			}else{
				tv_msg_count.setText(String.valueOf(count));
			}
		}
	}
	/**
	 * 点击返回键键盘退出系统
	 */
	@Override
	public void onBackPressed() {
		// With lastTime at 0 the first press warns and records the time. A second press 1200 ms
		// later is within 3000 ms and exits; one 4000 ms later warns again and resets the time.
		if (System.currentTimeMillis() - lastTime < exitTime) {
			AppManager.getAppManager().AppExit(getActivity(), true);
		} else {
			lastTime = System.currentTimeMillis();
			ToastUtil.showShort(this.getActivity(), "别再按啦,再按就退出啦...");
		}
	}
}
