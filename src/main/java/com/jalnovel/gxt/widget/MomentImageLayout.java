/*
 * Vertical LinearLayout that lays out a list of image URLs as rows of up to three fixed-size
 * ImageViews, and loads each picture through the app's bitmap loader. Each image is tagged with
 * its index, and this layout, as the click listener for all of them, reports that index to an
 * optional OnClickMomentImageListener. setImageWH must be called before setImageList, because the
 * size is read only when the image views are created.
 */
package com.jalnovel.gxt.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseApplication;

@SuppressLint("NewApi")
public class MomentImageLayout extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private OnClickMomentImageListener onClickMomentImageListener;
	/**
	 * Width and height in pixels for every image; both stay 0 until setImageWH, and images built
	 * with 0 get no room.
	 */
	private int width = 0;
	private int height = 0;
	private List<String> imageUrlList = new ArrayList<String>();// 地址

	public MomentImageLayout(Context context) {
		super(context);
		mContext = context;
		setOrientation(VERTICAL);
	}

	public MomentImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOrientation(VERTICAL);
	}

	public MomentImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setOrientation(VERTICAL);
	}

	public void setImageWH(int w, int h) {
		width = w;
		height = h;
	}

	public void setImageList(List<String> data) {
		// Clearing both the list and the child views first makes each call a full rebuild rather
		// than an append.
		imageUrlList.clear();
		this.removeAllViews();
		// The URLs are copied into this layout's own list, so the caller's list is never emptied
		// here and later changes to it are not reflected until setImageList is called again.
		imageUrlList.addAll(data);
		LinearLayout ll_image = null;
		for (int i = 0; i < imageUrlList.size(); i++) {
			// 每隔3个，重新创建一个LinearLayout放ImageView
			if (i % 3 == 0) {
				LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ll_image = new LinearLayout(mContext);
				ll_image.setOrientation(LinearLayout.HORIZONTAL);
				ll_image.setLayoutParams(lllp);
				addView(ll_image);
			}

			ImageView image = new ImageView(mContext);
			LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
					width, height);
			imageLp.setMargins(3, 3, 3, 3);
			image.setLayoutParams(imageLp);
			// The tag holds the list position as an Integer, and onClick casts it back. With seven
			// URLs the rows hold 3, 3 and 1 images, and tapping the last image reports 6.
			image.setTag(i);
			image.setOnClickListener(this);	
			BaseApplication.getBitmapInstance(mContext).display(image,
					imageUrlList.get(i));
			ll_image.addView(image);
		}
	}

	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
		if (onClickMomentImageListener != null) {
			onClickMomentImageListener.onClickMomentImage(position);
		}
	}

	public void setOnClickMomentImageListener(OnClickMomentImageListener listener) {
		this.onClickMomentImageListener = listener;
	}
	
	public interface OnClickMomentImageListener {
		public void onClickMomentImage(int position);
	}
}
