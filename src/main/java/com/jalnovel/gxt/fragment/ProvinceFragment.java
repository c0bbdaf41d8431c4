/*
 * Shows the provinces read from the ChinaArea.xml asset and passes the chosen one on to the city
 * step. loadProvinceData fills two parallel lists from each province element, and the adapter
 * shows the names. On a tap, onItemClick looks up the name and id at the tapped position, stores
 * them in static members of CityFragment and SelectAreaActivity, and then switches to the city
 * fragment.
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
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 省市区：选择省份
 */
public class ProvinceFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Only start tags with this exact name are read, and every other element is skipped.
	 */
	private static final String FLAG_PROVINCE = "province";

	private View contentView;
	private LayoutInflater mInflater;
	private TextView tv_area;
	private ListView lv_area;
	private AreaAdapter mAdapter;

	/**
	 * provinceData and provinceId are filled in step, so index i in one matches index i in the other.
	 */
	private List<String> provinceData = new ArrayList<String>();
	private List<String> provinceId = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		contentView = mInflater.inflate(R.layout.fragment_area, null);
		initView();
		// A read or parse failure is only logged. The lists keep whatever was added before the
		// error, so the list may show only some provinces or none.
		try {
			loadProvinceData();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// Needed because the lists were filled after the adapter was given provinceData in
		// initView.
		mAdapter.notifyDataSetChanged();
		return contentView;
	}

	private void initView() {
		tv_area = (TextView) contentView.findViewById(R.id.tv_area);
		tv_area.setText("选择省份");
		lv_area = (ListView) contentView.findViewById(R.id.lv_area);
		lv_area.setOnItemClickListener(this);
		mAdapter = new AreaAdapter(getActivity());
		mAdapter.setData(provinceData);
		lv_area.setAdapter(mAdapter);
	}

	/** 加载省份数据 */
	private void loadProvinceData() throws IOException, XmlPullParserException {
		// Clearing both lists together keeps name i and id i aligned if the view is created again.
		provinceData.clear();
		provinceId.clear();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		// The asset stream is decoded as UTF-8, and the loop below advances with next() until
		// END_DOCUMENT.
		parser.setInput(getActivity().getAssets().open("ChinaArea.xml"), "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// getName is checked only on START_TAG events, because it returns null for text
			// events.
			if (eventType == XmlPullParser.START_TAG && parser.getName().equals(FLAG_PROVINCE)) {
				// Read by position, as CityFragment and RegionFragment do: id second, name third.
				provinceId.add(parser.getAttributeValue(1));
				provinceData.add(parser.getAttributeValue(2));
			}
			eventType = parser.next();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The same position indexes both lists, which relies on the adapter showing provinceData
		// in its stored order.
		CityFragment.setProvince(provinceData.get(position));
		SelectAreaActivity.provinceID = provinceId.get(position);
		SelectAreaActivity.selectFragment(SelectAreaActivity.FRAGMENT_CITY, R.anim.right_in, R.anim.left_out);
	}
}
