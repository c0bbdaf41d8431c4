package com.jalnovel.gxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.activity.ContentActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.Push;
import stubserver.Server;
import stubserver.State;
import x.y.afinal.app.Configure;

/**
 * Base of the app's tests: the stand-in server (once per run), a device id, signing in through the app's own
 * LoginRequest, the push service that the app asked to start, waiting for replies on the main looper, and the
 * helpers that the test classes share (arranging state on the server, finding screens, reading views).
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	/**
	 * The seed is below 10^7, so "139%08d" always gives 11 digits. For example, seed 1234000
	 * yields 13901234001 first.
	 */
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
		// "device1" is also the did that signIn sends.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
	}

	@After
	public void stopPush() {
		// Destroys the push service so it does not carry into the next test.
		if (push != null) push.destroy();
		push = null;
	}

	/**
	 * Captured at class load, before any test replaces it.
	 */
	private static final ProxySelector NETWORK = ProxySelector.getDefault();
	private static ServerSocket cutOff;

	@After
	public void networkBack() throws Exception {
		network(true);
	}

	/** false cuts the phone's connection (every HTTP request the app makes ends unanswered, as on a dead network); true gives it back. */
	public static void network(boolean up) throws Exception {
		if (up) {
			ProxySelector.setDefault(NETWORK);
			return;
		}
		if (cutOff == null) {
			// Port 0 picks a free port on loopback. Each connection is closed on accept, so
			// requests get no reply.
			cutOff = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread dropper = new Thread(() -> {
				while (true) {
					try {
						cutOff.accept().close();
					} catch (IOException e) {
						// accept throws once the socket is closed, and the thread ends. As a
						// daemon it never holds the JVM open.
						return;
					}
				}
			});
			dropper.setDaemon(true);
			dropper.start();
		}
		Proxy dead = new Proxy(Proxy.Type.HTTP, cutOff.getLocalSocketAddress());
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Only http and https go to the dead proxy, so other sockets still connect. post
				// here is cut too.
				return List.of(uri.getScheme().startsWith("http") ? dead : Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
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
			// Only values are encoded, and names are sent as given.
			body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.server.example:8080/m/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an error status, so a 4xx or 5xx reply fails the test.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Registers the phone on the server (when new) and signs in through the app's LoginRequest. */
	public static User signIn(String phone, String password) throws Exception {
		post("useri/register.do", "mobileNumber", phone, "password", password);
		// 0 means no reply yet. The array lets the listener write to it.
		final int[] status = {0};
		LoginRequest request = new LoginRequest(app());
		request.setPhone(phone);
		request.setPassword(password);
		request.setDid("device1");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				// The first argument is the reply status.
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
		// Resets the password in case an earlier test changed it.
		post("useri/forgetPassword.do", "mobileNumber", phone, "newPassword", "123456");
		return signIn(phone, "123456");
	}

	/** A new user registered on the server with the password "pw"; its phone. */
	public static String newUser() throws Exception {
		String p = newPhone();
		post("useri/register.do", "mobileNumber", p, "password", "pw");
		return p;
	}

	public static JSONObject data(String reply) {
		return JSON.parseObject(reply).getJSONObject("data");
	}

	/** The user id of a registered phone. */
	public static String id(String phone) throws Exception {
		return data(post("friendi/frienddetail.do", "mobileNumber", phone, "record", phone, "recordType", "1")).getJSONObject("User").getString("id");
	}

	/** The server's last push of this type to the user, or null. */
	public static JSONObject lastPush(String toId, int type) {
		JSONObject found = null;
		for (Object r : (List<?>) Push.records) {
			JSONObject o = JSON.parseObject(r.toString());
			// A later match replaces an earlier one, so the last push wins.
			if (o.getIntValue("type") == type && toId.equals(o.getJSONObject("task").getString("mgAccept"))) found = o;
		}
		return found;
	}

	/**
	 * The stand-in's live records of a kind (users, or a kind of its seed) whose field has this value, to arrange
	 * what no request does; they are maps here, the stand-in being outside Robolectric's class loader.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> records(String kind, String field, String value) throws Exception {
		List<?> all = kind.equals("users") ? State.users : (List<?>) State.class.getMethod("list", String.class).invoke(null, kind);
		List<Map<String, Object>> found = new ArrayList<>();
		for (Object r : all) {
			if (value.equals(((Map<String, Object>) r).get(field))) found.add((Map<String, Object>) r);
		}
		return found;
	}

	/** {@code a} asks {@code b} on the server; {@code b} answers (type "1" agree, "2" refuse). */
	public static void request(String a, String b, String answer) throws Exception {
		post("friendi/addrbookUser.do", "mobileNumber", a, "mobile", b, "verifyInfo", "hi");
		// b answers by the request id from the last type-3 push it received.
		if (answer != null) post("friendi/handleUser.do", "mobileNumber", b, "type", answer,
				"reqId", lastPush(id(b), 3).getJSONObject("task").getString("mgSendMessageid"));
	}

	/** The phone's user posts a one-to-one text to the user, as its own app's ChatAdapter would. */
	public static void sendFrom(String phone, String toId, String text) throws Exception {
		post("msgi/send.do", "mobileNumber", phone, "msgType", "text", "sendType", "2", "sendTo", toId, "text", text, "title", "");
	}

	public static final String FILES = "http://www.app-server.example:8080/m/filei/readFileClient.do?url=";

	/** A file the server holds, as the app fetches it. */
	public static byte[] serverFile(String ref) throws Exception {
		try (InputStream in = new URL(FILES + ref).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The screen started with these extras (name, value, …), built and shown. */
	public static <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(app(), screen);
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		// setup runs create, start and resume.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next screen that the app started, which must be {@code screen}. */
	public static Intent opened(Class<?> screen) {
		// Waits with peek, then takes one start, so successive calls check the starts in order.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The next screen that the app started, built and shown. */
	public static <T extends Activity> T next(Class<T> screen) {
		return Robolectric.buildActivity(screen, opened(screen)).setup().get();
	}

	/** The view of tab i of the main screen: 0 messages, 1 contacts, 2 mine, 3 found (the order they are added). */
	public static View tab(ContentActivity a, int i) {
		return ((ViewGroup) a.findViewById(R.id.layout)).getChildAt(i);
	}

	/** The list inside a pull-to-refresh list, or the plain list, of this id. */
	public static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// Pull-to-refresh wraps the real ListView.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** Rows the list view itself was told of (headers and footers aside). */
	public static int count(ListView lv) {
		// Header and footer views are part of getCount and are taken out.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The texts of the view {@code id} in each row of the list, as the adapter draws them. */
	public static List<String> rows(AdapterView<?> lv, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A new row view on each call, with no recycled view.
			TextView t = lv.getAdapter().getView(i, null, lv).findViewById(id);
			// A hidden view counts as "", so positions still line up with rows.
			texts.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : "");
		}
		return texts;
	}

	/** All the text shown under root, one line per view. */
	public static String texts(View root) {
		if (root instanceof TextView) return ((TextView) root).getText() + "\n";
		StringBuilder all = new StringBuilder();
		// A view that is neither a TextView nor a ViewGroup adds nothing.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			all.append(texts(((ViewGroup) root).getChildAt(i)));
		}
		return all.toString();
	}

	public static String text(Activity a, int id) {
		return text((TextView) a.findViewById(id));
	}

	public static String text(View root, int id) {
		return text((TextView) root.findViewById(id));
	}

	public static String text(TextView v) {
		return v.getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until this is the latest toast. */
	public static void toasted(String text) {
		waitFor(() -> text.equals(toast()));
	}

	/** Clicks a button of the dialog shown last and lets the click be handled on the main looper. */
	public static void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// The click's handling is posted, so the looper is run once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a picture in the image pop-up that the screen opened (camera or album); the device hands back a 40×30 PNG. */
	public static void pickPicture(Activity a, boolean camera) {
		shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(camera ? R.id.ll_select_photo_from_crema : R.id.ll_select_photo_from_album).performClick();
		Intent device = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, device.getAction());
		// The camera writes to the EXTRA_OUTPUT Uri made by CameraUtil. The album gets a new
		// content Uri on each call.
		Uri uri = camera ? (Uri) device.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
				: Uri.parse("content://media/external/images/media/" + SystemClock.uptimeMillis());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Each registered stream can be read only once.
		shadowOf(app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// The camera result has no data, because CameraUtil reads its own Uri.
		shadowOf(a).receiveResult(device, Activity.RESULT_OK, camera ? null : new Intent().setData(uri));
	}

	/** Puts on the device a screen that views web pages; from then on, starting a screen the device lacks fails, as on a device. */
	public static void installWebViewer(String pkg, String screen) throws Exception {
		ComponentName viewer = new ComponentName(pkg, screen);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, web);
		// After this, starting an activity that no installed package declares throws.
		shadowOf(app()).checkActivities(true);
	}

	/** Runs the push service that the app asked to start (Robolectric only records the request). */
	public void connectPush() {
		Intent started = shadowOf(app()).getNextStartedService();
		// Skips every other service the app started.
		while (started != null && !NotificationService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app()).getNextStartedService();
		}
		assertTrue("the app started no push service", started != null);
		// startCommand with flags 0 and startId 1.
		push = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
	}

	/** Idles the main looper until the condition holds (replies arrive on the main thread), 10 s at most. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is wall-clock time, 10 s from now.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs what is posted to the main looper, including replies from background threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// Sleeps briefly so background threads can make progress between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
