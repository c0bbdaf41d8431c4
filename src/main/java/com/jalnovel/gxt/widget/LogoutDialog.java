/*
 * Non-cancelable alert with a fixed warning title and message, whose confirm button closes every
 * activity tracked by AppManager and then opens LoginActivity from the stored context. Each
 * getIntstance call builds a fresh builder and dialog from the given context and overwrites the
 * static dialog field, so show always acts on the dialog from the latest call.
 */
package com.jalnovel.gxt.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalnovel.gxt.activity.LoginActivity;

import x.y.afinal.app.AppManager;

public class LogoutDialog {
	private static AlertDialog dialog;
	private static LogoutDialog instance;
	private Context mContext;
	private AlertDialog.Builder builder;

	private LogoutDialog(Context context) {
		mContext = context;
		initView();
	}

	public static LogoutDialog getIntstance(Context context) {
		instance = new LogoutDialog(context);
		return instance;
	}

	private void initView() {
		builder = new AlertDialog.Builder(mContext);
		builder.setTitle("警告");
		builder.setMessage("您的账号在其它地方上线,请重新登录!");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				AppManager.getAppManager().finishAllActivity();
				Intent intent = new Intent(mContext,LoginActivity.class);
				mContext.startActivity(intent);
			}
		});
		dialog = builder.create();
		// The back key and outside taps cannot close it, which leaves the confirm button as the
		// way out.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
}
