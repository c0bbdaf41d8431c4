/*
 * Robolectric tests drive the chat screens end to end against a server reached through AppTest
 * helpers. Each test makes fresh users, friends them, signs one in, then drives ChatActivity and
 * the contact pickers with clicks and synthesized touch events. The tests then check the server's
 * pushes, the local databases, toasts, notifications and list rows. Only one phone is signed in at
 * a time, so online stops the push channel before switching users and reconnects once the chat is
 * open. Asynchronous results are awaited with waitFor rather than asserted at once.
 */
package com.jalnovel.gxt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ChatTest extends AppTest {

	@Before
	public void voiceLasts2s() {
		// Every MediaPlayer source reports a 2000 ms duration and a 0 ms preparation delay, so a
		// received voice can reach STARTED without further setup.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** Two new users made friends on the server: {phoneA, idA, phoneB, idB}. */
	static String[] friends() throws Exception {
		// Both users are new on each call, so no test sees another test's messages or contacts.
		String a = newUser(), b = newUser();
		// The ids are read only after the request, from each phone.
		request(a, b, "1");
		return new String[] {a, id(a), b, id(b)};
	}

	/** {msgType, data} of the last chat message pushed to the user. */
	static JSONObject lastMsg(String to) {
		// The push's msg.text is itself a JSON string, so it is parsed a second time. This throws
		// if nothing was pushed yet, so callers wait for lastPush first.
		return JSON.parseObject(lastPush(to, 1).getJSONObject("msg").getString("text"));
	}

	/** Signs in and loads the contacts, as the login screen does. */
	static void signInWithContacts(String phone, String friendId) throws Exception {
		signIn(phone, "pw");
		// Fetches contacts for the signed-in phone, then polls the contact table until the
		// friend's id appears.
		BackgroundService.getContactListRequest(app(), phone, false);
		// The table is opened under the signed-in user's id, not the phone number.
		ContactDBHelper db = new ContactDBHelper(app(), UserSharedPreference.getInstance(app()).getUser().getId());
		waitFor(() -> db.checkContactIsExists(friendId));
	}

	static ChatActivity chat(String withId) {
		// The partner's user id travels as the "chatId" extra.
		return start(ChatActivity.class, "chatId", withId);
	}

	/** This phone's user signs in, opens the chat with the friend, and the push channel connects (one phone at a time). */
	ChatActivity online(String phone, String friendId) throws Exception {
		// Stopped before signing in so the channel is never open for the previous phone.
		stopPush();
		signInWithContacts(phone, friendId);
		ChatActivity c = chat(friendId);
		// Connected only after the chat exists; callers then wait for rows that arrive through
		// this channel.
		connectPush();
		return c;
	}

	/** The chat's rows (the list's own adapter, without the pull headers). */
	static ListAdapter rows(ChatActivity c) {
		// Peels the pull-to-refresh wrapper, its inner ListView and the HeaderViewListAdapter that
		// holds the pull indicator, so counts and positions cover messages only.
		return ((HeaderViewListAdapter) ((PullToRefreshListView) c.findViewById(R.id.chat_list)).getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	static View lastRow(ChatActivity c) {
		// Inflates a fresh row from current data because convertView is null. Callers wait for at
		// least one row first.
		return rows(c).getView(rows(c).getCount() - 1, null, null);
	}

	static void sendText(ChatActivity c, String text) {
		((EditText) c.findViewById(R.id.ed_input)).setText(text);
		// An empty text still clicks send; nothingToSendIsCaught relies on this.
		c.findViewById(R.id.btn_send).performClick();
	}

	static int faces(TextView v) {
		Spanned s = (Spanned) v.getText();
		// Counts image spans over the whole text, one per face. "你好[f002]" yields 1.
		return s.getSpans(0, s.length(), ImageSpan.class).length;
	}

	/** 2 s of AMR: header, then 100 frames of mode 7. */
	static final byte[] AMR = new byte[6 + 100 * 32];
	static {
		System.arraycopy("#!AMR\n".getBytes(), 0, AMR, 0, 6);
		// Frames start at offsets 6, 38, …, 3174. Only each frame's first byte is set and the rest
		// stay zero.
		for (int i = 6; i < AMR.length; i += 32) AMR[i] = 0x3C;
	}

	/** Holds the voice button for a little over a second while the "microphone" writes AMR into the recorder's file. */
	static void recordVoice(ChatActivity c) throws Exception {
		// Switches to voice input; the click at the end switches back.
		c.findViewById(R.id.iv_change_input).performClick();
		View button = c.findViewById(R.id.btn_voice);
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Read reflectively after the press, when the recorder dialog holds its MediaRecorder.
		MediaRecorder recorder = ReflectionHelpers.getField(c.findViewById(R.id.recorderDialog1), "mRecorder");
		// The shadow recorder writes no audio, so the test fills its output file itself.
		Files.write(Paths.get(shadowOf(recorder).getOutputPath()), AMR);
		// Held past one second, since an instant press is refused as too short (see
		// nothingToSendIsCaught).
		Thread.sleep(1100);
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		c.findViewById(R.id.iv_change_input).performClick();
	}

	/** Takes a picture with the camera, or picks one from the album, through the image pop-up. */
	static void sendPicture(ChatActivity c, boolean camera) {
		c.findViewById(R.id.iv_expand).performClick();
		c.findViewById(R.id.ll_send_image).performClick();
		// pickPicture answers either the camera or the album request.
		pickPicture(c, camera);
	}

	/** Scrolls the chat list to its top and pulls it down far enough to refresh, as a finger would. */
	static void pull(Activity c) {
		PullToRefreshListView v = c.findViewById(R.id.chat_list);
		v.getRefreshableView().setSelection(0);
		// Idling the main looper applies the selection before the drag, so the gesture starts at
		// the list's top.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Twenty moves from y = 30 to y = 600 in 30 px steps. Together with the down at y = 10,
		// the drag covers 590 px. All events share time t.
		for (int y = 30; y <= 600; y += 30) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	/** How many one-to-one messages the server still holds undelivered for the user. */
	static int offline(String phone) {
		try {
			// Wraps checked exceptions so the call can sit inside a waitFor lambda.
			return JSON.parseObject(post("msgi/getOfflineMsg.do", "mobileNumber", phone, "msgSize", "15", "type", "one")).getJSONArray("data").size();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** What the status bar's notification that opens this chat screen opens, or null when there is none. */
	static Intent chatNotification(Class<?> screen) {
		for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// Compares the saved intent's component class with the screen, and returns the first
			// match.
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			if (screen.getName().equals(open.getComponent().getClassName())) return open;
		}
		return null;
	}

	/** Ticks the contact row of this name in a contact picker list. */
	static void tick(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Every row whose name matches gets a click. A second tick on the same name unticks
			// it, as pickersNeedAContact shows. Tests pass the friend's phone as the name.
			if (text(row, R.id.tv_name).equals(name)) row.findViewById(R.id.cb_select).performClick();
		}
	}

	@Test
	public void textWithFaces() throws Exception {
		String[] f = friends();
		ChatActivity a = online(f[0], f[3]);
		((EditText) a.findViewById(R.id.ed_input)).setText("你好");
		// Opens the extra panel, then the face panel. Grid position 2 adds "[f002]" to the input,
		// as the assertions below show.
		a.findViewById(R.id.iv_expand).performClick();
		a.findViewById(R.id.ll_send_face).performClick();
		((GridView) a.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
		a.findViewById(R.id.btn_send).performClick();
		waitFor(() -> lastPush(f[3], 1) != null);
		assertEquals("text", lastMsg(f[3]).getString("msgType"));
		assertEquals("你好[f002]", lastMsg(f[3]).getString("data"));
		// The push names the sender by A's user id.
		assertEquals(f[1], lastPush(f[3], 1).getJSONObject("task").getString("mgSendUserid"));
		assertEquals(1, faces(lastRow(a).findViewById(R.id.tv_chat_text_me)));
		// the server's send time replaces the spinner
		waitFor(() -> !((TextView) lastRow(a).findViewById(R.id.tv_chat_time_me)).getText().toString().isEmpty());
		assertEquals(View.GONE, lastRow(a).findViewById(R.id.pb_text_loading_me).getVisibility());

		// Switches to B; the pushed message fills B's open chat.
		ChatActivity b = online(f[2], f[1]);
		waitFor(() -> rows(b).getCount() == 1);
		TextView got = lastRow(b).findViewById(R.id.tv_chat_text_other);
		assertEquals("你好[f002]", got.getText().toString());
		assertEquals(1, faces(got));
	}

	@Test
	public void voiceRecordedAndPlayed() throws Exception {
		String[] f = friends();
		ChatActivity a = online(f[0], f[3]);
		recordVoice(a);
		waitFor(() -> lastPush(f[3], 1) != null);
		assertEquals("audio", lastMsg(f[3]).getString("msgType"));
		// The server stores the uploaded voice byte for byte.
		assertArrayEquals(AMR, serverFile(lastMsg(f[3]).getString("data")));

		ChatActivity b = online(f[2], f[1]);
		waitFor(() -> rows(b).getCount() == 1);
		View row = lastRow(b);
		View play = row.findViewById(R.id.iv_chat_audio_other);
		// The play button is enabled only once the row is ready; playing before then is not
		// tested.
		waitFor(play::isEnabled);
		// 2 s of frames: the bubble adds half a second and rounds up
		assertEquals("3''", text(row, R.id.tv_audio_duration_other));
		play.performClick();
		// Player keeps one static MediaPlayer, read reflectively to check it started.
		MediaPlayer player = ReflectionHelpers.getStaticField(Player.class, "mediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
	}

	@Test
	public void picturesFromAlbumAndCamera() throws Exception {
		String[] f = friends();
		ChatActivity a = online(f[0], f[3]);
		sendPicture(a, false);
		waitFor(() -> lastPush(f[3], 1) != null);
		assertEquals("image", lastMsg(f[3]).getString("msgType"));
		String ref = lastMsg(f[3]).getString("data");
		assertTrue(serverFile(ref).length > 0);

		ChatActivity b = online(f[2], f[1]);
		waitFor(() -> rows(b).getCount() == 1);
		ImageView picture = lastRow(b).findViewById(R.id.iv_chat_img_other);
		// Waits for a decoded bitmap 40 px wide, not just any drawable.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 40);
		picture.performClick();
		Intent big = opened(BigImageActivity.class);
		// The big-image screen gets a URL ending in the server's reference for the file.
		assertTrue(big.getStringExtra("imageUrl").endsWith("url=" + ref));
		// and one back from the camera
		sendPicture(b, true);
		waitFor(() -> lastPush(f[1], 1) != null);
		assertEquals("image", lastMsg(f[1]).getString("msgType"));
	}

	@Test
	public void receiveByPushAndHistoryByPull() throws Exception {
		String[] f = friends();
		// Signed in without the push channel, so B's two messages stay offline on the server.
		signInWithContacts(f[0], f[3]);
		sendFrom(f[2], f[1], "离线一");
		Thread.sleep(1000); // send times are whole seconds
		sendFrom(f[2], f[1], "离线二");
		ChatActivity a = chat(f[3]);
		// Opening the chat does not fetch offline messages; only the pull does.
		assertEquals(0, rows(a).getCount());
		pull(a);
		waitFor(() -> rows(a).getCount() == 2);
		// The newer message ends up last.
		assertEquals("离线二", text(lastRow(a), R.id.tv_chat_text_other));
		// Pulling also clears the server's offline store for A.
		waitFor(() -> offline(f[0]) == 0);

		ChatActivity live = online(f[0], f[3]);
		// The reopened chat shows both rows from the local database.
		assertEquals(2, rows(live).getCount());
		sendFrom(f[2], f[1], "在线");
		waitFor(() -> rows(live).getCount() == 3);
		assertEquals("在线", text(lastRow(live), R.id.tv_chat_text_other));
		// the open chat's own partner: a short buzz instead of a notification
		assertEquals(300, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(null, chatNotification(ChatActivity.class));
	}

	@Test
	public void aSendCutOffStaysLastWhenHistoryArrives() throws Exception {
		String[] f = friends();
		// No push channel, so "先到" waits on the server until the pull.
		signInWithContacts(f[0], f[3]);
		sendFrom(f[2], f[1], "先到");
		ChatActivity a = chat(f[3]);
		network(false);
		sendText(a, "后发");
		waitFor(() -> ShadowToast.showedToast("由于网络原因无法链接到服务器..."));
		network(true);
		// The failed send keeps its row and shows the state icon.
		assertEquals(View.VISIBLE, lastRow(a).findViewById(R.id.iv_msg_state).getVisibility());
		// the friend's earlier message comes with the pull; the failed one stays the newest
		pull(a);
		waitFor(() -> rows(a).getCount() == 2);
		// Although the pulled message is older and arrives later, it goes above the failed one.
		assertEquals("先到", text(rows(a).getView(0, null, null), R.id.tv_chat_text_other));
		assertEquals("后发", text(lastRow(a), R.id.tv_chat_text_me));
	}

	@Test
	public void voiceHeldToTheTimeLimitThenItsFileLost() throws Exception {
		String[] f = friends();
		signInWithContacts(f[0], f[3]);
		ChatActivity a = chat(f[3]);
		a.findViewById(R.id.iv_change_input).performClick();
		View button = a.findViewById(R.id.btn_voice);
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		MediaRecorder recorder = ReflectionHelpers.getField(a.findViewById(R.id.recorderDialog1), "mRecorder");
		String voice = shadowOf(recorder).getOutputPath();
		Files.write(Paths.get(voice), AMR);
		Thread.sleep(1100);
		// the recorder reports its time limit while the finger is still down; then the finger lifts
		shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor(() -> lastPush(f[3], 1) != null);
		// The time-limit event and the lift together produce one message, not two.
		assertEquals(1, rows(a).getCount());
		// the voice folder was emptied: the reopened chat's row stops waiting for the file
		assertTrue(new File(voice).delete());
		View row = lastRow(chat(f[3]));
		// The spinner on the reopened row must stop even though its local file is gone.
		waitFor(() -> row.findViewById(R.id.pb_audio_loading_me).getVisibility() != View.VISIBLE);
	}

	@Test
	public void longPressTools() throws Exception {
		String[] f = friends();
		signInWithContacts(f[0], f[3]);
		ChatActivity a = chat(f[3]);
		sendText(a, "复制我");
		recordVoice(a);
		// Waits until the voice, sent after the text, has reached B.
		waitFor(() -> lastPush(f[3], 1) != null && "audio".equals(lastMsg(f[3]).getString("msgType")));
		ChatToolWindow tools = ChatToolWindow.getInstance(a);
		View text = rows(a).getView(0, null, null).findViewById(R.id.tv_chat_text_me);
		// A text bubble offers forwarding but not collecting.
		text.performLongClick();
		assertTrue(tools.isShowing());
		View bar = tools.getContentView();
		assertEquals(View.VISIBLE, bar.findViewById(R.id.tv_forwarding).getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.tv_collect).getVisibility());
		bar.findViewById(R.id.tv_copy).performClick();
		assertEquals("复制我", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("已经复制到剪贴板...", toast());

		// A voice bubble hides copy. Deleting it leaves only the text row, both on screen and in
		// A's message table.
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
		// A befriends C as well, so C appears among A's forward targets.
		request(f[0], g[2], "1");
		signInWithContacts(f[0], f[3]);
		ChatActivity a = chat(f[3]);
		sendText(a, "转给你");
		waitFor(() -> lastPush(f[3], 1) != null);
		lastRow(a).findViewById(R.id.tv_chat_text_me).performLongClick();
		ChatToolWindow.getInstance(a).getContentView().findViewById(R.id.tv_forwarding).performClick();
		SelectTranspondActivity s = next(SelectTranspondActivity.class);
		ListView list = s.findViewById(R.id.country_lvcountry);
		// Four rows once contacts load. Searching C's phone filters the list to one.
		waitFor(() -> list.getAdapter().getCount() == 4);
		((EditText) s.findViewById(R.id.ed_search)).setText(g[2]);
		assertEquals(1, list.getAdapter().getCount());
		tick(list, g[2]);
		s.findViewById(R.id.btn_ok).performClick();
		// The picker finishes after sending.
		waitFor(s::isFinishing);
		assertEquals("转发成功...", toast());
		assertEquals("转给你", lastMsg(g[3]).getString("data"));
		assertEquals(f[1], lastPush(g[3], 1).getJSONObject("task").getString("mgSendUserid"));
		// The forwarded copy is also stored in A's table under the chat with C.
		assertEquals("转给你", new MsgDBHelper(app(), f[1]).getChatMsgList(0, 15, g[3], f[1]).get(0).getMsg());
	}

	@Test
	public void chatSettings() throws Exception {
		String[] f = friends();
		signInWithContacts(f[0], f[3]);
		ChatActivity a = chat(f[3]);
		sendText(a, "要清空的");
		a.findViewById(R.id.iv_contact).performClick();
		// The chat opens its details for a result; that intent is reused below.
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		ChatDetailActivity d = Robolectric.buildActivity(ChatDetailActivity.class, open.intent).setup().get();
		d.findViewById(R.id.cb_top_chat).performClick();
		assertTrue(new TopChatDBHelper(app(), f[1]).checkTopChatIsExist(f[3]));
		// A second details screen built from the same intent reads the pinned state from the
		// table.
		CheckBox pinned = Robolectric.buildActivity(ChatDetailActivity.class, open.intent).setup().get().findViewById(R.id.cb_top_chat);
		assertTrue(pinned.isChecked());
		// Unticking on the second screen removes the pin.
		pinned.performClick();
		assertFalse(new TopChatDBHelper(app(), f[1]).checkTopChatIsExist(f[3]));

		d.findViewById(R.id.ll_friend_detail).performClick();
		FriendDetailActivity friend = next(FriendDetailActivity.class);
		TextView name = friend.findViewById(R.id.tv_name);
		waitFor(() -> name.getText().toString().equals(f[2]));

		d.findViewById(R.id.ll_clear_message).performClick();
		// The negative button confirms the clearing, as the toast that follows shows.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		toasted("数据已经清空...");
		// Backing out reports RESULT_CODE_DEL_ALL_CHAT, which is fed back to the chat to empty its
		// list.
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
		StartChatActivity s = start(StartChatActivity.class);
		ListView list = s.findViewById(R.id.country_lvcountry);
		// Three rows: two group entries and one contact.
		waitFor(() -> list.getAdapter().getCount() == 3);
		// rows 0 and 1 open the group lists; a contact is picked with its check box
		list.performItemClick(null, 1, 1);
		// Row 1 opens the normal group list.
		assertEquals("groupNormal", shadowOf(s).getNextStartedActivity().getStringExtra("group_type"));
		// Clicking a contact row starts nothing; only its check box selects it.
		list.performItemClick(null, 2, 2);
		assertEquals(null, shadowOf(s).getNextStartedActivity());
		tick(list, f[2]);
		s.findViewById(R.id.btn_ok).performClick();
		ChatActivity c = next(ChatActivity.class);
		assertEquals(f[2], text(c, R.id.tv_title));
		// The picker finishes once the chat opens.
		assertTrue(s.isFinishing());
	}

	@Test
	public void pushFromAnotherFriendNotifies() throws Exception {
		String[] f = friends();
		String[] g = friends();
		// C befriends A so C's message is accepted by A.
		request(g[2], f[0], "1");
		ChatActivity withB = online(f[0], f[3]);
		sendFrom(g[2], f[1], "我是C");
		// C's message is saved as unread under C and raises a notification while A's chat with B
		// is open.
		waitFor(() -> new MsgDBHelper(app(), f[1]).getNoReadMsg(g[3], f[1]).size() == 1 && chatNotification(ChatActivity.class) != null);
		// The open chat with B gains no row.
		assertEquals(0, rows(withB).getCount());
		Intent open = chatNotification(ChatActivity.class);
		assertEquals(g[3], open.getStringExtra("chatId"));
		// Opening the notification's intent shows C's chat with the message already in place.
		ChatActivity withC = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals("我是C", text(lastRow(withC), R.id.tv_chat_text_other));
	}

	@Test
	public void nothingToSendIsCaught() throws Exception {
		String[] f = friends();
		signInWithContacts(f[0], f[3]);
		ChatActivity a = chat(f[3]);
		// An empty text produces no row and no push.
		sendText(a, "");
		a.findViewById(R.id.iv_change_input).performClick();
		View button = a.findViewById(R.id.btn_voice);
		// The down and up events both carry time 0, so the press has no length.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("\u60a8\u7684\u5f55\u97f3\u65f6\u95f4\u8fc7\u77ed...", toast());
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Held over a second, but nothing is written to the recorder's file.
		Thread.sleep(1100); // a microphone that gave nothing
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("\u5f55\u97f3\u5931\u8d25,\u8bf7\u68c0\u67e5\u6743\u9650\u662f\u5426\u6253\u5f00...", toast());
		// Neither attempt adds a row or reaches B.
		assertEquals(0, rows(a).getCount());
		assertEquals(null, lastPush(f[3], 1));
	}

	@Test
	public void historyComesFifteenAtATime() throws Exception {
		String[] f = friends();
		signInWithContacts(f[0], f[3]);
		// Seventeen offline messages from B.
		for (int i = 0; i < 17; i++) sendFrom(f[2], f[1], "第" + i);
		ChatActivity a = chat(f[3]);
		pull(a);
		// The first pull brings 15, the second brings the remaining 2.
		waitFor(() -> rows(a).getCount() == 15);
		pull(a);
		waitFor(() -> rows(a).getCount() == 17);
		ChatActivity again = chat(f[3]);
		// A reopened chat shows 15 rows from the local table; a pull brings the other 2.
		assertEquals(15, rows(again).getCount());
		pull(again);
		waitFor(() -> rows(again).getCount() == 17);
	}

	@Test
	public void pickersNeedAContact() throws Exception {
		String[] f = friends();
		signInWithContacts(f[0], f[3]);
		StartChatActivity start = start(StartChatActivity.class);
		ListView list = start.findViewById(R.id.country_lvcountry);
		waitFor(() -> list.getAdapter().getCount() == 3);
		tick(list, f[2]);
		// The second tick unticks the only contact, so nothing is selected.
		tick(list, f[2]);
		start.findViewById(R.id.btn_ok).performClick();
		assertEquals("您还没有选中任何联系人...", toast());
		assertEquals(null, shadowOf(start).getNextStartedActivity());
		// Clears recorded toasts so the next check sees the forward picker's toast and not the
		// start picker's.
		ShadowToast.reset();
		SelectTranspondActivity forward = start(SelectTranspondActivity.class);
		forward.findViewById(R.id.btn_ok).performClick();
		assertEquals("您还没有选中任何联系人...", toast());
		// Nothing was forwarded to B.
		assertEquals(null, lastPush(f[3], 1));
	}
}
