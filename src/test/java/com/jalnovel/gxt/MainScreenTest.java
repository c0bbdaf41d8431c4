package com.jalnovel.gxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.activity.ChatActivity;
import com.jalnovel.gxt.activity.ContentActivity;
import com.jalnovel.gxt.activity.LoginActivity;
import com.jalnovel.gxt.activity.MallActivity;
import com.jalnovel.gxt.activity.MomentsActivity;
import com.jalnovel.gxt.activity.NoticeActivity;
import com.jalnovel.gxt.activity.SchoolListActivity;
import com.jalnovel.gxt.activity.ShakingActivity;
import com.jalnovel.gxt.activity.TaobaoWebViewActivity;
import com.jalnovel.gxt.activity.WellcomeActivity;
import com.jalnovel.gxt.activity.WorkBookActivity;
import com.jalnovel.gxt.db.ContactDBHelper;
import com.jalnovel.gxt.db.NoticeDBHelper;
import com.jalnovel.gxt.model.Notice;
import com.jalnovel.gxt.request.AddIntegralRequest;
import com.jalnovel.gxt.notification.PushNotification;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.User;
import com.zxing.activity.CaptureActivity;

import net.youmi.android.offers.OffersWallActivity;
import net.youmi.android.offers.PointsManager;

import org.elderen.client.NotificationService;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import x.y.afinal.app.Configure;

import stubserver.State;

/** Issue 4: the start, the main screen and its tabs, the recent conversations, the found tab. */
public class MainScreenTest extends AppTest {

