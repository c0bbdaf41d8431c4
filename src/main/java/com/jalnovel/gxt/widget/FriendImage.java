/*
 * Custom LinearLayout that inflates a friend-image template into itself and keeps a Friend object
 * beside the displayed picture. The Friend set through setFriend is only stored and returned by
 * getFriend, and has no effect on what is drawn. setImage is the one path to the picture: it hands
 * a file-server address to the app's shared bitmap loader for the inflated ImageView.
 */
package com.jalnovel.gxt.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.model.Friend;

import x.y.afinal.app.BaseApplication;

@SuppressLint("NewApi")
public class FriendImage extends LinearLayout {
	private Context mContext;
	private LayoutInflater mInflater;
	private View contentView;
	private ImageView image;
	private Friend mFriend;
	
	public FriendImage(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	public FriendImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public FriendImage(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		contentView = mInflater.inflate(R.layout.template_friend_image, this, true);
		image = (ImageView) contentView.findViewById(R.id.iv_friend_image);
	}

	public void setFriend(Friend f) {
		mFriend = f;
	}
	
	public Friend getFriend() {
		return mFriend;
	}

	/**
	 * The argument is appended unchanged to a fixed file-server read address, so it must be the
	 * server-side path rather than a full URL.
	 */
	public void setImage(String url) {
		BaseApplication.getBitmapInstance(getContext()).display(image,
				"http://files.example:8080/m/filei/readFileClient.do?url="+url);
	}
}
