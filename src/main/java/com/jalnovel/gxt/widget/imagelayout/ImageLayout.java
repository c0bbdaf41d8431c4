/*
 * A row of chosen images: each added path becomes an ImageItem in ll_content and is appended to
 * imagePathList, and the index it gets there is stored in the item as its position. Removing an
 * item blanks its slot with an empty string instead of shrinking the list, so the positions held
 * by the other items stay valid; counting and getImageList skip blank slots. The add view hides
 * once the count of non-blank paths reaches maxCount and reappears when a removal drops the count
 * below it. Clicks on the add view go to an OnImageLayoutClickListener.
 */
package com.jalnovel.gxt.widget.imagelayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnovel.gxt.R;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.utils.Utils;

@SuppressLint("NewApi") public class ImageLayout extends LinearLayout implements View.OnClickListener, OnImageItemClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private View contentView;
	private LinearLayout ll_content;
	private ImageView iv_add_image;
	private OnImageLayoutClickListener onImageLayoutClickListener;
	private List<String> imagePathList = new ArrayList<String>();
	/**
	 * The add view is hidden once this many non-blank paths are held; a value set through
	 * setMaxCount only takes effect at the next add or remove.
	 */
	private int maxCount = 5;

	private long maxSize = 5 * 1024 * 1024;

	public ImageLayout(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public ImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public ImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(mContext);
		contentView = mInflater.inflate(R.layout.template_image_layout, this, true);
		ll_content = (LinearLayout) contentView.findViewById(R.id.ll_content);
		iv_add_image = (ImageView) findViewById(R.id.iv_add_image);
		iv_add_image.setOnClickListener(this);
	}

	public void setOnImageLayoutClickListener(OnImageLayoutClickListener l) {
		this.onImageLayoutClickListener = l;
	}

	public void addImageItem(String path) {
		ImageItem item = new ImageItem(mContext);
		item.setImageSource(Utils.convertToBitmap(path, 70, 70));
		item.setOnImageItemClickListener(this);
		ll_content.addView(item);
		// The item's position is the slot its path takes in imagePathList, so the first item gets 0.
		item.setPostion(imagePathList.size());

		imagePathList.add(path);

		// Only non-blank slots are counted because removals leave empty strings behind; e.g. with
		// maxCount 5, adding a fifth path gives size 5 and hides the add view.
		int size = 0;
		for (int i = 0; i < imagePathList.size(); i++) {
			if (!imagePathList.get(i).equals("")) {
				size++;
			}
		}

		if (maxCount <= size) {
			iv_add_image.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a new list of the non-blank paths in the order they were added, so changing it does
	 * not affect the layout.
	 */
	public List<String> getImageList() {
		List<String> data = new ArrayList<String>();
		for (int i = 0; i < imagePathList.size(); i++) {
			if (!imagePathList.get(i).equals("")) {
				data.add(imagePathList.get(i));
			}
		}
		return data;
	}

	/**
	 * Removes the item whose position is this path slot and blanks the slot, so the slots of the
	 * other items stay as they are.
	 */
	public void removeImageItemByPosition(int position) {
		// The view is matched by its stored position rather than its child index, because earlier
		// removals shift child indexes while positions stay fixed.
		for (int i = 0; i < ll_content.getChildCount(); i++) {
			if (((ImageItem) ll_content.getChildAt(i)).getPostion() == position) {
				ll_content.removeViewAt(i);
				break;
			}
		}
		// The position must be within imagePathList or set throws; blanking a slot that is already
		// blank leaves the list as it was.
		imagePathList.set(position, "");

		int size = 0;
		for (int i = 0; i < imagePathList.size(); i++) {
			if (!imagePathList.get(i).equals("")) {
				size++;
			}
		}

		if (maxCount > size) {
			iv_add_image.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_image:
			if (onImageLayoutClickListener != null) {
				onImageLayoutClickListener.onClickAdd();
			}
			break;
		}
	}

	@Override
	public void onClickDel(int position) {
		// Delete clicks from every child item arrive here, because addImageItem registers this
		// layout as each item's listener.
		removeImageItemByPosition(position);
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}
}
