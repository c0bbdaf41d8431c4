/*
 * Lists the sub-areas of one province and city read from the bundled ChinaArea.xml asset, and
 * reports the chosen one back to SelectAreaActivity. The label, adapter, data lists and selection
 * are static, so another screen can call setProvinceAndCity on the class. That call works only
 * after onCreateView has run initView and while SelectAreaActivity.instance is set. It parses the
 * asset again into the name and id lists and refreshes the list. An item click then writes the
 * area text and comma-joined ids into SelectAreaActivity's static fields and closes that activity.
 */
package com.jalnovel.gxt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.activity.SelectAreaActivity;
import com.jalnovel.gxt.adapter.AreaAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import x.y.afinal.app.DLog;

public class RegionFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private View contentView;
	private LayoutInflater mInflater;
	// 显示具体区域
	private static TextView tv_area;
	// 显示从属区域
	private static List<String> pieceareaData = new ArrayList<String>();
	private static AreaAdapter mAdapter;
	// 显示从属区域
	private ListView lv_area;
	private static final String FLAG_PIECEAREA = "Piecearea";
	private static final String FLAG_CITY = "City";
	private static final String FLAG_PROVINCE = "province";
	private static String flag_province = "";
	private static String flag_city = "";
	/**
	 * Kept index-aligned with pieceareaData, so position in the list selects both the name and its
	 * id.
	 */
	private static List<String> pieceareaId = new ArrayList<String>();

	private static final String TAG = "RegionFragment_Tag";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		contentView = mInflater.inflate(R.layout.fragment_area, null);
		initView();
		return contentView;
	}

	/**
	 * Parse errors are only printed; the label and list still update and show whatever entries
	 * were collected before the failure, because loadRegionData clears the lists first.
	 */
	public static void setProvinceAndCity(String province, String city) {
		flag_province = province;
		flag_city = city;
		try {
			loadRegionData();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		tv_area.setText(province + " " + city);
		mAdapter.notifyDataSetChanged();
	}

	private void initView() {
		tv_area = (TextView) contentView.findViewById(R.id.tv_area);
		tv_area.setOnClickListener(this);
		lv_area = (ListView) contentView.findViewById(R.id.lv_area);
		mAdapter = new AreaAdapter(getActivity());
		// The adapter shares this list, so loadRegionData fills it in place and
		// notifyDataSetChanged is enough to refresh.
		mAdapter.setData(pieceareaData);
		lv_area.setAdapter(mAdapter);
		lv_area.setOnItemClickListener(this);
	}

	/**
	 * Walks the asset's start tags in document order. note_province and note_city track the most
	 * recent province and city tags, so a Piecearea tag matches when those enclosing values equal
	 * the selected flags. Attributes are read by position: attribute 2 of a province, attribute 1
	 * of a city, and attributes 1 (name) and 0 (id) of a piece area.
	 */
	private static void loadRegionData() throws IOException,
			XmlPullParserException {
		pieceareaData.clear();
		pieceareaId.clear();
		// 获取解析xmlPull解析器
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		// 把XMl文档转换为输入流
		InputStream inputStream = SelectAreaActivity.instance.getAssets()
				.open("ChinaArea.xml");
		xmlPullParser.setInput(inputStream, "UTF-8");
		int eventType = xmlPullParser.getEventType();
		String note_province = "";
		String note_city = "";
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals(FLAG_PROVINCE)) {
					note_province = xmlPullParser.getAttributeValue(2);
				}
				if (xmlPullParser.getName().equals(FLAG_CITY)) {
					note_city = xmlPullParser.getAttributeValue(1);
				}
				if (xmlPullParser.getName().equals(FLAG_PIECEAREA)) {
					if (note_province.equals(flag_province)
							&& note_city.equals(flag_city)) {
						pieceareaData.add(xmlPullParser.getAttributeValue(1));
						pieceareaId.add(xmlPullParser.getAttributeValue(0));
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = xmlPullParser.next();
		}
		inputStream.close();
	}

	@Override
	public void onClick(View v) {
		// Tapping the area label switches back to the city fragment with the given slide
		// animations.
		SelectAreaActivity.selectFragment(SelectAreaActivity.FRAGMENT_CITY, R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		// checkCity must run first, because it may clear flag_city before the area text is built.
		// For example, province "P" with a matching city and item "A" gives "PA".
		checkCity();
		SelectAreaActivity.area = flag_province + flag_city
				+ pieceareaData.get(position);
		// Builds the ids as province, city and piece area joined by commas; when checkCity
		// matched, the middle part is "-1".
		SelectAreaActivity.Ids = SelectAreaActivity.provinceID + ","
				+ SelectAreaActivity.cityID + "," + pieceareaId.get(position);
		DLog.d(TAG, SelectAreaActivity.Ids);
		SelectAreaActivity.instance.closeThisActivity();
	}

	private void checkCity() {
		// For these three city names the city is dropped from the area text and its id is replaced
		// by "-1".
		if (flag_city.equals("市辖区") || flag_city.equals("县")
				|| flag_city.equals("区")) {
			SelectAreaActivity.cityID = "-1";
			flag_city = "";
		}
	}
}
