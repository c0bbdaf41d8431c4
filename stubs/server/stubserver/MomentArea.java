package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Moments, their likes and comments, favorites and shake: /m/writei/, /m/commenti/ (moment
 * comments; product reviews are {@link MallArea#review}), /m/favoritei/. Moments are kept in State.list("moments")
 * as the app's WriteWithBLOBs; favorites in State.list("favorites") as {id, userId, type, recordId}.
 */
final class MomentArea {
	/** user id to the time of that user's last shake (userSize "0"). */
	private static final Map<String, Long> shakes = new ConcurrentHashMap<>();
	/** Two shakes this close together pair their users. */
	private static final long SHAKE_WINDOW_MS = 10000;

	static void register(Server s) {
		s.on("/m/writei/momentList.do", req -> moments(req, true));
		s.on("/m/writei/myMomentList.do", req -> moments(req, false));
		s.on("/m/writei/userWrite.do", req -> {
			JSONObject me = Server.me(req);
			JSONObject m = new JSONObject();
			m.put("id", String.valueOf(State.nextId()));
			m.put("writeUserid", me.getString("id"));
			m.put("writeName", me.getString("realName"));
			m.put("writePicId", me.getString("picId"));
			m.put("writeTime", State.now());
			m.put("text", req.get("text"));
			m.put("praises", new JSONArray());
			m.put("comments", new JSONArray());
			State.list("moments").add(m);
			return Server.ok("");
		});
		s.on("/m/writei/remove.do", req -> {
			State.list("moments").remove(moment(req.get("id")));
			return Server.ok("");
		});
		s.on("/m/commenti/praise.do", req -> {
			JSONObject me = Server.me(req);
			JSONObject data = new JSONObject();
			if (req.get("praiseType").equals("cancel")) {
				// commentWriteid is the like's own id here
				for (Object m : State.list("moments")) {
					JSONArray praises = ((JSONObject) m).getJSONArray("praises");
					for (Object p : praises) {
						JSONObject praise = (JSONObject) p;
						if (praise.getString("id").equals(req.get("commentWriteid")) && praise.getString("userid").equals(me.getString("id"))) {
							praises.remove(praise);
							data.put("praiseId", "-1");
							return Server.ok(data);
						}
					}
				}
				return Server.fail("点赞不存在");
			}
			JSONArray praises = moment(req.get("commentWriteid")).getJSONArray("praises");
			for (Object p : praises) {
				if (((JSONObject) p).getString("userid").equals(me.getString("id"))) {
					data.put("praiseId", ((JSONObject) p).getString("id"));
					return Server.ok(data);
				}
			}
			JSONObject praise = new JSONObject();
			praise.put("id", String.valueOf(State.nextId()));
			praise.put("userid", me.getString("id"));
			praise.put("userName", me.getString("realName"));
			praises.add(0, praise);
			data.put("praiseId", praise.getString("id"));
			return Server.ok(data);
		});
		s.on("/m/commenti/postComments.do", req -> {
			JSONObject me = Server.me(req);
			if (req.get("commentType").equals("2")) return MallArea.review(req, me);
			JSONObject comment = new JSONObject();
			comment.put("userName", me.getString("realName"));
			comment.put("text", req.get("text"));
			moment(req.get("commentWriteid")).getJSONArray("comments").add(comment);
			return Server.ok(comment);
		});
		s.on("/m/favoritei/addFavorite.do", req -> {
			JSONObject me = Server.me(req);
			String type = req.get("type");
			String record = req.get("record");
			if (record(type, record) == null) return Server.fail("收藏的内容不存在");
			JSONObject data = new JSONObject();
			synchronized (State.class) {
				String id = favoriteId(me.getString("id"), type, record);
				if (id.isEmpty()) {
					JSONObject f = new JSONObject();
					f.put("id", State.nextId());
					f.put("userId", me.getString("id"));
					f.put("type", type);
					f.put("recordId", record);
					State.list("favorites").add(f);
					id = f.getString("id");
				}
				data.put("favoriteId", id);
			}
			return Server.ok(data);
		});
		s.on("/m/favoritei/delFavorite.do", req -> {
			State.list("favorites").remove(State.find("favorites", req.get("record")));
			return Server.ok("");
		});
		s.on("/m/favoritei/favoriteList.do", req -> {
			JSONObject me = Server.me(req);
			List<JSONObject> list = new ArrayList<>();
			JSONArray all = State.list("favorites");
			for (int i = all.size() - 1; i >= 0; i--) {
				JSONObject f = all.getJSONObject(i);
				JSONObject record = record(f.getString("type"), f.getString("recordId"));
				if (!f.getString("userId").equals(me.getString("id")) || !f.getString("type").equals(req.get("type")) || record == null) continue;
				JSONObject item = new JSONObject();
				item.put("id", f.get("id"));
				item.put("recordId", f.get("recordId"));
				if (f.getString("type").equals("2")) {
					item.put("product", record);
				} else if (f.getString("type").equals("3")) {
					item.put("writeWithBLOBs", record);
				} else {
					JSONObject school = new JSONObject();
					school.put("name", record.getString("name"));
					school.put("picId", record.getJSONObject("user").getString("picId"));
					school.put("schoolUserid", record.getString("schoolUserid"));
					item.put("school", school);
				}
				list.add(item);
			}
			return Server.ok(Server.page(list, req));
		});
		s.on("/m/writei/shakeNow.do", req -> {
			String me = Server.me(req).getString("id");
			JSONArray data = new JSONArray();
			if (req.get("userSize").equals("0")) {
				shakes.put(me, System.currentTimeMillis());
				return Server.ok(data);
			}
			long mine = shakes.get(me);
			JSONArray users = new JSONArray();
			for (Map.Entry<String, Long> e : shakes.entrySet()) {
				if (e.getKey().equals(me) || Math.abs(e.getValue() - mine) > SHAKE_WINDOW_MS) continue;
				JSONObject u = State.byId(e.getKey());
				JSONObject gu = new JSONObject();
				gu.put("uid", u.getString("id"));
				gu.put("uname", u.getString("realName"));
				gu.put("upicid", u.getString("picId"));
				users.add(gu);
			}
			if (!users.isEmpty()) {
				JSONObject group = new JSONObject();
				group.put("groupUsers", users);
				data.add(group);
			}
			return Server.ok(data);
		});
	}

	/** momentList.do (the user's and the user's friends' moments) and myMomentList.do (the user's own), newest first. */
	private static JSONObject moments(Req req, boolean withFriends) {
		JSONObject u = State.byId(req.get("userId"));
		List<Object> list = new ArrayList<>();
		JSONArray all = State.list("moments");
		for (int i = all.size() - 1; i >= 0; i--) {
			String writer = all.getJSONObject(i).getString("writeUserid");
			if (writer.equals(u.getString("id")) || withFriends && State.friendsOf(u.getString("id")).contains(writer)) list.add(all.get(i));
		}
		JSONObject user = new JSONObject();
		user.put("id", u.getString("id"));
		user.put("realName", u.getString("realName"));
		user.put("picId", u.getString("picId"));
		JSONObject data = new JSONObject();
		data.put("user", user);
		data.put("data", Server.page(list, req));
		return Server.ok(data);
	}

	/** A profile's album (User.pictureLists): the pictures of the user's own moments, newest first, at most 4. */
	static JSONArray album(String userId) {
		JSONArray album = new JSONArray();
		JSONArray all = State.list("moments");
		for (int i = all.size() - 1; i >= 0 && album.size() < 4; i--) {
			JSONObject m = all.getJSONObject(i);
			if (!m.getString("writeUserid").equals(userId)) continue;
			for (Object part : JSON.parseArray(m.getString("text"))) {
				if (album.size() < 4 && "image".equals(((JSONObject) part).getString("type"))) {
					JSONObject picture = new JSONObject();
					picture.put("picId", ((JSONObject) part).getString("data"));
					album.add(picture);
				}
			}
		}
		return album;
	}

	private static JSONObject moment(String id) {
		JSONObject m = State.find("moments", id);
		if (m == null) throw new Server.Fail("该说说已被删除");
		return m;
	}

	/** What a favorite of this type names: a product (2), a moment (3) or a school row (4); null when gone. */
	private static JSONObject record(String type, String id) {
		String kind = type.equals("2") ? "products" : type.equals("3") ? "moments" : type.equals("4") ? "schools" : null;
		return kind == null ? null : State.find(kind, id);
	}

	/** The id of the user's favorite of this type and record, or "" when there is none. */
	static String favoriteId(String userId, String type, String record) {
		for (Object o : State.list("favorites")) {
			JSONObject f = (JSONObject) o;
			if (f.getString("userId").equals(userId) && f.getString("type").equals(type) && f.getString("recordId").equals(record)) return f.getString("id");
		}
		return "";
	}
}
