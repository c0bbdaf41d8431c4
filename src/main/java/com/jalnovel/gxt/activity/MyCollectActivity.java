/*
 * Shows the user's collected products, filters them by product name as the user types, and lets a
 * product be bought from its row. The list is refetched on every onResume, and each load reapplies
 * the current keyword through matchCollectTitle. That method hands the adapter either the full
 * lists or filtered copies of them. A buy click stores productId and fetches the default address.
 * If that address has id 0, the address screen is opened for a result; otherwise a one-item order
 * is submitted with addressId, and the order screen replaces this one.
 */
package com.jalnovel.gxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.CollectAdapter;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.BuyProduct;
import com.jalnovel.gxt.request.CollectionListRequest;
import com.jalnovel.gxt.request.DefaultAddressRequest;
import com.jalnovel.gxt.request.SubmitOrderRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.Favorite;
import com.qh.model.Take_address;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private ListView lv_collect;
    private EditText ed_search;
    private CollectAdapter mAdapter;
    private int page=0;
    private List<Favorite> collectData=new ArrayList<Favorite>();
    /**
     * One flag per entry of collectData, set true on each load and filtered alongside it by index.
     */
    private List<Boolean> isCollectList=new ArrayList<Boolean>();
    /**
     * Set by the default-address reply or by the address screen's result; submit sends whatever
     * value it holds at that moment.
     */
    private String addressId="";
    private String productId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollect);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is refetched each time the screen comes to the foreground, including on return
		// from the address or product screens.
		getCollectionList();
	}
	
	private void initView(){	
		lv_collect=(ListView)findViewById(R.id.lv_collect);
		lv_collect.setOnItemClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		mAdapter=new CollectAdapter(getActivity());
		// The adapter starts with collectData itself; later setData calls swap between this list
		// and filtered copies.
		mAdapter.setData(collectData);
		mAdapter.setOnClickBuyNowClickListener(onClickBuyNowClickListener);
		lv_collect.setAdapter(mAdapter);		
		ed_search=(EditText)findViewById(R.id.ed_search);
		ed_search.addTextChangedListener(textWatcher);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			matchCollectTitle(s.toString());
		}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};

	private CollectAdapter.OnClickBuyNowClickListener onClickBuyNowClickListener =new CollectAdapter.OnClickBuyNowClickListener() {
		@Override
		public void onClickBuy(String id) {
			productId=id;
			// 点击立即购买, 进去选择地址, 判断有没有收货地址
			getDefaultAddress();
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}
	
	private void getCollectionList() {
		CollectionListRequest request = new CollectionListRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		// page stays 0 in this class, so the offset is always 0 and up to 1000 entries arrive in
		// one request.
		request.setPage(page*(20));
		request.setFetchSize(1000);
		request.setType("2");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {		
			@Override
			public void onReceive(Object... t) {
				// Each load replaces the lists rather than appending to them.
				collectData.clear();
				isCollectList.clear();
				List<Favorite> favorites =(List<Favorite>) t[0];
				for(Favorite f:favorites){
					collectData.add(f);
					isCollectList.add(true);
				}
				// Shown through the search box's keyword, which may still be set on return.
				matchCollectTitle(ed_search.getText().toString());
			}
		});
		request.post();
	}
	   // 按条件匹配关键字
    private void matchCollectTitle(String keyword) {
        // An empty keyword restores the full lists. Otherwise new lists are built, so collectData
        // is never trimmed. The match is a literal, case-sensitive substring of the product name:
        // "tea" matches "green tea" but not "Tea".
        if (!keyword.equals("")) {
        	List<Favorite> data=collectData;
        	List<Boolean> isCollect=isCollectList;
        	List<Favorite> matchCollectData=new ArrayList<Favorite>();
        	List<Boolean> matchIsCollectData=new ArrayList<Boolean>();
            for (int i = 0; i < data.size(); i++) {
				Favorite f=data.get(i);
                Pattern pat = Pattern.compile(Pattern.quote(keyword));
                Matcher mat = pat.matcher(f.getProduct().getName());
            	boolean rs = mat.find();
                if (rs) {
                	matchCollectData.add(f);
                	// The flag is taken from the same index so the two filtered lists stay
                	// aligned.
                	matchIsCollectData.add(isCollect.get(i));
                }
                
			}
            mAdapter.setData(matchCollectData);
            mAdapter.setDataCollectList(matchIsCollectData);
            mAdapter.notifyDataSetChanged();
        }else{
        	mAdapter.setData(collectData);
            mAdapter.setDataCollectList(isCollectList);
        	mAdapter.notifyDataSetChanged();
        }
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Bundle bundle = new Bundle();
		// position indexes whatever list the adapter holds now, so while filtering it picks from
		// the matches; the favorite's record id is passed on as the product id.
		bundle.putString("productId",String.valueOf(mAdapter.getData().get(position).getRecordId()));
		gotoActivity(ProductDetailActivity.class, bundle);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A result code of 1 is expected to carry "address_id"; if the intent or its extras are
		// missing, the exception is printed and addressId is left unchanged.
		if(resultCode == 1){
			try{
				addressId = intent.getExtras().getString("address_id");	
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void getDefaultAddress() {
		DefaultAddressRequest request = new DefaultAddressRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.setLoadingDialogTip("正在获取默认收货地址...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {		
			@Override
			public void onReceive(Object... t) {	
				Take_address address =(Take_address) t[0];
				addressId = String.valueOf(address.getId());
				// String.valueOf turns an id of 0 into "0", which is treated as having no default
				// address.
				if(addressId.equals("0")){
					Intent intent = new Intent(getActivity(),AddressManageActivity.class);
					startActivityForResult(intent, 1);
					ToastUtil.showShort(getActivity(), "请先选择收货地址...");
				}else{
					// Buy now always orders one unit of the stored productId.
					BuyProduct buyData = new BuyProduct();
					buyData.setBuyNumber(1);
					buyData.setId(productId);
					List<BuyProduct> data = new ArrayList<BuyProduct>();
					data.add(buyData);
					submit(data,UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber(),UserSharedPreference.getInstance(getActivity()).getUser().getPassword());
				}
			}
		});
		request.post();	
	}
	
	private void submit(List<BuyProduct> buyData,String mobileNumber,String password) {
		SubmitOrderRequest request = new SubmitOrderRequest(getActivity());
		request.setBuyData(buyData);
		request.setMobileNumber(mobileNumber);
		request.setPassword(password);
		request.setAddressId(addressId);
		request.setLoadingDialogTip("正在提交订单...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {		
			@Override
			public void onReceive(Object... t) {
				String orderId =(String) t[0];
				Bundle bundle=new Bundle();
				bundle.putString("orderId", orderId);
				gotoActivity(OrderDetailActivity.class, bundle);
				// Finishing here means going back from the order screen skips this list.
				finish();
			}
		});
		request.post();
	}
}
