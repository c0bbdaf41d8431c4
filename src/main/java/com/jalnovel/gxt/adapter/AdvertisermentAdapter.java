/*
 * Binds advertisement items to rows that show a date, a title, the sender name and a banner image.
 * FinalBitmap loads the image from a fixed server endpoint with the item's image URL appended.
 * Items come only from setData, and the row count follows that list.
 */
package com.jalnovel.gxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.model.Advertiserment;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.FinalBitmap;
import x.y.afinal.app.Configure;

/**
 * 广告列表适配器
 */
public class AdvertisermentAdapter extends BaseAdapter {
	
	private List<Advertiserment> data = new ArrayList<Advertiserment>();
	private LayoutInflater mInflater;
	private FinalBitmap mFinalBitmap;
	private Context mContext;
	
	public AdvertisermentAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mFinalBitmap = FinalBitmap.create(mContext);
		// The same drawable is shown while an image loads and when loading fails.
		mFinalBitmap.configLoadfailImage(R.drawable.ic_loading_ads);
		mFinalBitmap.configLoadingImage(R.drawable.ic_loading_ads);
	}
	
	public void setData(List<Advertiserment> a){
		// Stores the list by reference without a refresh, so the caller must notify the adapter.
		data = a;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem gives null and getItemId gives 0 for every position, so callers cannot get an
		// item through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.template_advertisement_item, null);
			viewHolder = new ViewHolder();
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.tv_advertisement_date);
			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.ll_advertisement);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.iv_advertisement);
			viewHolder.intro = (TextView) convertView
					.findViewById(R.id.tv_advertisement_intro);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.date.setText(data.get(position).getDate());
		viewHolder.intro.setText(data.get(position).getTitle());
		// The view with id tv_time shows the item's from_name value.
		viewHolder.time.setText(data.get(position).getFrom_name());
		ViewGroup.LayoutParams lp = viewHolder.image
				.getLayoutParams();
		// The image width is 90% of Configure.screenWidth and the height is one third of it, e.g.
		// 1080 gives 972 by 360; both are set on every bind.
		lp.width = (int) (Configure.screenWidth * 0.9);
		lp.height = Configure.screenWidth / 3;
		viewHolder.image.setLayoutParams(lp);
		// The request URL is the fixed endpoint followed by getImageUrl() as the url query value.
		mFinalBitmap.display(viewHolder.image,
				"http://www.school-app.example:8080/m/filei/readFileClient.do?url="
				+ data.get(position).getImageUrl());
		return convertView;
	}
	
	private class ViewHolder {

		public TextView date, intro, time;
		public LinearLayout layout;
		public ImageView image;

	}

}
