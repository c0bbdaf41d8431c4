/*
 * Builds and posts one status-bar notification per showNotification call, and it can open an
 * activity with extras when tapped. showNotification first stores the target activity, bundle and
 * sound and vibration choices in fields. initView then reads those fields to fill a new
 * Notification, so it depends on that order. The NotificationManager and the time of the last post
 * are static and shared by all instances. A post within one second of the previous one loses its
 * sound and vibration.
 */
package com.jalnovel.gxt.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnovel.gxt.R;

import x.y.afinal.app.BaseActivity;

/**
 * 推送信息通知管理类
 */
public class PushNotification {

	/**
	 * Ids passed to notify. A second post with the same id replaces the first.
	 */
	public static final int MESSAGE_NOTIFICATION_NORMAL_ID = 1;
	public static final int MESSAGE_NOTIFICATION_ADS_ID = 2;
	public static final int MESSAGE_NOTIFICATION_NOTICE_ID = 3;
	public static final int MESSAGE_NOTIFICATION_WORK_ID = 4;
	
	
	private static final long STOP_TIME = 1000;// 如果推送间隔时间不超过1秒钟，就使用静音和禁止震动
	
	private Context mContext;
	private Notification messageNotification;
	private static NotificationManager manager;
	private String message = "";// 提示文字

	private Class<? extends BaseActivity> mActivity;

	private Bundle mBundle;

	private boolean isSound;

	private boolean isVibrate;

	private static int mssageCount = 0;// 推送通知计数

	/**
	 * This is static, so the one-second window spans all instances. It is updated on every post,
	 * even a silenced one, so posts 900 ms apart stay silent after the first.
	 */
	private static long LAST_TIME = 0;//上次推送时间

	public PushNotification(Context context) {
		this.mContext = context;
	}

	/**
	 * 为Tip设置提示文字
	 */
	public void setNotificationTip(String m) {
		this.message = m;
	}

	/**
	 * Reads message, mActivity, mBundle, isSound and isVibrate, so those must be set first.
	 * Without an activity the notification gets no content intent and no title text.
	 */
	private void initView(int notifition_id) {
		messageNotification = new Notification();// 创建状态图
		messageNotification.icon = R.drawable.ic_launcher;
		messageNotification.tickerText = message;// 提示
		messageNotification.when = System.currentTimeMillis();
		messageNotification.flags = Notification.FLAG_AUTO_CANCEL;// 自动消失

		if (mActivity != null) {
			Intent intent = new Intent(mContext, mActivity);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (mBundle != null) {
				intent.putExtras(mBundle);
			}
			// One request code per notification id, so each notification keeps its own extras.
			PendingIntent pit = PendingIntent.getActivity(mContext,
					notifition_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			messageNotification.contentIntent = pit;// 关联PendingIntent
			messageNotification.setLatestEventInfo(mContext, message, "点击查看", pit);
		}
		/** 设置默认声音和振动 */
		if (isSound && isVibrate) {
			messageNotification.defaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;
		} else if (isSound && !isVibrate) {
			messageNotification.defaults = Notification.DEFAULT_SOUND;
		} else if (!isSound && isVibrate) {
			messageNotification.defaults = Notification.DEFAULT_VIBRATE;
		}
	}

	/**
	 * Resets the static counter shared by all instances.
	 */
	public static void clearMessageCount() {
		// 清零消息计数
		mssageCount = 0;
	}

	/**
	 * 推送通知
	 */
	public void showNotification(int notifition_id,
			Class<? extends BaseActivity> activity, Bundle bundle, boolean isSound,
			boolean isVibrate) {
		mActivity = activity;
		mBundle = bundle;
		this.isSound = isSound;
		this.isVibrate = isVibrate;
		// 如果两次间隔时间不超过1秒钟，没有声音和振动
		long nowTime = System.currentTimeMillis();
		// Example: with the last post at 5000 ms and now at 5800, the gap is 800 <= 1000, so the
		// post is silent. Now at 6001 gives 1001, which keeps the caller's flags. On the first
		// call LAST_TIME is 0, so the gap is large.
		if (nowTime - LAST_TIME <= STOP_TIME) {
			this.isSound = false;
			this.isVibrate = false;
		}
		LAST_TIME = nowTime;
		// Fetched once and cached in the static field for all later calls.
		if (manager == null) {
			manager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		initView(notifition_id);
		manager.notify(notifition_id, messageNotification);
	}

}
