/*
 * Hosts a three-step area picker, with province, city and region fragments stacked in one
 * container and shown one at a time. All three are added once in initFragment and afterwards only
 * hidden and shown, so each keeps its state while switching. The fragments, the manager and the
 * transaction are static, and instance points to the current activity, so the public static
 * selectFragment and area fields can be reached from outside while this activity lives.
 * closeThisActivity returns the collected area text and Ids string to the caller.
 */
package com.jalnovel.gxt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.fragment.CityFragment;
import com.jalnovel.gxt.fragment.ProvinceFragment;
import com.jalnovel.gxt.fragment.RegionFragment;

import x.y.afinal.app.BaseActivity;

/**
 * 选择省地区
 */
public class SelectAreaActivity extends BaseActivity implements View.OnClickListener{
	public static final String KEY_AREA = "area";
	public static final String KEY_AREA_ID = "areaId";
	public static final int FRAGMENT_PROVINCE = 0;
	public static final int FRAGMENT_CITY = 1;
	public static final int FRAGMENT_REGION = 2;
	public Button btn_left;
	/**
	 * Set in onCreate to the live activity; it is not cleared in this class.
	 */
	public static SelectAreaActivity instance = null;
	private static ProvinceFragment fg_province;
	private static CityFragment fg_city;
	private static RegionFragment fg_region;
	private static FragmentManager fragmentManager;
	private static FragmentTransaction fragmentTransaction;
	/**
	 * This class only reads these fields after their empty initial values; area and Ids are the
	 * values closeThisActivity returns.
	 */
	public static String area = "";
	public static String provinceID = "";
	public static String cityID = "";
	public static String areaID = "";
	public static String Ids = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area);
		instance = this;
		initView();
		initFragment();
		// Province is shown first; city and region were added but are hidden by this transaction.
		selectFragment(FRAGMENT_PROVINCE);
	}
	
	/**
	 * 界面初始化
	 *
	 */
	private void initView(){
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
	}
	
	/**
	 * fragment初始化
	 *
	 */
	private void initFragment(){
		fg_province = new ProvinceFragment();
		fg_city = new CityFragment();
		fg_region = new RegionFragment();
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// Added in the order region, province, city, so the last one draws on top; but every
		// switch hides all three before showing one, so the stacking order does not decide what is
		// visible.
		fragmentTransaction.add(R.id.fl_layout, fg_region);
		fragmentTransaction.add(R.id.fl_layout, fg_province);
		fragmentTransaction.add(R.id.fl_layout, fg_city);
		fragmentTransaction.commit();
	}
	
	/**
	 * 选择显示的fragment,并设置切换动画
	 * 
	 * @param index 	fragment索引
	 * @param anim_in	fragment进入动画
	 * @param anim_out	fragment退出动画
	 */
	@SuppressLint("CommitTransaction")
	public static void  selectFragment(int index,int anim_in,int anim_out){
		// hideFragments works on this shared static field, so beginTransaction must come first;
		// otherwise the hides would go to the transaction that was already committed.
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(anim_in, anim_out);
		hideFragments();
		switch (index) {
		case FRAGMENT_PROVINCE:
			fragmentTransaction.show(fg_province);
			break;
		case FRAGMENT_CITY:
			fragmentTransaction.show(fg_city);
			break;
		case FRAGMENT_REGION:
			fragmentTransaction.show(fg_region);
			break;
		// An unknown index hides all three fragments and shows none.
		default:
			break;
		}
		fragmentTransaction.commit();
	}
	
	/**
	 * 选择显示的fragment
	 * 
	 * @param index
	 */
	@SuppressLint("CommitTransaction")
	private void  selectFragment(int index){
		fragmentTransaction = fragmentManager.beginTransaction();
		hideFragments();
		switch (index) {
		case FRAGMENT_PROVINCE:
			fragmentTransaction.show(fg_province);
			break;
		case FRAGMENT_CITY:
			fragmentTransaction.show(fg_city);
			break;
		case FRAGMENT_REGION:
			fragmentTransaction.show(fg_region);
			break;
		default:
			break;
		}
		fragmentTransaction.commit();
	}
	
	/**
	 * 隐藏所有fragment
	 * 
	 */
	private static void hideFragments(){
		fragmentTransaction.hide(fg_province);
		fragmentTransaction.hide(fg_city);
		fragmentTransaction.hide(fg_region);
	}
	
	/**
	 * 关闭并返回值
	 *
	 */
	public void closeThisActivity(){
		Intent intent = new Intent(getActivity(), CreateNewAddressActivity.class);
		intent.putExtra(KEY_AREA, area);
		intent.putExtra(KEY_AREA_ID, Ids);
		// Returns RESULT_CANCELED while still attaching the area and ids, so the caller gets these
		// extras under the cancelled result code.
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// The back button finishes without setting a result, so the caller gets no area data.
			finish();
			break;
		default:
			break;
		}
	}

}
