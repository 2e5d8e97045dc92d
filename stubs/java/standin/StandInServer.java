/*
 * STAND-IN for the SDK's servers: the platform api (AsyncUuzuRunner.SERVER), the pay server
 * (AsyncUuzuRunner.PAY_SERVER, also the launcher's passport_url), the ElvaNo api
 * (ElvaNoRequest.SERVER_URL) and the Payeco merchant servlet. These are sign-in and billing
 * services that can't be had here; this small server keeps accounts, SMS codes, orders and
 * U-coin balances in memory and answers the calls the code makes with the fields it reads.
 * It checks `verify`; balances start at 0 and orders stay unpaid: only a test's own call
 * (credit, payOrder) changes that. It sends no SMS: it keeps the code and logs it.
 * stubs/hosts maps the code's host names to 127.0.0.1, where this listens on ports 80 and 9080.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes each HTTP request by its path in handle. Downloads, the update check, the Payeco merchant
 * order and the card and web-pay pages answer without a signature. Platform, ElvaNo and
 * order-saving calls must first pass verified, which removes verify from the query and compares it
 * to the MD5 of the rest. Most answers are JSON from ok, fail, obj and arr, with status 0 or 1. A
 * RuntimeException during dispatch, such as need finding a parameter missing, becomes a fail
 * answer, and a null answer becomes an empty 404. handle and a test's own calls share the
 * in-memory maps under one instance lock.
 */
public class StandInServer {
	static final String PAY_HOST = "http://qapassport.sdk.example/";

	/** 平台账号: 游客只有uuid,正式账号有email */
	static class Account {
		String uuid, email = "", password;
		int balance;
	}

	/** ElvaNo账号: 登录过游戏后,也有平台的U币余额 */
	static class ElvaAccount extends Account {
		String account, spreaderId, code = "";
		Map<String, String> uuidByGame = new HashMap<>();
	}

	static class Order {
		String oid, passport, channel, money, opId;
		long time = System.currentTimeMillis() / 1000;
		boolean paid;
	}

	final String gameId, appKey;
	final List<HttpServer> servers = new ArrayList<>();
	final Map<String, Account> accounts = new HashMap<>();
	final Map<String, ElvaAccount> elvaAccounts = new HashMap<>();
	final Map<String, List<String>> accountsByMobile = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Random random = new SecureRandom();
	final KeyPair merchantKeys;
	int nextId = 1000;
	String latestVersion = "1.0.0";
	byte[] library;
	String libraryName;

	public StandInServer(String gameId, String appKey) throws Exception {
		this.gameId = gameId;
		this.appKey = appKey;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		merchantKeys = generator.generateKeyPair();
		byte[] lib = new byte[300 * 1024];
		new Random(7).nextBytes(lib);
		setGameLibrary(1, 2, lib);
	}

