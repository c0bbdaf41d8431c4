/*
 * Robolectric tests that drive the app's start screen, its tabbed main screen and the found tab
 * against the stub server, checking which screens open, which toasts appear and what the views
 * show. Each test seeds state through the AppTest helpers (signIn, post, State.set, database
 * helpers), starts an activity, and then uses waitFor before asserting on started intents, dialogs
 * and view state. Server state changed with State.set is put back in a finally block, so later
 * tests see the seeded values again.
 */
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
import android.widget.ListView;
import android.widget.TextView;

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
import com.jalnovel.gxt.util.SecretUtils;
import com.qh.model.User;
import com.zxing.activity.CaptureActivity;

import net.youmi.android.offers.OffersWallActivity;
import net.youmi.android.offers.PointsManager;

import org.elderen.client.NotificationService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.State;

/** Issue 4: the start, the main screen and its tabs, the recent conversations, the found tab. */
public class MainScreenTest extends AppTest {

	@Test
	public void updateDialogWhenServerIsNewer() throws Exception {
		// Reporting version 99 makes the server's build newer than the installed one, which is
		// what makes the welcome screen offer the update dialog.
		State.set("version", "apkVersion", "99");
		try {
			Robolectric.buildActivity(WellcomeActivity.class).setup();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本,是否要立刻更新?", shadowOf(d).getTitle());
			// without the stock browser the download opens in the device's own viewer
			installWebViewer("org.viewer", "org.viewer.Viewer");
			// The negative button is the update action here: with no stock browser installed, the
			// intent carries no component, so the system picks any viewer for the download link.
			d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
			Intent view = shadowOf(app()).getNextStartedActivity();
			// A null component shows the intent is implicit, resolved by whatever handles the URL
			// rather than by a named activity.
			assertNull(view.getComponent());
			assertTrue(view.getDataString().endsWith("readFileClient.do?url=gxt.apk"));
			// with it, there
			installWebViewer("com.android.browser", "com.android.browser.BrowserActivity");
			// With the stock browser present, the same button now targets that browser's activity
			// by class name, as checked two lines down.
			d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
			Intent browser = shadowOf(app()).getNextStartedActivity();
			assertEquals("com.android.browser.BrowserActivity", browser.getComponent().getClassName());
			assertTrue(browser.getDataString().endsWith("readFileClient.do?url=gxt.apk"));
			// The neutral button declines the update, and start-up goes on to the login screen for
			// a user who is not signed in.
			d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			opened(LoginActivity.class);
		} finally {
			// The version goes back to 0 even if an assertion fails, so the update dialog doesn't
			// appear in other tests.
			State.set("version", "apkVersion", "0");
		}
	}

