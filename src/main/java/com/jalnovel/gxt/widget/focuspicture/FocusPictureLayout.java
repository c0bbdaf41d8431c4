/*
 * Shows a carousel of images loaded from URLs, with a row of dots marking the current page and a
 * callback giving a tapped picture's position. setPic builds one ImageView and one dot per URL,
 * then installs a new FocusPicAdapter that serves the views from picList. onPageSelected repaints
 * the dots. play() starts playTask, which moves to the next page every PLAY_TIME milliseconds and
 * wraps around. onDetachedFromWindow stops it. Call setPic before play so there are pages to turn.
 */
package com.jalnovel.gxt.widget.focuspicture;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnovel.gxt.R;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseApplication;

/**
 * 焦点图：按地址加载的图片轮播，下方圆点指示当前页，点击图片回调其位置
 */
public class FocusPictureLayout extends RelativeLayout implements ViewPager.OnPageChangeListener {
	/** 自动翻页间隔 */
	private static final long PLAY_TIME = 3000;
	private Context mContext;
	private ViewPager vp_focusPic;
	private LinearLayout ll_point;
	private List<ImageView> picList = new ArrayList<ImageView>();
	private OnClickPicListener onClickPicListener;

	/**
	 * Reposts itself on every run, so it keeps going until removeCallbacks removes it.
	 */
	private Runnable playTask = new Runnable() {
		@Override
		public void run() {
			// Skipping an empty list avoids a modulo by zero.
			if (picList.size() > 0) {
				// With 3 pictures on page 2, (2+1)%3 = 0 goes back to the first.
				vp_focusPic.setCurrentItem((vp_focusPic.getCurrentItem() + 1) % picList.size());
			}
			postDelayed(this, PLAY_TIME);
		}
	};

	public FocusPictureLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.layout_focuspic, this, true);
		vp_focusPic = (ViewPager) findViewById(R.id.vp_focusPic);
		ll_point = (LinearLayout) findViewById(R.id.ll_point);
		vp_focusPic.setOnPageChangeListener(this);
	}

	/**
	 * 设置图片地址，每个地址一页
	 */
	public void setPic(List<String> urls) {
		// Clearing first means a second call replaces the old pictures and dots instead of adding
		// to them.
		picList.clear();
		ll_point.removeAllViews();
		for (int i = 0; i < urls.size(); i++) {
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			BaseApplication.getBitmapInstance(mContext).display(iv, urls.get(i));
			// A final copy of i lets each click listener report its own position.
			final int position = i;
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClickPicListener != null) {
						onClickPicListener.onClickPic(position);
					}
				}
			});
			picList.add(iv);
			ImageView point = new ImageView(mContext);
			point.setPadding(4, 0, 4, 0);
			ll_point.addView(point);
		}
		// A fresh adapter makes the ViewPager rebuild its pages from the new picList.
		vp_focusPic.setAdapter(new FocusPicAdapter());
		// Marks the first dot straight away, since nothing has yet reported a page change for the
		// new pages.
		onPageSelected(0);
	}

	/**
	 * 开始自动轮播
	 */
	public void play() {
		// Removing any pending task first keeps only one in the queue, so repeated play() calls do
		// not speed up paging.
		removeCallbacks(playTask);
		postDelayed(playTask, PLAY_TIME);
	}

	public void setOnClickPicListener(OnClickPicListener l) {
		this.onClickPicListener = l;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop so it does not keep reposting after the view has left the window.
		removeCallbacks(playTask);
		super.onDetachedFromWindow();
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < ll_point.getChildCount(); i++) {
			((ImageView) ll_point.getChildAt(i)).setImageResource(i == position
					? R.drawable.ic_point_mall_is_focus : R.drawable.ic_point_mall_no_focus);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class FocusPicAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is the stored ImageView itself, which isViewFromObject checks by identity;
			// destroyItem only detaches it, so the same view is added again later.
			container.addView(picList.get(position));
			return picList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
