/*
 * Shows the cities of one province in a list read from the ChinaArea.xml asset, and hands the
 * chosen city on to the region step. setProvince is called statically: it stores the province
 * name, parses the asset again into the static cityData and cityId lists, and then refreshes the
 * title and the adapter. Because that state is static, onCreateView must already have run so that
 * tv_area and mAdapter exist. Clicking a row passes the province and city to RegionFragment,
 * stores the city's id on SelectAreaActivity and switches fragments.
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

/**
 * 省市区：选择城市
 */
public class CityFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{
	private static final String TAG = "CityFragment_Tag";
	
	private static final String FLAG_PROVINCE = "province";
	
	private static final String FLAG_CITY = "City";
	
	private View contentView;
	private LayoutInflater mInflater;
	private static TextView tv_area;
	private ListView lv_area;
	private static AreaAdapter mAdapter;
	
	
	/**
	 * cityData and cityId are parallel lists: index i of each describes the same city, so a row
	 * position in onItemClick picks both the name and the id.
	 */
	private static List<String> cityData = new ArrayList<String>();
	private static List<String> cityId = new ArrayList<String>();
	
	/**
	 * Name of the selected province, set by setProvince and compared with each province element's
	 * name attribute in loadCityData.
	 */
	private static String flag_province = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		contentView=mInflater.inflate( R.layout.fragment_area, null);
		initView();
		return contentView;
	}
	
	//选择省份
	public static void setProvince(String province) {
		flag_province = province;
		DLog.d(TAG, "------------>"+flag_province);
		// Parse failures are only printed, and the title and adapter below are still updated with
		// whatever the lists hold.
		try {
			CityFragment.loadCityData();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		tv_area.setText(flag_province);
		mAdapter.notifyDataSetChanged();//刷新数据
	}
	
	private void initView(){
		tv_area = (TextView) contentView.findViewById(R.id.tv_area);
		tv_area.setOnClickListener(this);
		lv_area = (ListView) contentView.findViewById(R.id.lv_area);
		lv_area.setOnItemClickListener(this);
		mAdapter = new AreaAdapter(getActivity());
		// The adapter gets cityData, the same list that loadCityData refills, and setProvince then
		// calls notifyDataSetChanged instead of setting the data again.
		mAdapter.setData(cityData);
		lv_area.setAdapter(mAdapter);
	}
	/**加载城市数据*/
	private static void loadCityData() throws IOException, XmlPullParserException{
		// Clearing both lists together keeps them parallel and drops the previous province's
		// cities.
		cityData.clear();
		cityId.clear();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		// The asset is opened through the activity's static instance, so SelectAreaActivity must
		// exist before this runs.
		InputStream inputStream = SelectAreaActivity.instance.getAssets().open("ChinaArea.xml");
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType();
		// note holds the name of the latest province start tag, and later City tags count as its
		// cities; with flag_province "A", the tags province(A), City, City, province(B), City keep
		// only the first two cities.
		String note = "";
		while (eventType!=XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if(parser.getName().equals(FLAG_PROVINCE)){
					// The name is read by position, as the third attribute (index 2), so the order
					// of attributes in the asset matters.
					note = parser.getAttributeValue(2);//name 省份名称
				}
				if(parser.getName().equals(FLAG_CITY) && note.equals(flag_province)){
					// Attribute 0 is taken as the id and attribute 1 as the name, again by
					// position.
					cityId.add(parser.getAttributeValue(0));//id
					cityData.add(parser.getAttributeValue(1));//name
				}
				break;

			default:
				break;
			}
			eventType = parser.next();
		}
		inputStream.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RegionFragment.setProvinceAndCity(flag_province, cityData.get(position));
		// Same index as the name above, because loadCityData fills both lists in step.
		SelectAreaActivity.cityID = cityId.get(position);
		// Moves on to the region fragment with a forward animation; the click on the title goes
		// back to the province fragment with the reverse animation.
		SelectAreaActivity.selectFragment(SelectAreaActivity.FRAGMENT_REGION, R.anim.right_in, R.anim.left_out);
	}

	@Override
	public void onClick(View v) {
		SelectAreaActivity.selectFragment(SelectAreaActivity.FRAGMENT_PROVINCE, R.anim.left_in, R.anim.right_out);
	}
}
