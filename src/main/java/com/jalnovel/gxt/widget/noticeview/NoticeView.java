/*
 * Renders one notice as a view: a header with avatar, name and date, then a body filled from a
 * JSON array of text and image entries. Callers fill each part through the setters.
 * setNoticeContent parses the array, writes the text and builds one thumbnail per image entry,
 * tagging each thumbnail with its full URL. Tapping a thumbnail opens BigImageActivity with that
 * URL. Once setShowTool(true) has been called, a long press on the body opens ChatToolWindow with
 * the notice text and the id from setNoticeId.
 */
package com.jalnovel.gxt.widget.noticeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.R;
import com.jalnovel.gxt.activity.BigImageActivity;
import com.jalnovel.gxt.widget.chattool.ChatToolWindow;

import x.y.afinal.app.BaseApplication;

@SuppressLint("NewApi")
public class NoticeView extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener {

	private LayoutInflater mInflater;
	private View contentView;

	private ImageView iv_head_portail;
	private TextView tv_name;
	private TextView tv_date;
	private TextView tv_text;

	private LinearLayout ll_image;
	private LinearLayout ll_content;

	private Context mContext;

	/**
	 * Empty until setNoticeId is called; a long press passes whatever is stored here to the tool
	 * window.
	 */
	private String noticeId = "";

	/**
	 * Off by default, so long presses do nothing until setShowTool(true) is called.
	 */
	private boolean isShowTool = false;

	public NoticeView(Context context) {
		super(context);
		this.mContext = context;
		this.initView();
	}

	public NoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.initView();
	}

	public NoticeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.initView();
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		// With attachToRoot true, the layout's children join this view and inflate returns this
		// view itself, so the lookups below search this view.
		contentView = mInflater.inflate(R.layout.template_notice, this, true);

		iv_head_portail = (ImageView) contentView
				.findViewById(R.id.iv_head_portail);
		ll_image = (LinearLayout) contentView.findViewById(R.id.ll_image);
		ll_content = (LinearLayout) contentView.findViewById(R.id.ll_content);

		// Only the body answers long presses; the header does not.
		ll_content.setOnLongClickListener(this);

		tv_name = (TextView) contentView.findViewById(R.id.tv_name);
		tv_date = (TextView) contentView.findViewById(R.id.tv_date);
		tv_text = (TextView) contentView.findViewById(R.id.tv_text);
	}

	public void setDate(String time) {
		tv_date.setText(time);
	}

	public void setUserNmae(String name) {
		tv_name.setText(name);
	}

	public void setUserHeadPortail(String url) {
		// The stored value is appended as a query parameter to the fixed file-server prefix before
		// the bitmap loader is given the address.
		BaseApplication.getBitmapInstance(mContext).display(iv_head_portail,
				"http://www.files.example:8080/m/filei/readFileClient.do?url=" + url);
	}

	public void setNoticeId(String id) {
		this.noticeId = id;
	}

	public void setNoticeContent(String content) {
		// Cleared first so that repeated calls, as when the view is reused, do not pile up
		// thumbnails from an earlier notice.
		ll_image.removeAllViews();

		JSONArray jsonArray = JSON.parseArray(content);
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);

			// Each text entry overwrites tv_text, so of two text entries only the last one shows,
			// and entries of other types are skipped. For example,
			// [{type:text,data:hi},{type:image,data:a.jpg}] sets the text to hi and adds one
			// thumbnail for the prefix plus a.jpg.
			if (jsonObject.getString("type").equals("text")) {
				tv_text.setText(jsonObject.getString("data"));
			}

			else if (jsonObject.getString("type").equals("image")) {
				View noticeImage = mInflater.inflate(
						R.layout.template_notice_image, null);

				ImageView iv = (ImageView) noticeImage
						.findViewById(R.id.iv_image);
				BaseApplication.getBitmapInstance(mContext).display(
						iv,
						"http://www.files.example:8080/m/filei/readFileClient.do?url="
								+ jsonObject.getString("data"), 300,
						300);
				// The tag carries the same full URL loaded above at 300 by 300, and onClick reads
				// it back.
				iv.setTag("http://www.files.example:8080/m/filei/readFileClient.do?url="
						+ jsonObject.getString("data"));
				iv.setOnClickListener(this);

				ll_image.addView(noticeImage);
			}

		}
	}

	public String getNoticeText() {
		return tv_text.getText().toString();
	}

	@Override
	public void onClick(View v) {
		// The cast holds because this listener is only set on the thumbnails built in
		// setNoticeContent, and each of them is tagged with a String.
		String imageUrl = (String) v.getTag();

		Bundle bundle = new Bundle();
		bundle.putString("imageUrl", imageUrl);

		Intent intent = new Intent(mContext, BigImageActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	@Override
	public boolean onLongClick(View v) {
		// The text passed to the window is read from tv_text through getNoticeText, so it is the
		// last text entry shown.
		if (isShowTool) {
			ChatToolWindow.getInstance(mContext)
					.show(v, this.getNoticeText());
			ChatToolWindow.getInstance(mContext).setNoticeId(noticeId);
		}
		// Returning false reports the long press as not consumed.
		return false;
	}

	public boolean isShowTool() {
		return isShowTool;
	}

	public void setShowTool(boolean isShowTool) {
		this.isShowTool = isShowTool;
	}
}
