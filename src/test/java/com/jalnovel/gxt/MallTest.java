/*
 * Robolectric tests for the mall screens: browsing, search, product detail, favourites, cart and
 * checkout, orders and the address book, all run against the stub server. Each test runs as a
 * freshly signed-in buyer created by signInBuyer; addresses, orders and favourites are made
 * directly through post calls and the private helpers, while screen steps are driven by clicks and
 * waited out with waitFor. Results passed between activities are handed back by hand with
 * receiveResult, and screens that must reload are cycled through their lifecycle with an
 * ActivityController. The @After hook turns payment back to unpaid, so a test that enables paying
 * leaves no trace in others.
 */
package com.jalnovel.gxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.activity.AddressManageActivity;
import com.jalnovel.gxt.activity.CreateNewAddressActivity;
import com.jalnovel.gxt.activity.MallActivity;
import com.jalnovel.gxt.activity.MallSearchActivity;
import com.jalnovel.gxt.activity.MallSearchResultActivity;
import com.jalnovel.gxt.activity.MallSecondProductActivity;
import com.jalnovel.gxt.activity.MyCollectActivity;
import com.jalnovel.gxt.activity.MyOrderActivity;
import com.jalnovel.gxt.activity.OrderDetailActivity;
import com.jalnovel.gxt.activity.ProductDetailActivity;
import com.jalnovel.gxt.activity.ProductListActivity;
import com.jalnovel.gxt.activity.SelectAreaActivity;
import com.jalnovel.gxt.activity.ShoppingCartActivity;
import com.jalnovel.gxt.activity.SubmitProductCommentActivity;
import com.jalnovel.gxt.activity.WebViewActivity;
import com.jalnovel.gxt.alipay.ExternalPartner;
import com.jalnovel.gxt.db.CarDBHelper;
import com.jalnovel.gxt.model.CarProduct;
import com.jalnovel.gxt.util.SecretUtils;
import com.qh.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubserver.MallArea;
import stubserver.State;

/** The mall (jobs 66–75): browsing, search, detail, favourites, cart and checkout, orders, the address book. */
public class MallTest extends AppTest {
	/**
	 * The buyer for the current test, reassigned before each one; the helpers read its mobile
	 * number and password.
	 */
	private User me;

	@Before
	public void signInBuyer() throws Exception {
		me = signIn(newPhone(), "pw1");
	}

	@After
	public void unpaid() {
		// Restores the unpaid answer after every test, including those that set paying to true.
		ExternalPartner.setPaysForTest(false);
	}

