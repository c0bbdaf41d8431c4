/*
 * One row of the grid: it holds at most LINE_ITEM_SIZE child views inside ll_line and keeps two
 * lists beside them, items for ItemLayout entries and controlViewItems for other views such as
 * GridLayout's tiles. The capacity checks differ: addItem counts only items, while addControlView
 * counts every view in the row. removeChildView maps a child index to one of the two lists on the
 * assumption that all controls come after all items.
 */
package com.jalnovel.gxt.widget.myLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnovel.gxt.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class LineLayout extends LinearLayout {
	
	/**
	 * Row width read by GridLayout; it is a mutable static, so a change applies to every row.
	 */
	public static int LINE_ITEM_SIZE=4;
	
	private Context mContext;
	
	private LayoutInflater mInflater;
	
	private View contentView;
	
	private LinearLayout ll_line;
	
	private List<ItemLayout> items=new ArrayList<ItemLayout>();
	
	private List<View> controlViewItems=new ArrayList<View>();
	
	public LineLayout(Context context) {
		super(context);
		this.mContext=context;
		initView();
	}

	public LineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		initView();
	}

	public LineLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext=context;
		initView();
	}
	
	private void initView()
	{
		mInflater=LayoutInflater.from(mContext);
		contentView=mInflater.inflate(R.layout.layout_line, this,true);
		ll_line=(LinearLayout)contentView.findViewById(R.id.ll_line);
	}
	
	public void addItem(ItemLayout item)
	{
		// Once the row holds this many items, further items are silently ignored.
		if(items.size()<LINE_ITEM_SIZE)
		{
			items.add(item);
			ll_line.addView(item);
		}
	}
	
	public int getViewCount()
	{
		return ll_line.getChildCount();
	}
	
	public int getItemCount()
	{
		return items.size();
	}
	
	public void addControlView(View view)
	{
		if(getViewCount()<LINE_ITEM_SIZE)
		{
			controlViewItems.add(view);
			ll_line.addView(view);
		}
	}
	
	public void removeChildView(int index)
	{
		ll_line.removeViewAt(index);
		// Controls always sit after the items, so an index past the items is a control's.
		if(index>=items.size())
		{
			// E.g. with two items and two controls, index 3 removes controlViewItems entry 1.
			controlViewItems.remove(index-items.size());
		}
		else
		{
			items.remove(index);
		}
		
	}
	
	public void clearAllChildView()
	{
		ll_line.removeAllViews();
		items.clear();
		controlViewItems.clear();
	}
	
	
	public int getControlViewCount()
	{
		return controlViewItems.size();
	}

}
