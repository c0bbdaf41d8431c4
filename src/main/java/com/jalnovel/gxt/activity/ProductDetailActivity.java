/*
 * Shows one product's details, fetched by the ID passed in the launching intent, and lets the user
 * toggle it as a favourite, add it to a per-user local cart database, or buy one unit directly.
 * onCreate reads the ID, binds the views with the content area hidden, then starts the detail
 * request and asks the comments fragment to load comments for the same ID. The detail callback
 * fills the product, category list, favourite flag, sales count and favourite record ID fields,
 * which setDataToView and the cart, favourite and buy paths read afterwards. Buying chains two
 * requests: the default address is fetched first, and only a non-zero address ID leads to order
 * submission and the order detail screen.
 */
package com.jalnovel.gxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.db.CarDBHelper;
import com.jalnovel.gxt.fragment.ProductDetailCommentsFragment;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.BuyProduct;
import com.jalnovel.gxt.model.CarProduct;
import com.jalnovel.gxt.request.AddCollectionRequest;
import com.jalnovel.gxt.request.DefaultAddressRequest;
import com.jalnovel.gxt.request.DelCollectionRequest;
import com.jalnovel.gxt.request.ProductDetailRequest;
import com.jalnovel.gxt.request.SubmitOrderRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.SingleSelectLayout;
import com.jalnovel.gxt.widget.focuspicture.FocusPictureLayout;
import com.jalnovel.gxt.widget.hotworkview.OnClickHotWordListener;
import com.qh.model.ChildType;
import com.qh.model.Links;
import com.qh.model.Product;
import com.qh.model.Take_address;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.app.Configure;
import x.y.afinal.utils.DateUtil;
import x.y.afinal.utils.StrUtil;
import x.y.afinal.widget.ToastUtil;

/**
 * 查看商品详情
 * 
 */
