package stubserver;

import com.alibaba.fastjson.JSONObject;

/** /m/systemi/: the app's version and feedback (server.md §9). */
final class SystemArea {
	static void register(Server s) {
		s.on("/m/systemi/version.do", req -> Server.ok(State.seed.getJSONObject("version")));
		s.on("/m/systemi/idea.do", req -> {
			if (req.get("text").isEmpty()) return Server.fail("请输入内容");
			JSONObject idea = new JSONObject();
			idea.put("id", State.nextId());
			idea.put("mobileNumber", req.get("mobileNumber"));
			idea.put("text", req.get("text"));
			idea.put("time", State.now());
			State.list("ideas").add(idea);
			return Server.ok("");
		});
	}
}