	@Test
	public void mallHome() {
		MallActivity a = start(MallActivity.class);
		LinearLayout categories = a.findViewById(R.id.ll_product_category);
		View banner = a.findViewById(R.id.focusPictureLayout);
		waitFor(() -> categories.getChildCount() == 2 && banner.getVisibility() == View.VISIBLE
				&& a.findViewById(R.id.ll_product_recommend).getVisibility() == View.VISIBLE);
		assertNotNull(find(categories.getChildAt(0), "学习用品"));
		categories.getChildAt(1).performClick();
		// The second category chip opens the sub-category screen with parentId "2".
		assertEquals("2", opened(MallSecondProductActivity.class).getStringExtra("parentId"));
		a.findViewById(R.id.iv_recommended_right).performClick();
		assertEquals("4", opened(ProductDetailActivity.class).getStringExtra("productId"));
		// the banner's one picture is ad 1, which links product 3
		((ViewPager) banner.findViewById(R.id.vp_focusPic)).getChildAt(0).performClick();
		assertEquals("3", opened(ProductDetailActivity.class).getStringExtra("productId"));
		a.findViewById(R.id.tv_search).performClick();
		opened(MallSearchActivity.class);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void oneRecommendedProduct() throws Exception {
		// the server holds one recommendation: the seed's last ad, 3, is set aside (reached through plain types)
		List<Object> ads = (List<Object>) State.class.getMethod("list", String.class).invoke(null, "ads");
		// The last element is removed so that only one recommendation remains for this test.
		Object ad3 = ads.remove(ads.size() - 1);
		try {
			MallActivity a = start(MallActivity.class);
			waitFor(() -> a.findViewById(R.id.ll_product_recommend).getVisibility() == View.VISIBLE);
			a.findViewById(R.id.iv_recommended_left).performClick();
			assertEquals("1", opened(ProductDetailActivity.class).getStringExtra("productId"));
		} finally {
			// Puts the removed ad back even when the test fails, so the seeded list stays whole
			// for other tests.
			ads.add(ad3);
		}
	}

	@Test
	public void categoriesAndProductLists() {
		MallSecondProductActivity second = start(MallSecondProductActivity.class, "parentId", "1", "title", "学习用品");
		ListView types = list(second, R.id.lv_product);
		waitFor(() -> count(types) == 1);
		assertTrue(shows(types, "文具"));
		// Position 1 is the first item after the list's header, the same counting that row() uses.
		types.performItemClick(null, 1, 0);
		ProductListActivity products = next(ProductListActivity.class);
		ListView list = list(products, R.id.lv_search_result);
		waitFor(() -> count(list) == 3);
		// pulling up asks for the next page, which is empty: the end of the list
		PullToRefreshListView pull = products.findViewById(R.id.lv_search_result);
		// Calling onRefresh directly stands for the pull-up gesture that asks for the next page.
		products.onRefresh(pull);
		toasted("抱歉，已经没有更多数据了...");
		// Once an empty page comes back, pulling is turned off, and the three loaded rows stay as
		// they were.
		assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
		assertEquals(3, count(list));
		list.performItemClick(null, 3, 0);
		assertEquals("3", opened(ProductDetailActivity.class).getStringExtra("productId"));
	}

	@Test
	public void searchWithHotWords() {
		MallSearchActivity search = start(MallSearchActivity.class);
		View words = search.findViewById(R.id.hotWordView1);
		waitFor(() -> find(words, "书包") != null);
		find(words, "铅笔").performClick();
		MallSearchResultActivity result = next(MallSearchResultActivity.class);
		ListView found = list(result, R.id.lv_search_result);
		waitFor(() -> count(found) == 2);
		assertTrue(shows(found, "铅笔(蓝)"));
		found.performItemClick(null, 2, 0);
		assertEquals("2", opened(ProductDetailActivity.class).getStringExtra("productId"));
		// an empty keyword is caught on the screen; a typed one is searched
		EditText keyword = search.findViewById(R.id.ed_search);
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索关键字...", toast());
		assertNull(shadowOf(app()).peekNextStartedActivity());
		keyword.setText("百科");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView books = list(next(MallSearchResultActivity.class), R.id.lv_search_result);
		waitFor(() -> count(books) == 1);
		assertTrue(shows(books, "十万个为什么"));
	}

	@Test
	public void productDetailWithPicturesVariantsAndComments() throws Exception {
		String review = "写字很顺" + me.getMobileNumber();
		// Ordering, shipping and confirming product 1 makes the buyer's review of it possible, and
		// the review text includes the phone number so it is unique to this run.
		String orderId = order("1");
		MallArea.ship(orderId, "顺丰速运", "SF1");
		post("orderi/confirmOrder.do", "key", key(orderId));
		post("commenti/postComments.do", "mobileNumber", me.getMobileNumber(), "commentWriteid", "1", "text", review,
				"commentType", "2", "cType", "1", "orderId", orderId);
		ProductDetailActivity detail = detail("1");
		assertEquals("铅笔(红)", text(detail, R.id.tv_product_name));
		assertEquals("HB铅笔十支装", text(detail, R.id.tv_describes));
		ViewPager pictures = detail.findViewById(R.id.focusPictureLayout).findViewById(R.id.vp_focusPic);
		assertEquals(1, pictures.getAdapter().getCount());
		ListView comments = detail.findViewById(R.id.lv_comments);
		waitFor(() -> shows(comments, review));
		// "load more" finds no further page: the footer goes
		View more = detail.findViewById(R.id.ll_load_more);
		((View) more.getParent()).performClick();
		waitFor(() -> ((View) more.getParent()).getVisibility() == View.GONE);
		detail.findViewById(R.id.ll_product_more_info).performClick();
		assertEquals("<p>HB铅笔，十支装</p>", opened(WebViewActivity.class).getStringExtra("productInfo"));
		// the other variant is another product: the detail reopens for it
		find(detail.findViewById(R.id.singleSelectLayout), "蓝色").performClick();
		assertEquals("2", opened(ProductDetailActivity.class).getStringExtra("productId"));
		// Picking the other variant finishes this detail screen instead of keeping it under the
		// new one.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void favouriteProducts() throws Exception {
		ProductDetailActivity detail = detail("3");
		assertEquals(R.drawable.ic_product_no_collection, heart(detail));
		detail.findViewById(R.id.iv_collect_product).performClick();
		waitFor(() -> heart(detail) == R.drawable.ic_product_has_collection);
		MyCollectActivity favourites = start(MyCollectActivity.class);
		ListView list = favourites.findViewById(R.id.lv_collect);
		waitFor(() -> shows(list, "书包"));
		EditText search = favourites.findViewById(R.id.ed_search);
		search.setText("铅笔");
		// The search box filters the loaded favourites locally: "铅笔" matches nothing and clearing
		// it brings back the one favourite.
		assertEquals(0, list.getAdapter().getCount());
		search.setText("");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("3", opened(ProductDetailActivity.class).getStringExtra("productId"));
		// un-favouriting on the row, then on the detail screen of one favoured on another phone
		row(list, 0).findViewById(R.id.tv_collect).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		// Favourites the product on the server only, so the next detail screen must learn it from
		// the server.
		post("favoritei/addFavorite.do", "mobileNumber", me.getMobileNumber(), "record", "3", "type", "2");
		ProductDetailActivity again = detail("3");
		assertEquals(R.drawable.ic_product_has_collection, heart(again));
		again.findViewById(R.id.iv_collect_product).performClick();
		waitFor(() -> heart(again) == R.drawable.ic_product_no_collection);
		// The server's list being empty shows that un-favouriting on the detail screen reached the
		// server.
		assertEquals("[]", JSON.parseObject(post("favoritei/favoriteList.do", "mobileNumber", me.getMobileNumber(), "type", "2",
				"offset", "0", "pageSize", "1000")).getString("data"));
	}

	@Test
	public void cartAndCheckoutToANewAddressPickedByArea() {
		for (String id : new String[] {"1", "3"}) {
			detail(id).findViewById(R.id.btn_add_cart).performClick();
			assertEquals("已添加到购物车", toast());
		}
		ShoppingCartActivity cart = start(ShoppingCartActivity.class);
		ListView items = cart.findViewById(R.id.lv_shopping_cart);
		assertTrue(shows(items, "铅笔(红)") && shows(items, "书包"));
		// nothing chosen yet
		cart.findViewById(R.id.btn_submit).performClick();
		assertEquals("您还没有选中要够买的商品...", toast());
		// a new address, its area picked province → city → district
		cart.findViewById(R.id.ll_accept).performClick();
		Intent toBook = opened(AddressManageActivity.class);
		// The address book is built from the intent the cart started, so its result can be handed
		// back to the cart below.
		ActivityController<AddressManageActivity> book = Robolectric.buildActivity(AddressManageActivity.class, toBook).setup();
		book.get().findViewById(R.id.iv_add_address).performClick();
		CreateNewAddressActivity form = next(CreateNewAddressActivity.class);
		// Positions count from 0 in each list, as listed in the trailing comment.
		pickArea(form, 18, 0, 4); // 广东省 → 广州市 → 天河区 (its first row is 市辖区)
		assertEquals("广东省广州市天河区", text(form, R.id.tv_area));
		((EditText) form.findViewById(R.id.ed_consignee)).setText("张三");
		((EditText) form.findViewById(R.id.ed_phone)).setText("13800000000");
		((EditText) form.findViewById(R.id.ed_postcode)).setText("510000");
		form.findViewById(R.id.btn_right).performClick();
		waitFor(form::isFinishing);
		// Cycling the book through stop and restart makes it reload, so it picks up the address
		// the form just saved.
		book.pause().stop().restart().start().resume();
		ListView addresses = book.get().findViewById(R.id.lv_address);
		waitFor(() -> addresses.getAdapter().getCount() == 1);
		addresses.performItemClick(null, 0, 0);
		// Robolectric doesn't deliver activity results between screens, so the book's result is
		// passed to the cart by hand.
		shadowOf(cart).receiveResult(toBook, shadowOf(book.get()).getResultCode(), shadowOf(book.get()).getResultIntent());
		assertEquals("收货人:张三", text(cart, R.id.tv_accept_name));
		cart.findViewById(R.id.btn_all_select).performClick();
		// Plus on row 0 raises the pencils to two: 2 × 9.5 = 19, so the bag accounts for the
		// remaining 89 of the 108 total, and no express is added.
		row(items, 0).findViewById(R.id.iv_plus).performClick(); // two of the pencils
		assertEquals("￥108元", text(cart, R.id.tv_total));
		cart.findViewById(R.id.btn_submit).performClick();
		OrderDetailActivity order = next(OrderDetailActivity.class);
		// Submitting the whole cart removes every item from the local cart database.
		assertEquals(0, new CarDBHelper(app(), me.getId()).getAll().size());
		waitFor(() -> text(order, R.id.tv_address).contains("天河区"));
		assertEquals("108.0", text(order, R.id.tv_total));
		assertEquals(2, order.<ListView>findViewById(R.id.lv_order).getAdapter().getCount());
		assertTrue(shows(order.findViewById(R.id.lv_order), "总价:19.0")); // a line's total: two at 9.5
	}

	@Test
	public void orderingPartOfTheCartKeepsTheRest() throws Exception {
		// A default address is needed for the cart to submit without asking for one.
		address();
		CarDBHelper stored = new CarDBHelper(app(), me.getId());
		detail("1").findViewById(R.id.btn_add_cart).performClick();
		// the same pencil also under its other category, as added when that was its colour
		CarProduct other = stored.getAll().get(0);
		other.setCate("2");
		stored.insert(other);
		// Adding the pencil again raises the count of its existing row, giving two red pencils in
		// row 0 next to the category-2 row.
		detail("1").findViewById(R.id.btn_add_cart).performClick();
		detail("3").findViewById(R.id.btn_add_cart).performClick();
		ShoppingCartActivity cart = start(ShoppingCartActivity.class);
		waitFor(() -> text(cart, R.id.tv_address_tip).equals("地址")); // the default address
		cart.<ListView>findViewById(R.id.lv_shopping_cart).performItemClick(null, 0, 0); // the two red ones only
		cart.findViewById(R.id.btn_submit).performClick();
		opened(OrderDetailActivity.class);
		List<CarProduct> left = stored.getAll();
		// Only the ordered row is removed: the category-2 pencil with its count of 1 and the bag
		// remain, in that order.
		assertEquals(2, left.size());
		assertEquals("2", left.get(0).getCate());
		assertEquals(1, left.get(0).getBuyNumber());
		assertEquals("书包", left.get(1).getName());
	}

	@Test
	public void buyNow() throws Exception {
		ProductDetailActivity detail = detail("4");
		// With no address yet, buy now opens the address book and asks for an address first.
		detail.findViewById(R.id.btn_buy_now).performClick();
		opened(AddressManageActivity.class);
		assertEquals("请先选择收货地址...", toast());
		address();
		detail.findViewById(R.id.btn_buy_now).performClick();
		String orderId = opened(OrderDetailActivity.class).getStringExtra("orderId");
		assertTrue(detail.isFinishing());
		// buy now on a favourite
		post("favoritei/addFavorite.do", "mobileNumber", me.getMobileNumber(), "record", "4", "type", "2");
		MyCollectActivity favourites = start(MyCollectActivity.class);
		ListView list = favourites.findViewById(R.id.lv_collect);
		waitFor(() -> list.getAdapter().getCount() == 1);
		row(list, 0).findViewById(R.id.tv_buy).performClick();
		// Buying from a favourite places a second order with a different id, and the server's
		// unpaid list then holds two orders.
		assertNotEquals(orderId, opened(OrderDetailActivity.class).getStringExtra("orderId"));
		assertEquals(2, JSON.parseObject(post("orderi/orderList.do", "mobileNumber", me.getMobileNumber(), "type", "1",
				"offset", "0", "pageSize", "20")).getJSONObject("data").getJSONArray("Order").size());
	}

	@Test
	public void orderDetailAndPaying() throws Exception {
		OrderDetailActivity detail = start(OrderDetailActivity.class, "orderId", order("1", "4"));
		waitFor(() -> text(detail, R.id.tv_order_no).length() > 0);
		assertEquals("收货人:张三", text(detail, R.id.tv_accept_name));
		// 9.5 + 32 is below the 50 that ships free: 10 express
		assertEquals("51.5", text(detail, R.id.tv_total));
		assertEquals(2, detail.<ListView>findViewById(R.id.lv_order).getAdapter().getCount());
		// the payment stand-in answers unpaid: the screen stays
		detail.findViewById(R.id.btn_submit).performClick();
		// Runs the main looper's queued tasks so the payment answer has been handled before the
		// screen is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(detail.isFinishing());
		assertNull(shadowOf(app()).peekNextStartedActivity());
		// From here payment succeeds, so submit opens the order list and finishes the detail
		// screen.
		ExternalPartner.setPaysForTest(true);
		detail.findViewById(R.id.btn_submit).performClick();
		opened(MyOrderActivity.class);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void myOrdersCancelPayLogisticsConfirmReview() throws Exception {
		order("1");
		order("4");
		// Three orders: 1 and 4 stay unpaid while 3 is shipped, giving counts of 2 unpaid and 1 to
		// receive.
		String shipped = order("3");
		MallArea.ship(shipped, "顺丰速运", "SF1001");
		ActivityController<MyOrderActivity> screen = Robolectric.buildActivity(MyOrderActivity.class).setup();
		MyOrderActivity orders = screen.get();
		ListView unpaid = list(orders, R.id.lv_order_wait_pay);
		waitFor(() -> count(unpaid) == 2);
		assertEquals("2", text(orders, R.id.tv_order_wait_pay));
		assertEquals("1", text(orders, R.id.tv_order_wait_receive));
		// paying answers unpaid through the stand-in: nothing changes
		View newest = row(unpaid, 1);
		find(newest, "付款").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An unpaid answer raises no toast and leaves the order where it is.
		assertNull(toast());
		find(newest, "取消订单").performClick();
		// Cancelling drops the newest order, leaving only the pencil order and an unpaid count of
		// 1.
		waitFor(() -> count(unpaid) == 1 && "1".equals(text(orders, R.id.tv_order_wait_pay)));
		assertTrue(shows(unpaid, "铅笔(红)"));
		// the shipped order: logistics, then confirm receipt
		orders.findViewById(R.id.ll_order_category_receive).performClick();
		ListView toReceive = list(orders, R.id.lv_order_wait_accept);
		waitFor(() -> count(toReceive) == 1);
		View row = row(toReceive, 1);
		find(row, "查看物流").performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("快递名称:顺丰速运\n快递单号:SF1001",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		find(row, "确认收货").performClick();
		// Confirming receipt asks in a dialog, and its positive button sends the confirmation; the
		// order then counts in the history.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "1".equals(text(orders, R.id.tv_order_history)));
		// the finished order in the history: review its product
		orders.findViewById(R.id.ll_order_category_history).performClick();
		ListView history = list(orders, R.id.lv_order_history);
		waitFor(() -> count(history) == 1);
		find(row(history, 1), "评价").performClick();
		SubmitProductCommentActivity comment = next(SubmitProductCommentActivity.class);
		comment.findViewById(R.id.btn_submit).performClick();
		// An empty review is refused on the screen before anything is sent.
		assertEquals("内容不能为空...", toast());
		((EditText) comment.findViewById(R.id.ed_content)).setText("很结实");
		comment.findViewById(R.id.btn_submit).performClick();
		waitFor(comment::isFinishing);
		assertEquals("提交成功...", toast());
		// Pausing and resuming makes the order list reload, so the reviewed order now shows as
		// reviewed.
		screen.pause().resume();
		waitFor(() -> count(history) == 1 && find(row(history, 1), "已评价") != null);
	}

	@Test
	public void ordersPlacedAfterAnEmptyListCanBePulledForMore() throws Exception {
		ActivityController<MyOrderActivity> screen = Robolectric.buildActivity(MyOrderActivity.class).setup();
		PullToRefreshListView unpaid = screen.get().findViewById(R.id.lv_order_wait_pay);
		// An empty first load turns pulling off.
		waitFor(() -> unpaid.getMode() == PullToRefreshBase.Mode.DISABLED);
		order("1");
		screen.pause().resume();
		waitFor(() -> count(unpaid.getRefreshableView()) == 1);
		// After the list is reloaded with an order in it, pulling from the end is turned on again.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, unpaid.getMode());
	}

	@Test
	public void addressBookEditAndDelete() throws Exception {
		address();
		ActivityController<AddressManageActivity> screen = Robolectric.buildActivity(AddressManageActivity.class).setup();
		AddressManageActivity book = screen.get();
		ListView list = book.findViewById(R.id.lv_address);
		waitFor(() -> shows(list, "张三"));
		// A long press on row 0 opens the popup with the edit and delete actions.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		find(shadowOf(app()).getLatestPopupWindow().getContentView(), "编辑").performClick();
		CreateNewAddressActivity form = next(CreateNewAddressActivity.class);
		assertEquals("广东省广州市天河区", text(form, R.id.tv_area));
		EditText consignee = form.findViewById(R.id.ed_consignee);
		consignee.setText("");
		form.findViewById(R.id.btn_right).performClick();
		// The form refuses an empty consignee name before saving.
		assertEquals("收货人名字不能为空...", toast());
		consignee.setText("李四");
		pickArea(form, 22, 0, 1); // 四川省 → 成都市 → 锦江区
		form.findViewById(R.id.btn_right).performClick();
		waitFor(form::isFinishing);
		// Stopping and restarting makes the book reload from the server, so the edited name shows.
		screen.pause().stop().restart().start().resume();
		waitFor(() -> shows(list, "李四"));
		// the newly picked area was saved
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		find(shadowOf(app()).getLatestPopupWindow().getContentView(), "编辑").performClick();
		assertEquals("四川省成都市锦江区", text(next(CreateNewAddressActivity.class), R.id.tv_area));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		find(shadowOf(app()).getLatestPopupWindow().getContentView(), "删除").performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("已经删除地址...", toast());
		assertEquals("[]", JSON.parseObject(post("addressi/addressList.do", "mobileNumber", me.getMobileNumber(),
				"offset", "0", "pageSize", "1000")).getString("data"));
		// one deleted on another phone goes when the list is shown again
		String elsewhere = address();
		screen.pause().stop().restart().start().resume();
		waitFor(() -> count(list) == 1);
		post("addressi/delAddress.do", "mobileNumber", me.getMobileNumber(), "id", elsewhere);
		screen.pause().stop().restart().start().resume();
		// Reloading drops the address deleted elsewhere, since the list follows the server.
		waitFor(() -> count(list) == 0);
	}

	@Test
	public void serverRefusalsAreShown() throws Exception {
		// an unknown product
		start(ProductDetailActivity.class, "productId", "999");
		toasted("商品不存在");
		// checking out with no address on the server
		detail("2").findViewById(R.id.btn_add_cart).performClick();
		ShoppingCartActivity cart = start(ShoppingCartActivity.class);
		cart.findViewById(R.id.btn_all_select).performClick();
		cart.findViewById(R.id.btn_submit).performClick();
		toasted("请选择收货地址");
		assertNull(shadowOf(app()).peekNextStartedActivity());
		// cancelling an order that was shipped while the list was shown
		String orderId = order("2");
		MyOrderActivity orders = start(MyOrderActivity.class);
		ListView unpaid = list(orders, R.id.lv_order_wait_pay);
		waitFor(() -> count(unpaid) == 1);
		MallArea.ship(orderId, "顺丰速运", "SF2");
		find(row(unpaid, 1), "取消订单").performClick();
		toasted("该订单不能取消");
		// the detail of an order cancelled meanwhile: nothing to pay
		String cancelled = order("4");
		post("orderi/cancelOrder.do", "key", key(cancelled));
		OrderDetailActivity detail = start(OrderDetailActivity.class, "orderId", cancelled);
		toasted("订单不存在");
		detail.findViewById(R.id.btn_submit).performClick();
		assertFalse(detail.isFinishing());
	}

	@Test
	public void areaPickerLeavesOutGenericCityNames() {
		SelectAreaActivity picker = start(SelectAreaActivity.class);
		ViewGroup pages = picker.findViewById(R.id.fl_layout); // added as region, province, city
		((ListView) pages.getChildAt(1).findViewById(R.id.lv_area)).performItemClick(null, 0, 0);
		// The city page title shows only the province name.
		assertEquals("北京市", ((TextView) pages.getChildAt(2).findViewById(R.id.tv_area)).getText().toString());
		((ListView) pages.getChildAt(2).findViewById(R.id.lv_area)).performItemClick(null, 0, 0);
		((ListView) pages.getChildAt(0).findViewById(R.id.lv_area)).performItemClick(null, 0, 0);
		// The picked area text leaves the city out, and the city part of the id joins as -1.
		assertEquals("北京市东城区", shadowOf(picker).getResultIntent().getStringExtra("area"));
		assertEquals("110000,-1,110101", shadowOf(picker).getResultIntent().getStringExtra("areaId"));
	}

	// ---- helpers

	private static ProductDetailActivity detail(String productId) {
		// Waits until the content view is visible, so the product has loaded before any caller
		// clicks or reads it.
		ProductDetailActivity detail = start(ProductDetailActivity.class, "productId", productId);
		waitFor(() -> detail.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** The view the list shows at position (header and footer counted). */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row view on every call.
		return list.getAdapter().getView(position, null, list);
	}

	/** Whether a row of the list shows this text, in whole or in part. */
	private static boolean shows(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches on any part of a row's texts as collected by texts(), so a longer text
			// containing the search text counts.
			if (texts(row(list, i)).contains(text)) return true;
		}
		return false;
	}

	/** The view under root that shows exactly this text. */
	private static View find(View root, String text) {
		// Depth-first search in child order that returns the first view whose whole text equals
		// the given text, or null if none matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The picture of the detail screen's favourite heart. */
	private static int heart(ProductDetailActivity detail) {
		// Returns the resource id the heart's drawable was created from, which tells filled from
		// empty.
		return shadowOf(((ImageView) detail.findViewById(R.id.iv_collect_product)).getDrawable()).getCreatedFromResId();
	}

	/** Picks the form's area on the picker: the province, city and district at these positions. */
	private static void pickArea(CreateNewAddressActivity form, int province, int city, int district) {
		// Opens the picker, builds it from the form's intent, picks province, city and district on
		// its pages, then hands the picker's result back to the form by hand.
		form.findViewById(R.id.ll_area).performClick();
		Intent toPicker = opened(SelectAreaActivity.class);
		SelectAreaActivity picker = Robolectric.buildActivity(SelectAreaActivity.class, toPicker).setup().get();
		ViewGroup pages = picker.findViewById(R.id.fl_layout); // added as region, province, city
		((ListView) pages.getChildAt(1).findViewById(R.id.lv_area)).performItemClick(null, province, 0);
		((ListView) pages.getChildAt(2).findViewById(R.id.lv_area)).performItemClick(null, city, 0);
		((ListView) pages.getChildAt(0).findViewById(R.id.lv_area)).performItemClick(null, district, 0);
		shadowOf(form).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Adds an address (Guangzhou, Tianhe) on the server and returns its id. */
	private String address() throws Exception {
		post("addressi/createAddress.do", "mobileNumber", me.getMobileNumber(), "name", "张三", "mobile", "13800000000",
				"provanceId", "440000", "cityId", "440100", "areaId", "440106", "Code", "510000", "address", "广东省广州市天河区");
		// The new address's id is read back from the default-address call, as the create call's
		// reply isn't used.
		return data(post("addressi/defaultAddress.do", "mobileNumber", me.getMobileNumber())).getString("id");
	}

	/** Orders one of each product on the server, to a new address; returns the order id. */
	private String order(String... productIds) throws Exception {
		StringBuilder buy = new StringBuilder();
		// Joins one entry per id, e.g. ("1", "4") gives {id:1,num:1},{id:4,num:1}.
		for (String id : productIds) buy.append(buy.length() > 0 ? "," : "").append("{id:").append(id).append(",num:1}");
		// Every call also creates a new address through address() and orders to it.
		String key = SecretUtils.encryptThreeDESECB("{mobileNumber:'" + me.getMobileNumber() + "',password:'" + me.getPassword()
				+ "',buyData:[" + buy + "],addressId:" + address() + "}", "PLACEHOLDER_3DES_KEY_00000000000000");
		// The order id comes from the data of the buy call's reply.
		return data(post("orderi/buys.do", "key", key)).getString("orderId");
	}

	private String key(String orderId) throws Exception {
		// Builds the encrypted key that the confirm and cancel calls take: the buyer's number,
		// password and the order id.
		return SecretUtils.encryptThreeDESECB("{mobileNumber:'" + me.getMobileNumber() + "',password:'" + me.getPassword()
				+ "',orderId:'" + orderId + "'}", "YOUR_3DES_KEY");
	}
}
