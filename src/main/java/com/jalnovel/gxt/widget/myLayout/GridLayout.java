/*
 * Lays out ItemLayout tiles in rows of LineLayout.LINE_ITEM_SIZE inside ll_grid, followed by two
 * shared control tiles, plus and minus. itemLayouts holds the items in order and lineLayouts
 * mirrors the row views; the last row is the current one, which addItem fills and replaces with a
 * new row when it is full. addItem leaves the control tiles where they are, while
 * removeAllControlView and addAllControlView strip and re-append them, and LineLayout relies on
 * controls following the items. Clicks on plus, minus and items go to an OnClickItemListener. A
 * click on a delete view removes the item at the index in its tag, and deleting rebuilds every row
 * from itemLayouts.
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

@SuppressLint("NewApi") public class GridLayout extends LinearLayout implements View.OnClickListener{
	
	private Context mContext;
	
	private LayoutInflater mInflater;
	
	private View contentView;
	
	private LinearLayout ll_grid;
	
	private List<LineLayout> lineLayouts=new ArrayList<LineLayout>();
	
	private List<ItemLayout> itemLayouts=new ArrayList<ItemLayout>();
	
	private ItemLayout il_plus;
	
	private ItemLayout il_subtract;
	
	private OnClickItemListener mClickItemListener;
	
	/**
	 * True while every item's delete view is shown; while it is set, ifHideDeleItem keeps the
	 * minus tile hidden.
	 */
	private boolean isDeleteMode=false;
	
	/**
	 * When false, the control tiles are hidden and exitDeleteMode keeps the plus hidden; setting
	 * it back to true does not show them by itself.
	 */
	private boolean enable=true;
	
	
	public interface OnClickItemListener
	{
		public void onClickItem(ItemLayout item); 
		
		public void onClickPlus();
		
		public void onClickSubtract();
	}
	
	public void setOnClickItemListener(OnClickItemListener l)
	{
		this.mClickItemListener=l;
	}
	
	public GridLayout(Context context) {
		super(context);
		this.mContext=context;
		initView();
	}

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		initView();
	}

	public GridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext=context;
		initView();
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
		if(!enable)
		{
			il_plus.setVisibility(View.INVISIBLE);
			il_subtract.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Empties every row and drops the row views, but itemLayouts keeps its items so deleteItem can
	 * rebuild from them.
	 */
	public void clearAll()
	{
		for(LineLayout l:lineLayouts)
		{
			l.clearAllChildView();
		}
		ll_grid.removeAllViews();
		
		lineLayouts.clear();
	}
	
	
	
	public void deleteItem(int position)
	{
		// The rows are cleared first so the remaining items can be laid out from scratch; e.g.
		// with six items and index 1 removed, the five left fill one row of four and a second row
		// of one.
		clearAll();
		itemLayouts.remove(position);
		
		removeAllControlView();
		
		for(int i=0;i<itemLayouts.size();i++)
		{
			if(lineLayouts.size()==0||getCurrentLine().getViewCount()==LineLayout.LINE_ITEM_SIZE)
			{
				addNewLine();
			}
			// Re-tagging makes each delete view's tag its new index in the list, which onClick
			// later passes back to deleteItem.
			itemLayouts.get(i).getDeleteImageView().setTag(i);
			getCurrentLine().addItem(itemLayouts.get(i));
		}
		
		addAllControlView();
	}
	
	public void ifHideDeleItem()
	{
		// The minus is hidden when there is exactly one item or delete mode is on, and shown in
		// every other case.
		if(itemLayouts.size()==1||isDeleteMode)
		{
			il_subtract.setVisibility(View.INVISIBLE);
		}
		else
		{
			il_subtract.setVisibility(View.VISIBLE);
		}
	}
	
	public void enterDeleteMode()
	{
		for(ItemLayout layout:itemLayouts)
		{
			layout.setDeleteBtnVisible(View.VISIBLE);
		}
		isDeleteMode=true;
		il_plus.setVisibility(View.INVISIBLE);
		il_subtract.setVisibility(View.INVISIBLE);
	}
	
	public void exitDeleteMode()
	{
		for(ItemLayout layout:itemLayouts)
		{
			layout.setDeleteBtnVisible(View.GONE);
		}
		isDeleteMode=false;
		
		// The plus shows again unless the grid is disabled; the minus visibility is set afterwards.
		il_plus.setVisibility(enable?View.VISIBLE:View.INVISIBLE);
		il_subtract.setVisibility(View.INVISIBLE);
		
		ifHideDeleItem();
		
	}
	
	public void addItem(ItemLayout item)
	{
		// A new row opens when there is none or when the current row's views, controls included,
		// have reached LINE_ITEM_SIZE.
		if(lineLayouts.size()==0||getCurrentLine().getViewCount()==LineLayout.LINE_ITEM_SIZE)
		{
			addNewLine();
		}
		getCurrentLine().addItem(item);
		// All items share one id so onClick can recognise them, and the tag is the index the item
		// is about to take in itemLayouts.
		item.setId(R.id.itemlayout_item);
		item.getDeleteImageView().setTag(itemLayouts.size());
		item.getDeleteImageView().setOnClickListener(this);
		item.setOnClickListener(this);
		itemLayouts.add(item);
	}
	
	public void removeAllControlView()
	{
		// Pops views off the end of the current row while it still records controls; a row left
		// empty is dropped and the previous row is checked in turn. E.g. with three items, row one
		// holds them and the plus, and row two holds only the minus: the minus is popped, row two
		// is dropped, then the plus is popped from row one.
		if(getCurrentLine()!=null&&getCurrentLine().getControlViewCount()!=0)
		{
			// strip trailing control views, dropping lines that become empty
			do
			{
				if(getCurrentLine().getControlViewCount()<=0)
				{
					return;
				}
				getCurrentLine().removeChildView(getCurrentLine().getViewCount()-1);
				if(getCurrentLine().getViewCount()==0)
				{
					removeLineIfNoChild();
				}
			}
			while(getCurrentLine().getViewCount()==0||getCurrentLine().getControlViewCount()!=0);
		}
	}
	
	public void addAllControlView()
	{
		// With no lines left (the last item was deleted) the controls open the first line.
		if(lineLayouts.size()==0)
		{
			addNewLine();
		}
		// With two free slots both tiles share the row; e.g. two items leave 4-2=2.
		if((LineLayout.LINE_ITEM_SIZE-getCurrentLine().getViewCount())>=2)
		{
			getCurrentLine().addControlView(il_plus);
			getCurrentLine().addControlView(il_subtract);
		}
		else if((LineLayout.LINE_ITEM_SIZE-getCurrentLine().getViewCount())==1)
		{
			// With one slot left, the plus fills it and the minus opens a new row; if the row
			// already holds a control, only the minus is added.
			if(getCurrentLine().getControlViewCount()==0)
			{
				getCurrentLine().addControlView(il_plus);	
				addNewLine();
			}
			getCurrentLine().addControlView(il_subtract);
		}
		else
		{
			// A full row sends both tiles to a fresh row.
			addNewLine();
			getCurrentLine().addControlView(il_plus);
			getCurrentLine().addControlView(il_subtract);
		}
		ifHideDeleItem();
	}
	
	private void removeLineIfNoChild()
	{
		if(getCurrentLine().getViewCount()==0)
		{
			// The view and the list entry are removed together so ll_grid and lineLayouts stay in
			// step.
			ll_grid.removeViewAt(lineLayouts.size()-1);
			lineLayouts.remove(lineLayouts.size()-1);
		}
	}
	
	private void initView()
	{
		this.mInflater=LayoutInflater.from(mContext);
		this.contentView=mInflater.inflate(R.layout.layout_grid, this,true);
		this.ll_grid=(LinearLayout)contentView.findViewById(R.id.ll_grid);
		
		// The two control tiles are created once and reused, so each must leave its old row before
		// it is added again, as Android does not allow a view to have two parents.
		il_plus=new ItemLayout(mContext);
		il_plus.setId(R.id.iv_add_contact);
		il_plus.setImageResource(R.drawable.ic_add_contact);
		il_plus.setOnClickListener(this);
		il_plus.setTextViewVisible(View.GONE);
		
		il_subtract=new ItemLayout(mContext);
		il_subtract.setId(R.id.iv_subtract_contact);
		il_subtract.setImageResource(R.drawable.ic_del_contact);
		il_subtract.setOnClickListener(this);
		il_subtract.setTextViewVisible(View.GONE);
		
		
		// Registering on the grid itself lets a click outside any tile reach onClick's default
		// branch and leave delete mode.
		setOnClickListener(this);
	}
	
	private void addNewLine()
	{
		LineLayout line=new LineLayout(mContext);
		lineLayouts.add(line);
		ll_grid.addView(line);
	}
	
	private LineLayout getCurrentLine()
	{
		// Returns null when there are no rows, which is why callers test lineLayouts.size() before
		// using it.
		return lineLayouts.size()==0?null:lineLayouts.get(lineLayouts.size()-1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_contact:
			mClickItemListener.onClickPlus();
			break;
		case R.id.iv_subtract_contact:
			mClickItemListener.onClickSubtract();
			break;
		case R.id.itemlayout_item:
			mClickItemListener.onClickItem((ItemLayout)v);
			break;
		case R.id.iv_delete:
			// The tag is the item's index in itemLayouts, set by addItem or renumbered by
			// deleteItem.
			int index=(Integer) v.getTag();
			deleteItem(index);
			break;
		default:
			exitDeleteMode();	
			break;
		}
	}
	

}
