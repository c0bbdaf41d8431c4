/*
 * Static helpers that post list requests for the stored user's contacts and groups. The contact
 * path builds a ContactDBHelper keyed by the stored user id and posts the request. On reply it
 * rewrites the local contact rows from the received list and broadcasts an intent with type 2 so a
 * listener can refresh. The group request is built and posted the same way. The service itself
 * offers no binding.
 */
package com.jalnovel.gxt.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jalnovel.gxt.db.ContactDBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.ContactListRequest;
import com.jalnovel.gxt.request.GroupListRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.ReqAdd;

import java.util.List;

import x.y.afinal.widget.ToastUtil;

/**
 * 后台网络请求服务
 */
public class BackgroundService extends Service {

	/**
	 * 联系人本地数据库
	 */
	private static ContactDBHelper contactDBHelper;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the public methods are static and need no
		// service instance.
		return null;
	}

	
	/**
	 * 拉取好友列表接口
	 * BackgroundService.getContactListRequest
	 * @param context
	 * @param mobile
	 * @param needDialog
	 */
	public static void getContactListRequest(final Context context,String mobile, final boolean needDialog) {
		// The helper lives in a static field and is rebuilt on every call, so the callback below
		// uses whichever helper the latest call created.
		contactDBHelper = new ContactDBHelper(context, UserSharedPreference.getInstance(context).getUser().getId());
		ContactListRequest request = new ContactListRequest(context);
		request.setMobileNumber(mobile);
		// Only when needDialog is true does the request get a loading tip, and the success toast
		// below follows the same flag, so silent refreshes show neither.
		if(needDialog)
			request.setLoadingDialogTip("正在拉取好友列表...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				if(needDialog)
					ToastUtil.showShort(context, "好友列表刷新成功...");
				// The first callback argument is taken to be the contact list; the cast is
				// unchecked.
				List<ReqAdd> data = (List<ReqAdd>) t[0];
				// Deleting first and then inserting lets the stored rows follow the latest reply
				// rather than pile up across refreshes.
				contactDBHelper.delAllOtherContact();
				contactDBHelper.insertIfNotExists(data);
				Intent intent = new Intent("com.jalnovel.gxt.fragment.ContactFragment.ContactBroadcase");
				// The receiver's filter must use this exact action string, and it reads type 2 to
				// know which kind of refresh happened.
				intent.putExtra("type", 2);
				context.sendBroadcast(intent);
			}
		});
		request.post();
	}
	
	
	/**
	 * 拉取群列表接口
	 * BackgroundService.getGroupListRequest
	 * @param context
	 * @param mobile
	 */
	public static void getGroupListRequest(Context context,String mobile){
		final GroupListRequest request = new GroupListRequest(context);
		request.setMobileNumber(mobile);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				
			}
		});
		request.post();
	}
}
