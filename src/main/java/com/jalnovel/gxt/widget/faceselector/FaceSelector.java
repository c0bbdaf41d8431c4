/*
 * Shows the faces in a grid through FaceAdapter and reports the code and drawable of a tapped
 * face. The static parseString finds face codes in message text and covers each known one with an
 * ImageSpan. The constructor stores the application context in the static appContext, so
 * parseString relies on at least one FaceSelector having been built first.
 */
package com.jalnovel.gxt.widget.faceselector;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnovel.gxt.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情面板：点击表情回调它的代码（如"[f000]"），消息文字中的表情代码由parseString换成表情图片
 */
public class FaceSelector extends LinearLayout implements AdapterView.OnItemClickListener {
	/** 表情代码，与图片一一对应 */
	private static final String[] FACE_CODES = { "[f000]", "[f001]", "[f002]", "[f003]",
			"[f004]", "[f005]", "[f006]", "[f007]" };
	/**
	 * Entry i must match FACE_CODES[i], and the two arrays must stay the same length; getCount
	 * counts FACE_RES while getItem and onItemClick index FACE_CODES.
	 */
	private static final int[] FACE_RES = { R.drawable.f000, R.drawable.f001, R.drawable.f002,
			R.drawable.f003, R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007 };
	/**
	 * Matches any three digits: "[f123]" is found but matches no code, so it stays as plain text.
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[f\\d{3}\\]");
	/** parseString是静态的，用最近一个面板的应用上下文取图片 */
	private static Context appContext;

	private Context mContext;
	private OnClickFaceListener onClickFaceListener;

	public FaceSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		appContext = context.getApplicationContext();
		LayoutInflater.from(mContext).inflate(R.layout.widget_face_selector, this, true);
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new FaceAdapter());
		gridview.setOnItemClickListener(this);
	}

	public void setOnClickFaceListener(OnClickFaceListener l) {
		this.onClickFaceListener = l;
	}

	/**
	 * 把文字中的表情代码显示为表情图片，文字本身不变
	 */
	public static SpannableString parseString(String text) {
		SpannableString ss = new SpannableString(text);
		Matcher matcher = FACE_PATTERN.matcher(text);
		while (matcher.find()) {
			for (int i = 0; i < FACE_CODES.length; i++) {
				if (FACE_CODES[i].equals(matcher.group())) {
					// The span covers exactly the code's characters, so the string keeps the code
					// text and only its display changes.
					ss.setSpan(new ImageSpan(appContext, FACE_RES[i]), matcher.start(),
							matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return ss;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener must be set before the first tap, as it is called without a null check;
		// position indexes both arrays.
		onClickFaceListener.onFaceClick(FACE_CODES[position], FACE_RES[position]);
	}

	private class FaceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return FACE_RES.length;
		}

		@Override
		public Object getItem(int position) {
			return FACE_CODES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView is reused and only its image is changed.
			ImageView iv_face = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
			iv_face.setImageResource(FACE_RES[position]);
			return iv_face;
		}
	}
}
