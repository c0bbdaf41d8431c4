/*
 * Header view that inflates a template holding a user name label and an avatar. setUserImage loads
 * the avatar through the app's bitmap loader from a fixed file-server address plus the given path,
 * and setUserName sets the label. A tap on the avatar opens MyMomentsActivity from the stored
 * context, but only while canClick is true. canClick is true by default and is switched by
 * setUserImageClickState.
 */
package com.jalnovel.gxt.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.activity.MyMomentsActivity;

import x.y.afinal.app.BaseApplication;

@SuppressLint("NewApi")
public class MomentsHeader extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private View contentView;
	private TextView tv_name;
	private ImageView iv_user;
	/**
	 * Read on every avatar tap, so a change takes effect at once without rebinding.
	 */
	private boolean canClick = true;
	
	public MomentsHeader(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public MomentsHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public MomentsHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		contentView = mInflater.inflate(R.layout.template_moment_header, this, true);
		
		tv_name = (TextView) contentView.findViewById(R.id.tv_name);
		iv_user = (ImageView) contentView.findViewById(R.id.iv_user_image);
		iv_user.setOnClickListener(this);
	}
	
	/**
	 * The argument is the server-side path; it is appended to the read address unchanged.
	 */
	public void setUserImage(String imageUrl){
		BaseApplication.getBitmapInstance(mContext).display(iv_user,
				"http://files.example:8080/m/filei/readFileClient.do?url="+imageUrl);
	}
	
	public void setUserName(String name){
		tv_name.setText(name);
	}
	
	public void setUserImageClickState(boolean isClick) {
		this.canClick = isClick;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_image:
			if (canClick) {
				Intent intent = new Intent(mContext,MyMomentsActivity.class);
				mContext.startActivity(intent);
			}
			
			break;

		default:
			break;
		}
	}
}
