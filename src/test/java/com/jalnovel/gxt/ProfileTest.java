/*
 * Exercises the profile screens against the stub server: the Mine tab card, avatar upload,
 * signature editing, the reminder and earpiece switches, cache clearing, the update check,
 * feedback, the VIP page and the big image viewer. Most tests sign in a fresh number, drive a
 * screen, and then compare three things: what the server holds (read back through a fresh sign-in
 * or the stub's State), the user saved in shared preferences, and the views. Activities started
 * for a result are built by hand from the started intent, and their result is fed back with
 * receiveResult. Changes to shared stub state are undone in finally.
 */
package com.jalnovel.gxt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.activity.BigImageActivity;
import com.jalnovel.gxt.activity.ChatActivity;
import com.jalnovel.gxt.activity.ContentActivity;
import com.jalnovel.gxt.activity.FeatureInfoActivity;
import com.jalnovel.gxt.activity.FeedbackActivity;
import com.jalnovel.gxt.activity.GeneralActivity;
import com.jalnovel.gxt.activity.SignatureActivity;
import com.jalnovel.gxt.activity.SuperUserInfoActivity;
import com.jalnovel.gxt.activity.UserInfoActivity;
import com.jalnovel.gxt.db.MsgDBHelper;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.State;
import x.y.afinal.app.Configure;

/** Issue 10: my card, the avatar, the signature, the switches and settings, feedback, the VIP page, the big picture. */
public class ProfileTest extends AppTest {

	/** The server's view of the user: what a fresh sign-in answers. */
	static String serverUser(User u) throws Exception {
		// A fresh sign-in returns the user record the server holds. Tests read the avatar and
		// signature from it rather than from the device's saved copy.
		return post("useri/loginD.do", "mobileNumber", u.getMobileNumber(), "password", u.getPassword(), "did", "device1");
	}

	@Test
	public void myCard() throws Exception {
		User u = signIn(newPhone(), "pw1");
		ContentActivity a = start(ContentActivity.class);
		a.findViewById(R.id.btn_mine).performClick();
		View mine = tab(a, 2);
		assertEquals(u.getMobileNumber(), text(mine, R.id.tv_userName));
		assertEquals("身份:游客", text(mine, R.id.tv_user_identity));
		assertEquals("个人签名:", text(mine, R.id.tv_user_state));
		assertEquals("未开通", text(mine, R.id.tv_is_vip));
		assertEquals("提醒", text(mine, R.id.tv_remind_mode));
		ImageView head = (ImageView) mine.findViewById(R.id.iv_head_portrait);
		// The avatar loads asynchronously, so the test waits until it is a BitmapDrawable.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
		mine.findViewById(R.id.iv_head_portrait).performClick();
		assertTrue(opened(BigImageActivity.class).getStringExtra("imageUrl").endsWith("?url=avatar.png"));
		int[] rows = {R.id.ll_user, R.id.ll_general, R.id.ll_super_member};
		Class<?>[] screens = {UserInfoActivity.class, GeneralActivity.class, SuperUserInfoActivity.class};
		// The rows and screens arrays are paired by index, and each row click must start its
		// matching screen.
		for (int i = 0; i < rows.length; i++) {
			mine.findViewById(rows[i]).performClick();
			opened(screens[i]);
		}
	}

	@Test
	public void newAvatarIsUploadedAndShowsOnMyCard() throws Exception {
		User u = signIn(newPhone(), "pw1");
		UserInfoActivity info = start(UserInfoActivity.class);
		info.findViewById(R.id.iv_user_phone).performClick();
		pickPicture(info, false);
		// The upload counts as done once the saved user's short URL is no longer the default
		// "avatar.png". The new reference must then match the server's.
		waitFor(() -> !"avatar.png".equals(UserSharedPreference.getInstance(app()).getUser().getLinks().getShortUrl()));
		String ref = UserSharedPreference.getInstance(app()).getUser().getLinks().getShortUrl();
		assertEquals(ref, data(serverUser(u)).getJSONObject("links").getString("shortUrl"));

		ContentActivity a = start(ContentActivity.class);
		a.findViewById(R.id.btn_mine).performClick();
		ImageView head = (ImageView) tab(a, 2).findViewById(R.id.iv_head_portrait);
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
		// the card shows the picture fetched from the new avatar's address
		String shown = shadowOf(((BitmapDrawable) head.getDrawable()).getBitmap()).getCreatedFromPath();
		// The bitmap's source path ends with the hashCode of the full address FILES + ref, which
		// proves it was fetched from the new avatar's address.
		assertTrue(shown.endsWith(String.valueOf((FILES + ref).hashCode())));
		assertTrue(serverFile(ref).length > 0);
	}