	/** The activity that the app asked to start next (null when none), by class name. */
	static String next() {
		Intent i = shadowOf(app()).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	static ContentActivity main() {
		return Robolectric.buildActivity(ContentActivity.class).setup().get();
	}

	/** The view of tab i of the main screen: 0 messages, 1 contacts, 2 mine, 3 found (the order they are added). */
	static View tab(ContentActivity a, int i) {
		return ((ViewGroup) a.findViewById(R.id.layout)).getChildAt(i);
	}

	@Test
	public void updateDialogWhenServerIsNewer() {
		State.set("version", "apkVersion", "99");
		try {
			Robolectric.buildActivity(WellcomeActivity.class).setup();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本,是否要立刻更新?", shadowOf(d).getTitle());
			d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
			Intent browser = shadowOf(app()).getNextStartedActivity();
			assertEquals("com.android.browser.BrowserActivity", browser.getComponent().getClassName());
			assertTrue(browser.getDataString().endsWith("readFileClient.do?url=gxt.apk"));
			d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
			assertEquals(LoginActivity.class.getName(), next());
		} finally {
			State.set("version", "apkVersion", "0");
		}
	}

	@Test
	public void savedUserSignsInAutomatically() throws Exception {
		User u = signIn(newPhone(), "pw1");
		while (shadowOf(app()).getNextStartedService() != null) ;
		WellcomeActivity w = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		waitFor(() -> w.isFinishing());
		assertEquals(ContentActivity.class.getName(), next());
		assertEquals(NotificationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(u.getId(), app().getSharedPreferences("client_preferences", 0).getString("XMPP_USERNAME", ""));

		// the password was changed elsewhere: the server refuses the saved one, and the login screen opens
		post("useri/forgetPassword.do", "mobileNumber", u.getMobileNumber(), "newPassword", "other");
		WellcomeActivity w2 = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		waitFor(() -> w2.isFinishing());
		assertEquals(LoginActivity.class.getName(), next());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fourTabsAndTheUnreadBadge() throws Exception {
		signIn(newPhone(), "pw1");
		ContentActivity a = main();
		assertEquals(View.VISIBLE, tab(a, 0).getVisibility());
		int[] buttons = {R.id.btn_message, R.id.btn_contact, R.id.btn_mine, R.id.btn_found};
		for (int i = 3; i >= 0; i--) {
			a.findViewById(buttons[i]).performClick();
			waitFor(() -> true);
			for (int j = 0; j < 4; j++) assertEquals(i == j, tab(a, j).getVisibility() == View.VISIBLE);
			assertFalse(a.findViewById(buttons[i]).isEnabled());
		}
		// the top-right menu of a guest: starting a chat only
		tab(a, 0).findViewById(R.id.btn_right).performClick();
		View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_message).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.ll_homework).getVisibility());
		TextView badge = (TextView) a.findViewById(R.id.tv_msg_count);
		a.changeMsgCount(150);
		assertEquals("99+", badge.getText().toString());
		a.changeMsgCount(7);
		assertEquals("7", badge.getText().toString());
		a.changeMsgCount(0);
		assertEquals(View.GONE, badge.getVisibility());
		a.onBackPressed();
		assertEquals("别再按啦,再按就退出啦...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recentConversationFromAPush() throws Exception {
		User me = signIn(newPhone(), "pw1");
		connectPush();
		String other = newPhone();
		String otherId = JSON.parseObject(post("useri/register.do", "mobileNumber", other, "password", "x")).getJSONObject("data").getString("id");
		ContentActivity a = main();
		waitFor(() -> "好友列表刷新成功...".equals(ShadowToast.getTextOfLatestToast()));
		new ContactDBHelper(app(), me.getId()).insertContact(otherId, "avatar.png", "小王");
		post("msgi/send.do", "mobileNumber", other, "msgType", "text", "sendType", "2", "sendTo", me.getId(), "text", "你好", "title", "");
		ListView list = (ListView) tab(a, 0).findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小王", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("你好", ((TextView) row.findViewById(R.id.tv_describe)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_have_message).getVisibility());
		assertEquals("1", ((TextView) a.findViewById(R.id.tv_msg_count)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent chat = shadowOf(app()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(otherId, chat.getStringExtra("chatId"));
	}

	@Test
	public void noticeAndHomeworkRowsOpenTheirBooks() throws Exception {
		User me = signIn(newPhone(), "pw1");
		NoticeDBHelper db = new NoticeDBHelper(app(), me.getId());
		for (int type = 1; type <= 2; type++) {
			Notice n = new Notice();
			n.setNotice_id("n" + type);
			n.setNotice_type(type);
			n.setNotice_content("[{\"type\":\"text\",\"data\":\"内容" + type + "\"}]");
			n.setSend_user_id("1");
			n.setSend_user_name("王老师");
			n.setSend_user_pic("avatar.png");
			n.setDate(1000L * type);
			db.insertNewNotice(n);
		}
		ContentActivity a = main();
		ListView list = (ListView) tab(a, 0).findViewById(R.id.lv_content);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2", ((TextView) a.findViewById(R.id.tv_msg_count)).getText().toString());
		// newest first: the homework (time 2000), then the class notice
		View work = list.getAdapter().getView(0, null, list);
		assertEquals("作业本", ((TextView) work.findViewById(R.id.tv_title)).getText().toString());
		list.performItemClick(work, 0, 0);
		assertEquals(WorkBookActivity.class.getName(), next());
		View notice = list.getAdapter().getView(1, null, list);
		assertEquals("内容1", ((TextView) notice.findViewById(R.id.tv_describe)).getText().toString());
		list.performItemClick(notice, 1, 0);
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(NoticeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("noticeType", 0));
	}

	@Test
	public void foundTabEntries() throws Exception {
		signIn(newPhone(), "pw1");
		ContentActivity a = main();
		View found = tab(a, 3);
		int[] rows = {R.id.ll_school, R.id.ll_friend, R.id.ll_Qcode, R.id.ll_shaking, R.id.ll_mall, R.id.ll_taobao};
		Class<?>[] screens = {SchoolListActivity.class, MomentsActivity.class, CaptureActivity.class, ShakingActivity.class,
				MallActivity.class, TaobaoWebViewActivity.class};
		for (int i = 0; i < rows.length; i++) {
			found.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next());
		}
		// a guest may not see the points or the app centre
		for (int id : new int[] {R.id.ll_score, R.id.ll_appcenter}) {
			ShadowToast.reset();
			found.findViewById(id).performClick();
			assertEquals("你的帐号权限不能用此功能哦！", ShadowToast.getTextOfLatestToast());
			assertNull(next());
		}
	}

	@Test
	public void scannerAndTaobaoPages() {
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		scan.findViewById(R.id.btn_cancel_scan).performClick();
		assertTrue(scan.isFinishing());
		TaobaoWebViewActivity taobao = Robolectric.buildActivity(TaobaoWebViewActivity.class).setup().get();
		assertEquals(taobao.getString(R.string.taobao_url), shadowOf((android.webkit.WebView) taobao.findViewById(R.id.webview)).getLastLoadedUrl());
		taobao.findViewById(R.id.btn_left).performClick();
		assertTrue(taobao.isFinishing());
	}

	@Test
	public void offerWallOpensWithTheServersBalance() throws Exception {
		User teacher = signInRoster("13800000001");
		// the wall's points as the server holds them (as the offer wall's own server would report them)
		AddIntegralRequest award = new AddIntegralRequest(app());
		award.setMobileNumber(teacher.getMobileNumber());
		award.setPassword(teacher.getPassword());
		award.setType("2");
		award.setNumber("25");
		award.initEntity();
		int[] youmi = {-1};
		award.setOnReceiveDataListener(t -> youmi[0] = (Integer) t[0]);
		award.post();
		waitFor(() -> youmi[0] >= 0);
		int server = youmi[0];
		PointsManager.getInstance(app()).awardPoints(7); // a balance the device held before
		ContentActivity a = main();
		tab(a, 3).findViewById(R.id.ll_appcenter).performClick();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent wall = shadowOf(app()).getNextStartedActivity();
		assertEquals(OffersWallActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals(server, PointsManager.getInstance(app()).queryPoints());
		OffersWallActivity w = Robolectric.buildActivity(OffersWallActivity.class, wall).setup().get();
		assertTrue(((TextView) w.findViewById(R.id.tv_offers_points)).getText().toString().contains(String.valueOf(server)));
	}
}