public class ProductDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private FocusPictureLayout focusPictureLayout;
	private Button btn_add_cart;
	private Button btn_buy_now;
	private ImageView iv_product_state;

	private TextView tv_product_name;
	private TextView tv_product_cate;
	private TextView tv_fee;
	private TextView tv_sales_count;
	private TextView tv_price;

	private TextView tv_describes;
	private LinearLayout ll_layout_expand_state;
	private ImageView iv_layout_expand_state;
	private LinearLayout ll_tool;
	private TextView tv_sold_out_tip;
	private LinearLayout ll_product_more_info;

	private TextView tv_error_tip;
	private LinearLayout ll_content;

	/**
	 * Starts empty, is set from the intent extra, and is then replaced by the ID the detail
	 * response returns; the favourite-add and buy requests send it.
	 */
	private String productId = "";

	private Product product;
	/**
	 * Index 0 is shown while the product is not a favourite, index 1 while it is.
	 */
	private int[] product_state = { R.drawable.ic_product_no_collection,
			R.drawable.ic_product_has_collection };

	private boolean isFavorite = false;
	private String salesCount = "";

	/**
	 * ID of the favourite record, not of the product; it comes from the detail response or the
	 * add-favourite response, and the delete request sends it.
	 */
	private String favoriteId = "";
	/**
	 * ID of the category entry whose name matches the product's colour; setDataToView sets it and
	 * the cart item stores it.
	 */
	private String selectCateId = "";

	private SingleSelectLayout singleSelectLayout;

	private ProductDetailCommentsFragment productDetailCommentsFragment;

	private CarDBHelper carDBHelper;
	/**
	 * Set by the default-address callback; "0" sends the user to address management instead of
	 * submitting, and submit sends any other value.
	 */
	private String addressId = "";

	/**
	 * Guards the picture carousel so play is called at most once per activity, even if the detail
	 * callback runs again.
	 */
	private boolean isRuning = false;
	/**
	 * Index 0 is shown while the description is expanded, index 1 while it is collapsed.
	 */
	private int[] layoutExpandStateRes = { R.drawable.ic_open,
			R.drawable.ic_close };
	/**
	 * Sibling entries of the product, replaced by the detail response; each entry's name is
	 * compared with the product's colour.
	 */
	private List<ChildType> cateList = new ArrayList<ChildType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		// Must run before the requests below, because it sets productId; initView must also come
		// first, because it assigns the comments fragment field used on the next lines.
		getIntentData();
		initView();
		GetProductDetailRequest(productId);
		// Comments load with the intent's ID and run alongside the detail request, not after it.
		productDetailCommentsFragment.GetCommentRequest(productId);
	}

	private void getIntentData() {
		// Requires the intent to carry extras with "productId"; the callers shown here pass it in
		// a Bundle.
		productId = getIntent().getExtras().getString("productId");
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		ll_layout_expand_state = (LinearLayout) findViewById(R.id.ll_layout_expand_state);
		ll_layout_expand_state.setOnClickListener(this);

		ll_product_more_info = (LinearLayout) findViewById(R.id.ll_product_more_info);
		ll_product_more_info.setOnClickListener(this);
		ll_tool = (LinearLayout) findViewById(R.id.ll_tool);

		tv_sold_out_tip = (TextView) findViewById(R.id.tv_sold_out_tip);

		tv_describes = (TextView) findViewById(R.id.tv_describes);

		iv_layout_expand_state = (ImageView) findViewById(R.id.iv_layout_expand_state);

		findViewById(R.id.btn_left).setOnClickListener(this);

		focusPictureLayout = (FocusPictureLayout) findViewById(R.id.focusPictureLayout);

		iv_product_state = (ImageView) findViewById(R.id.iv_collect_product);
		iv_product_state.setOnClickListener(this);

		tv_product_name = (TextView) findViewById(R.id.tv_product_name);

		singleSelectLayout = (SingleSelectLayout) findViewById(R.id.singleSelectLayout);

		tv_product_cate = (TextView) findViewById(R.id.tv_product_cate);
		tv_fee = (TextView) findViewById(R.id.tv_fee);

		tv_sales_count = (TextView) findViewById(R.id.tv_month_sale);

		tv_price = (TextView) findViewById(R.id.tv_price);

		btn_add_cart = (Button) findViewById(R.id.btn_add_cart);

		btn_add_cart.setOnClickListener(this);

		btn_buy_now = (Button) findViewById(R.id.btn_buy_now);

		btn_buy_now.setOnClickListener(this);

		productDetailCommentsFragment = (ProductDetailCommentsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.ProductDetailCommentsFragment);

		// The cart database is opened with the signed-in user's ID, so a stored user is required
		// here; onDestroy closes it.
		carDBHelper = new CarDBHelper(getActivity(), UserSharedPreference
				.getInstance(getActivity()).getUser().getId());
		tv_error_tip = (TextView) findViewById(R.id.tv_error_tip);
		// The error tip and the content stay hidden until the detail response decides which one to
		// show.
		tv_error_tip.setVisibility(View.INVISIBLE);

		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ll_content.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_buy_now:
			buy();
			break;
		case R.id.btn_add_cart:
			addToCart();
			break;
		case R.id.iv_collect_product:
			// The request is chosen by the current flag, and only the response callbacks flip the
			// flag and the icon.
			if (isFavorite) {
				delCollectProductRequest();
			} else {
				addCollectProductRequest();
			}
			break;
		case R.id.ll_layout_expand_state:
			// Visible collapses to GONE with icon 1, and GONE expands to VISIBLE with icon 0; an
			// INVISIBLE description matches neither branch, so the tap changes nothing.
			if (tv_describes.getVisibility() == View.VISIBLE) {
				iv_layout_expand_state.setImageResource(layoutExpandStateRes[1]);
				tv_describes.setVisibility(View.GONE);
			} else if (tv_describes.getVisibility() == View.GONE) {
				iv_layout_expand_state.setImageResource(layoutExpandStateRes[0]);
				tv_describes.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_product_more_info:
			Bundle bundle = new Bundle();
			// Reads product, which is assigned only by the detail response, and passes its text to
			// the web view under "productInfo".
			bundle.putString("productInfo", product.getText());
			gotoActivity(WebViewActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	/**
	 * 立即购买
	 */
	private void buy() {
		// Buying does not submit at once; the default-address callback decides whether to submit
		// or to ask for an address.
		getDefaultAddress();
	}

	/**
	 * 设置数据到控件
	 */
	private void setDataToView() {
		// 判断是否已经收藏
		if (isFavorite) {
			iv_product_state.setImageResource(product_state[1]);
		} else {
			iv_product_state.setImageResource(product_state[0]);
		}

		// A null product, as before any response arrives, hides the content and shows the error
		// tip.
		if (product != null) {
			ll_content.setVisibility(View.VISIBLE);
			tv_error_tip.setVisibility(View.INVISIBLE);

			tv_product_name.setText(product.getName());

			// Fee is a yuan sign, then the formatted express money, then the unit; the price below
			// is formatted the same way but without the sign.
			tv_fee.setText("￥" + StrUtil.dealDouble(product.getExpressMoney().doubleValue()) + product.getUnit());
 
			tv_sales_count.setText(salesCount);

			tv_price.setText(StrUtil.dealDouble(product.getPrice().doubleValue())
					+ product.getUnit());

			tv_describes.setText(product
					.getDescribes());
			// The category chooser gets whatever screen width is left beside the category label.
			singleSelectLayout.setWidgetWidth(Configure.screenWidth
					- tv_product_cate.getWidth());

			singleSelectLayout.setHotWord(cateList);
			// Highlights the first category whose name equals the product's colour and keeps its
			// ID; if none matches, no chip is selected and selectCateId keeps its earlier value,
			// which is empty on first load.
			for (int i = 0; i < cateList.size(); i++) {
				if (product.getColor().equals(cateList.get(i).getName())) {
					singleSelectLayout.changeSelectedColor(i);
					selectCateId = cateList.get(i).getId();
					break;
				}
			}

			singleSelectLayout
					.setOnClickHotWordListener(new OnClickHotWordListener() {
						@Override
						public void onClickHotWord(String keyWordName) {
							// The chooser reports the tapped entry's index as text, so "2" opens
							// cateList.get(2); choosing a category opens a new detail screen for
							// that sibling's ID and closes this one instead of updating it in
							// place.
							int index = Integer.valueOf(keyWordName);

							Bundle bundle = new Bundle();
							bundle.putString("productId", cateList.get(index).getId());
							gotoActivity(ProductDetailActivity.class, bundle);
							finish();
						}
					});

		} else {
			ll_content.setVisibility(View.INVISIBLE);
			tv_error_tip.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置收藏状态
	 */
	private void setCollectionState(){
		// Same icon choice as at the top of setDataToView, so the favourite callbacks can refresh
		// the icon without redrawing the rest.
		if(isFavorite){
			iv_product_state.setImageResource(product_state[1]);
		}else{
			iv_product_state.setImageResource(product_state[0]);
		}
	}

	/**
	 * 添加到购物车
	 */
	private void addToCart() {
		// A category must be chosen first; the cart item always starts at quantity 1 and copies
		// the product's fields plus selectCateId, and the boolean from insertOrUpdateCar picks the
		// toast.
		if (!singleSelectLayout.isSelectOne()) {
			ToastUtil.showShort(getActivity(), "您还没有选择分类...");
		} else {
			CarProduct cp = new CarProduct();
			cp.setName(product.getName());
			cp.setCate(selectCateId);
			cp.setPic(product.getPicId()
					);
			cp.setProductId(product.getId());
			cp.setUnit(product.getUnit());
			cp.setBuyNumber(1);
			cp.setPrice(product.getPrice());
			cp.setIntro(product.getDescribes());
			// Stores the product's add time formatted to year, month, day, hour and minute.
			cp.setDate(DateUtil.getStringByFormat(product.getAddTime(),
					DateUtil.dateFormatYMDHM));
			if (carDBHelper.insertOrUpdateCar(cp)) {
				ToastUtil.showShort(getActivity(), "已添加到购物车");
			} else {
				ToastUtil.showShort(getActivity(), "添加商品到购物车失败");
			}
		}
	}

	/**
	 * 获取商品详情
	 * 
	 * @param id
	 *            商品ID
	 */
	private void GetProductDetailRequest(String id) {
		ProductDetailRequest request = new ProductDetailRequest(getActivity());
		request.setProductId(id);
		// The request carries the signed-in user's mobile number along with the product ID.
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		request.initEntity();
		request.setLoadingDialogTip("正在加载商品数据...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... t) {
				// The response is positional: t[0] is the product, t[1] is the favourite flag
				// where "1" means favourited, t[2] is the sales-count text, and t[3] is the
				// favourite record ID.
				product = (Product) t[0];
				cateList = product.getChildType();
				isFavorite = ((String) t[1]).equals("1");
				productId = String.valueOf(product.getId());
				salesCount = ((String) t[2]);
				favoriteId = (String) t[3];
				// Enable "2" hides the purchase toolbar and shows the sales count, "1" does the
				// reverse, and any other value leaves both views as they were.
				if (product.getEnable().equals("2")) {
					ll_tool.setVisibility(View.GONE);
					tv_sales_count.setVisibility(View.VISIBLE);
				} else if (product.getEnable().equals("1")) {
					ll_tool.setVisibility(View.VISIBLE);
					tv_sales_count.setVisibility(View.GONE);
				}
				List<Links> data = product.getImgs();
				List<String> imgUrl = new ArrayList<String>();
				// Each image's short URL is appended as a query parameter to a fixed file-read
				// endpoint, giving the carousel's picture URLs.
				for(Links d:data){
					imgUrl.add("http://www.mall.example:8080/m/filei/readFileClient.do?url="+d.getShortUrl());
				}
				focusPictureLayout
						.setPic(imgUrl);
				if(!isRuning){
					focusPictureLayout.play();
					isRuning = true;
				}
				// Runs last so the views see every field assigned above.
				setDataToView();
			}
		});
		request.post();
	}

	/**
	 * 添加收藏
	 */
	private void addCollectProductRequest() {
		AddCollectionRequest request = new AddCollectionRequest(getActivity());
		// Records the product ID with type "2"; the response's t[0] is the new favourite record
		// ID, kept for a later delete.
		request.setRecord(productId);
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		request.setLoadingDialogTip("正在收藏产品...");
		request.setType("2");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... t) {
				isFavorite = true;
				favoriteId = (String) t[0];
				setCollectionState();
			}
		});
		request.post();
	}

	/**
	 * 删除收藏
	 */
	private void delCollectProductRequest() {
		DelCollectionRequest request = new DelCollectionRequest(getActivity());
		// Deletion identifies the favourite by its record ID, not by the product ID.
		request.setRecord(favoriteId);
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		request.setLoadingDialogTip("正在取消收藏...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... t) {
				isFavorite = false;
				setCollectionState();
			}
		});
		request.post();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cart database opened in initView.
		carDBHelper.close();
	}

	/**
	 * 获取默认地址
	 */
	private void getDefaultAddress() {
		DefaultAddressRequest request = new DefaultAddressRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		request.setLoadingDialogTip("正在获取默认收货地址...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... t) {
				Take_address address = (Take_address) t[0];
				// An address ID of 0 means there is no default address, so address management is
				// opened for result with request code 1 instead of placing the order.
				addressId = String.valueOf(address.getId());
				if (addressId.equals("0")) {
					Intent intent = new Intent(getActivity(),
							AddressManageActivity.class);
					startActivityForResult(intent, 1);
					ToastUtil.showShort(getActivity(), "请先选择收货地址...");
				} else {
					// Orders one unit of the current productId, using the signed-in user's mobile
					// number and password.
					BuyProduct buyData = new BuyProduct();
					buyData.setBuyNumber(1);
					buyData.setId(productId);
					List<BuyProduct> data = new ArrayList<BuyProduct>();
					data.add(buyData);
					submit(data, UserSharedPreference
							.getInstance(getActivity()).getUser()
							.getMobileNumber(), UserSharedPreference
							.getInstance(getActivity()).getUser().getPassword());
				}
			}
		});
		request.post();
	}

	/**
	 * 提交订单哟
	 */
	private void submit(List<BuyProduct> buyData, String mobileNumber,
			String password) {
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
				// The response's t[0] is the new order ID; the order detail screen gets it, and
				// this screen closes.
				String orderId = (String) t[0];
				Bundle bundle = new Bundle();
				bundle.putString("orderId", orderId);
				gotoActivity(OrderDetailActivity.class, bundle);
				finish();
			}
		});
		request.post();
	}
}
