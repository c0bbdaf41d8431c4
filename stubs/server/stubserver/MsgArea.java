package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /m/msgi/: chat messages and their delivery. send.do answers sendType 2 (one-to-one) and 5
 * (forward) here; other areas answer other sendTypes by putting a handler into {@link #sendTypes}.
 */
final class MsgArea {
	/** send.do handlers by sendType, for the kinds other areas own (group, notice, homework). */
	static final Map<String, Server.Handler> sendTypes = new ConcurrentHashMap<>();

	static void register(Server s) {
		sendTypes.put("2", MsgArea::sendToUsers);
		sendTypes.put("5", MsgArea::sendToUsers);
		s.on("/m/msgi/send.do", req -> sendTypes.get(req.get("sendType")).handle(req));
		s.on("/m/msgi/getOfflineMsg.do", req -> {
			JSONObject me = Server.me(req);
			List<JSONObject> tasks = new ArrayList<>();
			for (JSONObject r : Push.unacked(me.getString("id"), req.get("type").equals("group") ? 2 : 1)) {
				if (tasks.size() == Integer.parseInt(req.get("msgSize"))) break;
				JSONObject task = (JSONObject) r.getJSONObject("task").clone();
				task.put("messageWithBLOBs", r.get("msg"));
				tasks.add(task);
			}
			return Server.ok(tasks);
		});
		s.on("/m/msgi/getMsg.do", req -> {
			Push.sendPending(Server.me(req).getString("id"), true);
			return Server.ok("");
		});
		s.on("/m/msgi/msgCallback.do", req -> {
			Push.ack(Server.me(req).getString("id"), req.get("id"));
			return Server.ok("");
		});
	}

	/**
	 * The text of a message as the app reads it, {"msgType","data"}: audio arrives as Base64 AMR and is kept as a
	 * file whose ref becomes the data.
	 */
	static String content(Req req) {
		String data = req.get("text");
		if (req.get("msgType").equals("audio")) data = State.storeFile(Base64.getMimeDecoder().decode(data), "amr");
		JSONObject content = new JSONObject();
		content.put("msgType", req.get("msgType"));
		content.put("data", data);
		return content.toJSONString();
	}

	/** sendType 2 and 5: push 1 to each user of the comma list sendTo; answers the send time. */
	private static JSONObject sendToUsers(Req req) {
		JSONObject me = Server.me(req);
		JSONObject msg = Push.msg(content(req));
		msg.put("type", "1");
		for (String id : req.get("sendTo").split(",")) Push.push(id, 1, msg, me.getString("id"), msg.getString("id"));
		return Server.ok(msg.getString("sendTime"));
	}
}
