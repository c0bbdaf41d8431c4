/*
 * Shared base for the app's POST requests. It owns one FinalHttp client with one retry and a 30 *
 * 1000 timeout, an optional loading dialog, and the AjaxParams that subclasses fill in initEntity.
 * A caller sets a subclass's fields, calls initEntity, then post. The library callback parses each
 * reply as a JSON object with data, msg and status and passes these to the subclass's
 * OnRequestListener, which calls sendDataToUI to reach the screen's OnReceiveDataListener. post
 * shows the dialog, and it is hidden on the first progress event, on success and on failure.
 */
package com.jalnovel.gxt.request;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.util.DialogUtil;

import org.json.JSONObject;

import x.y.afinal.FinalHttp;
import x.y.afinal.app.DLog;
import x.y.afinal.http.AjaxCallBack;
import x.y.afinal.http.AjaxParams;
import x.y.afinal.widget.ToastUtil;

public class BaseRequest {

	public String TAG = "";
	private FinalHttp request;
	private Context mContext;
	// 设置请求重连次数
	private int reTryCount = 1;
	private int timeOut = 30 * 1000;

	private OnRequestListener mOnRequestListener;

	protected AjaxParams params;

	/** 请求返回的数据 **/
	private static final String KEY_DATA = "data";
	private static final String KEY_MSG = "msg";
	private static final String KEY_STATUS = "status";

	/** 请求的链接 **/
	public String url = "";

	private AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

		@Override
		public void onStart() {
			super.onStart();
			if (mOnRequestListener != null)
				mOnRequestListener.onStart();
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
			if (mOnRequestListener != null)
				mOnRequestListener.onLoading(count, current);
			// The dialog is hidden on the first progress event, before the reply has been parsed.
			dismissDialog();
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				if (t.equals("")) {
					DLog.e(TAG, "空字符串");
				}

				DLog.d(TAG, t);
				// An empty or non-JSON body, or a reply missing any of the three keys, throws here
				// or in the getters below. The catch only prints the error, so the subclass
				// listener is never called and only the dialog is closed.
				JSONObject jsonObject = new JSONObject(t);

				String data = jsonObject.getString(KEY_DATA);
				String msg = jsonObject.getString(KEY_MSG);
				int status = jsonObject.getInt(KEY_STATUS);

				if (mOnRequestListener != null)
					mOnRequestListener.onSuccess(data, msg, status);

			} catch (Exception e) {
				e.printStackTrace();
			}
			dismissDialog();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			t.printStackTrace();
			showErrorMsg(errorNo, strMsg);
			dismissDialog();
			if (mOnRequestListener != null)
				mOnRequestListener.onError(errorNo, strMsg);
		}
	};

	private OnReceiveDataListener mReceiveDataListener;

	// loading框
	private Dialog dialog;

	public BaseRequest(Context context) {
		// getClass() returns the runtime subclass, so logs are tagged with names such as
		// com.jalnovel.gxt.request.BannedUserRequest.
		TAG = getClass().getName();
		mContext = context;
		request = new FinalHttp();
		request.configRequestExecutionRetryCount(reTryCount);// 设置请求重连次数
		request.configTimeout(timeOut);
	}

	public void initEntity() {
		if (params == null)
			params = new AjaxParams();
	}

	public void setLoadingDialogTip(String tip) {
		// Only the first call creates the dialog, and later calls keep the first tip.
		if (dialog == null)
			dialog = DialogUtil.createDialog(mContext, tip);
	}

	protected void setOnRequestListener(OnRequestListener l) {
		mOnRequestListener = l;
	}

	public void setOnReceiveDataListener(OnReceiveDataListener l) {
		mReceiveDataListener = l;
	}

	protected void sendDataToUI(Object... t) {
		if (mReceiveDataListener != null) {
			mReceiveDataListener.onReceive(t);
		}
	}

	/**
	 * 发送post请求，已设置loading对话框时显示
	 */
	public void post() {
		showDialog();
		// post does not call initEntity. If the caller skipped it, params is still null and the
		// request is sent with no parameters.
		if (params != null)
			postWithParams();
		else
			postNoParams();
	}

	private void postWithParams() {
		request.post(getUrl(), params, callBack);
		// 参数中可能含有密码，不写入日志
		Log.e(TAG, getUrl());
	}

	private void postNoParams() {
		request.post(getUrl(), callBack);
		Log.e(TAG, getUrl());
	}

	private void showErrorMsg(int errorNo, String strMsg) {
		Log.e(TAG, "errorNo:" + errorNo);
		// Only codes 0, 404 and 500 show a toast, with 0 getting the network-unreachable message.
		// Every other code is only logged.
		switch (errorNo) {
		case 0:
			ToastUtil.showLong(getContext(), "由于网络原因无法链接到服务器...");
			break;
		case 404:
			ToastUtil.showLong(getContext(), "请稍后再试...");
			break;
		case 500:
			ToastUtil.showLong(getContext(), "服务器繁忙...");
			break;
		default:
			break;
		}
	}

	private void showDialog() {
		if (dialog != null && !dialog.isShowing())
			dialog.show();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	protected String getUrl() {
		return url;
	}

	protected void setUrl(String url) {
		this.url = url;
	}

	protected Context getContext() {
		return mContext;
	}
}
