package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The mall: /m/malli/, /m/producti/, /m/orderi/, /m/addressi/ and product reviews. The seed holds
 * "ads", "productTypes", "products", "hotWords" and "buyExpress"; addresses are kept in State.list("addresses") as the
 * app's Take_address plus "userId", orders in State.list("orders") as the app's Order plus "userId", "address" and
 * "expressName"/"expressCode", reviews in State.list("productComments").
 * <p>
 * An order starts unpaid, status "2"; {@link #ship} (for tests, in process) moves it to "3", shipped, and the
 * buyer's confirmOrder.do to "4", done. cancelOrder.do drops an unpaid order.
 */
public final class MallArea {
	static void register(Server s) {
		s.on("/m/malli/mallAds.do", req -> Server.ok(Server.rows("ads", ad -> ad.getString("code").equals(req.get("code"))
				&& ad.getString("type").equals(req.get("type")), req)));
		s.on("/m/producti/mallProductType.do", req -> Server.ok(Server.rows("productTypes", t -> t.getString("parentId").equals(req.get("parentId")), req)));
		s.on("/m/producti/malliProductList.do", req -> Server.ok(Server.rows("products", p -> p.getString("typeId").equals(req.get("typeId")), req)));
		s.on("/m/producti/search.do", req -> Server.ok(Server.rows("products", p -> p.getString("name").contains(req.get("text"))
				|| p.getString("describes").contains(req.get("text")), req)));
		s.on("/m/producti/hotKeyWord.do", req -> {
			JSONArray words = State.list("hotWords");
			return Server.ok(words.subList(0, Math.min(words.size(), Integer.parseInt(req.get("topNumber")))));
		});
		s.on("/m/producti/productDetail.do", req -> {
			JSONObject me = Server.me(req);
			JSONObject product = State.find("products", req.get("id"));
			if (product == null) return Server.fail("商品不存在");
			int sales = 0;
			for (Object o : State.list("orders")) {
				for (Object p : ((JSONObject) o).getJSONArray("order_products")) {
					if (((JSONObject) p).getString("productId").equals(product.getString("id"))) sales += ((JSONObject) p).getIntValue("num");
				}
			}
			String favoriteId = MomentArea.favoriteId(me.getString("id"), "2", product.getString("id"));
			JSONObject data = new JSONObject();
			data.put("Product", product);
			data.put("isFavorite", favoriteId.isEmpty() ? "0" : "1");
			data.put("salesCount", String.valueOf(sales));
			data.put("favoriteId", favoriteId);
			return Server.ok(data);
		});
		s.on("/m/producti/getBuyExpress.do", req -> Server.ok(State.list("buyExpress")));
		s.on("/m/orderi/buys.do", req -> {
			JSONObject key = key(req, "PLACEHOLDER_3DES_KEY_00000000000000");
			JSONObject me = user(key);
			JSONObject address = State.find("addresses", key.getString("addressId"));
			if (address == null) return Server.fail("请选择收货地址");
			JSONObject order = new JSONObject();
			order.put("id", String.valueOf(State.nextId()));
			JSONArray products = new JSONArray();
			double goods = 0;
			for (Object o : key.getJSONArray("buyData")) {
				JSONObject buy = (JSONObject) o;
				JSONObject product = State.find("products", buy.getString("id"));
				JSONObject p = new JSONObject();
				p.put("productId", product.getString("id"));
				p.put("name", product.getString("name"));
				p.put("num", buy.getIntValue("num"));
				p.put("price", Math.round(product.getDoubleValue("price") * buy.getIntValue("num") * 100) / 100.0);
				p.put("ptype", product.getString("color"));
				p.put("url", product.getString("picId"));
				p.put("picId", product.getString("picId"));
				products.add(p);
				goods += product.getDoubleValue("price") * buy.getIntValue("num");
			}
			// [0] the least total that ships free, [1] the express fee below it
			JSONArray express = State.list("buyExpress");
			double expressFee = goods < express.getJSONObject(0).getDoubleValue("value") ? express.getJSONObject(1).getDoubleValue("value") : 0;
			order.put("code", State.now().replaceAll("\\D", "") + order.getString("id"));
			order.put("userId", me.getString("id"));
			order.put("addTime", State.now());
			order.put("status", "2");
			order.put("expressFee", expressFee);
			order.put("totalFee", Math.round((goods + expressFee) * 100) / 100.0);
			order.put("order_products", products);
			order.put("address", address.clone());
			State.list("orders").add(order);
			JSONObject data = new JSONObject();
			data.put("orderId", order.getString("id"));
			return Server.ok(data);
		});
		s.on("/m/orderi/orderList.do", req -> {
			String me = Server.me(req).getString("id");
			int[] counts = new int[3];
			List<Object> list = new ArrayList<>();
			JSONArray all = State.list("orders");
			for (int i = all.size() - 1; i >= 0; i--) {
				JSONObject order = all.getJSONObject(i);
				if (!order.getString("userId").equals(me)) continue;
				// tabs: 1 unpaid ("2"), 2 shipped ("3"), 3 done ("4", "5")
				String status = order.getString("status");
				int tab = status.equals("2") ? 1 : status.equals("3") ? 2 : 3;
				counts[tab - 1]++;
				if (String.valueOf(tab).equals(req.get("type"))) list.add(order);
			}
			JSONObject count = new JSONObject();
			count.put("count1", counts[0]);
			count.put("count2", counts[1]);
			count.put("count3", counts[2]);
			JSONObject data = new JSONObject();
			data.put("orderCount", count);
			data.put("Order", Server.page(list, req));
			return Server.ok(data);
		});
		s.on("/m/orderi/orderDetail.do", req -> {
			JSONObject order = order(key(req, "YOUR_3DES_KEY"));
			JSONObject data = new JSONObject();
			data.put("address", order.get("address"));
			data.put("order", order);
			data.put("products", order.get("order_products"));
			return Server.ok(data);
		});
		s.on("/m/orderi/queryExpress.do", req -> {
			JSONObject order = State.find("orders", req.get("orderId"));
			JSONObject data = new JSONObject();
			data.put("expressName", order.getString("expressName"));
			data.put("expressCode", order.getString("expressCode"));
			return Server.ok(data);
		});
		s.on("/m/orderi/cancelOrder.do", req -> {
			JSONObject order = order(key(req, "YOUR_3DES_KEY"));
			if (!order.getString("status").equals("2")) return Server.fail("该订单不能取消");
			State.list("orders").remove(order);
			return Server.ok("");
		});
		s.on("/m/orderi/confirmOrder.do", req -> {
			order(key(req, "YOUR_3DES_KEY")).put("status", "4");
			return Server.ok("");
		});
		s.on("/m/addressi/addressList.do", req -> {
			String me = Server.me(req).getString("id");
			return Server.ok(Server.rows("addresses", a -> a.getString("userId").equals(me), req));
		});
		s.on("/m/addressi/defaultAddress.do", req -> {
			// the newest address, or one of id 0 when the user has none
			String me = Server.me(req).getString("id");
			JSONObject address = new JSONObject();
			address.put("id", 0);
			for (Object o : State.list("addresses")) {
				if (((JSONObject) o).getString("userId").equals(me)) address = (JSONObject) o;
			}
			return Server.ok(address);
		});
		s.on("/m/addressi/createAddress.do", req -> {
			JSONObject address = new JSONObject();
			address.put("id", State.nextId());
			address.put("userId", Server.me(req).getString("id"));
			State.list("addresses").add(address(address, req));
			return Server.ok("");
		});
		s.on("/m/addressi/updateAddress.do", req -> {
			address(State.find("addresses", req.get("id")), req);
			return Server.ok("");
		});
		s.on("/m/addressi/delAddress.do", req -> {
			State.list("addresses").remove(State.find("addresses", req.get("id")));
			return Server.ok("");
		});
		s.on("/m/commenti/commentList.do", req -> {
			List<Object> list = new ArrayList<>();
			for (Object c : State.list("productComments")) {
				if (((JSONObject) c).getString("record").equals(req.get("record"))) list.add(0, c);
			}
			return Server.ok(Server.page(list, req));
		});
	}

	/** Marks the order shipped (status "3") with an express company and waybill number, as the mall's staff would. */
	public static void ship(String orderId, String expressName, String expressCode) {
		JSONObject order = State.find("orders", orderId);
		order.put("status", "3");
		order.put("expressName", expressName);
		order.put("expressCode", expressCode);
	}

	/**
	 * The form field "key" decrypted: 3DES (DESede/ECB/PKCS5Padding) of Base64 text with {@code secret}'s UTF-8 bytes
	 * cut or zero-padded to 24 bytes, as SecretUtils encrypts; the plaintext is lenient JSON.
	 */
	static JSONObject key(Req req, String secret) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(secret.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
		byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(req.get("key")));
		return JSON.parseObject(new String(plain, StandardCharsets.UTF_8));
	}

	/** commentType 2 of postComments.do: the review of product commentWriteid bought in order orderId. */
	static JSONObject review(Req req, JSONObject me) {
		JSONObject order = State.find("orders", req.get("orderId"));
		// a product of an order is reviewed once its orderId is set
		for (Object o : order.getJSONArray("order_products")) {
			JSONObject p = (JSONObject) o;
			if (p.getString("productId").equals(req.get("commentWriteid"))) p.put("orderId", order.getString("id"));
		}
		JSONObject comment = new JSONObject();
		comment.put("record", req.get("commentWriteid"));
		comment.put("userName", me.getString("realName"));
		comment.put("text", req.get("text"));
		State.list("productComments").add(comment);
		return Server.ok("");
	}

	/** The user named by mobileNumber and password of a decrypted key. */
	static JSONObject user(JSONObject key) {
		JSONObject u = State.byPhone(key.getString("mobileNumber"));
		if (u == null || !u.getString("password").equals(key.getString("password"))) throw new Server.Fail("用户验证失败");
		return u;
	}

	/** The order orderId of a decrypted key, the user's own. */
	private static JSONObject order(JSONObject key) {
		JSONObject order = State.find("orders", key.getString("orderId"));
		if (order == null || !order.getString("userId").equals(user(key).getString("id"))) throw new Server.Fail("订单不存在");
		return order;
	}

	/** Sets the address fields of createAddress.do (and updateAddress.do) on {@code address}. */
	private static JSONObject address(JSONObject address, Req req) {
		for (String field : new String[] {"name", "mobile", "provanceId", "cityId", "areaId", "address"}) {
			address.put(field, req.get(field));
		}
		address.put("code", req.get("Code"));
		return address;
	}
}
