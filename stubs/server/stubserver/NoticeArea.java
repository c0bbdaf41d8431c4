package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * /m/schooli/ and the notices: send.do sendType 4 (class notice, push 6) and 3 (homework, push 7),
 * sendSchoolNotice.do (push 10). Users belong to a school and a class through User.schoolId and classesId; the seed's
 * "schools", "classes" {id, schoolId, name} and "subjects" {id, classesId, name} name them.
 */
final class NoticeArea {
	static void register(Server s) {
		MsgArea.sendTypes.put("4", req -> notice(req, 6));
		MsgArea.sendTypes.put("3", req -> notice(req, 7));
		s.on("/m/msgi/sendSchoolNotice.do", req -> {
			JSONObject me = Server.me(req);
			if (!Arrays.asList(me.getString("codeType").split(",")).contains("SCHOOL_RECTOR")) return Server.fail("只有校长可以发布紧急通知");
			int school = me.getIntValue("schoolId");
			JSONObject part = new JSONObject();
			part.put("type", "text");
			part.put("data", req.get("text"));
			JSONArray parts = new JSONArray();
			parts.add(part);
			JSONObject msg = Push.msg(parts.toJSONString());
			msg.put("type", "10");
			msg.put("url", me.getString("picId"));
			for (JSONObject u : State.users) {
				if (u != me && u.getIntValue("schoolId") == school) Push.push(u.getString("id"), "紧急通知", 10, msg, me.getString("id"), msg.getString("id"));
			}
			return Server.ok("");
		});
		s.on("/m/schooli/schoolList.do", req -> Server.ok(Server.rows("schools", sc -> sc.getString("name").contains(req.get("text")), req)));
		s.on("/m/schooli/classList.do", req -> Server.ok(Server.rows("classes", c -> c.getString("schoolId").equals(req.get("schoolId")), req)));
		s.on("/m/schooli/subjectList.do", req -> Server.ok(Server.rows("subjects", sj -> sj.getString("classesId").equals(req.get("classesId")), req)));
	}

	/**
	 * A class notice (type 6) or homework (7): sendTo is a comma list of class ids or of subject ids;
	 * every other user of those classes gets push {@code type}, whose msg.text is {name, picId, userId, data: the
	 * parts of text}. Answers the send time.
	 */
	private static JSONObject notice(Req req, int type) {
		JSONObject me = Server.me(req);
		Set<String> classes = new HashSet<>();
		for (String id : req.get("sendTo").split(",")) {
			classes.add(type == 6 ? id : State.find("subjects", id).getString("classesId"));
		}
		JSONObject text = new JSONObject();
		text.put("name", me.getString("realName"));
		text.put("picId", me.getString("picId"));
		text.put("userId", me.getString("id"));
		text.put("data", JSON.parseArray(req.get("text")));
		JSONObject msg = Push.msg(text.toJSONString());
		msg.put("type", String.valueOf(type));
		for (JSONObject u : State.users) {
			if (u != me && classes.contains(u.getString("classesId"))) Push.push(u.getString("id"), type == 6 ? "班级通知" : "作业通知", type, msg, me.getString("id"), msg.getString("id"));
		}
		return Server.ok(msg.getString("sendTime"));
	}
}
