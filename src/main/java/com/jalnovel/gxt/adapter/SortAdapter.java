package com.jalnovel.gxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.model.SortModel;

import java.util.List;

import x.y.afinal.app.BaseApplication;

/**
 * Contact list sorted by first letter: a letter heading above the first contact of each letter.
 * The fixed rows at the top (level LEVEL_HIGHT) have no letter and show their default image.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	protected List<SortModel> list;
	protected Context mContext;
	protected LayoutInflater mInflater;

	public SortAdapter(Context context, List<SortModel> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Keeps the caller's list and refreshes the view.
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public List<SortModel> getData() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SortModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.template_contact_item, null);
			viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_head_portrait);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.iv_have_message = (ImageView) convertView.findViewById(R.id.iv_have_message);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		bindContact(position, viewHolder.catalog, viewHolder.iv_image, viewHolder.tv_name);
		viewHolder.iv_have_message.setVisibility(model.isHaveNewMsg() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * The letter heading (above the first contact of each letter), the name and the picture of the row.
	 */
	protected void bindContact(int position, TextView catalog, ImageView iv_image, TextView tv_name) {
		SortModel model = list.get(position);
		// A heading shows only on the first row with its letter: rows A, A, B get headings at 0
		// and 2. Rows without letters get section -1, which no row matches, so they never show
		// one.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(model.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		tv_name.setText(model.getName());
		// A non-zero default image resource is shown and the download is skipped.
		if (model.getDefaultImageRes() != 0) {
			iv_image.setImageResource(model.getDefaultImageRes());
		} else {
			BaseApplication.getBitmapInstance(mContext).display(iv_image,
					"http://www.school-files.example:8080/m/filei/readFileClient.do?url="
							+ model.getHeadPortrail());
		}
	}

	private class ViewHolder {
		TextView catalog;
		ImageView iv_image;
		TextView tv_name;
		ImageView iv_have_message;
	}

	/**
	 * The first letter of the row's sort letters as a char, or -1 for rows without letters.
	 */
	@Override
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		// The char is returned as its int value, so 'B' gives 66.
		return letters == null ? -1 : letters.charAt(0);
	}

	/**
	 * The first row whose letter is the given char, or -1 when none.
	 */
	@Override
	public int getPositionForSection(int section) {
		// Linear scan from the top, so each bound row costs up to one pass over the list.
		for (int i = 0; i < getCount(); i++) {
			String letters = list.get(i).getSortLetters();
			// Only the first letter is upper-cased before comparing it with the section.
			if (letters != null && letters.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section array is supplied.
		return null;
	}
}
