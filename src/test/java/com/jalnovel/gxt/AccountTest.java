/*
 * Drives the account screens under Robolectric by typing into fields and clicking, then checks
 * toasts, the next started screen, saved preferences and what the test server accepts. Each test
 * arranges its users over HTTP with post, using fresh phone numbers from newPhone so tests never
 * share an account. Outcomes on the server are confirmed by signing in there directly with
 * serverLogin. Tests that need pushes call connectPush after the app asked for the push service,
 * after which the server can reach the app.
 */
package com.jalnovel.gxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.jalnovel.gxt.activity.ChangePasswordActivity;
import com.jalnovel.gxt.activity.ContentActivity;
import com.jalnovel.gxt.activity.ForgetPasswordActivity;
import com.jalnovel.gxt.activity.GeneralActivity;
import com.jalnovel.gxt.activity.LoginActivity;
import com.jalnovel.gxt.activity.PasswordActivity;
import com.jalnovel.gxt.activity.RegisterActivity;
import com.jalnovel.gxt.activity.ResetPasswordActivity;
import com.jalnovel.gxt.activity.WellcomeActivity;
import com.jalnovel.gxt.db.AddFriendDBHelper;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.User;

import org.elderen.client.NotificationService;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Properties;

import stubserver.Push;

/** Issue 3: sign-in, registration, passwords, logout and the push channel, driven through the screens. */
public class AccountTest extends AppTest {

