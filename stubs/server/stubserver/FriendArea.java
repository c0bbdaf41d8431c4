package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * /m/friendi/: contacts, friend requests, user detail and search. Friend requests are kept in
 * State.list("friendRequests") as {id, from, text, status: 0 open / 1 agreed / 2 refused}.
 */
final class FriendArea {
	static void register(Server s) {
		s.on("/m/friendi/addrbookList.do", req -> {
			JSONObject me = Server.me(req);
			List<JSONObject> list = new ArrayList<>();
			for (String id : State.friendsOf(me.getString("id"))) {
				JSONObject friend = State.byId(id);
				if (friend != null) list.add(reqAdd(friend));
			}
			return Server.ok(Server.page(list, req));
		});
		s.on("/m/friendi/addrbookUser.do", req -> {
			JSONObject me = Server.me(req);
			JSONObject target = user(req.get("mobile"));
			JSONObject request = new JSONObject();
			request.put("id", State.nextId());
			request.put("from", me.getString("id"));
			request.put("text", req.get("verifyInfo"));
			request.put("status", 0);
			State.list("friendRequests").add(request);
			notify(target, me, request, 3);
			return Server.ok("");
		});
		s.on("/m/friendi/handleUser.do", req -> {
			JSONObject me = Server.me(req);
			JSONObject request = State.find("friendRequests", req.get("reqId"));
			if (request.getIntValue("status") != 0) return Server.fail("该请求已处理");
			JSONObject from = State.byId(request.getString("from"));
			boolean agree = req.get("type").equals("1");
			request.put("status", agree ? 1 : 2);
			if (agree) {
				State.friendsOf(me.getString("id")).add(from.getString("id"));
				State.friendsOf(from.getString("id")).add(me.getString("id"));
			}
			notify(from, me, request, agree ? 5 : 4);
			return Server.ok("");
		});
		s.on("/m/friendi/removeFriend.do", req -> {
			JSONObject me = Server.me(req);
			if (!State.friendsOf(me.getString("id")).remove(req.get("uid"))) return Server.fail("对方不是你的好友");
			State.friendsOf(req.get("uid")).remove(me.getString("id"));
			return Server.ok("");
		});
		s.on("/m/friendi/frienddetail.do", req -> {
			JSONObject me = Server.me(req);
			JSONObject user = user(req.get("record"));
			JSONObject data = new JSONObject();
			JSONObject view = State.view(user);
			view.put("pictureLists", MomentArea.album(user.getString("id")));
			data.put("User", view);
			data.put("isFriend", State.friendsOf(me.getString("id")).contains(user.getString("id")) ? "1" : "2");
			// a school's own account: the caller's follow of that school (favorite type 4, record = the school's id)
			String favoriteId = "";
			for (Object o : State.list("schools")) {
				JSONObject school = (JSONObject) o;
				if (school.getString("schoolUserid").equals(user.getString("id"))) {
					favoriteId = MomentArea.favoriteId(me.getString("id"), "4", school.getString("id"));
				}
			}
			data.put("favoriteId", favoriteId);
			return Server.ok(data);
		});
		s.on("/m/friendi/searchUser.do", req -> {
			String type = req.get("type");
			if (type.equals("1")) {
				String keyword = req.get("mobileNumber");
				return Server.ok(search(req, u -> u.getString("mobileNumber").contains(keyword)));
			}
			JSONObject me = Server.me(req);
			String key = type.equals("2") ? "schoolId" : "classesId";
			String mine = String.valueOf(me.get(key));
			return Server.ok(search(req, u -> u != me && !mine.isEmpty() && !mine.equals("0") && mine.equals(String.valueOf(u.get(key)))));
		});
		s.on("/m/friendi/searchRecommend.do", req -> {
			// people of the caller's school who are not the caller's friends yet
			JSONObject me = Server.me(req);
			int school = me.getIntValue("schoolId");
			return Server.ok(search(req, u -> u != me && school != 0 && u.getIntValue("schoolId") == school
					&& !State.friendsOf(me.getString("id")).contains(u.getString("id"))));
		});
	}

	/** A user named by id, or by phone number (RecommendFriends passes phones). */
	static JSONObject user(String idOrPhone) {
		JSONObject u = State.byId(idOrPhone);
		return u != null ? u : State.byPhone(idOrPhone);
	}

	/** The contact row of a user: ReqAdd {rid, rmobile, rshortUrl, rsex, rname}. */
	static JSONObject reqAdd(JSONObject u) {
		JSONObject r = new JSONObject();
		r.put("rid", u.getString("id"));
		r.put("rmobile", u.getString("mobileNumber"));
		r.put("rshortUrl", u.getJSONObject("links").getString("shortUrl"));
		r.put("rsex", u.getString("sex").equals("1") ? 1 : 2);
		r.put("rname", u.getString("realName"));
		return r;
	}

	/** Pushes a friend event of {@code type} (3, 4, 5) to {@code to}: Req_add {id, text, reqAdd: the other user}. */
	private static void notify(JSONObject to, JSONObject other, JSONObject request, int type) {
		JSONObject reqAdd = new JSONObject();
		reqAdd.put("id", request.get("id"));
		reqAdd.put("text", request.getString("text"));
		reqAdd.put("reqAdd", reqAdd(other));
		Push.push(to.getString("id"), "好友消息", type, Push.msg(JSON.toJSONString(reqAdd)), other.getString("id"), request.getString("id"));
	}

	private static JSONArray search(Req req, Predicate<JSONObject> match) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject u : State.users) {
			if (match.test(u)) found.add(State.view(u));
		}
		return new JSONArray(new ArrayList<Object>(Server.page(found, req)));
	}
}
