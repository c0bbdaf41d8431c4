package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

/**
 * /m/groupi/ and send.do sendType 1: groups and group chat. Groups are kept in
 * State.list("groups") as the app's group object {id, name, type, picId, createUser, createTime, isBanner} plus the
 * user ids "members", "banned" (muted one by one) and "refuse" (members who turned the group's messages off).
 * The seed's school groups take in the users of their school (and class) when those ask for their group list.
 */
final class GroupArea {
	static void register(Server s) {
		MsgArea.sendTypes.put("1", GroupArea::send);
		s.on("/m/groupi/groupList.do", req -> {
			JSONObject user = Server.me(req);
			String me = user.getString("id");
			JSONArray list = new JSONArray();
			for (Object o : State.list("groups")) {
				JSONArray members = ((JSONObject) o).getJSONArray("members");
				if (official((JSONObject) o, user) && !members.contains(me)) members.add(me);
				if (members.contains(me)) list.add(view((JSONObject) o));
			}
			return Server.ok(list);
		});
		s.on("/m/groupi/createGroup.do", req -> {
			JSONObject me = Server.me(req);
			JSONArray members = new JSONArray();
			members.add(me.getString("id"));
			members.addAll(Arrays.asList(req.get("addUsers").split(",")));
			JSONObject g = new JSONObject();
			g.put("id", String.valueOf(State.nextId()));
			g.put("name", req.get("groupName"));
			g.put("type", Integer.parseInt(req.get("type")));
			g.put("picId", me.getString("picId"));
			g.put("createUser", me.getString("id"));
			g.put("createTime", State.now());
			g.put("isBanner", "2");
			g.put("members", members);
			g.put("banned", new JSONArray());
			g.put("refuse", new JSONArray());
			State.list("groups").add(g);
			JSONObject view = view(g);
			for (Object id : members) {
				if (!id.equals(me.getString("id"))) Push.push((String) id, "群通知", 9, Push.msg(view.toJSONString()), me.getString("id"), g.getString("id"));
			}
			return Server.ok(view);
		});
		s.on("/m/groupi/groupDetail.do", req -> {
			JSONObject me = Server.me(req);
			JSONObject g = group(req.get("id"), me);
			JSONObject data = view(g);
			data.put("acceptMsg", g.getJSONArray("refuse").contains(me.getString("id")) ? "2" : "1");
			JSONArray users = new JSONArray();
			for (Object id : g.getJSONArray("members")) {
				JSONObject u = State.byId((String) id);
				JSONObject gu = new JSONObject();
				gu.put("uid", id);
				gu.put("uname", u.getString("realName"));
				gu.put("upicid", u.getString("picId"));
				gu.put("isbanner", muted(g, (String) id) ? 1 : 2);
				gu.put("mobileType", u.getIntValue("mobileType"));
				gu.put("lastLogin", u.getString("lastLogin"));
				users.add(gu);
			}
			data.put("groupUsers", users);
			return Server.ok(data);
		});
		s.on("/m/groupi/groupIsExist.do", req -> {
			group(req.get("id"), Server.me(req));
			return Server.ok("");
		});
		s.on("/m/groupi/setAcceptMsg.do", req -> {
			JSONObject me = Server.me(req);
			JSONArray refuse = group(req.get("groupId"), me).getJSONArray("refuse");
			refuse.remove(me.getString("id"));
			if (req.get("acceptMsg").equals("2")) refuse.add(me.getString("id"));
			return Server.ok("");
		});
		s.on("/m/groupi/bannedAllUser.do", req -> {
			group(req.get("groupId"), Server.me(req)).put("isBanner", req.get("type").equals("banner") ? "1" : "2");
			return Server.ok("");
		});
		s.on("/m/groupi/bannedUser.do", req -> {
			JSONObject g = group(req.get("groupId"), Server.me(req));
			JSONArray banned = g.getJSONArray("banned");
			for (String id : req.get("ids").split(",")) {
				if (g.getJSONArray("members").contains(id) && !banned.contains(id)) banned.add(id);
			}
			for (String id : req.get("dids").split(",")) banned.remove(id);
			return Server.ok("");
		});
		s.on("/m/groupi/exitGroup.do", req -> {
			JSONObject me = Server.me(req);
			JSONObject g = group(req.get("id"), me);
			if (g.getString("createUser").equals(me.getString("id"))) {
				State.list("groups").remove(g);
			} else {
				g.getJSONArray("members").remove(me.getString("id"));
			}
			return Server.ok("");
		});
	}

	/** The group of this id with the caller among its members; a Fail otherwise. */
	private static JSONObject group(String id, JSONObject me) {
		JSONObject g = State.find("groups", id);
		if (g == null || !g.getJSONArray("members").contains(me.getString("id"))) throw new Server.Fail("该群不存在或您已不在群中");
		return g;
	}

	/** A school group of the seed (type 2–5, with "schoolId" and for a class "classesId") that holds the user's school and class. */
	private static boolean official(JSONObject g, JSONObject u) {
		return g.containsKey("schoolId") && g.getIntValue("schoolId") == u.getIntValue("schoolId")
				&& (!g.containsKey("classesId") || g.getString("classesId").equals(u.getString("classesId")));
	}

	/** The group as the app reads it: without the id lists, with its member count as maxUserid. */
	private static JSONObject view(JSONObject g) {
		JSONObject v = (JSONObject) g.clone();
		v.remove("members");
		v.remove("banned");
		v.remove("refuse");
		v.put("maxUserid", g.getJSONArray("members").size());
		return v;
	}

	/** Muted one by one, or by the group-wide ban, which leaves the creator free to speak. */
	private static boolean muted(JSONObject g, String userId) {
		return g.getJSONArray("banned").contains(userId)
				|| g.getString("isBanner").equals("1") && !g.getString("createUser").equals(userId);
	}

	/** send.do sendType 1: push 2 to the other members who accept the group's messages; answers the send time. */
	private static JSONObject send(Req req) {
		JSONObject me = Server.me(req);
		String from = me.getString("id");
		JSONObject g = group(req.get("sendTo"), me);
		if (muted(g, from)) return Server.fail("您已被禁言");
		JSONObject text = new JSONObject();
		text.put("groupId", g.getString("id"));
		text.put("groupType", g.getIntValue("type"));
		text.put("name", me.getString("realName"));
		text.put("picId", me.getString("picId"));
		text.put("userId", from);
		text.put("data", MsgArea.content(req));
		JSONObject msg = Push.msg(text.toJSONString());
		msg.put("type", "2");
		for (Object id : g.getJSONArray("members")) {
			if (!id.equals(from) && !g.getJSONArray("refuse").contains(id)) Push.push((String) id, 2, msg, from, msg.getString("id"));
		}
		return Server.ok(msg.getString("sendTime"));
	}
}
