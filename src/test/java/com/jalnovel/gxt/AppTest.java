package com.jalnovel.gxt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.notification.PushNotification;
import com.jalnovel.gxt.request.LoginRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.chattool.ChatToolWindow;
import com.qh.model.User;

import org.elderen.client.NotificationService;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.Server;
import x.y.afinal.app.Configure;

/**
 * Base of the app's tests: the stand-in server (once per run), a device id, signing in through the app's own
 * LoginRequest, the push service that the app asked to start, and waiting for replies on the main looper.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 10000) * 1000);
	private ServiceController<NotificationService> push;

	@Before
	public void startServer() throws Exception {
		// each test is a new process: the app's singletons start empty
		ReflectionHelpers.setStaticField(UserSharedPreference.class, "instance", null);
		ReflectionHelpers.setStaticField(PushNotification.class, "manager", null);
		ReflectionHelpers.setStaticField(ChatToolWindow.class, "instance", null);
		Configure.screenDensity = 0;
		Server.startOnce();
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
	}

	@After
	public void stopPush() {
		if (push != null) push.destroy();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A phone number no other test of this run has used. */
	public static String newPhone() {
		return String.format("139%08d", phones.incrementAndGet());
	}

	/** Posts form fields (name, value, …) to the stand-in server's /m/&lt;path&gt; and returns the reply's text. */
	public static String post(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			if (body.length() > 0) body.append('&');
			body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.server.example:8080/m/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Registers the phone on the server (when new) and signs in through the app's LoginRequest. */
	public static User signIn(String phone, String password) throws Exception {
		post("useri/register.do", "mobileNumber", phone, "password", password);
		final int[] status = {0};
		LoginRequest request = new LoginRequest(app());
		request.setPhone(phone);
		request.setPassword(password);
		request.setDid("device1");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				status[0] = (Integer) t[0];
			}
		});
		request.post();
		waitFor(() -> status[0] != 0);
		return UserSharedPreference.getInstance(app()).getUser();
	}

	/** Signs in a phone of the seed's roster (registered once per run), with the password that every test gives it. */
	public static User signInRoster(String phone) throws Exception {
		post("useri/register.do", "mobileNumber", phone, "password", "123456");
		post("useri/forgetPassword.do", "mobileNumber", phone, "newPassword", "123456");
		return signIn(phone, "123456");
	}

	/** Runs the push service that the app asked to start (Robolectric only records the request) and waits for it to connect. */
	public void connectPush() {
		Intent started = shadowOf(app()).getNextStartedService();
		while (started != null && !NotificationService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app()).getNextStartedService();
		}
		assertTrue("the app started no push service", started != null);
		push = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
	}

	/** Idles the main looper until the condition holds (replies arrive on the main thread), 10 s at most. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
