/*
 * Drop-down popup, 40% of the screen wide, with up to four actions: start chat, release homework,
 * release notice and release urgent notice. init takes one of the FLAG values, shows all rows,
 * then sets labels and hides rows to suit that flag. A click on a row starts the matching
 * activity, and every click closes the menu.
 */
package com.jalnovel.gxt.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.activity.ReleaseNoticeActivity;
import com.jalnovel.gxt.activity.ReleaseUrgentNotice;
import com.jalnovel.gxt.activity.ReleaseWorkActivity;
import com.jalnovel.gxt.activity.StartChatActivity;

import x.y.afinal.app.Configure;

/**
 * Silences lint's API level checks for this class.
 */
@SuppressLint("NewApi")
public class DropMenu extends PopupWindow implements OnClickListener {

	/**
	 * The flags choose the visible rows: CHAT shows only chat, NOTICE shows chat and notice,
	 * HOMEWORK shows chat and homework, ALL shows every row but urgent notice, and SUPER shows all
	 * four.
	 */
	public static final int FLAG_CHAT = 0x00;
	public static final int FLAG_NOTICE = 0x01;
	public static final int FLAG_HOMEWORK = 0x02;
	public static final int FLAG_ALL = 0x03;
	public static final int FLAG_SUPER = 0x04;
	/**
	 * Holds the flag from the last init call; nothing else reads it.
	 */
	private int flag_now = 0;

	private View contentView;
	private Context mContext;
	private LayoutInflater mInflater;
	private LinearLayout ll_homework, ll_notice, ll_message, ll_urgent_notice;
	private TextView tv_homework,tv_message, tv_notice, tv_urgent_notice;

	/**
	 * Labels set by initMenuItem; rows it does not label keep their layout text.
	 */
	private String item_message = "发起聊天";
	private String item_work = "发布作业";
	private String item_notice = "发布通知";
	private String item_urgent_notice = "发布紧急通知";

	public DropMenu(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	/**
	 * 显示/隐藏MENU项
	 * 
	 * @param flag
	 */
	private void initMenuItem(int flag) {
		// Resetting every row to visible means each init starts from a full menu, so rows hidden
		// by an earlier flag come back; showAll repeats the same four calls.
		ll_message.setVisibility(View.VISIBLE);
		ll_homework.setVisibility(View.VISIBLE);
		ll_notice.setVisibility(View.VISIBLE);
		ll_urgent_notice.setVisibility(View.VISIBLE);
		showAll();
		// An unknown flag matches no case and leaves all four rows visible with their layout
		// labels.
		switch (flag) {
		case FLAG_ALL:
			tv_message.setText(item_message);
			tv_homework.setText(item_work);
			tv_notice.setText(item_notice);
			ll_urgent_notice.setVisibility(View.GONE);
			break;
		case FLAG_SUPER:
			tv_message.setText(item_message);
			tv_homework.setText(item_work);
			tv_notice.setText(item_notice);
			tv_urgent_notice.setText(item_urgent_notice);
			break;
		case FLAG_CHAT:
			tv_homework.setText(item_work);
			ll_homework.setVisibility(View.GONE);
			ll_notice.setVisibility(View.GONE);
			ll_urgent_notice.setVisibility(View.GONE);
			break;
		case FLAG_NOTICE:
			tv_notice.setText(item_notice);
			ll_homework.setVisibility(View.GONE);
			tv_message.setText(item_message);
			ll_urgent_notice.setVisibility(View.GONE);
			break;
		case FLAG_HOMEWORK:
			tv_message.setText(item_message);
			tv_homework.setText(item_work);
			ll_notice.setVisibility(View.GONE);
			ll_urgent_notice.setVisibility(View.GONE);
			break;
		}
	}

	private void showAll() {
		ll_urgent_notice.setVisibility(View.VISIBLE);
		ll_homework.setVisibility(View.VISIBLE);
		ll_message.setVisibility(View.VISIBLE);
		ll_notice.setVisibility(View.VISIBLE);
	}

	public void init(int flag) {
		flag_now = flag;
		initMenuItem(flag_now);
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		contentView = mInflater.inflate(R.layout.widget_droplist, null);
		ll_homework = (LinearLayout) contentView.findViewById(R.id.ll_homework);
		ll_homework.setOnClickListener(this);
		ll_notice = (LinearLayout) contentView.findViewById(R.id.ll_notice);
		ll_notice.setOnClickListener(this);
		ll_message = (LinearLayout) contentView.findViewById(R.id.ll_message);
		ll_message.setOnClickListener(this);
		ll_urgent_notice = (LinearLayout) contentView.findViewById(R.id.ll_urgent_notice);
		ll_urgent_notice.setOnClickListener(this);
		tv_homework = (TextView) contentView.findViewById(R.id.tv_homework);
		tv_message = (TextView) contentView.findViewById(R.id.tv_message);
		tv_notice = (TextView) contentView.findViewById(R.id.tv_notice);
		tv_urgent_notice = (TextView) contentView.findViewById(R.id.tv_urgent_notice);

		setContentView(contentView);
		// Example: a 1080-pixel screen gives a 432-pixel menu; Configure.screenWidth must be set
		// before construction.
		setWidth((int) (Configure.screenWidth * 0.4));
		setHeight(LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		setOutsideTouchable(false);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_message:
			intent = new Intent(mContext, StartChatActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.ll_homework:
			intent = new Intent(mContext, ReleaseWorkActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.ll_notice:
			intent = new Intent(mContext, ReleaseNoticeActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.ll_urgent_notice:
			intent = new Intent(mContext,ReleaseUrgentNotice.class);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
		// dismiss runs after every click, including the default case for ids not listed.
		dismiss();
	}
}