	@Test
	public void signatureIsKeptByTheServer() throws Exception {
		User u = signIn(newPhone(), "pw1");
		UserInfoActivity info = start(UserInfoActivity.class);
		info.findViewById(R.id.ll_signature).performClick();
		// The signature editor is started for a result and is built here from that intent.
		IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		SignatureActivity s = Robolectric.buildActivity(SignatureActivity.class, edit.intent).setup().get();
		// An empty signature is refused with a toast and the editor stays open.
		s.findViewById(R.id.btn_right).performClick();
		assertEquals("请填入签名的主要内容...", toast());
		((EditText) s.findViewById(R.id.ed_signature)).setText("天天向上");
		s.findViewById(R.id.btn_right).performClick();
		waitFor(s::isFinishing);
		assertEquals("修改成功...", toast());
		assertEquals(SignatureActivity.RESULT_CODE_SUCCEES, shadowOf(s).getResultCode());
		// The editor's result code and intent are handed back to the info screen, which then shows
		// the new signature.
		shadowOf(info).receiveResult(edit.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals("天天向上", text(info, R.id.tv_signature));
		assertEquals("天天向上", data(serverUser(u)).getString("signature"));
		// a new avatar afterwards keeps the new signature on the saved user (the Mine tab's card)
		info.findViewById(R.id.iv_user_phone).performClick();
		pickPicture(info, false);
		waitFor(() -> !"avatar.png".equals(UserSharedPreference.getInstance(app()).getUser().getLinks().getShortUrl()));
		assertEquals("天天向上", UserSharedPreference.getInstance(app()).getUser().getSignature());
		// an empty box, refused, then closed: the saved signature stays
		SignatureActivity empty = Robolectric.buildActivity(SignatureActivity.class, edit.intent).setup().get();
		empty.findViewById(R.id.btn_right).performClick();
		// Leaving after a refused empty save changes nothing on the saved user.
		empty.onBackPressed();
		assertEquals("天天向上", UserSharedPreference.getInstance(app()).getUser().getSignature());
	}

	@Test
	public void newMessageReminderSwitch() throws Exception {
		User me = signIn(newPhone(), "pw1");
		connectPush();
		String other = newUser(), otherId = id(other);
		ContentActivity a = start(ContentActivity.class);
		View mine = tab(a, 2);
		TextView mode = (TextView) mine.findViewById(R.id.tv_remind_mode);
		// a new account reminds (the row says 提醒): the dialog offers to turn it off; while off, a message
		// arrives without a notification; back on, the next one notifies
		String[] tips = {"已开启新消息通知，是否关闭新消息通知", "已关闭新消息通知，是否开启新消息通知"};
		String[] toasts = {"已经关闭...", "已经打开..."};
		String[] rows = {"不提醒", "提醒"};
		MsgDBHelper msgs = new MsgDBHelper(app(), me.getId());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Round 0 turns reminders off: the row reads 不提醒, message 1 arrives, and there are 0
		// notifications. Round 1 turns them on: the row reads 提醒, message 2 arrives, and there is
		// 1 notification. So the notification count equals i.
		for (int i = 0; i < 2; i++) {
			mine.findViewById(R.id.ll_new_message).performClick();
			assertEquals(tips[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			clickDialog(DialogInterface.BUTTON_POSITIVE);
			assertEquals(toasts[i], toast());
			assertEquals(rows[i], mode.getText().toString());
			// This is a per-round copy so the lambda can capture it.
			int received = i + 1;
			sendFrom(other, me.getId(), "消息" + received);
			waitFor(() -> msgs.getNoReadMsg(otherId, me.getId()).size() == received);
			assertEquals(i, shadowOf(nm).size());
		}
	}

	@Test
	public void earpieceSwitchChangesPlayback() throws Exception {
		signIn(newPhone(), "pw1");
		GeneralActivity g = start(GeneralActivity.class);
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		int[] modes = {AudioManager.MODE_IN_CALL, AudioManager.MODE_NORMAL};
		String[] toasts = {"打开了听筒...", "关闭了听筒..."};
		// Round 0 turns the earpiece on and expects MODE_IN_CALL. Round 1 turns it off and expects
		// MODE_NORMAL. The mode is read after a chat screen has been built.
		for (int i = 0; i < 2; i++) {
			g.findViewById(R.id.cb_receiver).performClick();
			assertEquals(toasts[i], toast());
			Robolectric.buildActivity(ChatActivity.class, new Intent(app(), ChatActivity.class).putExtra("chatId", "1")).setup();
			assertEquals(modes[i], audio.getMode());
		}
	}

	@Test
	public void clearingTheCacheEmptiesIt() throws Exception {
		User me = signIn(newPhone(), "pw1");
		MsgDBHelper msgs = new MsgDBHelper(app(), me.getId());
		msgs.insertNoReadMsg(1, "旧消息", "1", me.getId(), 1000L);
		GeneralActivity g = start(GeneralActivity.class);
		File cached = new File(Configure.IMAGE_PATH, "old.jpg");
		assertTrue(cached.createNewFile());
		g.findViewById(R.id.ll_clear_cache).performClick();
		// On this dialog the negative button is the one that starts the clearing.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("清除缓存完成...", toast());
		// Clearing removes the unread message and the cached image file alike.
		assertEquals(0, msgs.getNoReadMsg("1", me.getId()).size());
		assertFalse(cached.exists());
	}

	@Test
	public void updateCheckAndFeaturePage() throws Exception {
		signIn(newPhone(), "pw1");
		GeneralActivity g = start(GeneralActivity.class);
		g.findViewById(R.id.ll_check_version).performClick();
		// With the stub's version unchanged, the check answers that the app is up to date.
		toasted("您的软件已经是新版本...");
		// The stub now reports version 99, so an update is offered. The finally block sets it back
		// to "0" so other tests are unaffected.
		State.set("version", "apkVersion", "99");
		try {
			g.findViewById(R.id.ll_check_version).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("发现新版本,是否要立刻更新?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			// without the stock browser the download opens in the device's own viewer
			installWebViewer("org.viewer", "org.viewer.Viewer");
			clickDialog(DialogInterface.BUTTON_NEGATIVE);
			Intent view = shadowOf(app()).getNextStartedActivity();
			// No component is set on the intent, so it is an implicit view of the apk download
			// address.
			assertTrue(view.getComponent() == null && view.getDataString().endsWith("readFileClient.do?url=gxt.apk"));
		} finally {
			State.set("version", "apkVersion", "0");
		}
		g.findViewById(R.id.ll_feature_info).performClick();
		opened(FeatureInfoActivity.class);
		FeatureInfoActivity f = start(FeatureInfoActivity.class);
		WebView web = (WebView) f.findViewById(R.id.wv_info);
		// The feature page's web view must show the stub's version content once loading ends.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals(JSON.parseObject(State.json("version")).getString("content"), shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		User me = signIn(newPhone(), "pw1");
		FeedbackActivity f = start(FeedbackActivity.class);
		f.findViewById(R.id.btn_right).performClick();
		// An empty feedback is refused before anything is sent.
		assertEquals("内容不能为空...", toast());
		((EditText) f.findViewById(R.id.ed_content)).setText("希望能有夜间模式");
		f.findViewById(R.id.btn_right).performClick();
		waitFor(f::isFinishing);
		assertEquals("感谢您的宝贵意见...", toast());
		// The last entry in the stub's ideas list is the feedback this test just sent.
		JSONObject idea = JSON.parseArray(State.json("ideas")).getJSONObject(JSON.parseArray(State.json("ideas")).size() - 1);
		assertEquals(me.getMobileNumber(), idea.getString("mobileNumber"));
		assertEquals("希望能有夜间模式", idea.getString("text"));
	}

	@Test
	public void vipPage() {
		SuperUserInfoActivity v = start(SuperUserInfoActivity.class);
		// The VIP page needs no sign-in, and its content is already loaded when start returns.
		assertTrue(shadowOf((WebView) v.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data.contains("会员摇一摇不受限制"));
	}

	@Test
	public void bigPictureOfAServedImage() throws Exception {
		// an image the server does not hold: the loading dialog closes and nothing shows
		BigImageActivity missing = start(BigImageActivity.class, "imageUrl", FILES + "none.png");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(((ImageView) missing.findViewById(R.id.iv_big_image)).getDrawable());
		BigImageActivity big = start(BigImageActivity.class, "imageUrl", FILES + "avatar.png");
		ImageView image = (ImageView) big.findViewById(R.id.iv_big_image);
		// The cached file is named by the hashCode of the address with "&type=1" appended, plus
		// ".jpg", in the image folder. Its bytes must equal the server's file.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		// fetched whole (type=1) into the image folder
		assertArrayEquals(serverFile("avatar.png"), Files.readAllBytes(new File(Configure.IMAGE_PATH + (FILES + "avatar.png&type=1").hashCode() + ".jpg").toPath()));
	}
}