	@Test
	public void savedUserSignsInAutomatically() throws Exception {
		User u = signIn(newPhone(), "pw1");
		while (shadowOf(app()).getNextStartedService() != null) ;
		WellcomeActivity w = start(WellcomeActivity.class);
		waitFor(() -> w.isFinishing());
		opened(ContentActivity.class);
		// Auto sign-in starts the notification service and stores the user id under the preference
		// key checked next.
		assertEquals(NotificationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(u.getId(), app().getSharedPreferences("client_preferences", 0).getString("XMPP_USERNAME", ""));

		// the password was changed elsewhere: the server refuses the saved one, and the login screen opens
		post("useri/forgetPassword.do", "mobileNumber", u.getMobileNumber(), "newPassword", "other");
		// A second start retries the saved password, which the server now refuses, so the login
		// screen opens with the refusal toast.
		WellcomeActivity w2 = start(WellcomeActivity.class);
		waitFor(() -> w2.isFinishing());
		opened(LoginActivity.class);
		assertEquals("密码错误", toast());
	}

	@Test
	public void fourTabsAndTheUnreadBadge() throws Exception {
		signIn(newPhone(), "pw1");
		ContentActivity a = start(ContentActivity.class);
		assertEquals(View.VISIBLE, tab(a, 0).getVisibility());
		int[] buttons = {R.id.btn_message, R.id.btn_contact, R.id.btn_mine, R.id.btn_found};
		// The loop runs from the found tab back to the message tab, so every click moves away from
		// the tab on show (tab 0 at start) and the loop ends back on tab 0 for the menu check
		// below.
		for (int i = 3; i >= 0; i--) {
			a.findViewById(buttons[i]).performClick();
			waitFor(() -> true);
			// Exactly one tab is visible per click: for i = 2 only tab 2 passes the VISIBLE test.
			for (int j = 0; j < 4; j++) assertEquals(i == j, tab(a, j).getVisibility() == View.VISIBLE);
			// The button of the tab on show is disabled, so clicking it again does nothing.
			assertFalse(a.findViewById(buttons[i]).isEnabled());
		}
		// the top-right menu of a guest: starting a chat only
		tab(a, 0).findViewById(R.id.btn_right).performClick();
		View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_message).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.ll_homework).getVisibility());
		TextView badge = (TextView) a.findViewById(R.id.tv_msg_count);
		// Counts above 99 are capped: 150 shows as "99+", 7 shows as itself, and 0 hides the
		// badge.
		a.changeMsgCount(150);
		assertEquals("99+", badge.getText().toString());
		a.changeMsgCount(7);
		assertEquals("7", badge.getText().toString());
		a.changeMsgCount(0);
		assertEquals(View.GONE, badge.getVisibility());
		// A first back press only warns with a toast instead of leaving.
		a.onBackPressed();
		assertEquals("别再按啦,再按就退出啦...", toast());
	}

	@Test
	public void recentConversationFromAPush() throws Exception {
		User me = signIn(newPhone(), "pw1");
		connectPush();
		String other = newUser(), otherId = id(other);
		ContentActivity a = start(ContentActivity.class);
		toasted("好友列表刷新成功...");
		// The contact row gives the sender a display name, which the conversation row shows as its
		// title.
		new ContactDBHelper(app(), me.getId()).insertContact(otherId, "avatar.png", "小王");
		// two texts in the same second (the server's times have one-second steps): one row, the latest
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		sendFrom(other, me.getId(), "你好");
		sendFrom(other, me.getId(), "在吗");
		ListView list = (ListView) tab(a, 0).findViewById(R.id.lv_content);
		waitFor(() -> rows(list, R.id.tv_describe).contains("在吗"));
		assertEquals(Arrays.asList("在吗"), rows(list, R.id.tv_describe));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小王", text(row, R.id.tv_title));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_have_message).getVisibility());
		// The badge counts unread conversations, not messages: two texts from one sender give "1".
		assertEquals("1", text(a, R.id.tv_msg_count));
		list.performItemClick(row, 0, 0);
		// Clicking the row opens the chat with the sender's id as the chatId extra.
		assertEquals(otherId, opened(ChatActivity.class).getStringExtra("chatId"));
	}

	@Test
	public void noticeAndHomeworkRowsOpenTheirBooks() throws Exception {
		User me = signIn(newPhone(), "pw1");
		NoticeDBHelper db = new NoticeDBHelper(app(), me.getId());
		// Type 1 is stored with time 1000 and type 2 with time 2000, so type 2 is the newer one.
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
		ContentActivity a = start(ContentActivity.class);
		ListView list = (ListView) tab(a, 0).findViewById(R.id.lv_content);
		// Both stored notices appear as rows and both count toward the badge.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2", text(a, R.id.tv_msg_count));
		// newest first: the homework (time 2000), then the class notice
		View work = list.getAdapter().getView(0, null, list);
		assertEquals("作业本", text(work, R.id.tv_title));
		list.performItemClick(work, 0, 0);
		opened(WorkBookActivity.class);
		View notice = list.getAdapter().getView(1, null, list);
		assertEquals("内容1", text(notice, R.id.tv_describe));
		list.performItemClick(notice, 1, 0);
		// The class notice opens the notice screen with its type, 1, passed as noticeType.
		assertEquals(1, opened(NoticeActivity.class).getIntExtra("noticeType", 0));
	}

	@Test
	public void foundTabEntries() throws Exception {
		signIn(newPhone(), "pw1");
		ContentActivity a = start(ContentActivity.class);
		View found = tab(a, 3);
		int[] rows = {R.id.ll_school, R.id.ll_friend, R.id.ll_Qcode, R.id.ll_shaking, R.id.ll_mall, R.id.ll_taobao};
		Class<?>[] screens = {SchoolListActivity.class, MomentsActivity.class, CaptureActivity.class, ShakingActivity.class,
				MallActivity.class, TaobaoWebViewActivity.class};
		// The rows and screens arrays are matched by index: each found-tab row must open the
		// screen at the same position.
		for (int i = 0; i < rows.length; i++) {
			found.findViewById(rows[i]).performClick();
			opened(screens[i]);
		}
		// a guest may not see the points or the app centre
		for (int id : new int[] {R.id.ll_score, R.id.ll_appcenter}) {
			// Clears earlier toasts so toast() returns the one raised by this click.
			ShadowToast.reset();
			found.findViewById(id).performClick();
			assertEquals("你的帐号权限不能用此功能哦！", toast());
			// A refused entry starts no screen at all.
			assertNull(shadowOf(app()).getNextStartedActivity());
		}
	}

	@Test
	public void taobaoPage() {
		TaobaoWebViewActivity taobao = start(TaobaoWebViewActivity.class);
		// The web view loads the URL from the taobao_url string resource.
		assertEquals(taobao.getString(R.string.taobao_url), shadowOf((android.webkit.WebView) taobao.findViewById(R.id.webview)).getLastLoadedUrl());
		taobao.findViewById(R.id.btn_left).performClick();
		assertTrue(taobao.isFinishing());
	}

	@Test
	public void offerWallOpensWithTheServersBalance() throws Exception {
		User teacher = signInRoster("13800000001");
		// the wall's points as the server holds them (as the offer wall's own server would report them)
		int server = data(post("integrali/addIntegral.do", "key", SecretUtils.encryptThreeDESECB("{mobileNumber:'" + teacher.getMobileNumber()
				+ "',type:'2',number:'25',password:'" + teacher.getPassword() + "'}", "YOUR_3DES_KEY"))).getIntValue("myYoumi");
		PointsManager.getInstance(app()).awardPoints(7); // a balance the device held before
		ContentActivity a = start(ContentActivity.class);
		tab(a, 3).findViewById(R.id.ll_appcenter).performClick();
		opened(OffersWallActivity.class);
		// Opening the offer wall replaces the device's local balance of 7 with the server's
		// figure.
		assertEquals(server, PointsManager.getInstance(app()).queryPoints());
	}
}
