package stubserver;

import com.alibaba.fastjson.JSONObject;

/** /m/systemi/: the app's version and feedback. */
final class SystemArea {
	static void register(Server s) {
		s.on("/m/systemi/version.do", req -> Server.ok(State.seed.getJSONObject("version")));
		s.on("/m/systemi/idea.do", req -> {
			JSONObject idea = new JSONObject();
			idea.put("mobileNumber", req.get("mobileNumber"));
			idea.put("text", req.get("text"));
			State.list("ideas").add(idea);
			return Server.ok("");
		});
	}
}
