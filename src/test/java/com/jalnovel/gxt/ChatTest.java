package com.jalnovel.gxt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.activity.BigImageActivity;
import com.jalnovel.gxt.activity.ChatActivity;
import com.jalnovel.gxt.activity.ChatDetailActivity;
import com.jalnovel.gxt.activity.FriendDetailActivity;
import com.jalnovel.gxt.activity.SelectTranspondActivity;
import com.jalnovel.gxt.activity.StartChatActivity;
import com.jalnovel.gxt.db.MsgDBHelper;
import com.jalnovel.gxt.db.TopChatDBHelper;
import com.jalnovel.gxt.db.ContactDBHelper;
import com.jalnovel.gxt.service.BackgroundService;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.chat.player.Player;
import com.jalnovel.gxt.widget.chattool.ChatToolWindow;

import org.elderen.client.NotificationService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stubserver.Push;

public class ChatTest extends AppTest {
	private ServiceController<NotificationService> push;

	@Before
	public void freshProcess() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	@After
	public void pushOff() {
		if (push != null) push.destroy();
	}

	/** Two new users made friends on the server: {phoneA, idA, phoneB, idB}. */
	static String[] friends() throws Exception {
		String a = newPhone(), b = newPhone();
		String aId = JSON.parseObject(post("useri/register.do", "mobileNumber", a, "password", "pw")).getJSONObject("data").getString("id");
		String bId = JSON.parseObject(post("useri/register.do", "mobileNumber", b, "password", "pw")).getJSONObject("data").getString("id");
		befriend(a, b, bId);
		return new String[] {a, aId, b, bId};
	}

	/** The first user asks, the second (phone, id) agrees. */
	static void befriend(String phone, String otherPhone, String otherId) throws Exception {
		post("friendi/addrbookUser.do", "mobileNumber", phone, "mobile", otherPhone, "verifyInfo", "hi");
		post("friendi/handleUser.do", "mobileNumber", otherPhone, "reqId", last(otherId, 3).getJSONObject("task").getString("mgSendMessageid"), "type", "1");
	}

	/** The server's last push record of this type for the user (null when none). */
	static JSONObject last(String to, int type) {
		JSONObject found = null;
		for (Object r : (List<?>) Push.records) {
			JSONObject o = JSON.parseObject(r.toString());
			if (o.getIntValue("type") == type && to.equals(o.getJSONObject("task").getString("mgAccept"))) found = o;
		}
		return found;
	}

	/** {msgType, data} of the last chat message pushed to the user. */
	static JSONObject lastMsg(String to) {
		return JSON.parseObject(last(to, 1).getJSONObject("msg").getString("text"));
	}

	/** Signs in and loads the contacts, as the login screen does. */
	static void signInWithContacts(String phone, String friendId) throws Exception {
		signIn(phone, "pw");
		BackgroundService.getContactListRequest(app(), phone, false);
		ContactDBHelper db = new ContactDBHelper(app(), UserSharedPreference.getInstance(app()).getUser().getId());
		waitFor(() -> db.checkContactIsExists(friendId));
	}

	static ChatActivity chat(String withId) {
		return Robolectric.buildActivity(ChatActivity.class, new Intent(app(), ChatActivity.class).putExtra("chatId", withId)).setup().get();
	}

	/** This phone's user signs in, opens the chat with the friend, and the push channel connects (one phone at a time). */
	ChatActivity online(String phone, String friendId) throws Exception {
		if (push != null) push.destroy();
		push = null;
		signInWithContacts(phone, friendId);
		ChatActivity c = chat(friendId);
		Intent started = shadowOf(app()).getNextStartedService();
		while (!NotificationService.class.getName().equals(started.getComponent().getClassName())) started = shadowOf(app()).getNextStartedService();
		push = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
		return c;
	}