	/** Types into the screen's fields: id, text, id, text … */
	private static void type(Activity a, Object... fields) {
		// Fields must come as id, text pairs, e.g. (R.id.ed_phone, phone) sets one field; the ids
		// are boxed R values.
		for (int i = 0; i < fields.length; i += 2) ((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The code that the server's getVerifyCode reply gave the screen (what the SMS would tell the user). */
	private static String code(Activity a) throws Exception {
		// The code exists only in the screen's private verifyCode field, filled from the server
		// reply, so it is read by reflection.
		Field f = a.getClass().getDeclaredField("verifyCode");
		f.setAccessible(true);
		waitFor(() -> {
			try {
				// Waits for exactly four digits, so an unset field (String.valueOf gives "null")
				// or any other text keeps it waiting.
				return String.valueOf(f.get(a)).matches("\\d{4}");
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		});
		return (String) f.get(a);
	}

	private static boolean serverLogin(String phone, String password) throws Exception {
		// Signs in on the server directly as device1 and treats a reply containing "status":1 as
		// success, showing which password the server now holds.
		return post("useri/loginD.do", "mobileNumber", phone, "password", password, "did", "device1").contains("\"status\":1");
	}

	private static void assertPushStopped() {
		// Takes the oldest stop request Robolectric recorded and checks it names
		// NotificationService.
		Intent stopped = shadowOf(app()).getNextStoppedService();
		assertEquals(NotificationService.class.getName(), stopped.getComponent().getClassName());
	}

	/**
	 * Registers over HTTP, signs in through the screen, expects ContentActivity and the saved
	 * user, then connects push and waits for a message from another new user to post a
	 * notification.
	 */
	@Test
	public void logInThenPushDeliversNotification() throws Exception {
		String phone = newPhone();
		post("useri/register.do", "mobileNumber", phone, "password", "pw1");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.ed_phone, phone, R.id.ed_password, "pw1");
		click(login, R.id.btn_login);
		opened(ContentActivity.class);
		// Login finishes itself once the main screen is started.
		assertTrue(login.isFinishing());
		User me = UserSharedPreference.getInstance(app()).getUser();
		assertEquals(phone, me.getMobileNumber());

		// Must come after the login, which is what asks for the push service to start.
		connectPush();
		sendFrom(newUser(), me.getId(), "你好");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() > 0);
	}

	/**
	 * Goes through each refusal: empty fields, wrong password, unknown phone, unregistered phone
	 * on the reset screen, a code typed before any was sent, a wrong code, and the right code
	 * after the phone changed; none may open a next screen.
	 */
	@Test
	public void refusalsAndEmptyFields() throws Exception {
		String phone = newPhone();
		post("useri/register.do", "mobileNumber", phone, "password", "pw1");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.btn_login);
		// Empty fields are refused at once, so the toast is read directly; server refusals below
		// use toasted, which waits for the reply.
		assertEquals("手机号和密码均不能为空", toast());
		type(login, R.id.ed_phone, phone, R.id.ed_password, "wrong");
		click(login, R.id.btn_login);
		toasted("密码错误");
		type(login, R.id.ed_phone, newPhone(), R.id.ed_password, "pw1");
		click(login, R.id.btn_login);
		toasted("该账号不存在");
		// None of the three refused logins started a screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
		type(forget, R.id.ed_phone, newPhone());
		click(forget, R.id.btn_next);
		toasted("该手机号未注册");
		assertNull(shadowOf(forget).getNextStartedActivity());

		// a code typed before any was sent: the screens once held this fixed text as the code
		String unsent = "adyauighfauiherfiayueicyaielauiyrbcauigexnaueixaueiy";
		// ResetPasswordActivity gets the phone as an extra, the same way it does when reached from
		// ForgetPasswordActivity.
		ResetPasswordActivity reset = start(ResetPasswordActivity.class, "phone", phone);
		type(reset, R.id.ed_verification_code, unsent, R.id.ed_new_password, "new1", R.id.ed_passwrod_again, "new1");
		click(reset, R.id.btn_complete);
		assertEquals("验证码不正确...", toast());

		RegisterActivity register = start(RegisterActivity.class);
		type(register, R.id.ed_phone, newPhone(), R.id.ed_verification_code, unsent);
		click(register, R.id.btn_next);
		assertNull(shadowOf(register).getNextStartedActivity());
		// Seven digits, refused by the length check before any code is requested.
		type(register, R.id.ed_phone, "1390000");
		click(register, R.id.btn_get_verification_code);
		assertEquals("手机号码必须为11位...", toast());
		type(register, R.id.ed_phone, newPhone());
		click(register, R.id.btn_get_verification_code);
		String code = code(register);
		// A four-digit code that differs from the sent one: 0001 when the sent code is 0000, else
		// 0000.
		type(register, R.id.ed_verification_code, code.equals("0000") ? "0001" : "0000");
		click(register, R.id.btn_next);
		assertEquals("验证码不正确...", toast());
		// the right code, but the phone was changed after it was sent
		type(register, R.id.ed_phone, newPhone(), R.id.ed_verification_code, code);
		click(register, R.id.btn_next);
		// The sent code is tied to the phone it was sent to, so a changed phone must not advance.
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	/**
	 * Walks registration from the login screen: phone and code on RegisterActivity, then the
	 * password twice on PasswordActivity, with a mismatch refused first.
	 */
	@Test
	public void registerInTwoSteps() throws Exception {
		String phone = newPhone();
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_register);
		RegisterActivity register = next(RegisterActivity.class);
		type(register, R.id.ed_phone, phone);
		click(register, R.id.btn_get_verification_code);
		type(register, R.id.ed_verification_code, code(register));
		click(register, R.id.btn_next);
		PasswordActivity password = next(PasswordActivity.class);
		type(password, R.id.ed_new_password, "pw1", R.id.ed_passwrod_again, "pw2");
		click(password, R.id.btn_complete);
		assertEquals("两次输入的密码不一致...", toast());
		type(password, R.id.ed_passwrod_again, "pw1");
		click(password, R.id.btn_complete);
		opened(ContentActivity.class);
		// Both earlier screens finish when registration completes, so back does not return to
		// them.
		assertTrue(register.isFinishing() && login.isFinishing());
		assertEquals(phone, UserSharedPreference.getInstance(app()).getUser().getMobileNumber());
		// Asserts that registration also asked for the push service, before the server sign-in
		// check.
		connectPush();
		assertTrue(serverLogin(phone, "pw1"));
	}

	/**
	 * Resets a forgotten password through ForgetPasswordActivity and ResetPasswordActivity and
	 * checks the new password works on the server.
	 */
	@Test
	public void forgottenPassword() throws Exception {
		String phone = newPhone();
		post("useri/register.do", "mobileNumber", phone, "password", "old1");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_forget_password);
		ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
		type(forget, R.id.ed_phone, phone);
		click(forget, R.id.btn_next);
		ResetPasswordActivity reset = next(ResetPasswordActivity.class);
		// No phone is typed here: the code goes to the phone passed on from the previous screen.
		click(reset, R.id.btn_get_verification_code);
		type(reset, R.id.ed_verification_code, code(reset), R.id.ed_new_password, "new1", R.id.ed_passwrod_again, "new1");
		click(reset, R.id.btn_complete);
		toasted("密码设置成功,请重新登录...");
		// Login stays open so the user returns to it to sign in with the new password.
		assertTrue(reset.isFinishing() && forget.isFinishing() && !login.isFinishing());
		assertTrue(serverLogin(phone, "new1"));
	}

