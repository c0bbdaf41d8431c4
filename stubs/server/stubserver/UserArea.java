package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

/** /m/useri/: sign-in, registration, passwords and profile. */
final class UserArea {
	private static final Random random = new Random();

	static void register(Server s) {
		Server.Handler login = req -> {
			JSONObject u = State.byPhone(req.get("mobileNumber"));
			if (u == null) return Server.fail("该账号不存在");
			if (!u.getString("password").equals(req.get("password"))) return Server.fail("密码错误");
			// signed in on another device (the did that both sign-ins send): the connection of the old one is told to log out
			String device = u.getString("did");
			if (device != null && !device.equals(req.get("did"))) Push.control(u.getString("id"), 102);
			u.put("did", req.get("did"));
			u.put("lastLogin", State.now());
			return Server.ok(u);
		};
		s.on("/m/useri/loginD.do", login);
		s.on("/m/useri/defaultLoginD.do", login);
		s.on("/m/useri/register.do", req -> {
			synchronized (State.class) {
				if (State.byPhone(req.get("mobileNumber")) != null) return Server.fail("该手机号已注册");
				return Server.ok(State.newUser(req.get("mobileNumber"), req.get("password")));
			}
		});
		s.on("/m/useri/getVerifyCode.do", req -> {
			JSONObject code = new JSONObject();
			code.put("code", String.format("%04d", random.nextInt(10000)));
			return Server.ok(code);
		});
		s.on("/m/useri/hasAccount.do", req ->
				State.byPhone(req.get("mobileNumber")) == null ? Server.fail("该手机号未注册") : Server.ok(""));
		s.on("/m/useri/forgetPassword.do", req -> {
			JSONObject u = Server.me(req);
			// the change-password screen sends the old password; the reset screen does not
			if (req.has("oldPassword") && !u.getString("password").equals(req.get("oldPassword"))) return Server.fail("原密码错误");
			u.put("password", req.get("newPassword"));
			return Server.ok("");
		});
		s.on("/m/useri/signature.do", req -> {
			Server.me(req).put("signature", req.get("signature"));
			return Server.ok("");
		});
		s.on("/m/useri/headportait.do", req -> {
			JSONObject u = Server.me(req);
			String ref = req.get("imgStr");
			u.getJSONObject("links").put("shortUrl", ref);
			u.put("picId", ref);
			JSONObject data = new JSONObject();
			data.put("url", ref);
			return Server.ok(data);
		});
	}
}
