/*
 * Shows the shake history as rows of user name, timestamp and avatar. Each bind hides the sex
 * icon, and shows the formatted date in the intro field. It then loads the user's picture through
 * the application's bitmap loader from the server file endpoint. Data is set by reference and
 * getItem returns the entry at a position.
 */
package com.jalnovel.gxt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.model.ShakeHistory;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseApplication;
import x.y.afinal.utils.DateUtil;

public class ShakingHistoryAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private List<ShakeHistory> data = new ArrayList<ShakeHistory>();

	private int[] resSex = { R.drawable.ic_sex_women, R.drawable.ic_sex_man };

	public ShakingHistoryAdapter(Activity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
	}

	/**
	 * Keeps the caller's list reference and does not redraw; the caller must notify.
	 */
	public void setData(List<ShakeHistory> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ShakeHistory getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are looked up once per inflated row and cached in the tag for reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.template_shaking_history_item, null);
			viewHolder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_Head_portrait);
			viewHolder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_intro = (TextView) convertView.findViewById(R.id.tv_intro);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_name.setText(data.get(position).getUserName());
		// The sex icon is hidden on every bind, so rows never show it.
		viewHolder.iv_sex.setVisibility(View.GONE);
		// The date is formatted with DateUtil's year-month-day hour-minute-second pattern and
		// shown in the intro field.
		viewHolder.tv_intro.setText(DateUtil.getStringByFormat(data.get(position).getDate(), DateUtil.dateFormatYMDHMS));
		// The user's picture value is appended as the url parameter of the server's file-read
		// endpoint.
		BaseApplication.getBitmapInstance(mActivity).display(viewHolder.iv_image,
				"http://www.school-app.example:8080/m/filei/readFileClient.do?url="+data.get(position).getUserPic());

		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_image;
		private ImageView iv_sex;
		private TextView tv_name;
		private TextView tv_intro;
	}
}
