package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Stand-in for the app's back end and its push server, in one process: HTTP on port 8080
 * answering POST /m/&lt;area&gt;i/&lt;name&gt;.do with {"data","msg","status"}, and the push wire on the port of
 * res/raw/elderen (see {@link Push}). State: {@link State}, seeded from stubs/server/seed.json (paths are taken
 * from the working directory, the project's root).
 * <p>
 * Each area is a class with {@code static void register(Server s)} that calls {@link #on(String, Handler)} for its
 * paths; add it to {@link #areas()}.
 */
public final class Server {
	/** Answers one request with {@link #ok(Object)} or {@link #fail(String)}. */
	public interface Handler {
		JSONObject handle(Req req) throws Exception;
	}

	/** Thrown by a handler (or a helper it calls) to answer fail(message). */
	public static class Fail extends RuntimeException {
		public Fail(String msg) {
			super(msg);
		}
	}

	private static Server instance;
	private static int pushPort;
	private final Map<String, Handler> routes = new ConcurrentHashMap<>();

	private void areas() {
		// areas: one line each
		SystemArea.register(this);
		UserArea.register(this);
		FriendArea.register(this);
		MsgArea.register(this);
		GroupArea.register(this);
		NoticeArea.register(this);
		MomentArea.register(this);
		PointsArea.register(this);
		MallArea.register(this);
	}

	public void on(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** status 1; data null becomes "". */
	public static JSONObject ok(Object data) {
		return reply(data, "操作成功", 1);
	}

	/** status 2 with a message the app shows. */
	public static JSONObject fail(String msg) {
		return reply("", msg, 2);
	}

	private static JSONObject reply(Object data, String msg, int status) {
		JSONObject r = new JSONObject();
		r.put("data", data == null ? "" : data);
		r.put("msg", msg);
		r.put("status", status);
		return r;
	}

	/** The caller, named by the form field mobileNumber; a Fail("用户不存在") when unknown. */
	public static JSONObject me(Req req) {
		JSONObject u = State.byPhone(req.get("mobileNumber"));
		if (u == null) throw new Fail("用户不存在");
		return u;
	}

	/** The rows of {@code all} that the fields offset and pageSize select; -1 (or absent) for either means all. */
	public static <T> List<T> page(List<T> all, Req req) {
		int offset = req.get("offset").isEmpty() ? -1 : Integer.parseInt(req.get("offset"));
		int size = req.get("pageSize").isEmpty() ? -1 : Integer.parseInt(req.get("pageSize"));
		if (offset < 0 || size < 0) return all;
		return all.subList(Math.min(offset, all.size()), Math.min(offset + size, all.size()));
	}

	/** The records of the seed's {@code kind} that {@code match}, paged by {@link #page(List, Req)}. */
	public static List<Object> rows(String kind, Predicate<JSONObject> match, Req req) {
		List<Object> rows = new ArrayList<>();
		for (Object o : State.list(kind)) {
			if (match.test((JSONObject) o)) rows.add(o);
		}
		return page(rows, req);
	}

	/** Starts the server once per JVM, on daemon threads. */
	public static synchronized void startOnce() throws Exception {
		if (instance != null) return;
		Server s = new Server();
		State.load(Paths.get("stubs/server/seed.json"));
		Properties push = new Properties();
		try (FileInputStream in = new FileInputStream("src/main/res/raw/elderen")) {
			push.load(in);
		}
		Push.apiKey = push.getProperty("apiKey");
		s.on("/m/filei/upload.do", req -> {
			String name = req.fileName("file");
			String ext = name.matches(".*\\.[A-Za-z0-9]+$") ? name.substring(name.lastIndexOf('.') + 1) : "";
			return ok(State.storeFile(req.file("file"), ext));
		});
		s.areas();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 50);
		http.createContext("/", s::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		// started from a daemon thread so that the server's own thread is a daemon too
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
		pushPort = Integer.parseInt(push.getProperty("xmppPort"));
		Push.listen(pushPort);
		instance = s;
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Req req = new Req(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
			if (path.equals("/m/filei/readFileClient.do")) {
				byte[] file = State.files.get(req.get("url"));
				if (file == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					String type = URLConnection.guessContentTypeFromName(req.get("url"));
					send(ex, 200, type == null ? "application/octet-stream" : type, file);
				}
				return;
			}
			Handler h = routes.get(path);
			if (h == null) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			JSONObject reply;
			try {
				reply = h.handle(req);
			} catch (Fail f) {
				reply = fail(f.getMessage());
			}
			send(ex, 200, "application/json;charset=UTF-8",
					JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		startOnce();
		System.out.println("stub server: HTTP 8080, push " + pushPort);
		Thread.currentThread().join();
	}
}
