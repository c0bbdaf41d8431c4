/*
 * Builds loading dialogs that show a tip text and do not close on a touch outside.
 * createProgressDialog uses the platform ProgressDialog. The other two inflate the same loading
 * layout, put the tip into its tv_tip view and apply the loading style, one through an AlertDialog
 * builder and one as a bare Dialog. None of them shows the dialog; the caller does.
 */
package com.jalnovel.gxt.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnovel.gxt.R;

/**
 * 提示对话框工具类
 */
public class DialogUtil {

	/**
	 * 创建ProgressDialog
	 * @param context
	 * @param tip
	 * @return ProgressDialog
	 */
	public static ProgressDialog createProgressDialog(Context context,String tip) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(tip);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	/**
	 * 创建AlertDialog
	 * @param context
	 * @param tip
	 * @return AlertDialog
	 */
	public static AlertDialog createAlertDialog(Context context,String tip){
		// Wrapping the context in the loading style themes the dialog the builder creates, while
		// the layout is inflated with the plain context.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.style_loading_dialog));
		LayoutInflater mInflater = LayoutInflater.from(context);
		View contentView = mInflater.inflate(R.layout.template_loading_dialog, null);
		TextView tv_tip = (TextView)contentView.findViewById(R.id.tv_tip);
		tv_tip.setText(tip);
		
		builder.setView(contentView);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	public static Dialog createDialog(Context context,String tip){
		// Passing the style to the Dialog constructor makes it the dialog's theme directly, with
		// no builder involved.
		Dialog dialog = new Dialog(context, R.style.style_loading_dialog);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View contentView = mInflater.inflate(R.layout.template_loading_dialog, null);
		TextView tv_tip = (TextView)contentView.findViewById(R.id.tv_tip);
		tv_tip.setText(tip);
		
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
