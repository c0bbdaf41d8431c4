package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * /m/integrali/ and /m/adverti/: points, vouchers and ads. Each user's points are one record of
 * State.list("integrals"), the app's Integral {integralUserid, myCoin, myYoumi, mySumCoin, integral_notes};
 * vouchers are kept in State.list("vouchers") {userId, voucherName, voucherStatus, voucherCode}. A seed ad gives
 * its "integral" points once per user, remembered in State.list("adViews") {userId, advId}.
 */
final class PointsArea {
	private static final Random random = new Random();

	static void register(Server s) {
		s.on("/m/integrali/myIntegral.do", req -> Server.ok(integral(Server.me(req))));
		s.on("/m/integrali/voucherType.do", req -> Server.ok(State.list("voucherTypes")));
		s.on("/m/integrali/integralexChange.do", req -> {
			JSONObject me = Server.me(req);
			JSONObject type = State.find("voucherTypes", req.get("id"));
			synchronized (State.class) {
				JSONObject integral = integral(me);
				if (integral.getDoubleValue("mySumCoin") < type.getDoubleValue("needCoin")) return Server.fail("积分不足");
				change(integral, "2", "1", type.getDoubleValue("needCoin"));
				JSONObject voucher = new JSONObject();
				voucher.put("userId", me.getString("id"));
				voucher.put("voucherName", type.getString("name"));
				voucher.put("voucherStatus", "未使用");
				voucher.put("voucherCode", String.format("%012d", Math.floorMod(random.nextLong(), 1000000000000L)));
				State.list("vouchers").add(voucher);
			}
			return Server.ok("");
		});
		s.on("/m/integrali/integralNode.do", req -> {
			List<Object> notes = new ArrayList<>(integral(Server.me(req)).getJSONArray("integral_notes"));
			Collections.reverse(notes);
			return Server.ok(Server.page(notes, req));
		});
		s.on("/m/integrali/voucherList.do", req -> {
			String me = Server.me(req).getString("id");
			List<Object> list = new ArrayList<>();
			for (Object v : State.list("vouchers")) {
				if (((JSONObject) v).getString("userId").equals(me)) list.add(0, v);
			}
			return Server.ok(Server.page(list, req));
		});
		s.on("/m/integrali/changeConfig.do", req -> {
			// type 1: whether ads are sent to this user
			Server.me(req).put("showAd", req.get("vlaue"));
			return Server.ok("");
		});
		s.on("/m/integrali/advIntegral.do", req -> {
			JSONObject key = MallArea.key(req, "YOUR_3DES_KEY");
			JSONObject me = State.byPhone(key.getString("mobileNumber"));
			JSONObject ad = State.find("ads", key.getString("advId"));
			JSONObject data = new JSONObject();
			synchronized (State.class) {
				for (Object o : State.list("adViews")) {
					JSONObject view = (JSONObject) o;
					if (view.getString("userId").equals(me.getString("id")) && view.getString("advId").equals(ad.getString("id"))) {
						return Server.fail("您已获得过该广告的积分");
					}
				}
				JSONObject view = new JSONObject();
				view.put("userId", me.getString("id"));
				view.put("advId", ad.getString("id"));
				State.list("adViews").add(view);
				JSONObject integral = integral(me);
				change(integral, "1", "1", ad.getDoubleValue("integral"));
				data.put("mySumCoin", integral.getIntValue("mySumCoin"));
			}
			return Server.ok(data);
		});
		s.on("/m/integrali/addIntegral.do", req -> {
			// points of kind type ("1" this system's, "2" the offer wall's) added for the user whose password it gives
			JSONObject key = MallArea.key(req, "YOUR_3DES_KEY");
			JSONObject me = MallArea.user(key);
			JSONObject data = new JSONObject();
			synchronized (State.class) {
				JSONObject integral = integral(me);
				change(integral, "1", key.getString("type").equals("2") ? "2" : "1", key.getDoubleValue("number"));
				data.put("myYoumi", integral.getIntValue("myYoumi"));
			}
			return Server.ok(data);
		});
		s.on("/m/adverti/detail.do", req -> Server.ok(State.find("ads", req.get("id"))));
	}

	/** The user's points, made (at 0) on first use. */
	private static JSONObject integral(JSONObject user) {
		synchronized (State.class) {
			for (Object o : State.list("integrals")) {
				if (((JSONObject) o).getString("integralUserid").equals(user.getString("id"))) return (JSONObject) o;
			}
			JSONObject integral = new JSONObject();
			integral.put("integralUserid", user.getString("id"));
			integral.put("myCoin", 0.0);
			integral.put("myYoumi", 0.0);
			integral.put("mySumCoin", 0.0);
			integral.put("integral_notes", new JSONArray());
			State.list("integrals").add(integral);
			return integral;
		}
	}

	/** Adds (type "1") or spends (type "2") points of this system (getType "1") or the offer wall's ("2") and notes it in integral_notes. */
	private static void change(JSONObject integral, String type, String getType, double coin) {
		String field = getType.equals("2") ? "myYoumi" : "myCoin";
		integral.put(field, integral.getDoubleValue(field) + (type.equals("1") ? coin : -coin));
		integral.put("mySumCoin", integral.getDoubleValue("myCoin") + integral.getDoubleValue("myYoumi"));
		JSONObject note = new JSONObject();
		note.put("type", type);
		note.put("getType", getType);
		note.put("getCoin", coin);
		note.put("time", State.now());
		note.put("mySumCoin", integral.get("mySumCoin"));
		integral.getJSONArray("integral_notes").add(note);
	}
}
