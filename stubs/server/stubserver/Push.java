package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push server's stand-in, on a plain wire: a client connects and sends one line
 * "&lt;user&gt; &lt;password&gt;" (user "&lt;userId&gt;.&lt;deviceId&gt;" or "&lt;userId&gt;", password the user id); the server
 * then writes one JSON line per notification {"id","apiKey","title","message","uri"}.
 * <p>
 * {@link #records} keeps every notification with a task (one record: "task" = the Message_task, "type", "msg",
 * "title", "sent" = written to a connection, "acked" = confirmed by msgCallback.do). What was not written is
 * sent when the user signs in again or asks through getMsg.do.
 */
public final class Push {
	public static final List<JSONObject> records = new CopyOnWriteArrayList<>();
	static final Map<String, Conn> online = new ConcurrentHashMap<>();
	static String apiKey = "";

	static final class Conn {
		final String device;
		final PrintWriter out;

		Conn(String device, Socket socket) throws Exception {
			this.device = device;
			this.out = new PrintWriter(new java.io.OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
		}

		synchronized boolean write(String line) {
			out.print(line + "\n");
			out.flush();
			return !out.checkError();
		}
	}

	private Push() {
	}

	static void listen(int port) throws Exception {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (true) {
				Socket s = server.accept();
				daemon(() -> serve(s));
			}
		});
	}

	private interface Body {
		void run() throws Exception;
	}

	private static void daemon(Body body) {
		Thread t = new Thread(() -> {
			try {
				body.run();
			} catch (Exception e) {
				// a closed connection ends its thread
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Socket s) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		String[] login = String.valueOf(in.readLine()).trim().split(" ");
		String user = login[0];
		String userId = user.contains(".") ? user.substring(0, user.indexOf('.')) : user;
		if (login.length != 2 || State.byId(userId) == null || !login[1].equals(userId)) {
			s.close();
			return;
		}
		Conn conn = new Conn(user.substring(userId.length()).replaceFirst("^\\.", ""), s);
		online.put(userId, conn);
		sendPending(userId, false);
		try {
			while (in.readLine() != null) {
				// the client sends nothing more; reading notices when it goes
			}
		} finally {
			online.remove(userId, conn);
			s.close();
		}
	}

	/** Pushes a notification with the default title; see {@link #push(String, String, int, Object, String, String)}. */
	public static JSONObject push(String to, int type, Object msg, String from, String messageId) {
		return push(to, "新消息", type, msg, from, messageId);
	}

	/**
	 * Keeps a notification of {@code type} for user {@code to} and writes it when that user is connected. {@code msg}
	 * is the payload's "msg". Gives the Message_task {id, lastSend, mgSendUserid, mgAccept,
	 * mgSendMessageid}.
	 */
	public static JSONObject push(String to, String title, int type, Object msg, String from, String messageId) {
		JSONObject task = new JSONObject();
		task.put("id", String.valueOf(State.nextId()));
		task.put("lastSend", State.now());
		task.put("mgSendUserid", from);
		task.put("mgAccept", to);
		task.put("mgSendMessageid", messageId);
		JSONObject record = new JSONObject();
		record.put("task", task);
		record.put("type", type);
		record.put("msg", msg);
		record.put("title", title);
		record.put("sent", false);
		record.put("acked", false);
		records.add(record);
		deliver(record);
		return task;
	}

	/**
	 * An information notice from the operators (push 11, no HTTP call sends it): the app shows msg.text under the
	 * notification's title.
	 */
	public static void info(String to, String title, String text) {
		push(to, title, 11, msg(text), "", "");
	}

	/**
	 * A subscribed ad that the operators send (push 8, no HTTP call sends it): msg.text holds the seed ad with this id
	 * as the app stores it, {id, imgUrl, sendTime, title, integral, beginTime, end}.
	 */
	public static void ad(String to, String advId) {
		JSONObject ad = State.find("ads", advId), text = new JSONObject();
		text.put("id", ad.getString("id"));
		text.put("imgUrl", ad.getJSONObject("links").getString("shortUrl"));
		text.put("sendTime", State.now());
		text.put("title", ad.getString("advTitle"));
		text.put("integral", ad.get("integral"));
		text.put("beginTime", ad.getString("beginTime"));
		text.put("end", ad.getString("end"));
		push(to, 8, msg(text.toJSONString()), "", advId);
	}

	/** Writes a control notification (101, 102) to the user's connection, if any; nothing is kept. */
	public static void control(String userId, int type) {
		Conn conn = online.get(userId);
		JSONObject message = new JSONObject();
		message.put("type", type);
		if (conn != null) conn.write(line(String.valueOf(State.nextId()), "通知", message));
	}

	/** The device id part of the user's push sign-in, or null when that user is not connected. */
	public static String device(String userId) {
		Conn conn = online.get(userId);
		return conn == null ? null : conn.device;
	}

	/** A message (MessageWithBLOBs) {id, text, sendTime} for a payload's "msg". */
	public static JSONObject msg(String text) {
		JSONObject m = new JSONObject();
		m.put("id", String.valueOf(State.nextId()));
		m.put("text", text);
		m.put("sendTime", State.now());
		return m;
	}

	/**
	 * Writes what the user has not received yet to the user's connection; with {@code again} also what was written
	 * but not confirmed.
	 */
	public static void sendPending(String userId, boolean again) {
		for (JSONObject r : records) {
			if (!r.getBooleanValue("acked") && userId.equals(r.getJSONObject("task").getString("mgAccept"))) {
				if (again) r.put("sent", false);
				deliver(r);
			}
		}
	}

	/** Marks the user's tasks with these ids (comma list) delivered. */
	public static void ack(String userId, String ids) {
		List<String> list = Arrays.asList(ids.split(","));
		for (JSONObject r : records) {
			JSONObject task = r.getJSONObject("task");
			if (userId.equals(task.getString("mgAccept")) && list.contains(task.getString("id"))) r.put("acked", true);
		}
	}

	/** The records of this type for the user that were not confirmed yet. */
	public static List<JSONObject> unacked(String userId, int type) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject r : records) {
			if (!r.getBooleanValue("acked") && r.getIntValue("type") == type && userId.equals(r.getJSONObject("task").getString("mgAccept"))) {
				list.add(r);
			}
		}
		return list;
	}

	private static synchronized void deliver(JSONObject record) {
		JSONObject task = record.getJSONObject("task");
		Conn conn = online.get(task.getString("mgAccept"));
		if (conn == null || record.getBooleanValue("sent")) return;
		JSONObject message = new JSONObject();
		message.put("type", record.getIntValue("type"));
		message.put("msg", record.get("msg"));
		message.put("msgTask", task);
		record.put("sent", conn.write(line(task.getString("id"), record.getString("title"), message)));
	}

	private static String line(String id, String title, JSONObject message) {
		JSONObject n = new JSONObject();
		n.put("id", id);
		n.put("apiKey", apiKey);
		n.put("title", title);
		n.put("message", JSON.toJSONString(message, SerializerFeature.DisableCircularReferenceDetect));
		n.put("uri", "");
		return JSON.toJSONString(n);
	}
}
