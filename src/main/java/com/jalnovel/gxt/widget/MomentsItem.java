/*
 * One moment entry: it inflates a template with avatar, name, date, text, images, praises and
 * comments, and exposes setters that callers fill in. setContent parses a JSON array into text and
 * image parts. It shortens long text behind an expand toggle and feeds image URLs to the embedded
 * MomentImageLayout, whose taps open BigImageActivity with the matching URL. The more button
 * reports the tapped view and the stored position to an OnClickMoreListener; the position and the
 * isComment flag are otherwise only stored. The location getters fill reused arrays with window
 * coordinates.
 */
package com.jalnovel.gxt.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.R;
import com.jalnovel.gxt.activity.BigImageActivity;
import com.jalnovel.gxt.model.UploadData;
import com.qh.model.Comment;
import com.qh.model.Praise;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseApplication;
import x.y.afinal.app.DLog;
import x.y.afinal.utils.TimerUtils;

@SuppressLint("NewApi")
public class MomentsItem extends LinearLayout implements View.OnClickListener,
		MomentImageLayout.OnClickMomentImageListener {
	private static final String TAG = MomentsItem.class.getName();
	private OnClickMoreListener onClickMoreListener;
	private Context mContext;
	private LayoutInflater mInflater;
	private View contentView;
	private ImageView iv_head_portrait, iv_more, iv_line;
	private TextView tv_name, tv_date, tv_content,tv_praise,tv_expand;
	private LinearLayout ll_comment, ll_praise, ll_root;
	private MomentImageLayout momentImageLayout;
	private int postion = 0;
	private boolean isComment = false;
	/**
	 * The location getters reuse these arrays, so a caller that keeps a returned array sees it
	 * overwritten on the next call.
	 */
	private int[] commentEditLocation = new int[2];
	private int[] contentViewLocation = new int[2];
	private List<UploadData> contentDataList = new ArrayList<>();
	private List<Praise> praiseList = new ArrayList<>();
	private List<String> imageUrlData;
	private String[] expandTip = {"展开阅读全文","收缩"};
	private int maxCharLength = 100;
	/**
	 * tempContentText holds the shortened form and contentText the full one; the expand toggle
	 * swaps between them.
	 */
	private String tempContentText = "";
	private String contentText = "";

	public MomentsItem(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public MomentsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public MomentsItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public void setOnClickMoreListener(OnClickMoreListener listener) {
		onClickMoreListener = listener;
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		contentView = mInflater.inflate(R.layout.template_moments_item, this,
				true);
		iv_more = (ImageView) contentView.findViewById(R.id.iv_more);
		iv_more.setOnClickListener(this);
		iv_line = (ImageView) contentView.findViewById(R.id.iv_line);
		tv_name = (TextView) contentView.findViewById(R.id.tv_name);
		ll_root = (LinearLayout) contentView.findViewById(R.id.ll_root);
		ll_comment = (LinearLayout) contentView.findViewById(R.id.ll_comments);
		ll_praise = (LinearLayout) contentView.findViewById(R.id.ll_praise);
		iv_head_portrait = (ImageView) contentView.findViewById(R.id.iv_user_image);
		tv_date = (TextView) contentView.findViewById(R.id.tv_date);
		tv_content = (TextView) contentView.findViewById(R.id.tv_content);
		tv_praise = (TextView) contentView.findViewById(R.id.tv_praise_user_name);
		tv_expand = (TextView) contentView.findViewById(R.id.tv_expand);
		tv_expand.setOnClickListener(this);
		momentImageLayout = (MomentImageLayout) contentView.findViewById(R.id.momentImageLayout1);
		// Every moment image is 150 by 150 pixels, set here before any setImageList call builds
		// the images.
		momentImageLayout.setImageWH(150, 150);
		momentImageLayout.setOnClickMomentImageListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_expand:
			showAllContentText();
			break;
		case R.id.iv_more:
			if (onClickMoreListener != null) {
				onClickMoreListener.onClickMore(v, postion);
			}
			break;

		default:
			break;
		}
	}
	
	private void showAllContentText(){
		// The toggle reads its state from its own label. expandTip[0] means collapsed, so a tap
		// shows the full text and switches the label to expandTip[1]; any other label collapses
		// the text again.
		if (tv_expand.getText().toString().equals(expandTip[0])) {
			tv_content.setText(contentText);
			tv_content.setEllipsize(null);
			tv_content.setSingleLine(false);
			tv_expand.setText(expandTip[1]);
		}else{
			tv_content.setText(tempContentText);
			tv_content.setEllipsize(TextUtils.TruncateAt.END);
			tv_content.setSingleLine(false);
			tv_expand.setText(expandTip[0]);
		}
	}

	public int[] getCommentEditLocation() {
		iv_line.getLocationInWindow(commentEditLocation);
		return commentEditLocation;
	}

	public int[] getContentViewLocation() {
		ll_root.getLocationInWindow(contentViewLocation);
		return contentViewLocation;
	}

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}

	public boolean isComment() {
		return isComment;
	}

	public void setComment(boolean isComment) {
		this.isComment = isComment;
	}

	public void setHeadPortraitVisibility(int visibility) {
		iv_head_portrait.setVisibility(visibility);
	}

	public void setNameVisibility(int visibility) {
		tv_name.setVisibility(visibility);
	}

	public void setMoreBtnVisibility(int visibility) {
		iv_more.setVisibility(visibility);
	}

	public void setName(String text) {
		tv_name.setText(text);
	}

	public String getName() {
		return tv_name.getText().toString();
	}

	public void setHeadPortrait(String url) {
		BaseApplication.getBitmapInstance(getContext()).display(
				iv_head_portrait, url);
	}

	public void setDate(String date) {
		tv_date.setText(TimerUtils.friendly_time(date));
	}

	/**
	 * Text is a JSON array of UploadData; "image" entries become server URLs and each "text" entry
	 * replaces the content, so the last one wins. With no "text" entry no text shows, whatever an
	 * earlier moment on this item showed.
	 */
	public void setContent(String text) {
		// getType().equals throws NullPointerException for an entry without a type. Entries whose
		// type is neither "image" nor "text" are ignored.
		contentDataList = JSON.parseArray(text, UploadData.class);
		// A new list each call keeps onClickMomentImage indexing the current moment's URLs. URLs
		// are appended in array order, the same order in which MomentImageLayout tags its images,
		// so tag i maps to imageUrlData.get(i).
		imageUrlData = new ArrayList<>();
		contentText = "";
		tv_content.setText(contentText);
		tv_expand.setVisibility(View.GONE);
		// Resetting the label puts the toggle in its collapsed state for the new content.
		tv_expand.setText(expandTip[0]);
		for (int i = 0; i < contentDataList.size(); i++) {
			if (contentDataList.get(i).getType()
					.equals("image")) {
				imageUrlData.add("http://files.example:8080/m/filei/readFileClient.do?url="
										+ contentDataList.get(i).getData());
			} else if (contentDataList.get(i).getType().equals("text")) {
				contentText = contentDataList.get(i).getData();
				if (contentText.length() > maxCharLength) {
					// A 150-character text becomes its first 96 characters plus "...", 99 in all,
					// and the toggle is shown. A text of exactly 100 characters stays whole and
					// shows no toggle.
					tempContentText = new StringBuilder(contentText.substring(0, 96)).append("...").toString();
					DLog.e(TAG, "tempContentText:" + tempContentText);
					tv_content.setText(tempContentText);
					tv_expand.setVisibility(View.VISIBLE);
				}else{
					DLog.e(TAG, "contentText:" + contentText);
					tv_content.setText(contentText);
					tv_expand.setVisibility(View.GONE);
				}
			}

		}
		momentImageLayout.setImageList(imageUrlData);
	}

	public void addCommentsList(List<Comment> listData) {
		// Old rows are removed first, so the section mirrors the latest list, with one
		// MomentCommentItem per comment in list order. An empty list leaves the section empty
		// without changing its visibility.
		ll_comment.removeAllViews();
		
		for (int i = 0; i < listData.size(); i++) {
			MomentCommentItem item = new MomentCommentItem(getContext());
			item.setName(listData.get(i).getUserName());
			item.setComment(listData.get(i).getText());
			ll_comment.addView(item);
		}
	}
	
	public void setPraises(List<Praise> praises) {
		// The list is kept by reference, not copied. Names are joined with commas and no spaces,
		// so praises by A, B and C show as "A,B,C"; an empty list hides the praise row.
		praiseList = praises;
		if (praiseList.size() != 0) {
			ll_praise.setVisibility(View.VISIBLE);
			
			String temp = "";
			for (int i = 0; i < praiseList.size(); i++) {
				temp += praiseList.get(i).getUserName();
				if (i < praiseList.size()-1) {
					temp += ",";
				}
			}
			
			tv_praise.setText(temp);
		}else{
			ll_praise.setVisibility(View.GONE);
		}
	}
	
	public interface OnClickMoreListener {
		public void onClickMore(View v, int position);
	}

	@Override
	public void onClickMomentImage(int position) {
		Bundle bundle = new Bundle();
		// position comes from the image tag set in MomentImageLayout, and the full file-server URL
		// is passed under the "imageUrl" key.
		bundle.putString("imageUrl", imageUrlData.get(position));
		Intent intent = new Intent(mContext,BigImageActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
}