	/**
	 * Changes the password from the settings screen: a wrong old password is refused, then the
	 * right one sends the user back to login.
	 */
	@Test
	public void changePassword() throws Exception {
		String phone = newPhone();
		// Signs in through LoginRequest with no screens, leaving the user saved for
		// GeneralActivity.
		signIn(phone, "old1");
		GeneralActivity general = start(GeneralActivity.class);
		click(general, R.id.ll_update_password);
		ChangePasswordActivity change = next(ChangePasswordActivity.class);
		type(change, R.id.ed_old_password, "wrong", R.id.ed_new_password, "new1", R.id.ed_passwrod_again, "new1");
		click(change, R.id.btn_complete);
		toasted("原密码错误");
		type(change, R.id.ed_old_password, "old1");
		click(change, R.id.btn_complete);
		opened(LoginActivity.class);
		assertEquals("密码修改成功,请重新登录...", toast());
		assertTrue(general.isFinishing() && change.isFinishing());
		// Only the new password is accepted afterwards.
		assertTrue(serverLogin(phone, "new1") && !serverLogin(phone, "old1"));
	}

	/**
	 * Logs out from the settings screen and checks that the saved user, push account and push
	 * service are all cleared before login opens.
	 */
	@Test
	public void logOut() throws Exception {
		signIn(newPhone(), "pw1");
		connectPush();
		GeneralActivity general = start(GeneralActivity.class);
		click(general, R.id.btn_logout);
		assertNull(UserSharedPreference.getInstance(app()).getUser());
		// The push username is blanked rather than removed: the expected value is "", not null.
		assertEquals("", app().getSharedPreferences("client_preferences", 0).getString("XMPP_USERNAME", null));
		assertPushStopped();
		assertEquals("已经注销,返回登录界面...", toast());
		opened(LoginActivity.class);
		assertTrue(general.isFinishing());
	}

	/**
	 * Signs in again from another device while signed in and expects a dialog, push stopped, and a
	 * return to login after confirming.
	 */
	@Test
	public void signedOutWhenSignedInElsewhere() throws Exception {
		String phone = newPhone();
		User me = signIn(phone, "pw1");
		// the app is started again: the launcher signs in by itself, its push sign-in named by the bare user id
		while (shadowOf(app()).getNextStartedService() != null) ;
		WellcomeActivity launcher = start(WellcomeActivity.class);
		// WellcomeActivity finishes itself after its own sign-in.
		waitFor(launcher::isFinishing);
		opened(ContentActivity.class);
		connectPush();
		// Waits until the push server has a device for this user id before the second sign-in.
		waitFor(() -> Push.device(me.getId()) != null);
		GeneralActivity general = start(GeneralActivity.class);
		// A sign-in as device2 is what the app must answer with the other-device notice.
		post("useri/loginD.do", "mobileNumber", phone, "password", "pw1", "did", "device2");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的账号在其它地方上线,请重新登录!", shadowOf(dialog).getMessage().toString());
		// Push is already stopped while the dialog is still showing.
		assertPushStopped();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		opened(LoginActivity.class);
		assertTrue(general.isFinishing());
	}

	/**
	 * Checks that a friend request pushed to a device that then went away is fetched by the app
	 * once it reconnects and is told to.
	 */
	@Test
	public void fetchesWhatWasPushedWhileAway() throws Exception {
		User me = signIn(newPhone(), "pw1");
		// the device took a friend request off the wire and went away before handling it
		Properties settings = new Properties();
		// The push host and port are read from the app's raw elderen properties.
		settings.load(app().getResources().openRawResource(R.raw.elderen));
		try (Socket away = new Socket(settings.getProperty("xmppHost"), Integer.parseInt(settings.getProperty("xmppPort")))) {
			OutputStream out = away.getOutputStream();
			// Sends one line naming <userId>.device1 and the user id, so the push server holds
			// this socket as the user's device.
			out.write((me.getId() + ".device1 " + me.getId() + "\n").getBytes("UTF-8"));
			out.flush();
			waitFor(() -> Push.device(me.getId()) != null);
			request(newUser(), me.getId(), null);
			// Reads one line, the pushed request, then closes the socket without handling it.
			new BufferedReader(new InputStreamReader(away.getInputStream(), "UTF-8")).readLine();
		}
		// Waits until the server has dropped the closed connection before the app connects.
		waitFor(() -> Push.device(me.getId()) == null);
		connectPush();
		waitFor(() -> Push.device(me.getId()) != null);
		AddFriendDBHelper db = new AddFriendDBHelper(app(), me.getId());
		// Nothing is stored yet, since the request reached only the socket that went away.
		assertEquals(0, db.getNoReadCount());
		// Control 101 to the reconnected device must lead the app to fetch the missed request,
		// raising the unread count to 1.
		Push.control(me.getId(), 101);
		waitFor(() -> db.getNoReadCount() == 1);
	}
}
