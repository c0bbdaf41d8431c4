/*
 * Lists one user's own posts in MyMomentsItem rows, showing a day label only on the first post of
 * each day. The day labels come from the item's own formatting, through setDate and getDate, so
 * the labels compared here use the same format the rows display. The data list is set by the
 * caller and shared, not copied.
 */
package com.jalnovel.gxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.widget.MyMomentsItem;
import com.qh.model.Write;
import com.qh.model.WriteWithBLOBs;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.utils.DateUtil;

public class MyMomentsAdapter extends BaseAdapter {

	private List<WriteWithBLOBs> data = new ArrayList<WriteWithBLOBs>();
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Today's day label, used as the day above the first row, so posts from today show no date on
	 * the first row.
	 */
	private String toDay = "";

	public MyMomentsAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		

		// A throwaway item formats the current time, so toDay holds today's date label in the
		// same format the rows use.
		MyMomentsItem momentsItem = new MyMomentsItem(mContext);
		momentsItem.friendTime(System.currentTimeMillis());
		
		toDay = momentsItem.getDate();
		
	}

	/**
	 * 设置数据
	 */
	public void setData(List<WriteWithBLOBs> data) {
		// Keeps the caller's list by reference; the caller must call notifyDataSetChanged
		// afterwards.
		this.data = data;
	}

	/**
	 * 获取数据
	 * 
	 * @return 集合类型，数据列表
	 */
	public List<WriteWithBLOBs> getData() {
		return data;
	}
	
	/**
	 * Clears the list in place, which also empties the list the caller passed to setData, and does
	 * not redraw the list.
	 */
	public void clearAllData(){
		this.data.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Write getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.template_mymoments_item, null);
			viewHolder.myMomentsItem = (MyMomentsItem) convertView.findViewById(R.id.myMomentsItem1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The show flag hides the whole row with GONE, so it takes no space.
		if (data.get(position).isShow()) {
			viewHolder.myMomentsItem.setVisibility(View.VISIBLE);
		} else {
			viewHolder.myMomentsItem.setVisibility(View.GONE);
		}
		viewHolder.myMomentsItem.getMomentsItem().setName(data.get(position)
				.getWriteName());
		// The inner moments item gets the full timestamp, while the outer item's date is only used
		// for the day label.
		viewHolder.myMomentsItem.getMomentsItem().setDate(
				DateUtil.getStringByFormat(data.get(position).getWriteTime(),DateUtil.dateFormatYMDHMS));
		// The row's date is compared with the post above it (today's for the first row), whatever
		// order the rows are bound in; the item formats the post above first, then this post.
		String dayAbove = toDay;
		if(position>0){
			viewHolder.myMomentsItem.setDate(data.get(position-1).getWriteTime().getTime());
			dayAbove = viewHolder.myMomentsItem.getDate();
		}
		viewHolder.myMomentsItem.setDate(data.get(position).getWriteTime().getTime());
		// INVISIBLE keeps the date's space, so rows line up whether or not they show a day. For
		// example, two posts from the same day show the date only on the first of them.
		if(dayAbove.equals(viewHolder.myMomentsItem.getDate())){
			viewHolder.myMomentsItem.setDateVisibility(View.INVISIBLE);
			
		}else{
			viewHolder.myMomentsItem.setDateVisibility(View.VISIBLE);
		}
		
		viewHolder.myMomentsItem.getMomentsItem().setPostion(position);
		viewHolder.myMomentsItem.getMomentsItem().setContent(
				data.get(position).getText());
		viewHolder.myMomentsItem.getMomentsItem().setPraises(
				data.get(position).getPraises());
		viewHolder.myMomentsItem.getMomentsItem().addCommentsList(
				data.get(position).getComments());
		viewHolder.myMomentsItem.getMomentsItem().setHeadPortrait("http://www.app-server.example:8080/m/filei/readFileClient.do?url="+
				data.get(position).getWritePicId());
		return convertView;
	}
	
	private class ViewHolder {
		MyMomentsItem myMomentsItem;		
	}

}
