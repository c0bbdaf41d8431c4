/*
 * Builds the mall home screen from three independent server requests started in onCreate: banner
 * ads (type 1), two recommended-product ads (type 2), and the top-level product categories. The
 * banner strip and the recommendation block start hidden and become visible only when their
 * request returns at least one entry. Each image address is a fixed server prefix with the ad's or
 * category's short URL appended. Clicks on the banner, the recommendations and the categories lead
 * to product detail, a web page or a second-level category screen, using ids kept in view tags or
 * in the stored adsList and product_type lists.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.MallAdsRequest;
import com.jalnovel.gxt.request.MallProductTypeRequest;
import com.jalnovel.gxt.widget.ProductCategoryLayout;
import com.jalnovel.gxt.widget.focuspicture.FocusPictureLayout;
import com.jalnovel.gxt.widget.focuspicture.OnClickPicListener;
import com.qh.model.Advert;
import com.qh.model.Product_type;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.app.BaseApplication;

public class MallActivity extends BaseActivity implements View.OnClickListener,OnClickPicListener{
	/**
	 * Container that receives one ProductCategoryLayout per category returned by
	 * getMallProductType.
	 */
	private LinearLayout ll_product_category=null;
	private LayoutInflater mInflater;
	private FocusPictureLayout focusPictureLayout;
	private LinearLayout ll_product_recommend,ll_feature;
	private ImageView iv_recommended_left;
	private ImageView iv_recommended_right;
	private ImageView iv_collect,iv_myOrder,iv_car;
	private TextView tv_search;
	/**滚动广告List*/
	private List<Advert> adsList;
	/**商城商品分类列表*/
	private List<Product_type> product_type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall);
		initView();
		// 进来请求广告条接口
		getMallBanner();
		//请求商品推荐接口
		getProductRecommend();
		//请求商城商品类型数据
		getMallProductType();
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		mInflater = LayoutInflater.from(getActivity());
		//产品分类
		ll_product_category = (LinearLayout) findViewById(R.id.ll_product_category);
		//产品推荐
		ll_product_recommend =(LinearLayout) findViewById(R.id.ll_product_recommend);
		// Kept hidden until getProductRecommend receives at least one ad.
		ll_product_recommend.setVisibility(View.GONE);
		//我的订单
		findViewById(R.id.iv_myOrder).setOnClickListener(this);
		//我的购物车
		findViewById(R.id.iv_car).setOnClickListener(this);
		//我的收藏
		findViewById(R.id.iv_collect).setOnClickListener(this);
		//右侧推荐图片
		iv_recommended_right = (ImageView) findViewById(R.id.iv_recommended_right);
		iv_recommended_right.setOnClickListener(this);
		iv_recommended_left = (ImageView) findViewById(R.id.iv_recommended_left);
		iv_recommended_left.setOnClickListener(this);
		//搜索框
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		//焦点图
		focusPictureLayout = (FocusPictureLayout) findViewById(R.id.focusPictureLayout);
		// Hidden until getMallBanner has picture addresses to show.
		focusPictureLayout.setVisibility(View.GONE);
		focusPictureLayout.setOnClickPicListener(this);
		//商品推荐
		ll_feature = (LinearLayout) findViewById(R.id.ll_feature);
		//返回按钮
		findViewById(R.id.btn_left).setOnClickListener(this);
	}
	
	/**
	 * 动态添加商品分类
	 * @param data
	 */
	private void addCategoryData(List<Product_type> data) {
		// Views are only appended, so the category row reflects one call of this method.
		for (int i = 0; i < data.size(); i++) {
			ProductCategoryLayout pc =new  ProductCategoryLayout(getActivity());
			pc.setCategoryTitle(data.get(i).getName());
			// The image address is the server prefix followed by the category's short URL.
			pc.setCategoryImage("http://www.mallserver.example:8080/m/filei/readFileClient.do?url="+data.get(i).getLinks().getShortUrl());
			// The tag stores the list position, not the id. The click handler uses it to look up
			// the id and name in product_type at click time.
			pc.setTag(i);
			pc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index =(Integer) v.getTag();
					Bundle bundle=new Bundle();
					// An index of 2, for example, reads product_type.get(2), which is the same
					// list passed in here because the field was assigned just before this method
					// was called.
					bundle.putString("parentId", ""+product_type.get(index).getId());
					bundle.putString("title", product_type.get(index).getName());
					gotoActivity(MallSecondProductActivity.class, bundle);
				}
			});
			ll_product_category.addView(pc);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.tv_search:
			gotoActivity(MallSearchActivity.class, null);
			break;
		//我的订单
		case R.id.iv_myOrder:
			gotoActivity(MyOrderActivity.class, null);
			break;
		//购物车
		case R.id.iv_car:
			gotoActivity(ShoppingCartActivity.class, null);
			break;
		//我的收藏
		case R.id.iv_collect:
			gotoActivity(MyCollectActivity.class, null);
			break;
		//右侧图片
		case R.id.iv_recommended_right:
			// The tag is the record id string that getProductRecommend set on this image when its
			// ad arrived.
			String id=(String) v.getTag();
			goToProductDetailActivity(id);
			break;
		case R.id.iv_recommended_left:
			String id1=(String) v.getTag();
			goToProductDetailActivity(id1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求Banner广告条接口
	 */
	private void getMallBanner() {
		MallAdsRequest request = new MallAdsRequest(getActivity());
		request.setCode("MallMain");
		request.setType(1);  // type为1的广告
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... objects) {
				// The unchecked cast takes the ad list from the first callback argument and keeps
				// it in the field for onClickPic.
				adsList = (List<Advert>) objects[0];
				// With an empty list, focusPictureLayout keeps the GONE visibility set in
				// initView.
				if(adsList.size()>0){
					List<String> focusPicList=new ArrayList<String>();
					for (Advert ads: adsList) {
						String appendPath=ads.getLinks().getShortUrl();
						// Pictures are added in ad order, which keeps picture index i aligned with
						// adsList.get(i).
						focusPicList.add("http://www.mallserver.example:8080/m/filei/readFileClient.do?url="+appendPath);
					}
					focusPictureLayout.setVisibility(View.VISIBLE);
					focusPictureLayout.setPic(focusPicList);
					// Playback starts only after setPic has supplied the pictures.
					focusPictureLayout.play();
				}
			}
		});
		request.post();
	}
	
	/**
	 * 请求商品推荐接口
	 */
	private void getProductRecommend() {
		MallAdsRequest request=new MallAdsRequest(getActivity());
		request.setCode("MallMain");
		request.setType(2);  // type为2的广告
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... objects) {
				// This local list shadows the adsList field, so the field keeps the banner ads
				// that onClickPic relies on.
				List<Advert> adsList=(List<Advert>) objects[0];
				if(adsList.size()>0){
					// 如果有数据设置该模块可见
					ll_product_recommend.setVisibility(View.VISIBLE);
					// Only the first two entries are used, left then right; with one, the right stays empty.
					BaseApplication.getBitmapInstance(getActivity()).display(iv_recommended_left,
							"http://www.mallserver.example:8080/m/filei/readFileClient.do?url="+adsList.get(0).getLinks().getShortUrl());
					// 设置标记，点击后根据标记跳转相应的商品详情
					iv_recommended_left.setTag(String.valueOf(adsList.get(0).getRecordId()));
					// This guards the second read. With exactly one ad, only index 0 is read and
					// the right image is left as it was.
					if(adsList.size()>1){
						BaseApplication.getBitmapInstance(getActivity()).display(iv_recommended_right,
								"http://www.mallserver.example:8080/m/filei/readFileClient.do?url="+adsList.get(1).getLinks().getShortUrl());
						iv_recommended_right.setTag(String.valueOf(adsList.get(1).getRecordId()));
					}
				}
			}
		});
		request.post();
	}
	
	/**
	 * 请求商城商品类型数据
	 */
	private void getMallProductType() {
		// The type, parent id, page and fetch size are passed to the request exactly as written
		// here.
		MallProductTypeRequest request = new MallProductTypeRequest(getActivity());
		request.setType(1);
		request.setParentId(-1);
		request.setPage(-1);
		request.setFetchSize(-1);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... objects) {
				// The field is assigned before addCategoryData is called, so the category click
				// handlers can index into it.
				product_type =(List<Product_type>) objects[0];
				addCategoryData(product_type);
			}
		});
		request.post();
	}
	
/**
 * 处理recommendedButton点击事件
 */
private void goToProductDetailActivity(String productId){
	Bundle bundle = new Bundle();
	bundle.putString("productId", productId);
	gotoActivity(ProductDetailActivity.class, bundle);
}
/**
 * 焦点图轮播器图片监听
 */
@Override
public void onClickPic(int i) {
	// i is the index of the tapped picture. It lines up with adsList because the pictures were
	// built from adsList in order.
	Bundle bundle = new Bundle();
    // A web url takes precedence over a product record. When an ad has neither, the tap does
    // nothing.
    if(adsList.get(i).getUrl()!= null){
    	bundle.putString("url", adsList.get(i).getUrl());
    	gotoActivity(WebViewActivity.class, bundle);
    }else if(adsList.get(i).getRecordId() != null){
    	bundle.putString("productId", ""+adsList.get(i).getRecordId());
    	gotoActivity(ProductDetailActivity.class, bundle);
    }
}
}