	/** Runs the stand-in on its own, with the game id and app key of the app's version.xml. */
	public static void main(String[] args) throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get(args.length > 0 ? args[0]
				: "src/main/assets/version.xml")), StandardCharsets.UTF_8);
		StandInServer server = new StandInServer(item(xml, "game_id"), item(xml, "app_key"));
		server.start(80, 9080);
		System.out.println("stand-in server on 127.0.0.1:80 and :9080");
	}

	static String item(String xml, String name) {
		Matcher m = Pattern.compile("name=\"" + name + "\">([^<]*)<").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	public StandInServer start(int... ports) throws IOException {
		for (int port : ports) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", this::handle);
			server.start();
			servers.add(server);
		}
		return this;
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
	}

	// ---- a test's own calls ----

	/** Adds U-coins to a platform account (email or uuid) or a game's ElvaNo account (account or uuid). */
	public synchronized void credit(String account, int uMoney) {
		wallet(account).balance += uMoney;
	}

	/** Marks an order paid, as the billing service would after a real payment. */
	public synchronized void payOrder(String orderId) {
		orders.get(orderId).paid = true;
	}

	/** The spreader that an ElvaNo account registered with. */
	public synchronized String spreaderOf(String account) {
		return elvaAccounts.get(account).spreaderId;
	}

	public synchronized String channelOf(String orderId) {
		return orders.get(orderId).channel;
	}

	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	public synchronized void setLatestVersion(String version) {
		latestVersion = version;
	}

	public synchronized void setGameLibrary(int versionCode, int soCode, byte[] bytes) throws Exception {
		library = bytes;
		libraryName = versionCode + "_" + soCode + "_" + hex(MessageDigest.getInstance("MD5").digest(bytes))
				+ "_libgame.so";
	}

	// ---- dispatch ----

	synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		Object answer;
		try {
			if (path.startsWith("/client/so/")) {
				answer = libraryName.equals(path.substring(11)) ? library : null;
			} else if (path.equals("/download/xxlm.apk")) {
				answer = ("apk " + latestVersion).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/client/version/innerupdate")) {
				answer = gameId.equals(q.get("game_id")) ? "[0,\"" + PAY_HOST + "client/so/" + libraryName + "\"]"
						: "[1]";
			} else if (path.equals("/payeco_imsi/servlet/MerchantServlet")) {
				answer = merchantOrder(q);
			} else if (path.matches("/payment/(tenPayWireless|mo9)/(pay|close)")) {
				answer = "<html><body><a href=\"close\">返回游戏</a></body></html>";
			} else if (path.matches("/payment/(tenPayWireless|mo9)/submit")) {
				answer = submitPayUrl(path, q);
			} else if (path.equals("/payment/shenzhoufu/submit")) {
				answer = shenZhou(q);
			} else if (!verified(q)) {
				answer = fail("签名错误");
			} else if (path.startsWith("/gameInterFace/default/")) {
				answer = platform(path.substring(23), q);
			} else if (path.startsWith("/sdk/mobile/")) {
				answer = elvaNo(path.substring(12), q);
			} else if (path.equals("/payment/orderApi/save")) {
				answer = saveOrder(q);
			} else {
				answer = null;
			}
		} catch (RuntimeException e) {
			answer = fail("缺少参数");
		}
		byte[] body = answer instanceof byte[] ? (byte[]) answer
				: answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream"
				: "text/html; charset=utf-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	boolean verified(Map<String, String> q) {
		String sent = q.remove("verify");
		return sent != null && sent.equals(verify(q));
	}

	/** The code's rule: "name=value" pairs sorted, joined with "&", the app key appended, MD5 in hex. */
	String verify(Map<String, String> q) {
		List<String> pairs = new ArrayList<>();
		for (Map.Entry<String, String> e : q.entrySet()) {
			pairs.add(e.getKey() + "=" + e.getValue());
		}
		pairs.sort(null);
		return md5(String.join("&", pairs) + appKey);
	}

	// ---- platform: gameInterFace/default ----

	Object platform(String call, Map<String, String> q) {
		switch (call) {
		case "login": {
			Account a = find(q.containsKey("email") ? need(q, "email") : need(q, "uuid"));
			if (a == null) {
				return fail("账号不存在");
			}
			if (!a.password.equals(need(q, "password"))) {
				return fail("密码错误");
			}
			return ok(user(a, "token", token(), "uuzu_UNICKNAME", a.email.isEmpty() ? "游客" : a.email,
					"uuzu_UAUTH", md5(a.uuid + token())));
		}
		case "register": {
			String email = q.getOrDefault("email", "");
			if (!email.isEmpty() && find(email) != null) {
				return fail("该通行证已被注册");
			}
			Account a = new Account();
			a.uuid = need(q, "uuid");
			a.password = need(q, "password");
			a.email = email;
			accounts.put(a.uuid, a);
			return ok(user(a));
		}
		case "changePwd": {
			Account a = find(need(q, "email"));
			if (a == null || !a.password.equals(need(q, "old_password"))) {
				return fail("原密码错误");
			}
			if (!need(q, "new_password").equals(need(q, "re_password"))) {
				return fail("两次输入的密码不一致");
			}
			a.password = q.get("new_password");
			return ok(user(a));
		}
		case "update": {
			Account a = find(need(q, "uuid"));
			if (a == null || !a.email.isEmpty() || !a.password.equals(need(q, "password"))) {
				return fail("游客账号不存在");
			}
			if (find(need(q, "email")) != null) {
				return fail("该通行证已被注册");
			}
			a.email = q.get("email");
			a.password = need(q, "new_password");
			return ok(user(a));
		}
		case "bind": {
			need(q, "uuid");
			Account a = find(need(q, "email"));
			if (a == null || !a.password.equals(need(q, "password"))) {
				return fail("通行证或密码错误");
			}
			return ok(user(a));
		}
		case "remainUMoney": {
			Account a = wallet(need(q, "account"));
			return a == null ? fail("账号不存在") : ok("balance", a.balance);
		}
		case "exchange": {
			Account a = wallet(need(q, "account"));
			int uMoney = Integer.parseInt(need(q, "u_money"));
			if (a == null || a.balance < uMoney) {
				return fail("U币余额不足");
			}
			a.balance -= uMoney;
			return ok("exchangeId", "E" + (nextId++));
		}
		case "chargeList":
			return chargeList(q);
		case "checkVersion":
			need(q, "op_id");
			return ok("version", latestVersion, "downloadURL", "http://qaapi.sdk.example/download/xxlm.apk");
		default:
			return null;
		}
	}

	Account find(String emailOrUuid) {
		for (Account a : accounts.values()) {
			if (a.uuid.equals(emailOrUuid) || a.email.equals(emailOrUuid) && !a.email.isEmpty()) {
				return a;
			}
		}
		return null;
	}

	/** The U-coin holder: a platform account, or an ElvaNo account that has logged in to the game. */
	Account wallet(String name) {
		Account a = find(name);
		for (ElvaAccount e : elvaAccounts.values()) {
			String uuid = e.uuidByGame.get(gameId);
			if (a == null && uuid != null && (e.account.equals(name) || uuid.equals(name))) {
				a = e;
			}
		}
		return a;
	}

	Object[] user(Account a, Object... more) {
		List<Object> kv = new ArrayList<>(Arrays.asList("uuid", a.uuid, "email", a.email, "password", a.password));
		kv.addAll(Arrays.asList(more));
		return kv.toArray();
	}

	/** The paid orders of an account, a page at a time; a page past the end gives the last page. */
	Object chargeList(Map<String, String> q) {
		String account = need(q, "account");
		int limit = Integer.parseInt(need(q, "limit"));
		List<Json> paid = new ArrayList<>();
		for (Order o : orders.values()) {
			if (o.paid && o.passport.equals(account)) {
				paid.add(obj("account", account, "time", String.valueOf(o.time), "oid", o.oid, "operator_id",
						o.opId, "channel", o.channel, "money", o.money, "u_money", o.money));
			}
		}
		int pages = (paid.size() + limit - 1) / limit;
		int page = Math.min(Integer.parseInt(need(q, "page")), Math.max(pages, 1));
		return ok("orders", arr(paid.subList(Math.min((page - 1) * limit, paid.size()),
				Math.min(page * limit, paid.size()))));
	}

	// ---- pay server ----

	Object saveOrder(Map<String, String> q) {
		if (Integer.parseInt(need(q, "money")) <= 0 || need(q, "passport").isEmpty()) {
			return fail("订单信息错误");
		}
		need(q, "server");
		Order o = new Order();
		o.oid = "P" + (nextId++);
		o.passport = q.get("passport");
		o.channel = need(q, "channel");
		o.money = q.get("money");
		o.opId = need(q, "op_id");
		orders.put(o.oid, o);
		return ok("orderId", o.oid);
	}

	Object submitPayUrl(String path, Map<String, String> q) {
		Order o = orders.get(need(q, "orderId"));
		if (o == null) {
			return fail("订单不存在");
		}
		return obj("status", 0, "payUrl", PAY_HOST + path.substring(1, path.lastIndexOf('/')) + "/pay?orderId="
				+ o.oid);
	}

	/** A prepaid card is taken for checking; the order stays unpaid. */
	Object shenZhou(Map<String, String> q) {
		Order o = orders.get(need(q, "orderId"));
		if (o == null || need(q, "card_number").isEmpty() || need(q, "card_password").isEmpty()) {
			return fail("充值卡信息错误");
		}
		if (!need(q, "card_money").equals(o.money)) {
			return fail("充值卡面额与订单金额不符");
		}
		return obj("status", 0, "desc", "充值卡已提交，订单" + o.oid + "等待运营商确认");
	}

	/** The merchant's signed order message that the Payeco plugin takes. */
	Object merchantOrder(Map<String, String> q) {
		String id = need(q, "merchantOrderId"), amount = need(q, "merchantOrderAmt");
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(merchantKeys.getPrivate());
			signature.update((id + amount).getBytes(StandardCharsets.UTF_8));
			Base64.Encoder b64 = Base64.getEncoder();
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Req\" version=\"1.1.0\">"
					+ "<backEndUrl>" + PAY_HOST + "payment/payeco/notify</backEndUrl><merchantId>502050000007</merchantId>"
					+ "<merchantName>XXLMG</merchantName><merchantOrderAmt>" + amount + "</merchantOrderAmt>"
					+ "<merchantOrderDesc>" + q.getOrDefault("merchantOrderDesc", "") + "</merchantOrderDesc>"
					+ "<merchantOrderId>" + id + "</merchantOrderId><merchantOrderTime>"
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "</merchantOrderTime>"
					+ "<merchantPublicCert>" + b64.encodeToString(merchantKeys.getPublic().getEncoded())
					+ "</merchantPublicCert><sign>" + b64.encodeToString(signature.sign()) + "</sign>"
					+ "<transTimeout>" + new SimpleDateFormat("yyyyMMddHHmmss").format(
							new Date(System.currentTimeMillis() + 30 * 60 * 1000)) + "</transTimeout></upomp>";
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- ElvaNo: sdk/mobile ----

	Object elvaNo(String call, Map<String, String> q) {
		need(q, "game_id");
		switch (call) {
		case "checkBinds": {
			List<String> bound = accountsByMobile.getOrDefault(need(q, "mobile"), new ArrayList<>());
			return ok("count", bound.size(), "account", arr(bound));
		}
		case "sendSMS": {
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(need(q, "mobile"), code);
			System.out.println("stand-in SMS to " + q.get("mobile") + ": " + code);
			return ok();
		}
		case "register": {
			String account = need(q, "account");
			String code = q.get("mobile_code");
			boolean byPhone = code != null;
			// the device's own number comes with an empty code: it needs no SMS
			if (byPhone && !code.isEmpty() && !code.equals(smsCodes.get(account))) {
				return fail("验证码错误");
			}
			if (elvaAccounts.containsKey(account)) {
				return fail("账号已存在");
			}
			ElvaAccount a = new ElvaAccount();
			a.account = account;
			a.password = need(q, "password");
			a.spreaderId = need(q, "spreader_id");
			elvaAccounts.put(account, a);
			if (byPhone) {
				bindMobile(account, account);
			}
			return ok();
		}
		case "login": {
			ElvaAccount a = elvaAccounts.get(need(q, "account"));
			if (a == null) {
				return fail("账号不存在");
			}
			if (!a.password.equals(need(q, "password"))) {
				return fail("密码错误");
			}
			a.code = token();
			return ok("code", a.code, "account", a.account, "uuid", a.uuidByGame.getOrDefault(q.get("game_id"), ""));
		}
		case "bindGame": {
			ElvaAccount a = byCode(q);
			if (a == null) {
				return fail("登录已失效");
			}
			a.uuidByGame.put(q.get("game_id"), need(q, "uuid"));
			return ok();
		}
		case "getToken": {
			ElvaAccount a = byCode(q);
			if (a == null || !a.uuidByGame.containsKey(q.get("game_id"))) {
				return fail("登录已失效");
			}
			return ok("uuid", a.uuidByGame.get(q.get("game_id")), "token", token());
		}
		case "bindMobile":
			if (!elvaAccounts.containsKey(need(q, "account"))) {
				return fail("账号不存在");
			}
			bindMobile(need(q, "mobile"), q.get("account"));
			return ok();
		case "setNewPassword": {
			String mobile = need(q, "mobile");
			if (!need(q, "mobile_code").equals(smsCodes.get(mobile))) {
				return fail("验证码错误");
			}
			List<String> bound = accountsByMobile.get(mobile);
			if (bound == null) {
				return fail("该手机号未绑定账号");
			}
			ElvaAccount a = elvaAccounts.get(q.getOrDefault("account", bound.get(0)));
			a.password = need(q, "new_password");
			smsCodes.remove(mobile);
			return ok("account", a.account);
		}
		default:
			return null;
		}
	}

	ElvaAccount byCode(Map<String, String> q) {
		ElvaAccount a = elvaAccounts.get(need(q, "account"));
		return a != null && !a.code.isEmpty() && a.code.equals(need(q, "code")) ? a : null;
	}

	void bindMobile(String mobile, String account) {
		List<String> bound = accountsByMobile.computeIfAbsent(mobile, k -> new ArrayList<>());
		if (!bound.contains(account)) {
			bound.add(account);
		}
	}

	// ---- helpers ----

	static String need(Map<String, String> q, String name) {
		String v = q.get(name);
		if (v == null) {
			throw new IllegalArgumentException(name);
		}
		return v;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String part : raw.split("&")) {
				int eq = part.indexOf('=');
				try {
					q.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return q;
	}

	String token() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** JSON text that is written as it is. */
	static final class Json {
		final String text;

		Json(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	static Json ok(Object... data) {
		return obj("status", 0, "data", obj(data));
	}

	static Json fail(String desc) {
		return obj("status", 1, "desc", desc);
	}

	static Json obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(value(kv[i])).append(':').append(value(kv[i + 1]));
		}
		return new Json(sb.append('}').toString());
	}

	static Json arr(List<?> items) {
		StringBuilder sb = new StringBuilder("[");
		for (Object item : items) {
			sb.append(sb.length() == 1 ? "" : ",").append(value(item));
		}
		return new Json(sb.append(']').toString());
	}

	static String value(Object v) {
		if (v instanceof Json || v instanceof Number) {
			return v.toString();
		}
		return "\"" + String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
