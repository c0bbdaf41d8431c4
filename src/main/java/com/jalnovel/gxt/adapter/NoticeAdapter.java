/*
 * Lists notices, each drawn by a NoticeView, and deletes them after a confirmation dialog. The
 * adapter registers itself as the refresh listener of the window returned by
 * ChatToolWindow.getInstance, so delete requests from that tool arrive in onDelNoice. Confirming
 * finds the notice by id, calls collectNotice with 0 for it, removes it from the list and redraws.
 * The isShowTool flag is pushed to every row each time it is bound.
 */
package com.jalnovel.gxt.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.db.NoticeDBHelper;
import com.jalnovel.gxt.model.Notice;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.chattool.ChatToolWindow;
import com.jalnovel.gxt.widget.chattool.listener.OnRefreshListener;
import com.jalnovel.gxt.widget.noticeview.NoticeView;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.utils.DateUtil;

public class NoticeAdapter extends BaseAdapter implements OnRefreshListener {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Notice> data = new ArrayList<Notice>();
	private NoticeDBHelper noticeDBHelper;
	/**
	 * Changing this through setShowTool does not redraw; rows pick up the new value on their next
	 * bind.
	 */
	private boolean isShowTool = false;
	/**
	 * Holds the most recently created confirmation dialog.
	 */
	public AlertDialog dialog;

	public NoticeAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		noticeDBHelper = new NoticeDBHelper(mContext,
				UserSharedPreference.getInstance(mContext).getUser().getId());
		ChatToolWindow.getInstance(mContext).setOnRefreshListener(this);

	}

	/**
	 * Stores the caller's list reference, so clearAllData later empties that same list.
	 */
	public void setData(List<Notice> list) {
		data = list;
	}

	public void clearAllData() {
		data.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.template_notice_item, null);
			viewHolder = new ViewHolder();
			viewHolder.noticeView = (NoticeView) convertView
					.findViewById(R.id.noticeView1);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind, so a recycled NoticeView shows only the current notice.
		viewHolder.noticeView.setNoticeId(data.get(position).getNotice_id());

		viewHolder.noticeView.setShowTool(isShowTool);
		// The notice date is formatted with DateUtil's year-month-day hour-minute-second pattern.
		viewHolder.noticeView.setDate(DateUtil.getStringByFormat(
				data.get(position).getDate(), DateUtil.dateFormatYMDHMS));
		viewHolder.noticeView.setUserNmae(data.get(position)
				.getSend_user_name());
		viewHolder.noticeView.setUserHeadPortail(data.get(position)
				.getSend_user_pic());
		viewHolder.noticeView.setNoticeContent(data.get(position)
				.getNotice_content());

		return convertView;
	}

	private class ViewHolder {
		public NoticeView noticeView;
	}

	public boolean isShowTool() {
		return isShowTool;
	}

	public void setShowTool(boolean isShowTool) {
		this.isShowTool = isShowTool;
	}

	@Override
	public void onDelNoice(String id) {
		createDialog(id);

	}

	@Override
	public void onCollect(String id) {
	}

	/**
	 * Scans linearly for the first notice whose id equals the given id, updates its database entry
	 * and removes it. It stops after one match and redraws even when nothing matched.
	 */
	private void delNotice(String id) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getNotice_id().equals(id)) {
				noticeDBHelper.collectNotice(id, 0);
				data.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	private void createDialog(final String id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle("警告");
		builder.setMessage("您确定要删除吗?");

		// The cancel listener is null, so dismissing with back only closes the dialog without
		// deleting.
		builder.setOnCancelListener(null);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				delNotice(id);
			}
		});
		// The neutral button has no listener, so it just closes the dialog.
		builder.setNeutralButton("取消", null);
		dialog = builder.create();
		dialog.show();
	}
}
