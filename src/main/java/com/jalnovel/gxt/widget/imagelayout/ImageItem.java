/*
 * A removable image thumbnail: it inflates a template with an image view and a delete view, keeps
 * the delete view hidden until a long press on the image reveals it, and hides it again on a plain
 * tap on the image. A click on the visible delete view reports the item's stored position to the
 * registered OnImageItemClickListener, and ImageLayout both assigns that position and handles the
 * callback.
 */
package com.jalnovel.gxt.widget.imagelayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnovel.gxt.R;

@SuppressLint("NewApi") public class ImageItem extends LinearLayout implements View.OnLongClickListener, View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private View contentView;
	private ImageView iv_image;
	private ImageView iv_del;
	private OnImageItemClickListener onImageItemClickListener;
	/**
	 * Slot index assigned by the owner and returned unchanged through onClickDel; it is 0 until
	 * setPostion is called.
	 */
	private int position = 0;

	public ImageItem(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public ImageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public ImageItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		contentView = mInflater.inflate(R.layout.template_image_item, this, true);
		iv_del = (ImageView) contentView.findViewById(R.id.iv_delete);
		// The delete view starts hidden, so it can only be clicked after a long press has shown
		// it.
		iv_del.setVisibility(View.GONE);

		iv_image = (ImageView) contentView.findViewById(R.id.iv_image);

		iv_del.setOnClickListener(this);
		iv_image.setOnClickListener(this);
		iv_image.setOnLongClickListener(this);
	}

	public void setImageSource(Bitmap bitmap) {
		this.iv_image.setImageBitmap(bitmap);
	}

	@Override
	public boolean onLongClick(View v) {
		if (iv_del.getVisibility() == View.GONE) {
			iv_del.setVisibility(View.VISIBLE);
		}
		// Returning true consumes the long press, so Android does not also deliver a normal click
		// for it.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_image:
			if (iv_del.getVisibility() == View.VISIBLE) {
				iv_del.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_delete:
			// If no listener is set, a delete click does nothing.
			if (onImageItemClickListener != null) {
				onImageItemClickListener.onClickDel(position);
			}
			break;
		}
	}

	public void setOnImageItemClickListener(OnImageItemClickListener l) {
		this.onImageItemClickListener = l;
	}

	public int getPostion() {
		return position;
	}

	public void setPostion(int position) {
		this.position = position;
	}
}