	/** The chat's rows (the list's own adapter, without the pull headers). */
	static ListAdapter rows(ChatActivity c) {
		return ((HeaderViewListAdapter) ((PullToRefreshListView) c.findViewById(R.id.chat_list)).getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	static View lastRow(ChatActivity c) {
		return rows(c).getView(rows(c).getCount() - 1, null, null);
	}

	static void sendText(ChatActivity c, String text) {
		((EditText) c.findViewById(R.id.ed_input)).setText(text);
		c.findViewById(R.id.btn_send).performClick();
	}

	static int faces(TextView v) {
		Spanned s = (Spanned) v.getText();
		return s.getSpans(0, s.length(), ImageSpan.class).length;
	}

	/** 2 s of AMR: header, then 100 frames of mode 7. */
	static final byte[] AMR = new byte[6 + 100 * 32];
	static {
		System.arraycopy("#!AMR\n".getBytes(), 0, AMR, 0, 6);
		for (int i = 6; i < AMR.length; i += 32) AMR[i] = 0x3C;
	}

	/** Holds the voice button for a little over a second while the "microphone" writes AMR into the recorder's file. */
	static void recordVoice(ChatActivity c) throws Exception {
		c.findViewById(R.id.iv_change_input).performClick();
		View button = c.findViewById(R.id.btn_voice);
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		MediaRecorder recorder = ReflectionHelpers.getField(c.findViewById(R.id.recorderDialog1), "mRecorder");
		Files.write(Paths.get(shadowOf(recorder).getOutputPath()), AMR);
		Thread.sleep(1100);
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		c.findViewById(R.id.iv_change_input).performClick();
	}

	/** Takes a picture with the camera, or picks one from the album, through the image pop-up. */
	static void sendPicture(ChatActivity c, boolean camera) {
		c.findViewById(R.id.iv_expand).performClick();
		c.findViewById(R.id.ll_send_image).performClick();
		View source = shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(camera ? R.id.ll_select_photo_from_crema : R.id.ll_select_photo_from_album);
		source.performClick();
		Intent device = shadowOf(c).getNextStartedActivityForResult().intent;
		Uri uri = camera ? (Uri) device.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
				: Uri.parse("content://media/external/images/media/" + SystemClock.uptimeMillis());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(c).receiveResult(device, Activity.RESULT_OK, camera ? null : new Intent().setData(uri));
	}

	/** friendA posts a one-to-one text to the user, as its own app's ChatAdapter would. */
	static void sendFrom(String phone, String toId, String text) throws Exception {
		post("msgi/send.do", "mobileNumber", phone, "msgType", "text", "sendType", "2", "sendTo", toId, "text", text, "title", "");
	}

	/** Scrolls the chat list to its top and pulls it down far enough to refresh, as a finger would. */
	static void pull(ChatActivity c) {
		PullToRefreshListView v = c.findViewById(R.id.chat_list);
		v.getRefreshableView().setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 600; y += 30) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	/** How many one-to-one messages the server still holds undelivered for the user. */
	static int offline(String phone) {
		try {
			return JSON.parseObject(post("msgi/getOfflineMsg.do", "mobileNumber", phone, "msgSize", "15", "type", "one")).getJSONArray("data").size();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** What the status bar's chat notification opens, or null when there is none. */
	static Intent chatNotification() {
		for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			if (ChatActivity.class.getName().equals(open.getComponent().getClassName())) return open;
		}
		return null;
	}

	static String text(View row) {
		return ((TextView) row.findViewById(R.id.tv_chat_text_other)).getText().toString();
	}

	/** Ticks the contact row of this name in a contact picker list. */
	static void tick(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals(name)) row.findViewById(R.id.cb_select).performClick();
		}
	}

	static byte[] serverFile(String ref) throws Exception {
		try (InputStream in = new URL("http://www.server.example:8080/m/filei/readFileClient.do?url=" + ref).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void textWithFacesBothWays() throws Exception {
		String[] f = friends();
		ChatActivity a = online(f[0], f[3]);
		((EditText) a.findViewById(R.id.ed_input)).setText("你好");
		a.findViewById(R.id.iv_expand).performClick();
		a.findViewById(R.id.ll_send_face).performClick();
		((GridView) a.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
		a.findViewById(R.id.btn_send).performClick();
		waitFor(() -> last(f[3], 1) != null);
		assertEquals("text", lastMsg(f[3]).getString("msgType"));
		assertEquals("你好[f002]", lastMsg(f[3]).getString("data"));
		assertEquals(f[1], last(f[3], 1).getJSONObject("task").getString("mgSendUserid"));
		assertEquals(1, faces(lastRow(a).findViewById(R.id.tv_chat_text_me)));
		// the server's send time replaces the spinner
		waitFor(() -> !((TextView) lastRow(a).findViewById(R.id.tv_chat_time_me)).getText().toString().isEmpty());
		assertEquals(View.GONE, lastRow(a).findViewById(R.id.pb_text_loading_me).getVisibility());

		ChatActivity b = online(f[2], f[1]);
		waitFor(() -> rows(b).getCount() == 1);
		TextView got = lastRow(b).findViewById(R.id.tv_chat_text_other);
		assertEquals("你好[f002]", got.getText().toString());
		assertEquals(1, faces(got));
		sendText(b, "收到");
		waitFor(() -> last(f[1], 1) != null);

		ChatActivity a2 = online(f[0], f[3]);
		waitFor(() -> rows(a2).getCount() == 2);
		assertEquals("收到", text(lastRow(a2)));
	}

	@Test
	public void voiceBothWays() throws Exception {
		String[] f = friends();
		ChatActivity a = online(f[0], f[3]);
		recordVoice(a);
		waitFor(() -> last(f[3], 1) != null);
		assertEquals("audio", lastMsg(f[3]).getString("msgType"));
		assertArrayEquals(AMR, serverFile(lastMsg(f[3]).getString("data")));

		ChatActivity b = online(f[2], f[1]);
		waitFor(() -> rows(b).getCount() == 1);
		View row = lastRow(b);
		View play = row.findViewById(R.id.iv_chat_audio_other);
		waitFor(play::isEnabled);
		// 2 s of frames: the bubble adds half a second and rounds up
		assertEquals("3''", ((TextView) row.findViewById(R.id.tv_audio_duration_other)).getText().toString());
		play.performClick();
		MediaPlayer player = ReflectionHelpers.getStaticField(Player.class, "mediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		recordVoice(b);
		waitFor(() -> last(f[1], 1) != null);
		assertEquals("audio", lastMsg(f[1]).getString("msgType"));

		ChatActivity a2 = online(f[0], f[3]);
		waitFor(() -> rows(a2).getCount() == 2);
		assertEquals(View.VISIBLE, lastRow(a2).findViewById(R.id.ll_audio_other).getVisibility());
	}

	@Test
	public void pictureBothWays() throws Exception {
		String[] f = friends();
		ChatActivity a = online(f[0], f[3]);
		sendPicture(a, false);
		waitFor(() -> last(f[3], 1) != null);
		assertEquals("image", lastMsg(f[3]).getString("msgType"));
		String ref = lastMsg(f[3]).getString("data");
		assertTrue(serverFile(ref).length > 0);

		ChatActivity b = online(f[2], f[1]);
		waitFor(() -> rows(b).getCount() == 1);
		ImageView picture = lastRow(b).findViewById(R.id.iv_chat_img_other);
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 40);
		picture.performClick();
		Intent big = shadowOf(app()).getNextStartedActivity();
		assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
		assertTrue(big.getStringExtra("imageUrl").endsWith("url=" + ref));
		sendPicture(b, true);
		waitFor(() -> last(f[1], 1) != null);
		assertEquals("image", lastMsg(f[1]).getString("msgType"));

		ChatActivity a2 = online(f[0], f[3]);
		waitFor(() -> rows(a2).getCount() == 2);
		assertEquals(View.VISIBLE, lastRow(a2).findViewById(R.id.ll_image_other).getVisibility());
	}

	@Test
	public void receiveByPushAndHistoryByPull() throws Exception {
		String[] f = friends();
		signInWithContacts(f[0], f[3]);
		sendFrom(f[2], f[1], "离线一");
		Thread.sleep(1000); // send times are whole seconds
		sendFrom(f[2], f[1], "离线二");
		ChatActivity a = chat(f[3]);
		assertEquals(0, rows(a).getCount());
		pull(a);
		waitFor(() -> rows(a).getCount() == 2);
		assertEquals("离线二", text(lastRow(a)));
		waitFor(() -> offline(f[0]) == 0);

		ChatActivity live = online(f[0], f[3]);
		assertEquals(2, rows(live).getCount());
		sendFrom(f[2], f[1], "在线");
		waitFor(() -> rows(live).getCount() == 3);
		assertEquals("在线", text(lastRow(live)));
		// the open chat's own partner: a short buzz instead of a notification
		assertEquals(300, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(null, chatNotification());
	}

	@Test
	public void longPressTools() throws Exception {
		String[] f = friends();
		signInWithContacts(f[0], f[3]);
		ChatActivity a = chat(f[3]);
		sendText(a, "复制我");
		recordVoice(a);
		waitFor(() -> last(f[3], 1) != null && "audio".equals(lastMsg(f[3]).getString("msgType")));
		ChatToolWindow tools = ChatToolWindow.getInstance(a);
		View text = rows(a).getView(0, null, null).findViewById(R.id.tv_chat_text_me);
		text.performLongClick();
		assertTrue(tools.isShowing());
		View bar = tools.getContentView();
		assertEquals(View.VISIBLE, bar.findViewById(R.id.tv_forwarding).getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.tv_collect).getVisibility());
		bar.findViewById(R.id.tv_copy).performClick();
		assertEquals("复制我", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("已经复制到剪贴板...", ShadowToast.getTextOfLatestToast());

		lastRow(a).findViewById(R.id.iv_chat_audio_me).performLongClick();
		assertEquals(View.GONE, bar.findViewById(R.id.tv_copy).getVisibility());
		bar.findViewById(R.id.tv_del).performClick();
		assertEquals(1, rows(a).getCount());
		assertEquals(1, new MsgDBHelper(app(), f[1]).getChatMsgList(0, 15, f[3], f[1]).size());
	}

	@Test
	public void forwardTextToContacts() throws Exception {
		String[] f = friends();
		String[] g = friends();
		befriend(f[0], g[2], g[3]);
		signInWithContacts(f[0], f[3]);
		ChatActivity a = chat(f[3]);
		sendText(a, "转给你");
		waitFor(() -> last(f[3], 1) != null);
		lastRow(a).findViewById(R.id.tv_chat_text_me).performLongClick();
		ChatToolWindow.getInstance(a).getContentView().findViewById(R.id.tv_forwarding).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectTranspondActivity.class.getName(), next.getComponent().getClassName());
		SelectTranspondActivity s = Robolectric.buildActivity(SelectTranspondActivity.class, next).setup().get();
		ListView list = s.findViewById(R.id.country_lvcountry);
		waitFor(() -> list.getAdapter().getCount() == 2);
		((EditText) s.findViewById(R.id.ed_search)).setText(g[2]);
		assertEquals(1, list.getAdapter().getCount());
		tick(list, g[2]);
		s.findViewById(R.id.btn_ok).performClick();
		waitFor(s::isFinishing);
		assertEquals("转发成功...", ShadowToast.getTextOfLatestToast());
		assertEquals("转给你", lastMsg(g[3]).getString("data"));
		assertEquals(f[1], last(g[3], 1).getJSONObject("task").getString("mgSendUserid"));
		assertEquals("转给你", new MsgDBHelper(app(), f[1]).getChatMsgList(0, 15, g[3], f[1]).get(0).getMsg());
	}

	@Test
	public void chatSettings() throws Exception {
		String[] f = friends();
		signInWithContacts(f[0], f[3]);
		ChatActivity a = chat(f[3]);
		sendText(a, "要清空的");
		a.findViewById(R.id.iv_contact).performClick();
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		ChatDetailActivity d = Robolectric.buildActivity(ChatDetailActivity.class, open.intent).setup().get();
		d.findViewById(R.id.cb_top_chat).performClick();
		assertTrue(new TopChatDBHelper(app(), f[1]).checkTopChatIsExist(f[3]));
		CheckBox pinned = Robolectric.buildActivity(ChatDetailActivity.class, open.intent).setup().get().findViewById(R.id.cb_top_chat);
		assertTrue(pinned.isChecked());
		pinned.performClick();
		assertFalse(new TopChatDBHelper(app(), f[1]).checkTopChatIsExist(f[3]));

		d.findViewById(R.id.ll_friend_detail).performClick();
		Intent card = shadowOf(d).getNextStartedActivity();
		assertEquals(FriendDetailActivity.class.getName(), card.getComponent().getClassName());
		FriendDetailActivity friend = Robolectric.buildActivity(FriendDetailActivity.class, card).setup().get();
		TextView name = friend.findViewById(R.id.tv_name);
		waitFor(() -> name.getText().toString().equals(f[2]));

		d.findViewById(R.id.ll_clear_message).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "数据已经清空...".equals(ShadowToast.getTextOfLatestToast()));
		d.onBackPressed();
		assertEquals(ChatDetailActivity.RESULT_CODE_DEL_ALL_CHAT, shadowOf(d).getResultCode());
		shadowOf(a).receiveResult(open.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals(0, rows(a).getCount());
		assertEquals(0, new MsgDBHelper(app(), f[1]).getChatMsgList(0, 15, f[3], f[1]).size());
	}

	@Test
	public void startChatWithOneContact() throws Exception {
		String[] f = friends();
		signInWithContacts(f[0], f[3]);
		StartChatActivity s = Robolectric.buildActivity(StartChatActivity.class).setup().get();
		ListView list = s.findViewById(R.id.country_lvcountry);
		waitFor(() -> list.getAdapter().getCount() == 1);
		tick(list, f[2]);
		s.findViewById(R.id.btn_ok).performClick();
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
		assertEquals(f[2], ((TextView) c.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(s.isFinishing());
	}

	@Test
	public void pushFromAnotherFriendNotifies() throws Exception {
		String[] f = friends();
		String[] g = friends();
		befriend(g[2], f[0], f[1]);
		ChatActivity withB = online(f[0], f[3]);
		sendFrom(g[2], f[1], "我是C");
		waitFor(() -> new MsgDBHelper(app(), f[1]).getNoReadMsg(g[3], f[1]).size() == 1 && chatNotification() != null);
		assertEquals(0, rows(withB).getCount());
		Intent open = chatNotification();
		assertEquals(g[3], open.getStringExtra("chatId"));
		ChatActivity withC = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals("我是C", text(lastRow(withC)));
	}

	@Test
	public void nothingToSendIsCaught() throws Exception {
		String[] f = friends();
		signInWithContacts(f[0], f[3]);
		ChatActivity a = chat(f[3]);
		sendText(a, "");
		a.findViewById(R.id.iv_change_input).performClick();
		View button = a.findViewById(R.id.btn_voice);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("\u60a8\u7684\u5f55\u97f3\u65f6\u95f4\u8fc7\u77ed...", ShadowToast.getTextOfLatestToast());
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(1100); // a microphone that gave nothing
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("\u5f55\u97f3\u5931\u8d25,\u8bf7\u68c0\u67e5\u6743\u9650\u662f\u5426\u6253\u5f00...", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(a).getCount());
		assertEquals(null, last(f[3], 1));
	}

	@Test
	public void historyComesFifteenAtATime() throws Exception {
		String[] f = friends();
		signInWithContacts(f[0], f[3]);
		for (int i = 0; i < 17; i++) sendFrom(f[2], f[1], "第" + i);
		ChatActivity a = chat(f[3]);
		pull(a);
		waitFor(() -> rows(a).getCount() == 15);
		pull(a);
		waitFor(() -> rows(a).getCount() == 17);
		ChatActivity again = chat(f[3]);
		assertEquals(15, rows(again).getCount());
		pull(again);
		waitFor(() -> rows(again).getCount() == 17);
	}

	@Test
	public void pickersNeedAContact() throws Exception {
		String[] f = friends();
		signInWithContacts(f[0], f[3]);
		StartChatActivity start = Robolectric.buildActivity(StartChatActivity.class).setup().get();
		ListView list = start.findViewById(R.id.country_lvcountry);
		waitFor(() -> list.getAdapter().getCount() == 1);
		tick(list, f[2]);
		tick(list, f[2]);
		start.findViewById(R.id.btn_ok).performClick();
		assertEquals("您还没有选中任何联系人...", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(start).getNextStartedActivity());
		ShadowToast.reset();
		SelectTranspondActivity forward = Robolectric.buildActivity(SelectTranspondActivity.class).setup().get();
		forward.findViewById(R.id.btn_ok).performClick();
		assertEquals("您还没有选中任何联系人...", ShadowToast.getTextOfLatestToast());
		assertEquals(null, last(f[3], 1));
	}
}
