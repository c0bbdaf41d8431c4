package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The stand-in server's state, all in memory, seeded at start from stubs/server/seed.json.
 * <ul>
 * <li>{@link #seed}: the seed file as read, one top-level key per kind ("schools", "classes", "products", ...).
 * Areas read and change these arrays in place: {@link #list(String)} gives the live array of a kind (a new empty one
 * when the seed has none), {@link #find(String, String)} one record of it by "id".</li>
 * <li>{@link #users}: the user records, fastjson objects holding the fields of the app's User, ids as
 * strings; {@link #byPhone(String)}, {@link #byId(String)}, {@link #newUser(String, String)}.</li>
 * <li>{@link #friends}: user id to the ids of that user's friends (both directions are kept).</li>
 * <li>{@link #files}: stored file ref to its bytes (uploads, chat audio, the seed's placeholder images).</li>
 * <li>{@link #nextId()}: one counter for every new record id.</li>
 * </ul>
 * Handlers run on several threads: synchronize on State.class when a change spans several records.
 */
public final class State {
	public static JSONObject seed = new JSONObject();
	public static final List<JSONObject> users = new CopyOnWriteArrayList<>();
	public static final Map<String, Set<String>> friends = new ConcurrentHashMap<>();
	public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private static final AtomicInteger ids = new AtomicInteger(1000);

	private State() {
	}

	static void load(Path seedFile) throws Exception {
		seed = JSON.parseObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
		// "images": file ref -> colour "RRGGBB" of a plain placeholder picture
		JSONObject images = seed.getJSONObject("images");
		if (images != null) {
			for (String ref : images.keySet()) {
				BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics g = img.getGraphics();
				g.setColor(new Color(Integer.parseInt(images.getString(ref), 16)));
				g.fillRect(0, 0, 48, 48);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				files.put(ref, out.toByteArray());
			}
		}
		// "users": accounts that exist from the start (e.g. the schools' own accounts)
		for (Object o : list("users")) {
			JSONObject u = (JSONObject) o;
			JSONObject user = newUser(u.getString("mobileNumber"), u.getString("password"));
			user.putAll(u);
			schoolName(user);
		}
	}

	public static int nextId() {
		return ids.incrementAndGet();
	}

	/** The current time as the app's date strings, "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The live array of one kind of the seed. */
	public static synchronized JSONArray list(String kind) {
		JSONArray a = seed.getJSONArray(kind);
		if (a == null) {
			a = new JSONArray();
			seed.put(kind, a);
		}
		return a;
	}

	/** The record of {@code kind} whose "id" reads as {@code id}, or null. */
	public static JSONObject find(String kind, String id) {
		for (Object o : list(kind)) {
			if (String.valueOf(((JSONObject) o).get("id")).equals(id)) return (JSONObject) o;
		}
		return null;
	}

	public static JSONObject byPhone(String phone) {
		for (JSONObject u : users) {
			if (u.getString("mobileNumber").equals(phone)) return u;
		}
		return null;
	}

	public static JSONObject byId(String id) {
		for (JSONObject u : users) {
			if (u.getString("id").equals(id)) return u;
		}
		return null;
	}

	/**
	 * Adds a user with every field the app's User needs. A phone listed in the seed's "roster" takes its school,
	 * class, name and roles from there; any other phone is a guest of no school.
	 */
	public static synchronized JSONObject newUser(String phone, String password) {
		JSONObject u = new JSONObject();
		u.put("id", String.valueOf(nextId()));
		u.put("mobileNumber", phone);
		u.put("password", password);
		u.put("realName", phone);
		u.put("sex", "1");
		u.put("signature", "");
		u.put("enabled", "1");
		u.put("isused", "1");
		u.put("mobileType", "1");
		u.put("status", "1");
		u.put("latitude", 0);
		u.put("visitCount", 0);
		u.put("schoolId", 0);
		u.put("schoolName", "");
		u.put("classesId", "");
		u.put("isVip", 2);
		u.put("codeType", "GUEST");
		u.put("resType", "");
		u.put("codeNames", "游客");
		u.put("picId", "avatar.png");
		JSONObject links = new JSONObject();
		links.put("shortUrl", "avatar.png");
		u.put("links", links);
		u.put("pictureLists", new JSONArray());
		for (Object o : list("roster")) {
			if (phone.equals(((JSONObject) o).getString("mobileNumber"))) u.putAll((JSONObject) o);
		}
		schoolName(u);
		users.add(u);
		return u;
	}

	private static void schoolName(JSONObject u) {
		JSONObject school = find("schools", String.valueOf(u.get("schoolId")));
		if (school != null) u.put("schoolName", school.getString("name"));
	}

	/** The user as others see it: a copy without the password. */
	public static JSONObject view(JSONObject user) {
		JSONObject v = (JSONObject) user.clone();
		v.remove("password");
		return v;
	}

	public static Set<String> friendsOf(String userId) {
		return friends.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet());
	}

	/** For tests, which reach the server only through plain types: the seed's {@code kind} as JSON text. */
	public static String json(String kind) {
		return JSON.toJSONString(seed.get(kind));
	}

	/** For tests: sets {@code key} of the seed's object {@code kind} to the JSON value {@code value}, e.g. ("version", "apkVersion", "99"). */
	public static void set(String kind, String key, String value) {
		seed.getJSONObject(kind).put(key, JSON.parse(value));
	}

	/** Keeps {@code data} as a new file and gives its ref, URL-safe: "f&lt;n&gt;.&lt;ext&gt;". */
	public static String storeFile(byte[] data, String ext) {
		String ref = "f" + nextId() + (ext.isEmpty() ? "" : "." + ext);
		files.put(ref, data);
		return ref;
	}
}
