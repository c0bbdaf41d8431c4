package com.jalnovel.gxt.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.activity.PublishStateActivity;

/**
 * "Today" row at the top of the user's own moments, in the same date column as MyMomentsItem;
 * tapping it opens PublishStateActivity to post a new moment.
 */
public class MyMomentsToday extends LinearLayout implements View.OnClickListener {
	private Context mContext;

	public MyMomentsToday(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.template_mymoments_today, this, true);
		// Only tv_text takes the tap, not the whole row.
		contentView.findViewById(R.id.tv_text).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Started from the constructor's context with no NEW_TASK flag, so that context must be an
		// Activity.
		mContext.startActivity(new Intent(mContext, PublishStateActivity.class));
	}
}
