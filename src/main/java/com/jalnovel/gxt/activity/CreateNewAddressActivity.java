/*
 * Form screen that creates a new shipping address or edits an existing one, chosen by the
 * "address_mode" intent extra. In update mode the fields are prefilled from intent extras, and the
 * area text is rebuilt from the province, city and area ids by scanning the bundled ChinaArea.xml
 * asset. Tapping the area row opens SelectAreaActivity, whose result supplies both the display
 * text and a comma-separated id string. Saving rereads every field, stops at the first empty one
 * with a toast, turns the ids into separate values, and posts a create or update request; the
 * screen closes when that request's listener fires.
 */
package com.jalnovel.gxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.CreateAddressRequest;
import com.jalnovel.gxt.request.UpdateAddressRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.app.DLog;
import x.y.afinal.widget.ToastUtil;

/**
 * <p>Title:CreateNewAddressActivity.java</p>
 * <p>@description:创建新地址</p>
 */
public class CreateNewAddressActivity extends BaseActivity implements OnClickListener {

	/**
	 * Used as the request code when opening the picker, and as the result code that
	 * onActivityResult accepts.
	 */
	public static final int REQUEST_CODE_SELECT_AREA = 0x00;
	
	/**
	 * The values below are compared with the "address_mode" extra; they decide which request
	 * saveAdress posts.
	 */
	public static final String MODE_CREATE = "create";
	
	public static final String MODE_UPDATE = "update";
	
	private EditText ed_phone;
	private EditText ed_consignee;
	private EditText ed_address;
	private EditText ed_postcode;
	private TextView tv_area;

	private LinearLayout ll_area;

	/**
	 * Overwritten by getIntentData during onCreate; a mode other than these two lets saveAdress
	 * validate the form but post nothing.
	 */
	private String mode = MODE_CREATE;

	/**
	 * Comma-separated "province,city,area" ids from the area picker; empty until an area is
	 * picked. spitAreaId splits it on save.
	 */
	private String areaIds = "";
	/**
	 * Display text of the area: built by getAreaStr in update mode, taken from the picker's "area"
	 * extra after a pick, and reread from tv_area on save.
	 */
	private String area = "";
	private String accept = "";
	private String phone = "";
	private String detailAddress = "";
	private String expressCode = "";

