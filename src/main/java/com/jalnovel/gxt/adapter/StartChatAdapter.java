package com.jalnovel.gxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.model.SortModel;

import java.util.List;

/**
 * Contacts sorted by first letter, each with a check box for picking it. The pick is kept on the
 * SortModel itself, so it survives a new adapter built over a filtered list.
 */
public class StartChatAdapter extends SortAdapter implements View.OnClickListener {
	private OnContactSelectedListener onContactSelectedListener;

	public StartChatAdapter(Context context, List<SortModel> list) {
		super(context, list);
	}

	public void setOnContactSelectedListener(OnContactSelectedListener l) {
		onContactSelectedListener = l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.template_start_chat_item, null);
			viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_head_portrait);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
			// Set once when the row is made. The contact acted on comes from the position tag
			// reset on every bind.
			viewHolder.cb_select.setOnClickListener(this);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		bindContact(position, viewHolder.catalog, viewHolder.iv_image, viewHolder.tv_name);
		// the group-list rows are opened, not picked
		viewHolder.cb_select.setVisibility(model.getLevel() == SortModel.LEVEL_HIGHT ? View.GONE : View.VISIBLE);
		// The tick is restored from the model on every bind, because a reused row would otherwise
		// keep the previous contact's tick.
		viewHolder.cb_select.setChecked(model.isSelected());
		// The row position travels in the tag so onClick knows which contact was ticked.
		viewHolder.cb_select.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		SortModel model = list.get(position);
		// A CheckBox has already toggled itself when onClick runs, so its state is the new pick.
		model.setSelected(((CheckBox) v).isChecked());
		if (model.isSelected()) {
			// The listener must be set before any box is clicked.
			onContactSelectedListener.onContactSelected(position);
		} else {
			onContactSelectedListener.onContactCancel(position);
		}
	}

	private class ViewHolder {
		TextView catalog;
		ImageView iv_image;
		TextView tv_name;
		CheckBox cb_select;
	}

	/**
	 * Told when a contact is ticked or unticked; position indexes getData().
	 */
	public interface OnContactSelectedListener {
		public void onContactSelected(int position);

		public void onContactCancel(int position);
	}
}
