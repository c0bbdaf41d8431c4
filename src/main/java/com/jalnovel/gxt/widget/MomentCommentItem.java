/*
 * Row view for one comment: it inflates a comment template into itself and fills a name label and
 * a comment label. The setters only write text, and setName appends a colon, so "A" shows as "A:"
 * in front of the comment.
 */
package com.jalnovel.gxt.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;

@SuppressLint("NewApi")
public class MomentCommentItem extends LinearLayout {
	private Context mContext;
	private LayoutInflater mInflater;
	private View contentView;
	private LinearLayout ll_comment;
	private TextView tv_name,tv_comment;

	public MomentCommentItem(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public MomentCommentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public MomentCommentItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		contentView = mInflater.inflate(
				R.layout.template_moment_comment_item, this, true);

		ll_comment = (LinearLayout) contentView.findViewById(R.id.ll_comment);
		tv_comment = (TextView) contentView.findViewById(R.id.tv_comment);
		tv_name = (TextView) contentView.findViewById(R.id.tv_name);
	}
	
	public void setName(String name) {
		// A null name shows as "null:", because string concatenation turns null into that text.
		tv_name.setText(name+":");
	}
	
	public void setComment(String content) {
		tv_comment.setText(content);
	}
}
