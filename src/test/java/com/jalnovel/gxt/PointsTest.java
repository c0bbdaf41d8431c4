/*
 * Drives the points, voucher, shake and ad screens under Robolectric against the stub server,
 * mixing UI actions with direct server posts that set up or check state. Each test signs in a
 * fresh phone number and earns points by posting ad reads. In these tests each read adds 300, so
 * one read gives "300" and two give "600". It then opens a screen and polls the main looper until
 * the shown values match. The shake screen must be built with an accelerometer registered before
 * setup, and is then fed fake readings.
 */
package com.jalnovel.gxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.activity.AdvertisementActivity;
import com.jalnovel.gxt.activity.AdvertisementDetailActivity;
import com.jalnovel.gxt.activity.ContentActivity;
import com.jalnovel.gxt.activity.ExchangeActivity;
import com.jalnovel.gxt.activity.ExchangeHistoryActivity;
import com.jalnovel.gxt.activity.FriendDetailActivity;
import com.jalnovel.gxt.activity.MyScoreActivity;
import com.jalnovel.gxt.activity.MyVoucherActivity;
import com.jalnovel.gxt.activity.ShakingActivity;
import com.jalnovel.gxt.db.AdsDBHelper;
import com.jalnovel.gxt.db.ShakeDBHelper;
import com.jalnovel.gxt.model.ExchangeHistory;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.util.SecretUtils;
import com.qh.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.Push;

/** Points, vouchers, shake and ads (issue 11, jobs 60–64). */
public class PointsTest extends AppTest {

	/** Has the server give the user an ad's points, as AdvInteraRequest asks it to. */
	private static String readAd(String phone, String advId) throws Exception {
		// The payload is a JSON-like string, encrypted with 3DES in ECB mode and sent as the
		// single form field "key". The raw server reply comes back as a string.
		return post("integrali/advIntegral.do", "key",
				SecretUtils.encryptThreeDESECB("{mobileNumber:'" + phone + "',advId:'" + advId + "'}", "YOUR_3DES_KEY"));
	}

	/**
	 * A ListView with header or footer views attached wraps its data adapter in a
	 * HeaderViewListAdapter. Unwrapping returns the adapter that holds only the data rows, so
	 * getCount and getItem skip those extra views.
	 */
	private static Adapter rows(ListView list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/**
	 * The main looper is idled first so posted adapter updates and layout have run. getChildAt
	 * counts visible children, so it matches the position only while the list is scrolled to the
	 * top. When no child exists, the list itself is passed as the clicked view, so the item click
	 * listener still fires with the right position.
	 */
	private static void tap(AdapterView<?> list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position);
		list.performItemClick(row == null ? list : row, position, 0);
	}

	/**
	 * Moves the paused main-looper clock forward and runs every task that falls due in that span.
	 * This is how countdowns, delayed requests and animations get past their delays without real
	 * waiting.
	 */
	private static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Starts the score screen and blocks until the score text equals the expected string exactly,
	 * for example "300" after one ad read. Waiting on that text also shows that the screen has
	 * loaded the server's total.
	 */
	private static MyScoreActivity myScore(String expected) {
		MyScoreActivity a = start(MyScoreActivity.class);
		waitFor(() -> text(a, R.id.tv_score).equals(expected));
		return a;
	}

	@Test
	public void myPointsAndAdSwitch() throws Exception {
		String phone = newPhone();
		signIn(phone, "pw");
		readAd(phone, "1");
		MyScoreActivity a = myScore("300");
		ImageView sw = a.findViewById(R.id.iv_subscribe_advertsing);
		assertEquals(R.drawable.ic_cb_yes, shadowOf(sw.getDrawable()).getCreatedFromResId());
		// Turning the subscription off takes effect at once, with no confirmation. The preference
		// becomes "no", the icon switches, and the server's showAd value is polled until it reads
		// "2".
		sw.performClick();
		assertEquals("no", UserSharedPreference.getInstance(a).getSubscriptionAdsMode());
		assertEquals(R.drawable.ic_cb_no, shadowOf(sw.getDrawable()).getCreatedFromResId());
		waitFor(() -> adSetting(phone).equals("2"));
		// Turning it back on opens a confirmation popup first. Only its OK button sets "yes"
		// locally and "1" on the server.
		sw.performClick();
		PopupWindow ask = shadowOf(app()).getLatestPopupWindow();
		assertTrue(ask.isShowing());
		ask.getContentView().findViewById(R.id.tv_ok).performClick();
		assertEquals("yes", UserSharedPreference.getInstance(a).getSubscriptionAdsMode());
		assertEquals(R.drawable.ic_cb_yes, shadowOf(sw.getDrawable()).getCreatedFromResId());
		waitFor(() -> adSetting(phone).equals("1"));
	}