	/**
	 * In update mode these hold the ids from the intent until an area is picked. spitAreaId fills
	 * them from areaIds.
	 */
	private String provanceId = "";
	private String cityId = "";
	private String areaId = "";
	/**
	 * Server id of the address being edited, from the "address_id" extra; only the update request
	 * sends it, and it stays empty in create mode.
	 */
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_new_address);

		// initView must run first, because getIntentData calls setDataToView, which writes into
		// the views found there.
		initView();
		getIntentData();
	}

	private void getIntentData() {
		// Callers must put an "address_mode" string into the extras; create mode reads nothing
		// else from the intent.
		this.mode = getIntent().getExtras().getString("address_mode");
		if (mode.equals(MODE_CREATE)) {
			// nothing to prefill for a new address
		} else if (mode.equals(MODE_UPDATE)) {
			this.phone = getIntent().getExtras().getString("phone");

			this.provanceId = getIntent().getExtras().getString("provanceId");
			this.cityId = getIntent().getExtras().getString("cityId");
			this.areaId = getIntent().getExtras().getString("areaId");

			this.expressCode = getIntent().getExtras().getString("postCode");
			this.accept = getIntent().getExtras().getString("accept_name");
			this.detailAddress = getIntent().getExtras().getString("address");
			this.id = getIntent().getExtras().getString("address_id");

			// Resolves the three ids to names joined with no separator, so the area row shows
			// readable text rather than ids.
			this.area = getAreaStr(provanceId, cityId, areaId);

			setDataToView();
		}
	}

	private void initView() {
		ll_area = (LinearLayout) findViewById(R.id.ll_area);
		ll_area.setOnClickListener(this);

		tv_area = (TextView) findViewById(R.id.tv_area);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_consignee = (EditText) findViewById(R.id.ed_consignee);
		ed_address = (EditText) findViewById(R.id.ed_address);
		ed_postcode = (EditText) findViewById(R.id.ed_postcode);

		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);

	}

	private void setDataToView() {
		tv_area.setText(area);
		ed_phone.setText(phone);
		ed_consignee.setText(accept);
		ed_address.setText(detailAddress);
		ed_postcode.setText(expressCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_area:
				Intent intent = new Intent(CreateNewAddressActivity.this, SelectAreaActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SELECT_AREA);
				break;
			case R.id.btn_right:
				saveAdress();
				break;
			case R.id.btn_left:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The picker answers with RESULT_CANCELED, which is 0 like REQUEST_CODE_SELECT_AREA, so
		// the result code is the one matched here.
		switch (resultCode) {
			case REQUEST_CODE_SELECT_AREA:
				try {
					// The picker's result carries "area" as display text and "areaId" as the
					// comma-separated ids that spitAreaId splits later.
					area = intent.getStringExtra("area");
					areaIds = intent.getStringExtra("areaId");
					DLog.d(TAG, areaIds);

					tv_area.setText(area);
					// The area text is also copied into the detailed address field as a starting
					// point for the user to extend.
					ed_address.setText(area);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Needs at least three comma-separated parts: "11,1101,110101" gives provanceId "11", cityId
	 * "1101" and areaId "110101"; fewer parts make the array access throw.
	 */
	private void spitAreaId() {
		String ids[] = areaIds.split(",");
		this.provanceId = ids[0];
		this.cityId = ids[1];
		this.areaId = ids[2];
	}

	private void saveAdress() {
		this.accept = ed_consignee.getText().toString();
		this.phone = ed_phone.getText().toString();
		this.expressCode = ed_postcode.getText().toString();
		this.area = tv_area.getText().toString();
		this.detailAddress = ed_address.getText().toString();

		// The checks run in this order, so only the first empty field is reported and no request
		// is sent.
		if (accept.equals("")) {
			ToastUtil.showShort(getActivity(), "收货人名字不能为空...");
		} else if (phone.equals("")) {
			ToastUtil.showShort(getActivity(), "手机号码不能为空...");
		} else if (expressCode.equals("")) {
			ToastUtil.showShort(getActivity(), "邮编号码不能为空...");
		} else if (area.equals("")) {
			ToastUtil.showShort(getActivity(), "所在区域不能为空...");
		} else if (detailAddress.equals("")) {
			ToastUtil.showShort(getActivity(), "详细地址不能为空...");
		} else {
			if (mode.equals(MODE_CREATE)) {
				// Create mode has no prefilled ids, so the ids from the picker are always split
				// before posting.
				spitAreaId();
				createNewAddressRequest();
			} else if (mode.equals(MODE_UPDATE)) {
				// 重新选过区域时，提交新选的区域 ids
				if (!areaIds.equals("")) {
					spitAreaId();
				}
				updateAddressRequest();
			}
		}
	}

	/**
	 * Every field set here comes from saveAdress, plus the logged-in user's mobile number;
	 * initEntity runs after all setters and before post.
	 */
	private void createNewAddressRequest() {
		CreateAddressRequest request = new CreateAddressRequest(getActivity());
		request.setAddress(detailAddress);
		request.setProvanceId(provanceId);
		request.setCityId(cityId);
		request.setAreaId(areaId);
		request.setCode(expressCode);
		request.setName(accept);
		request.setMobile(phone);
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.initEntity();

		request.setLoadingDialogTip("正在提交新创建的地址...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... params) {
				finish();
			}
		});
		request.post();
	}

	private void updateAddressRequest() {
		UpdateAddressRequest request = new UpdateAddressRequest(getActivity());
		request.setAddress(detailAddress);
		request.setProvanceId(provanceId);
		request.setCityId(cityId);
		request.setAreaId(areaId);
		request.setCode(expressCode);
		request.setName(accept);
		request.setMobile(phone);
		// Only the update request carries the address id, which ties the change to the existing
		// record.
		request.setId(id);
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.initEntity();

		request.setLoadingDialogTip("正在提交新修改的地址...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... params) {
				finish();
			}
		});
		request.post();
	}

	/**
	 * Streams the whole asset and compares ids at fixed attribute positions: a province's id is
	 * attribute 1 and its name attribute 2, while City and Piecearea keep the id at 0 and the name
	 * at 1. A later match overwrites an earlier one. On a parse or I/O error the parts found so
	 * far are returned.
	 */
	private String getAreaStr(String pId, String cId, String aId) {
		String province = "";
		String city = "";
		String area = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(getActivity().getAssets().open("ChinaArea.xml"), "UTF-8");
			int eventType;

			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("province") && parser.getAttributeName(1).equals("provinceID")) {
							if (pId.equals(parser.getAttributeValue(1))) {
								province = parser.getAttributeValue(2);
							}
						} else if (parser.getName().equals("City") && parser.getAttributeName(0).equals("CityID")) {
							// A city id of "-1" means no city, so that part stays empty.
							if (!cId.equals("-1")) {
								if (cId.equals(parser.getAttributeValue(0))) {
									city = parser.getAttributeValue(1);
								}
							}
						} else if (parser.getName().equals("Piecearea") && parser.getAttributeName(0).equals("PieceareaID")) {
							if (aId.equals(parser.getAttributeValue(0))) {
								area = parser.getAttributeValue(1);
							}
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		DLog.d(TAG, province + city + area);
		// For example, a province named "A", a city "B" and an area "C" yield "ABC"; any id that
		// matches nothing contributes an empty string.
		return province + city + area;
	}
}
