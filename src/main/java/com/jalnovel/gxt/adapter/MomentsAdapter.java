/*
 * Feeds a list of moment posts into MomentsItem rows and shares one MomentToolPopWindow across all
 * of them for the "more" actions. When a batch is added, each post is marked as praised or not by
 * matching the current userId against its praises, so setUserId must come before addData.
 * hideOther and showAll switch each post's show flag, which getView turns into row visibility. A
 * row's "more" button reports its position to a single listener, which places the popup at that
 * position and shows it in that post's praise state.
 */
package com.jalnovel.gxt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.widget.MomentToolPopWindow;
import com.jalnovel.gxt.widget.MomentsItem;
import com.qh.model.Write;
import com.qh.model.WriteWithBLOBs;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.utils.DateUtil;

public class MomentsAdapter extends BaseAdapter {

	private List<WriteWithBLOBs> data = new ArrayList<WriteWithBLOBs>();
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private int selectItemY = 0;
	private LayoutInflater mInflater;
	private Activity mActivity;
	private MomentToolPopWindow toolPopWindow;
	/**
	 * Compared against each praise's user id in checkIsPraise. Setting it to null makes that check
	 * throw.
	 */
	private String userId = "";
	/**
	 * When false, rows keep the more button as INVISIBLE, so it still takes up its space.
	 */
	private boolean isMoreBtnShow = true;

	public MomentsAdapter(Activity activity) {
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(activity);
		// One popup is created per adapter and reused for every row.
		toolPopWindow = new MomentToolPopWindow(mActivity);
		
	}
	
	public void setMoreBtnShow(boolean isShow){
		this.isMoreBtnShow = isShow;
	}
	
	public void setOnPressBtnListener(MomentToolPopWindow.OnPressBtnListener onPressBtnListener){
		toolPopWindow.setOnPressBtnListener(onPressBtnListener);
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
	 * Shows every post up to and including the given index and hides the ones after it. For
	 * example, with 5 posts and index 2, posts 0 to 2 are shown and posts 3 and 4 are hidden.
	 */
	public void hideOther(int postion) {
		for (int i = 0; i < this.data.size(); i++) {
			if (i <= postion) {
				this.data.get(i).setShow(true);
			} else {
				this.data.get(i).setShow(false);
			}
		}
		notifyDataSetChanged();
	}

	public void showAll() {
		for (int i = 0; i < this.data.size(); i++) {
			this.data.get(i).setShow(true);
		}
		notifyDataSetChanged();
	}

	/**
	 * Praise flags are set on the new batch before it is appended, using the userId at that
	 * moment; posts already in the list are not rechecked.
	 */
	public void addData(List<WriteWithBLOBs> data) {
		checkIsPraise(data);
		this.data.addAll(data);
		notifyDataSetChanged();
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the list redraws only when the caller notifies it or
	 * adds data.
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.template_moment_item, null);
			viewHolder.momentsItem = (MomentsItem) convertView.findViewById(R.id.momentsItem1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (data.get(position).isShow()) {
			viewHolder.momentsItem.setVisibility(View.VISIBLE);
		} else {
			viewHolder.momentsItem.setVisibility(View.GONE);
		}
		viewHolder.momentsItem.setName(data.get(position).getWriteName());
		viewHolder.momentsItem.setDate(DateUtil.getStringByFormat(data.get(position).getWriteTime()
				, DateUtil.dateFormatYMDHMS));
		// Tells the item its position, so the click listener can report which post was pressed.
		viewHolder.momentsItem.setPostion(position);
		viewHolder.momentsItem.setContent(data.get(position).getText());
		viewHolder.momentsItem.setPraises(data.get(position)
				.getPraises());
		viewHolder.momentsItem.addCommentsList(data.get(position)
				.getComments());
		if(isMoreBtnShow){
			viewHolder.momentsItem.setMoreBtnVisibility(View.VISIBLE);
		}else{
			viewHolder.momentsItem.setMoreBtnVisibility(View.INVISIBLE);
		}
		viewHolder.momentsItem.setHeadPortrait("http://www.app-server.example:8080/m/filei/readFileClient.do?url=" + data.get(position).getWritePicId());
		// The same listener instance is shared by every row.
		viewHolder.momentsItem.setOnClickMoreListener(clickMoreListener);
		
		return convertView;
	}

	/**
	 * Reads the pressed post's praise flag through getItem, so the popup shows the right praise or
	 * unpraise action.
	 */
	private MomentsItem.OnClickMoreListener clickMoreListener = new MomentsItem.OnClickMoreListener() {

		@Override
		public void onClickMore(View v, int position) {
			toolPopWindow.setPosition(position);
			toolPopWindow.show(v, getItem(position).isPraise());
		}
	};

	private class ViewHolder {
		MomentsItem momentsItem;
	}

	public int getSelectItemY() {
		return selectItemY;
	}

	public void setSelectItemY(int selectItemY) {
		this.selectItemY = selectItemY;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Any user id that does not match resets the post to not praised with an empty praise id; a
	 * match stores that praise's id, sets the flag and stops the scan. For example, with praises
	 * [A, B] and userId B, the first pass sets false and the second sets true with B's id. A post
	 * with no praises keeps whatever flags it already had.
	 */
	private void checkIsPraise(List<WriteWithBLOBs> data) {
		for (int i = 0; i < data.size(); i++) {
			for (int j = 0; j < data.get(i).getPraises().size(); j++) {
				if (userId.equals(data.get(i).getPraises()
						.get(j).getUserid())) {
					data.get(i).setPraiseId(
							String.valueOf(data.get(i)
									.getPraises().get(j).getId()));
					data.get(i).setPraise(true);
					break;
				} else {
					data.get(i).setPraiseId("");
					data.get(i).setPraise(false);
				}
			}
		}
	}

}