	/** The ad subscription that the server holds for this user, as its sign-in reply shows it. */
	private static String adSetting(String phone) {
		// Signs in again with the same password and device id, then reads data.showAd.
		// String.valueOf turns a missing value into "null", so a polling caller keeps waiting
		// instead of failing. Checked exceptions are wrapped so the method can be called inside a
		// lambda.
		try {
			return String.valueOf(JSON.parseObject(post("useri/loginD.do", "mobileNumber", phone, "password", "pw",
					"did", "device1")).getJSONObject("data").getString("showAd"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void exchangePointsForVoucher() throws Exception {
		String phone = newPhone();
		signIn(phone, "pw");
		readAd(phone, "1");
		readAd(phone, "2");
		MyScoreActivity score = myScore("600");
		score.findViewById(R.id.ll_exchange).performClick();
		ExchangeActivity ex = next(ExchangeActivity.class);
		AdapterView<?> grid = ex.findViewById(R.id.gv_exchange_category);
		// The exchange grid offers two categories. The first costs 500 points, as its confirm text
		// shows.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		tap(grid, 0);
		PopupWindow confirm = shadowOf(app()).getLatestPopupWindow();
		assertEquals("将消费500.0积分换取5元代金券", text(confirm.getContentView(), R.id.tv_title));
		confirm.getContentView().findViewById(R.id.tv_ok).performClick();
		// 600 points less the 500 spent leaves 100, and the screen must show that new balance.
		waitFor(() -> text(ex, R.id.tv_score).equals("100"));
		assertEquals("成功兑换了代金券", toast());
		// With only 100 points left, the second category is refused on the device with a toast. No
		// new confirm popup opens, and the earlier one stays closed.
		tap(grid, 1);
		assertEquals("抱歉,您的积分不足...", toast());
		assertFalse(confirm.isShowing());
		// Checking the server's voucher list directly proves the exchange was stored there and not
		// only shown on screen.
		assertTrue(post("integrali/voucherList.do", "mobileNumber", phone).contains("5元代金券"));
	}

	@Test
	public void serverRefusesExchangeWhenShort() throws Exception {
		String phone = newPhone();
		signIn(phone, "pw");
		readAd(phone, "1");
		readAd(phone, "2");
		ExchangeActivity ex = start(ExchangeActivity.class, "integral", "600");
		AdapterView<?> grid = ex.findViewById(R.id.gv_exchange_category);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// spent meanwhile on another phone: the screen still shows 600
		post("integrali/integralexChange.do", "mobileNumber", phone, "id", "1");
		// The screen still believes it has 600, so it offers the confirm popup. The server holds
		// only 100 and refuses the exchange.
		tap(grid, 0);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
		toasted("积分不足");
		// The total is still 100, so the refused exchange spent nothing.
		assertTrue(post("integrali/myIntegral.do", "mobileNumber", phone).contains("\"mySumCoin\":100"));
	}

	@Test
	public void pointsHistoryAndMyVouchers() throws Exception {
		String phone = newPhone();
		signIn(phone, "pw");
		readAd(phone, "1");
		readAd(phone, "2");
		post("integrali/integralexChange.do", "mobileNumber", phone, "id", "1");
		// Two reads give 600 and one 500 exchange leaves 100, which gives three history entries.
		MyScoreActivity score = myScore("100");

		score.findViewById(R.id.ll_history).performClick();
		ExchangeHistoryActivity h = next(ExchangeHistoryActivity.class);
		PullToRefreshListView pull = h.findViewById(R.id.lv_exchange_history);
		Adapter history = rows(pull.getRefreshableView());
		waitFor(() -> history.getCount() == 3);
		// Entries come newest first: item 0 is the 500 spend and item 2 the first 300 gain. Going
		// by the expected string, the three joined getters hold the amount, the source and the
		// running total.
		ExchangeHistory spent = (ExchangeHistory) history.getItem(0);
		assertEquals("消费500 来源：本系统 总积分:100", spent.getVoucher() + " " + spent.getScore() + " " + spent.getCode());
		assertTrue(spent.getDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("获取300", ((ExchangeHistory) history.getItem(2)).getVoucher());
		h.onRefresh(pull); // the pull from the end, as the list reports it
		// All three entries are already loaded, so loading more yields nothing but a toast, and
		// the count stays 3.
		toasted("已经没有更多数据了...");
		assertEquals(3, history.getCount());

		score.findViewById(R.id.ll_exchange_history).performClick();
		MyVoucherActivity v = next(MyVoucherActivity.class);
		ListView vouchers = ((PullToRefreshListView) v.findViewById(R.id.lv_voucher)).getRefreshableView();
		// One exchange gives exactly one voucher. getView with a null convertView builds a fresh
		// row whose fields can then be read.
		waitFor(() -> rows(vouchers).getCount() == 1);
		View row = rows(vouchers).getView(0, null, vouchers);
		assertEquals("代金券类型:5元代金券", text(row, R.id.tv_voucher));
		assertEquals("未使用", text(row, R.id.tv_voucher_status));
		assertTrue(text(row, R.id.tv_voucher_code).matches("券号:\\d+"));
	}

	@Test
	public void shakeTogetherPairsAndIsKept() throws Exception {
		String other = newPhone();
		post("useri/register.do", "mobileNumber", other, "password", "pw");
		User me = signIn(newPhone(), "pw");
		ShakingActivity s = shaking();
		// The other phone shakes first with userSize 0, so the server has a partner waiting when
		// this device shakes.
		post("writei/shakeNow.do", "mobileNumber", other, "userSize", "0");
		shake(s);
		// the open and close animations, the first request, then 3 s later the second
		waitFor(() -> {
			advance(500);
			return s.findViewById(R.id.ll_shaking_friend).getVisibility() == View.VISIBLE;
		});
		assertEquals(other, text(s, R.id.tv_name));
		String otherId = (String) s.findViewById(R.id.ll_shaking_friend).getTag();
		// The other phone shakes again with userSize 1. The reply now contains this user's id,
		// which shows the pairing holds on both sides.
		assertTrue(post("writei/shakeNow.do", "mobileNumber", other, "userSize", "1").contains(me.getId()));

		// The partner is also saved in the local shake history database for this user, at index 0.
		assertEquals(otherId, new ShakeDBHelper(app(), me.getId()).getAllShakeHistory().get(0).getUserId());
		s.findViewById(R.id.iv_shaking_history).performClick();
		ListView history = s.findViewById(R.id.lv_shaking_history);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals(other, text(history.getAdapter().getView(0, null, history), R.id.tv_name));
		// Tapping the partner panel opens the friend detail screen. The id kept in the panel's tag
		// is passed as the "phone" extra.
		s.findViewById(R.id.ll_shaking_friend).performClick();
		Intent detail = opened(FriendDetailActivity.class);
		assertEquals(otherId, detail.getStringExtra("phone"));
	}

	@Test
	public void aRefusedShakeLetsTheNextOneThrough() throws Exception {
		User me = signIn(newPhone(), "pw");
		me.setMobileNumber(newPhone()); // a number the server does not know: it refuses the shake
		UserSharedPreference.getInstance(app()).saveUser(me);
		ShakingActivity s = shaking();
		// Toasts are counted from a baseline. Round 1 waits for before+1 and round 2 for before+2,
		// so the second refusal proves that a refused shake does not block the next one.
		int before = ShadowToast.shownToastCount();
		for (int round = 1; round <= 2; round++) {
			shake(s);
			// A fresh variable on each round is effectively final, so the lambda can capture it.
			int shown = before + round;
			waitFor(() -> {
				advance(500);
				return ShadowToast.shownToastCount() == shown;
			});
			assertEquals("用户不存在", toast());
		}
	}

	/** The shake screen, on a device with an accelerometer. */
	private static ShakingActivity shaking() {
		// setup() runs the activity through resume, so the accelerometer must already be in the
		// shadow sensor manager. The media player shadow gets info for any data source, 1000 ms
		// long with no preparation delay, so playing a sound does not fail.
		ActivityController<ShakingActivity> c = Robolectric.buildActivity(ShakingActivity.class);
		SensorManager sensors = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the ring
		return c.setup().get();
	}

	/** Shakes the phone: three strong movements. */
	private static void shake(ShakingActivity s) throws InterruptedException {
		SensorManager sensors = (SensorManager) s.getSystemService(Context.SENSOR_SERVICE);
		for (int i = 0; i < 5; i++) {
			Thread.sleep(150); // the screen times the shakes by the wall clock
			// Over i = 0..4 this gives 30, 0, 30, 0, 30 on every axis. That is three strong
			// readings separated by still ones, each 150 ms apart.
			float g = i % 2 == 0 ? 30f : 0f;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { g, g, g }).build());
		}
	}

	@Test
	public void pushedAdShowsOnMessagesAndReadingItAddsItsPointsOnce() throws Exception {
		String phone = newPhone();
		User me = signIn(phone, "pw");
		connectPush();
		ContentActivity home = start(ContentActivity.class);
		Push.ad(me.getId(), "1");
		ListView messages = tab(home, 0).findViewById(R.id.lv_content);
		// The pushed ad arrives as one row on the messages tab.
		waitFor(() -> messages.getAdapter().getCount() == 1);
		View row = messages.getAdapter().getView(0, null, messages);
		assertEquals("订阅广告", text(row, R.id.tv_title));
		assertEquals("开学季", text(row, R.id.tv_describe));
		// The test waits until the push stub reports no unacknowledged messages for this user
		// before tapping.
		waitFor(() -> Push.unacked(me.getId(), 8).isEmpty());
		messages.performItemClick(row, 0, 0);
		// The ad list screen is built from the intent that the message tap started. It is kept as
		// a controller so it can be paused and resumed later.
		ActivityController<AdvertisementActivity> screen = Robolectric.buildActivity(AdvertisementActivity.class,
				opened(AdvertisementActivity.class)).setup();
		AdvertisementActivity list = screen.get();
		ListView all = list.findViewById(R.id.lv_all);
		View ad = all.getAdapter().getView(0, null, all);
		assertEquals("开学季", text(ad, R.id.tv_advertisement_intro));
		assertEquals("广告有效期:2015-03-01至2030-12-31", text(ad, R.id.tv_time));
		// btn_right shows the points total, which is 0 before any ad has been read.
		waitFor(() -> text(list, R.id.btn_right).equals("0"));
		tap(all, 0);
		AdvertisementDetailActivity d = next(AdvertisementDetailActivity.class);
		waitFor(() -> text(d, R.id.tv_ads_title).equals("开学季"));
		assertEquals("校园商城", text(d, R.id.tv_from));
		// Backing out before the countdown ends is refused with a toast, and the activity keeps
		// running.
		d.onBackPressed();
		assertEquals("倒计时时间没到,不能返回上一个界面...", toast());
		assertFalse(d.isFinishing());
		// 6.5 s of looper time passes the countdown. The points are credited and the total shown
		// becomes 300, after which back is allowed.
		advance(6500);
		waitFor(() -> text(d, R.id.btn_right).equals("300"));
		d.onBackPressed();
		assertTrue(d.isFinishing());

		// back on the list the ad has moved to the read tab; read again: no countdown, no more points
		screen.pause().resume();
		assertEquals("300", text(list, R.id.btn_right));
		assertEquals(0, all.getAdapter().getCount());
		list.findViewById(R.id.btn_readed).performClick();
		ListView read = list.findViewById(R.id.lv_readed);
		assertEquals(1, read.getAdapter().getCount());
		tap(read, 0);
		AdvertisementDetailActivity again = next(AdvertisementDetailActivity.class);
		waitFor(() -> text(again, R.id.tv_ads_title).equals("开学季"));
		// A read ad opens with a plain back button in place of the countdown.
		assertEquals("返回", text(again, R.id.btn_left));
		advance(6500);
		// After the same 6.5 s, the server total is still 300, so reading the ad again credits
		// nothing.
		assertTrue(post("integrali/myIntegral.do", "mobileNumber", phone).contains("\"mySumCoin\":300"));

		// long-press deletes a read ad
		read.getOnItemLongClickListener().onItemLongClick(read, read.getChildAt(0), 0, 0);
		// The positive button confirms the deletion.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("广告删除成功...", toast());
		assertEquals(0, read.getAdapter().getCount());
	}

	@Test
	public void serverGivesAnAdsPointsOnlyOnce() throws Exception {
		String phone = newPhone();
		User me = signIn(phone, "pw");
		// The server has already credited ad 2 before the device stores it as unread.
		readAd(phone, "2");
		// the same ad stored again as unread (e.g. after a reinstall)
		new AdsDBHelper(app(), me.getId()).insertAds("2", "文具推荐", "ad2.png", "", "", "300.0", "", "");
		AdvertisementDetailActivity d = start(AdvertisementDetailActivity.class, "id", "2", "time", "", "integral", "300");
		waitFor(() -> text(d, R.id.tv_ads_title).equals("文具推荐"));
		// After the countdown the device asks for the points again. The server refuses with the
		// already-credited message.
		advance(6500);
		toasted("您已获得过该广告的积分");
		// The ad is still marked read locally, and the server total stays at one credit of 300.
		assertTrue(new AdsDBHelper(app(), me.getId()).checkAdsIsReaded("2"));
		assertTrue(post("integrali/myIntegral.do", "mobileNumber", phone).contains("\"mySumCoin\":300"));
	}
}
