/*
 * Lists the members of a class group. Each row shows the member's name, avatar and
 * speaking-permission icon. setData only swaps the list reference, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.jalnovel.gxt.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.qh.model.GroupUser;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseApplication;

public class ClassGroupAdapter extends BaseAdapter {
	private List<GroupUser> data = new ArrayList<GroupUser>();
	private LayoutInflater mInflater;
	private Activity mActivity;
	/**
	 * Index 0 is the can-speak icon and index 1 is the banned icon, chosen in getView.
	 */
	private int[] speakState = {R.drawable.ic_can_speak,R.drawable.ic_bann_speak};
	
	public ClassGroupAdapter(Activity activity){
		this.mActivity = activity;
		mInflater = LayoutInflater.from(activity);
	}
	
	public void setData(List<GroupUser> l){
		this.data = l;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public GroupUser getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.template_class_group_item, null);
			viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.iv_image = (ImageView)convertView.findViewById(R.id.iv_image);
			viewHolder.iv_state = (ImageView)convertView.findViewById(R.id.iv_state);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// An empty last-login string colours the name red, and any other value colours it black. A
		// null value would throw here.
		if(data.get(position).getLastLogin().equals("")){
			viewHolder.tv_name.setTextColor(Color.RED);
		}else{
			viewHolder.tv_name.setTextColor(Color.BLACK);
		}
		// Only an isbanner value of 2 shows the can-speak icon; every other value shows the banned
		// icon.
		if(data.get(position).getIsbanner()==2){
			viewHolder.iv_state.setImageResource(speakState[0]);
		}else{
			viewHolder.iv_state.setImageResource(speakState[1]);
		}
		// The URL is the same in both branches. Only the last argument to display changes: 2 when
		// the mobile type is 2, and 1 for every other type.
		if(data.get(position).getMobileType() == 2){
			BaseApplication.getBitmapInstance(mActivity).display(viewHolder.iv_image, "http://www.school-files.example:8080/m/filei/readFileClient.do?url="+data.get(position).getUpicid(), 2);
		}else{
			BaseApplication.getBitmapInstance(mActivity).display(viewHolder.iv_image, "http://www.school-files.example:8080/m/filei/readFileClient.do?url="+data.get(position).getUpicid(), 1);
		}
		viewHolder.tv_name.setText(data.get(position).getUname());
		return convertView;
	}
	private class ViewHolder{
		ImageView iv_image;
		TextView tv_name;
		ImageView iv_state;
	}
}
