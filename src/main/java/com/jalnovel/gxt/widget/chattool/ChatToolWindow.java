/*
 * Shows one shared popup bar above a chat item, with forward, copy, collect and delete actions.
 * Callers get the single instance, may change which items are visible, set the notice id and
 * listener, then call show with an anchor and its text. Clicks act on that stored text and id, and
 * collect and delete report to the listener.
 */
package com.jalnovel.gxt.widget.chattool;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.activity.SelectTranspondActivity;
import com.jalnovel.gxt.db.NoticeDBHelper;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.chattool.listener.OnRefreshListener;

import x.y.afinal.app.DLog;
import x.y.afinal.widget.ToastUtil;

public class ChatToolWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Built with the first Context given; later calls with a different Context still get this
	 * window.
	 */
	private static ChatToolWindow instance = null;

	private View contentView;
	private Context mContext;
	private LayoutInflater mInflater;
	private String contentText = "";
	private TextView tv_forwarding, tv_copy, tv_collect, tv_del;

	private NoticeDBHelper noticeDBHelper;
	public OnRefreshListener mOnRefreshListener;
	private String noticeId = "";
	/**
	 * Bar width used for centering in show; it stays 0 until setItemVisibility or showAllItem
	 * runs.
	 */
	private int toolWidth = 0;

	/**
	 * Order is forward, copy, collect, delete, so index 0 in setItemVisibility is forward and 3 is
	 * delete.
	 */
	private View[] viewArray;

	private ChatToolWindow(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		contentView = mInflater.inflate(R.layout.template_chat_tool, null);
		initView();
	}

	public static ChatToolWindow getInstance(Context context) {
		if (instance == null) {
			instance = new ChatToolWindow(context);
		}
		return instance;
	}

	/**
	 * 根据需求显示或隐藏某一项
	 */
	public void setItemVisibility(int index, int visibility) {
		viewArray[index].setVisibility(visibility);
		toolWidth = caculateToolWidth(contentView, true);
	}
	
	private int caculateToolWidth(View v, boolean isFromViewGroup) {
		int widthTemp = 0;
		// Measuring gives a width before layout; the other branch reads the laid-out width, which
		// is 0 for a view not yet drawn.
		if (isFromViewGroup) {
			v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			widthTemp = v.getMeasuredWidth();
		} else {
			widthTemp = v.getWidth();
		}
		return widthTemp;

	}

	public void showAllItem() {
		for (View v : viewArray) {
			v.setVisibility(View.VISIBLE);
		}
		toolWidth = caculateToolWidth(contentView, true);
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	private void initView() {
		// The helper is bound to the user who is logged in when the single instance is built.
		noticeDBHelper = new NoticeDBHelper(mContext, UserSharedPreference
				.getInstance(mContext).getUser().getId());
		tv_del = (TextView) contentView.findViewById(R.id.tv_del);
		tv_del.setOnClickListener(this);
		tv_forwarding = (TextView) contentView.findViewById(R.id.tv_forwarding);
		tv_forwarding.setOnClickListener(this);
		tv_copy = (TextView) contentView.findViewById(R.id.tv_copy);
		tv_copy.setOnClickListener(this);
		tv_collect = (TextView) contentView.findViewById(R.id.tv_collect);
		tv_collect.setOnClickListener(this);
		viewArray = new View[] { tv_forwarding, tv_copy, tv_collect, tv_del };

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());

	}

	public void setOnRefreshListener(OnRefreshListener l) {
		this.mOnRefreshListener = l;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forwarding:
			// Forwarding puts the text on the clipboard before opening the forward screen.
			copy(contentText, mContext);
			transpond();
			break;
		case R.id.tv_copy:
			if (isShowing()) {
				dismiss();
			}
			copy(contentText, mContext);
			ToastUtil.showShort(mContext, "已经复制到剪贴板...");
			break;
		case R.id.tv_collect:
			collect();
			dismiss();
			break;
		case R.id.tv_del:
			delete();
			break;
		default:
			break;
		}
	}

	public void show(View anchorView, String content) {
		contentText = content;
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		if (isShowing()) {
			dismiss();
		}
		int achorViewWidth = caculateToolWidth(anchorView, false);

		DLog.d("----------------->", "location[0]:" + location[0]);
		DLog.d("----------------->", "location[1]:" + location[1]);

		// 工具条水平居中于锚点视图之上
		int xOffset = (int) (location[0] + achorViewWidth * 0.5
				- toolWidth * 0.5);
		// Example: an anchor at x 100 and 200 wide, with a bar 300 wide, gives 100 + 100 - 150 =
		// 50. Math.abs turns -100 into 100, and the bar sits 110 pixels above the anchor's top.
		showAtLocation(anchorView, Gravity.NO_GRAVITY, Math.abs(xOffset),
				location[1] - 110);
	}

	/**
	 * 复制到粘贴板
	 */

	@TargetApi(11)
	private void copy(String copiedText, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(copiedText.trim());
	}

	@TargetApi(11)
	public static String paste(Context context) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getText().toString().trim();
	}

	private void transpond() {
		Intent intent = new Intent(mContext, SelectTranspondActivity.class);
		mContext.startActivity(intent);
		dismiss();
	}

	private void delete() {
		if (mOnRefreshListener != null) {
			// Deletion itself is left to the listener; without a listener, the click only closes
			// the window.
			mOnRefreshListener.onDelNoice(noticeId);
		}
		dismiss();
	}

	private void collect() {
		// Uses the id from setNoticeId and writes the change before the listener is notified.
		noticeDBHelper.collectNotice(noticeId, 1);
		ToastUtil.showShort(mContext, "已经加入收藏...");
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onCollect(noticeId);
		}
		dismiss();
	}
}
