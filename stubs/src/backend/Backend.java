// A stand-in for the app's backend server and its SMS gateway: every path of res/values/strings.xml under /xfour and /api, plus files, over HTTP (port 80) and HTTPS (443).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 后台替身：内存中的状态由 backend-seed.json 初始化，每个接口按它计算回复
 * {"result":200 或其他, "desc":文字, "data":...}。短信只进发件箱（控制台打印）。
 * 测试在进程内调用 start()/reset() 和下面的静态方法；Robolectric 可能在多个类加载器中加载本类，
 * 所以静态方法都经由 System 属性 "backend.admin" 里注册的函数转到真正运行服务的那一份。
 */
public class Backend {

	/** 接口名（strings.xml 中的字符串名）和路径，与 strings.xml 相同 */
	static final String[][] ROUTES = {
			{ "agreement_url", "/agreement" }, { "appSearch_url", "/appSearch" },
			{ "app_detail_url", "/app_detail" }, { "app_img_url", "/app_img" },
			{ "app_list_url", "/app_list" }, { "bandr_flow_url", "/bandr_flow" },
			{ "bandr_video_url", "/bandr_video" }, { "card_url", "/card" },
			{ "changePwd_url", "/changePwd" }, { "change_task_url", "/change_task" },
			{ "checkMobile_url", "/checkMobile" }, { "check_code_confirm_url", "/check_code_confirm" },
			{ "check_code_send_url", "/check_code_send" }, { "convert_url", "/convert" },
			{ "find_pwd_url", "/find_pwd" }, { "finduserinfo", "/finduserinfo" },
			{ "get_ticket_url", "/get_ticket" }, { "giveflow_url_new", "/giveflow_url_new" },
			{ "index_baseMessage_url", "/index_baseMessage" }, { "login_url", "/login" },
			{ "make_bandr_url", "/make_bandr" }, { "make_ggk_url", "/make_ggk" },
			{ "make_ticket_url", "/make_ticket" }, { "niuliubao_index_url", "/niuliubao_index" },
			{ "niuliubao_into_url", "/niuliubao_into" }, { "niuliubao_out_url", "/niuliubao_out" },
			{ "other_login", "/other_login" }, { "payment_url", "/payment" },
			{ "radar_app", "/radar_app" }, { "radar_red", "/radar_red" },
			{ "random_num_url", "/random_num" }, { "ready_ggk_url", "/ready_ggk" },
			{ "ready_ticket_url", "/ready_ticket" }, { "register_url", "/register" },
			{ "review_app_url", "/review_app" }, { "review_list_url", "/review_list" },
			{ "reward_red", "/reward_red" }, { "sign_check_url", "/sign_check" },
			{ "sign_url", "/sign" }, { "task_list_url", "/task_list" },
			{ "third_login_url", "/third_login" }, { "flow_card_url", "/flow_card" },
			{ "video_card_url", "/video_card" }, { "message_list_url", "/message_list" },
			{ "user_update_url", "/user_update" }, { "version_url", "/version" } };

	/** 收支种类 resources */
	static final int TASK = 1, GIVE = 2, NIULIUBAO = 3, RECHARGE = 4, WITHDRAW = 5, EXCHANGE = 6, GAME = 7;

	static JSONObject st; // 状态：种子的副本加上之后发生的一切
	static final List<String[]> outbox = new ArrayList<String[]>(); // {mobile, text}
	static final Map<String, String> captchas = new HashMap<String, String>(); // imei -> 图形码
	static final Map<String, String> captchaPics = new HashMap<String, String>(); // 图片号 -> 图形码
	static final Map<String, String> codes = new HashMap<String, String>(); // mobile -> 短信码
	static final Set<String> failing = new HashSet<String>(); // 只答 500 的接口名
	static String lastCaptcha;
	static final List<String> plain = new ArrayList<String>(); // 经明文HTTP来的接口请求和安装包下载的路径
	static LocalDate date; // null: 今天
	static int seq, prizeIdx, redIdx, ggkIdx;
	static final Random rnd = new Random();

	// ---------------------------------------------------------------- 启动与测试用的静态方法

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}

	/** 每个JVM只启动一次（System属性把关，端口已被占用时视为已启动） */
	public static synchronized void start() {
		if (System.getProperty("backend.started") != null)
			return;
		System.setProperty("backend.started", "true");
		Thread t = new Thread(new Runnable() { // 守护线程中创建，服务线程也是守护线程
			public void run() {
				try {
					// 监听 hosts 文件给应用主机名指定的地址
					HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.server.example"), 80), 0);
					s.createContext("/", ex -> serve(ex));
					s.start();
					// 443端口：同样的路径走HTTPS，WeChat登录服务器的路径也在这里（证书见 pom 的 tls-certificate）
					HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.server.example"), 443), 0);
					tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
					tls.createContext("/", ex -> serve(ex));
					WeChatServer.start(tls);
					tls.start();
					Function<Object[], Object> f = a -> admin(a);
					System.getProperties().put("backend.admin", f);
					System.out.println("[backend] listening on " + s.getAddress() + " and " + tls.getAddress() + " (https) (/xfour, /api)");
				} catch (BindException e) {
					System.out.println("[backend] port 80 is taken: taking the backend as started");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	static Object call(Object... a) {
		Object f = System.getProperties().get("backend.admin");
		return f != null ? ((Function<Object[], Object>) f).apply(a) : admin(a);
	}

	/** 恢复种子状态（清空发件箱、验证码、设定的日期） */
	public static void reset() { call("reset"); }

	/** 发给该号码的最后一条短信，没有则 null */
	public static String lastSms(String mobile) { return (String) call("sms", mobile); }

	/** 发件箱：每条 {mobile, text} */
	@SuppressWarnings("unchecked")
	public static List<String[]> outbox() { return (List<String[]>) call("outbox"); }

	/** 经明文HTTP（不是HTTPS）来的接口请求和安装包下载的路径 */
	@SuppressWarnings("unchecked")
	public static List<String> plainRequests() { return (List<String>) call("plain"); }

	/** 该设备最近一张图形验证码的数字 */
	public static String captchaCode(String imei) { return (String) call("captcha", imei); }

	/** 最近一张图形验证码的数字 */
	public static String lastCaptcha() { return (String) call("captcha", null); }

	/** 该号码当前的短信验证码 */
	public static String smsCode(String mobile) { return (String) call("code", mobile); }

	/** 用户（按 userId 或手机号）的全部状态，JSON 文本；没有则 null */
	public static String user(String userIdOrMobile) { return (String) call("user", userIdOrMobile); }

	/** {bandrCount 赚的牛币, bandrNum 充的牛币} */
	public static int[] balance(String userIdOrMobile) {
		return (int[]) call("balance", userIdOrMobile);
	}

	/** 已付款的充值：加充值牛币，记录，按金额赠刮刮卡（100:1, 101-300:2, 301-500:3, >500:4） */
	public static void recharge(String userIdOrMobile, int niubi) { call("recharge", userIdOrMobile, niubi); }

	/** 赠刮刮卡 */
	public static void grantCards(String userIdOrMobile, int n) { call("cards", userIdOrMobile, n); }

	/** 加赚的牛币（记为任务奖励） */
	public static void addNiubi(String userIdOrMobile, int n) { call("earn", userIdOrMobile, n); }

	/** 设定“今天”（yyyy-MM-dd），null 回到真实日期 */
	public static void setDate(String day) { call("date", day); }

	/** 此后该接口（strings.xml 中的名字）只答 500，如同断网，直到 reset */
	public static void fail(String name) { call("fail", name); }

	static synchronized Object admin(Object[] a) {
		try {
			if (st == null)
				load();
			String op = (String) a[0];
			JSONObject u = a.length > 1 && a[1] != null ? find(a[1].toString()) : null;
			if (op.equals("reset")) {
				load();
			} else if (op.equals("sms")) {
				for (int i = outbox.size() - 1; i >= 0; i--)
					if (outbox.get(i)[0].equals(a[1]))
						return outbox.get(i)[1];
			} else if (op.equals("outbox")) {
				return new ArrayList<String[]>(outbox);
			} else if (op.equals("plain")) {
				return new ArrayList<String>(plain);
			} else if (op.equals("captcha")) {
				return a[1] == null ? lastCaptcha : captchas.get(a[1]);
			} else if (op.equals("code")) {
				return codes.get(a[1]);
			} else if (op.equals("user")) {
				return u == null ? null : u.toString();
			} else if (op.equals("balance")) {
				return new int[] { u.getInt("bandrCount"), u.getInt("bandrNum") };
			} else if (op.equals("recharge")) {
				recharge(u, (Integer) a[2]);
			} else if (op.equals("cards")) {
				grant(u, (Integer) a[2]);
			} else if (op.equals("earn")) {
				earn(u, (Integer) a[2], TASK, "系统奖励");
			} else if (op.equals("date")) {
				date = a[1] == null ? null : LocalDate.parse((String) a[1]);
			} else if (op.equals("fail")) {
				failing.add((String) a[1]);
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void load() throws Exception {
		InputStream in = Backend.class.getResourceAsStream("/backend-seed.json");
		st = new JSONObject(new String(readAll(in), "UTF-8"));
		in.close();
		outbox.clear();
		plain.clear();
		captchas.clear();
		captchaPics.clear();
		codes.clear();
		failing.clear();
		lastCaptcha = null;
		date = null;
		seq = prizeIdx = redIdx = ggkIdx = 0;
		JSONArray us = st.getJSONArray("users");
		int next = 1;
		for (int i = 0; i < us.length(); i++) {
			prepare(us.getJSONObject(i));
			next = Math.max(next, us.getJSONObject(i).getInt("userId") + 1);
		}
		st.put("nextId", next);
	}

	// ---------------------------------------------------------------- HTTP

	static synchronized void serve(HttpExchange ex) throws IOException {
		try {
			if (st == null)
				load();
			String path = ex.getRequestURI().getRawPath();
			String prefix = path.startsWith("/xfour") ? "/xfour" : path.startsWith("/api") ? "/api" : null;
			String sub = prefix == null ? path : path.substring(prefix.length());
			Map<String, String> p = new LinkedHashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			if (ex.getRequestMethod().equals("POST"))
				parse(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
			p.remove("signId");
			p.remove("uuid");
			p.remove("sign");
			String name = null;
			for (String[] r : ROUTES)
				if (r[1].equals(sub))
					name = r[0];
			if (!(ex instanceof HttpsExchange) && (name != null || sub.endsWith(".apk")))
				plain.add(path);
			if (prefix != null && name == null && ex.getRequestMethod().equals("GET")) {
				byte[] b = file(sub);
				System.out.println("[backend] GET " + path + " -> file " + b.length + " bytes");
				send(ex, sub.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png", b);
				return;
			}
			if (failing.contains(name)) {
				System.out.println("[backend] " + path + " -> 500");
				ex.sendResponseHeaders(500, -1);
				return;
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = (ex instanceof HttpsExchange ? "https://" : "http://") + (host == null ? "127.0.0.1" : host) + prefix;
			JSONObject r;
			if (prefix == null || name == null) {
				r = err("没有这个接口");
			} else {
				try {
					r = api(name, p, base);
				} catch (Exception e) {
					e.printStackTrace();
					r = err("服务器错误：" + e);
				}
			}
			String out = r.toString();
			System.out.println("[backend] " + path + " " + p + " -> " + r.opt("result") + " " + r.opt("desc")
					+ (r.has("data") ? " " + shorten(String.valueOf(r.opt("data"))) : ""));
			send(ex, "application/json;charset=utf-8", out.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static String shorten(String s) {
		return s.length() > 200 ? s.substring(0, 200) + "..." : s;
	}

	static void send(HttpExchange ex, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, b.length); // Content-Length
		OutputStream o = ex.getResponseBody();
		o.write(b);
		o.close();
	}

	static void parse(String s, Map<String, String> p) {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	// ---------------------------------------------------------------- 接口

	static JSONObject api(String name, Map<String, String> p, String base) throws Exception {
		JSONObject u = find(p.get("userId"));
		JSONObject rates = st.getJSONObject("rates");
		JSONObject d = new JSONObject();
		String mobile = str(p.get("mobile"));
		switch (name) {
		// ---- 账户
		case "login_url": {
			JSONObject m = userBy("mobile", mobile);
			if (m == null)
				return err("该手机号还没有注册");
			if (!m.getString("password").equals(p.get("password")))
				return err("密码错误");
			return ok("登录成功", info(m));
		}
		case "random_num_url": {
			String code = digits(4), n = "" + (++seq);
			captchas.put(str(p.get("imei")), code);
			captchaPics.put(n, code);
			lastCaptcha = code;
			return ok("", d.put("url", base + "/captcha/" + n + ".png"));
		}
		case "checkMobile_url":
			if (mobile.length() != 11)
				return err("手机号码不正确");
			return userBy("mobile", mobile) != null ? err("该手机号已注册") : ok("该手机号可以注册", null);
		case "check_code_send_url": {
			if (p.containsKey("randomnum") && !p.get("randomnum").equals(captchas.get(str(p.get("imei")))))
				return err("图形验证码错误");
			if (mobile.length() != 11)
				return err("手机号码不正确");
			String code = digits(6);
			codes.put(mobile, code);
			sms(mobile, "【赚流大师】您的验证码是" + code + "，10分钟内有效。");
			return ok("验证码已发送，请留意短信", d);
		}
		case "check_code_confirm_url":
			if (!str(p.get("code")).equals(codes.get(mobile)))
				return err("验证码错误");
			return userBy("mobile", mobile) != null ? err("该手机号已注册") : ok("验证成功", null);
		case "register_url": {
			if (userBy("mobile", mobile) != null)
				return err("该手机号已注册");
			if (!str(p.get("code")).equals(codes.get(mobile)))
				return err("验证码错误");
			if (str(p.get("password")).isEmpty())
				return err("密码不能为空");
			codes.remove(mobile);
			return ok("注册成功", info(newUser(mobile, p.get("password"), "")));
		}
		case "find_pwd_url": {
			JSONObject m = userBy("mobile", mobile);
			if (m == null)
				return err("该手机号还没有注册");
			sms(mobile, "【赚流大师】您的登录密码是" + m.getString("password") + "，请妥善保管。");
			return ok("密码已发送到您的手机，请留意短信", null);
		}
		case "changePwd_url":
			if (u == null)
				return err("请先登录");
			if (!u.getString("password").equals(p.get("password")))
				return err("原密码不正确");
			if (str(p.get("newPassword")).isEmpty())
				return err("新密码不能为空");
			u.put("password", p.get("newPassword"));
			return ok("密码修改成功", null);
		case "third_login_url": {
			String openId = str(p.get("keyword"));
			if (openId.isEmpty() || openId.equals("null"))
				return err("授权信息有误");
			JSONObject m = userBy("openId", openId);
			if (m == null) {
				m = newUser("", "", openId);
				m.put("nick", "牛友" + m.get("userId"));
			}
			return ok("登录成功", d.put("customer", info(m)));
		}
		case "other_login": {
			if (u == null)
				return err("用户不存在");
			JSONObject m = userBy("mobile", mobile);
			if (mobile.length() != 11)
				return err("手机号码不正确");
			if (m != null && m != u)
				return err("该手机号已注册");
			u.put("mobile", mobile);
			return ok("绑定成功", info(u));
		}
		case "finduserinfo": {
			JSONObject m = userBy("mobile", mobile);
			return m == null ? err("用户不存在") : ok("", info(m));
		}
		case "user_update_url":
			if (u == null)
				return err("请先登录");
			for (String k : new String[] { "nick", "sex", "age" })
				if (p.containsKey(k))
					u.put(k, p.get(k));
			for (int i = 0; i < 3; i++)
				if (!u.getString(new String[] { "nick", "sex", "age" }[i]).isEmpty())
					complete(u, 3 + i, null);
			if (!u.getString("nick").isEmpty() && !u.getString("sex").isEmpty() && !u.getString("age").isEmpty())
				complete(u, 6, null);
			return ok("保存成功", d.put("nick", u.get("nick")).put("sex", u.get("sex")).put("age", u.get("age")));
		case "index_baseMessage_url": {
			if (u == null)
				return err("请先登录");
			int unread = 0, open = 0;
			JSONArray ms = u.getJSONArray("msgs");
			for (int i = 0; i < ms.length(); i++)
				if (!ms.getJSONObject(i).getBoolean("read"))
					unread++;
			JSONArray ts = st.getJSONArray("tasks");
			for (int i = 0; i < ts.length(); i++)
				if (!u.getJSONObject("done").has(taskKey(ts.getJSONObject(i))))
					open++;
			return ok("", d.put("msgCount", unread).put("isSign", "" + signed(u, today())).put("taskCount", open));
		}
		case "message_list_url": {
			if (u == null)
				return err("请先登录");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray ms = u.getJSONArray("msgs");
			for (int i = ms.length() - 1; i >= 0; i--) {
				JSONObject m = ms.getJSONObject(i);
				rows.add(new JSONObject().put("title", m.get("title")).put("content", m.get("content"))
						.put("createTime", m.get("createTime")));
				m.put("read", true);
			}
			return ok("", page(p, rows));
		}
		case "version_url": {
			JSONObject v = st.getJSONObject("version");
			return ok(v.getString("version").equals(p.get("version")) ? "已是最新版本" : "发现新版本",
					d.put("version", v.get("version")).put("path", base + "/" + v.getString("path")).put("flag", v.get("flag")));
		}
		case "agreement_url":
			return ok("", d.put("content", st.getString("agreement")));

		// ---- 应用与任务
		case "app_list_url":
		case "appSearch_url": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray as = st.getJSONArray("apps");
			String kw = str(p.get("keyword"));
			for (int i = 0; i < as.length(); i++) {
				JSONObject a = as.getJSONObject(i);
				if (name.equals("app_list_url") ? a.getString("type").equals(p.get("type"))
						: a.getString("name").contains(kw) || a.getString("subHead").contains(kw))
					rows.add(appRow(a, u));
			}
			return ok("", page(p, rows));
		}
		case "app_detail_url": {
			JSONObject a = app(p.get("appId"));
			return a == null ? err("应用不存在") : ok("", d.put("appInfo", appRow(a, u)));
		}
		case "app_img_url": {
			JSONObject a = app(p.get("appId"));
			if (a == null)
				return err("应用不存在");
			JSONArray list = new JSONArray(), im = a.getJSONArray("images");
			for (int i = 0; i < im.length(); i++)
				list.put(new JSONObject().put("appImage", im.get(i)));
			return ok("", d.put("list", list));
		}
		case "radar_app": {
			JSONArray list = new JSONArray(), as = st.getJSONArray("apps");
			for (int i = 0; i < as.length(); i++) {
				JSONObject a = as.getJSONObject(i);
				list.put(new JSONObject().put("appId", a.get("appId")).put("logo", a.get("logo")).put("name", a.get("name")));
			}
			return ok("", d.put("list", list));
		}
		case "review_list_url": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray rs = st.getJSONArray("reviews");
			for (int i = rs.length() - 1; i >= 0; i--)
				if (rs.getJSONObject(i).getString("appId").equals(p.get("appId")))
					rows.add(rs.getJSONObject(i));
			return ok("", page(p, rows));
		}
		case "review_app_url": {
			if (app(p.get("appId")) == null)
				return err("应用不存在");
			if (str(p.get("content")).trim().isEmpty())
				return err("评论内容不能为空");
			String nick = u == null ? "游客" : !u.getString("nick").isEmpty() ? u.getString("nick") : u.getString("mobile");
			st.getJSONArray("reviews").put(new JSONObject().put("appId", num(p.get("appId"), 0)).put("nick", nick)
					.put("content", p.get("content")).put("sendTime", now()).put("score", p.get("score")));
			return ok("评论成功", null);
		}
		case "change_task_url": {
			JSONObject a = app(p.get("appId"));
			if (a == null || u == null)
				return err(a == null ? "应用不存在" : "请先登录");
			JSONObject s = u.getJSONObject("apps").optJSONObject(a.getString("appId"));
			if (s == null)
				u.getJSONObject("apps").put(a.getString("appId"), s = new JSONObject().put("state", "").put("completeState", ""));
			int n = Math.min(num(p.get("state"), 0), a.getInt("finalState")), cur = num(s.getString("state"), 0);
			if (n == 1 && cur == 0)
				a.put("downCount", a.getInt("downCount") + 1);
			if (n > cur)
				s.put("state", "" + n);
			if (n == a.getInt("finalState") && s.getString("completeState").isEmpty()) {
				s.put("completeState", "" + n);
				earn(u, a.getInt("reward"), TASK, "试玩应用：" + a.getString("name"));
				complete(u, 1, a.getString("appId"));
			}
			return ok("状态已更新", d.put("appInfo", appRow(a, u)));
		}
		case "task_list_url": {
			if (u == null)
				return err("请先登录");
			JSONArray list = new JSONArray(), ts = st.getJSONArray("tasks");
			for (int i = 0; i < ts.length(); i++) {
				JSONObject t = ts.getJSONObject(i);
				String done = u.getJSONObject("done").optString(taskKey(t), "");
				if (done.isEmpty() == (num(p.get("state"), 0) == 0))
					list.put(new JSONObject(t.toString()).put("completeTime", done));
			}
			return ok("", d.put("taskList", list));
		}

		// ---- 签到、红包、刮牛彩、刮刮卡
		case "sign_check_url": {
			if (u == null)
				return err("请先登录");
			JSONArray list = new JSONArray(), ss = u.getJSONArray("signs");
			for (int i = 0; i < ss.length(); i++)
				list.put(new JSONObject().put("date", ss.get(i)));
			return ok("", d.put("isSign", "" + signed(u, today())).put("signNum", streak(u))
					.put("signReward", u.optInt("signReward")).put("signCount", rates.getInt("signBase")).put("signList", list));
		}
		case "sign_url": {
			if (u == null)
				return err("请先登录");
			if (signed(u, today()))
				return err("今天已经签到过了");
			int reward = rates.getInt("signBase") * Math.min(streak(u) + 1, 3);
			u.getJSONArray("signs").put(now());
			u.put("signReward", u.optInt("signReward") + reward);
			earn(u, reward, TASK, "签到奖励");
			complete(u, 2, null);
			return ok("签到成功，获得" + reward + "牛币", null);
		}
		case "radar_red":
			if (u == null)
				return err("请先登录");
			return today().equals(u.optString("red")) ? err("今天的红包已经领过了") : ok("", d.put("redUserId", "10000"));
		case "reward_red": {
			if (u == null)
				return err("请先登录");
			if (today().equals(u.optString("red")))
				return ok("今天的红包已经领过了", d.put("num", 0));
			JSONArray rs = st.getJSONArray("redPackets");
			int n = rs.getInt(redIdx++ % rs.length());
			u.put("red", today());
			earn(u, n, GAME, "雷达红包");
			complete(u, 7, null);
			return ok("恭喜你抢到" + n + "牛币", d.put("num", n));
		}
		case "get_ticket_url": {
			JSONArray list = new JSONArray(), ws = st.getJSONArray("winners");
			for (int i = ws.length() - 1; i >= 0 && list.length() < 10; i--)
				list.put(ws.get(i));
			return ok("", d.put("winTicketList", list));
		}
		case "ready_ticket_url": {
			if (u == null)
				return err("请先登录");
			int count = lotCount(u);
			if (count >= rates.getInt("lotteryMax"))
				return err("今天的刮奖次数已用完，明天再来吧");
			JSONObject t = u.optJSONObject("ticket");
			if (t == null)
				u.put("ticket", t = prize());
			return ok("", d.put("needBandr", "" + rates.getInt("lotteryCost")).put("count", count)
					.put("bandrNum", "" + t.getInt("bandrNum")).put("bandrCount", "" + (u.getInt("bandrCount") + u.getInt("bandrNum")))
					.put("ticketClass", t.get("grade")).put("ticketPromt", promt(t)));
		}
		case "make_ticket_url": {
			if (u == null)
				return err("请先登录");
			int count = lotCount(u);
			if (count >= rates.getInt("lotteryMax"))
				return err("今天的刮奖次数已用完，明天再来吧");
			if (count >= rates.getInt("lotteryFree") && !spend(u, rates.getInt("lotteryCost"), GAME, "刮牛彩"))
				return err("牛币余额不足，请充值或完成任务");
			JSONObject t = u.optJSONObject("ticket");
			if (t == null)
				t = prize();
			u.remove("ticket");
			u.put("lotCount", count + 1);
			int n = t.getInt("bandrNum");
			if (n > 0) {
				earn(u, n, GAME, "刮牛彩中奖");
				if (!u.getString("mobile").isEmpty())
					st.getJSONArray("winners").put(new JSONObject().put("mobile", u.getString("mobile")).put("bandrNum", n));
			}
			complete(u, 8, null);
			return ok("刮奖成功", d.put("giftName", t.getString("giftName")).put("giftPromot", promt(t)).put("bandrNum", n)
					.put("count", count + 1));
		}
		case "ready_ggk_url": {
			if (u == null)
				return err("请先登录");
			JSONArray cs = u.getJSONArray("cards");
			if (cs.length() == 0)
				return err("您没有刮刮卡了，充值牛币可获赠刮刮卡");
			JSONObject c = cs.getJSONObject(0);
			return ok("", d.put("count", cs.length()).put("blowCardNum", "" + c.getInt("blowCardNum")).put("blowId", c.get("blowId")));
		}
		case "make_ggk_url": {
			if (u == null)
				return err("请先登录");
			JSONArray cs = u.getJSONArray("cards");
			for (int i = 0; i < cs.length(); i++)
				if (cs.getJSONObject(i).getString("blowId").equals(p.get("blowId"))) {
					int n = cs.getJSONObject(i).getInt("blowCardNum");
					cs.remove(i);
					earn(u, n, GAME, "刮刮卡");
					complete(u, 9, null);
					return ok("恭喜你刮中" + n + "牛币", d.put("bandrNum", n).put("count", cs.length()));
				}
			return err("刮刮卡不存在或已刮过");
		}

		// ---- 牛币：汇率、提现、赠送流量、兑换卡、牛流宝、收支
		case "convert_url":
			return ok("", null).put("num", "1".equals(p.get("type")) ? rates.get("recharge") : rates.get("withdraw"));
		case "make_bandr_url": {
			if (u == null)
				return err("请先登录");
			int n = num(p.get("bandrNum"), 0);
			if (n < rates.getInt("withdrawMin"))
				return err("提现牛币不能少于" + rates.getInt("withdrawMin"));
			if (str(p.get("account")).isEmpty())
				return err("账号不能为空");
			if (u.getInt("bandrCount") < n)
				return err("可提现的牛币不足");
			u.put("bandrCount", u.getInt("bandrCount") - n);
			rec(u, WITHDRAW, 2, n, "提现到" + ("2".equals(p.get("type")) ? "财付通" : "支付宝") + p.get("account"));
			return ok("提现申请已提交，预计3个工作日内到账", null);
		}
		case "card_url": {
			boolean served = false;
			JSONArray areas = st.getJSONArray("giveAreas");
			for (int i = 0; i < areas.length(); i++)
				served |= mobile.length() == 11 && mobile.startsWith(areas.getString(i));
			return ok(served ? "请选择赠送面额" : "该号码不在服务范围内",
					d.put("pageData", served ? st.getJSONArray("giveCards") : JSONObject.NULL));
		}
		case "giveflow_url_new": {
			JSONObject c = card("giveCards", p.get("cardId"));
			if (u == null || c == null)
				return err(u == null ? "请先登录" : "没有这种流量卡");
			if (!spend(u, c.getInt("conversionPrice"), GIVE, "赠送" + c.getString("blowNum") + "流量给" + mobile))
				return err("牛币余额不足，请充值");
			return ok("赠送成功，流量将在24小时内到账", null);
		}
		case "flow_card_url":
			return ok("", d.put("list", st.getJSONArray("flowCards")));
		case "video_card_url":
			return ok("", d.put("list", st.getJSONArray("videoCards")));
		case "bandr_flow_url":
		case "bandr_video_url": {
			JSONObject c = card(name.equals("bandr_flow_url") ? "flowCards" : "videoCards", p.get("cardId"));
			if (u == null || c == null)
				return err(u == null ? "请先登录" : "没有这种卡");
			if (!spend(u, c.getInt("conversionPrice"), EXCHANGE, "兑换" + c.getString("title")))
				return err("牛币余额不足");
			return ok("兑换成功", null);
		}
		case "niuliubao_index_url": {
			if (u == null)
				return err("请先登录");
			accrue(u);
			double y = 0, w = 0, m = 0;
			LocalDate t = LocalDate.parse(today());
			JSONArray is = u.getJSONArray("interest");
			for (int i = 0; i < is.length(); i++) {
				LocalDate day = LocalDate.parse(is.getJSONObject(i).getString("day"));
				double a = is.getJSONObject(i).getDouble("amount");
				y += day.equals(t) ? a : 0;
				w += day.isAfter(t.minusDays(7)) ? a : 0;
				m += day.isAfter(t.minusDays(30)) ? a : 0;
			}
			double c = u.getDouble("cardinal"); // 牛流宝里没有牛币时本金为空串
			return ok("", d.put("bandr", new JSONObject().put("cardinal", c == 0 ? "" : r2(c)).put("yesterdayInterest", r2(y))
					.put("allInterest", r2(u.optDouble("allInterest", 0))).put("weekInterest", r2(w)).put("monthInterest", r2(m))
					.put("rate", rates.get("niuliubao"))));
		}
		case "niuliubao_into_url":
		case "niuliubao_out_url": {
			if (u == null)
				return err("请先登录");
			int n = num(p.get("bandrNum"), 0);
			if (n <= 0)
				return err("请输入正整数");
			accrue(u);
			double c = u.getDouble("cardinal");
			if (name.equals("niuliubao_into_url")) {
				if (!spend(u, n, NIULIUBAO, "转入牛流宝"))
					return err("牛币余额不足");
				u.put("cardinal", r2(c + n));
				return ok("转入成功", null);
			}
			if (n > c)
				return err("转出数额超过牛流宝余额");
			u.put("cardinal", r2(c - n));
			earn(u, n, NIULIUBAO, "牛流宝转出");
			return ok("转出成功", null);
		}
		case "payment_url": {
			if (u == null)
				return err("请先登录");
			int kind = num(p.get("resources"), 0);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray rs = u.getJSONArray("records");
			for (int i = rs.length() - 1; i >= 0; i--)
				if (kind == 0 || rs.getJSONObject(i).getInt("resources") == kind)
					rows.add(rs.getJSONObject(i));
			return ok("", page(p, rows));
		}
		}
		return err("没有这个接口");
	}

	// ---------------------------------------------------------------- 状态的小帮手

	static JSONObject ok(String desc, Object data) throws Exception {
		JSONObject r = new JSONObject().put("result", 200).put("desc", desc);
		return data == null ? r : r.put("data", data);
	}

	static JSONObject err(String desc) throws Exception {
		return new JSONObject().put("result", 400).put("desc", desc);
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	static int num(String s, int def) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static double r2(double x) {
		return Math.round(x * 100) / 100.0;
	}

	static String digits(int n) {
		String s = "";
		for (int i = 0; i < n; i++)
			s += rnd.nextInt(10);
		return s;
	}

	static String today() {
		return (date != null ? date : LocalDate.now()).toString();
	}

	static String now() {
		return today() + " " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
	}

	static void sms(String mobile, String text) {
		outbox.add(new String[] { mobile, text });
		System.out.println("[sms] to " + mobile + ": " + text);
	}

	static JSONObject userBy(String key, String val) throws Exception {
		JSONArray us = st.getJSONArray("users");
		for (int i = 0; val != null && !val.isEmpty() && i < us.length(); i++)
			if (us.getJSONObject(i).getString(key).equals(val))
				return us.getJSONObject(i);
		return null;
	}

	static JSONObject find(String key) throws Exception {
		JSONObject u = userBy("userId", key);
		return u != null ? u : userBy("mobile", key);
	}

	static JSONObject info(JSONObject u) throws Exception {
		JSONObject i = new JSONObject().put("id", u.get("userId"));
		for (String k : new String[] { "mobile", "userId", "bandrCount", "head", "nick", "sex", "age", "experience", "bandrNum" })
			i.put(k, u.get(k));
		return i;
	}

	static JSONObject newUser(String mobile, String password, String openId) throws Exception {
		JSONObject u = new JSONObject(st.getJSONObject("newUser").toString());
		u.put("userId", st.getInt("nextId")).put("mobile", mobile).put("password", password).put("openId", openId);
		st.put("nextId", st.getInt("nextId") + 1);
		st.getJSONArray("users").put(prepare(u));
		return u;
	}

	/** 每个用户自己的状态：收支、应用状态、完成的任务、签到、消息、刮刮卡、牛流宝收益 */
	static JSONObject prepare(JSONObject u) throws Exception {
		JSONArray ms = new JSONArray(st.getJSONArray("messages").toString());
		for (int i = 0; i < ms.length(); i++)
			ms.getJSONObject(i).put("read", false);
		return u.put("records", new JSONArray()).put("apps", new JSONObject()).put("done", new JSONObject())
				.put("signs", new JSONArray()).put("msgs", ms).put("cards", new JSONArray()).put("interest", new JSONArray())
				.put("accrued", today());
	}

	static void rec(JSONObject u, int kind, int type, Object count, String desc) throws Exception {
		u.getJSONArray("records").put(new JSONObject().put("resources", kind).put("createTime", now()).put("type", type)
				.put("count", count).put("desc", desc));
	}

	static void earn(JSONObject u, int n, int kind, String desc) throws Exception {
		u.put("bandrCount", u.getInt("bandrCount") + n);
		rec(u, kind, 1, n, desc);
	}

	/** 先花赚的牛币，再花充的；不够则拒绝 */
	static boolean spend(JSONObject u, int n, int kind, String desc) throws Exception {
		int c = u.getInt("bandrCount"), r = u.getInt("bandrNum");
		if (c + r < n)
			return false;
		u.put("bandrCount", c - Math.min(c, n)).put("bandrNum", r - (n - Math.min(c, n)));
		rec(u, kind, 2, n, desc);
		return true;
	}

	static void recharge(JSONObject u, int n) throws Exception {
		u.put("bandrNum", u.getInt("bandrNum") + n);
		rec(u, RECHARGE, 1, n, "充值牛币");
		grant(u, n == 100 ? 1 : n > 100 && n <= 300 ? 2 : n > 300 && n <= 500 ? 3 : n > 500 ? 4 : 0);
	}

	static void grant(JSONObject u, int n) throws Exception {
		JSONArray ps = st.getJSONArray("ggkPrizes");
		for (int i = 0; i < n; i++)
			u.getJSONArray("cards").put(new JSONObject().put("blowId", "" + (++seq)).put("blowCardNum", ps.getInt(ggkIdx++ % ps.length())));
	}

	static String taskKey(JSONObject t) throws Exception {
		return t.getString("taskId") + (t.optBoolean("daily") ? "@" + today() : "");
	}

	/** 完成该类任务（应用任务按appId）；应用任务的奖励由应用发，其余发任务的rewardNum */
	static void complete(JSONObject u, int type, String appId) throws Exception {
		JSONArray ts = st.getJSONArray("tasks");
		for (int i = 0; i < ts.length(); i++) {
			JSONObject t = ts.getJSONObject(i);
			if (t.getInt("taskType") != type || (appId != null && !appId.equals(t.getString("appId")))
					|| u.getJSONObject("done").has(taskKey(t)))
				continue;
			u.getJSONObject("done").put(taskKey(t), now());
			u.put("experience", u.getInt("experience") + 10);
			if (type != 1 && t.optInt("rewardNum") > 0)
				earn(u, t.optInt("rewardNum"), TASK, "完成任务：" + t.getString("taskName"));
		}
	}

	static JSONObject app(String appId) throws Exception {
		return card("apps", appId == null ? null : appId);
	}

	static JSONObject card(String list, String id) throws Exception {
		JSONArray cs = st.getJSONArray(list);
		for (int i = 0; i < cs.length(); i++)
			if (cs.getJSONObject(i).getString(list.equals("apps") ? "appId" : "cardId").equals(id))
				return cs.getJSONObject(i);
		return null;
	}

	static JSONObject appRow(JSONObject a, JSONObject u) throws Exception {
		JSONObject r = new JSONObject(a.toString());
		r.remove("images");
		JSONObject s = u == null ? null : u.getJSONObject("apps").optJSONObject(a.getString("appId"));
		return r.put("state", s == null ? "" : s.get("state")).put("completeState", s == null ? "" : s.get("completeState"));
	}

	static JSONObject page(Map<String, String> p, List<JSONObject> rows) throws Exception {
		int size = num(p.containsKey("pageCount") ? p.get("pageCount") : p.get("pageSize"), 10);
		int no = num(p.containsKey("pageNo") ? p.get("pageNo") : p.get("page"), 1);
		size = size > 0 ? size : 10;
		JSONArray d = new JSONArray();
		for (int i = Math.max(0, (no - 1) * size); i < Math.min(rows.size(), no * size); i++)
			d.put(rows.get(i));
		return new JSONObject().put("total_pages", (rows.size() + size - 1) / size).put("pageData", d); // 空列表 0 页
	}

	static boolean signed(JSONObject u, String day) throws Exception {
		JSONArray ss = u.getJSONArray("signs");
		for (int i = 0; i < ss.length(); i++)
			if (ss.getString(i).startsWith(day))
				return true;
		return false;
	}

	/** 连续签到天数（到今天，今天没签则到昨天） */
	static int streak(JSONObject u) throws Exception {
		LocalDate d = LocalDate.parse(today());
		if (!signed(u, d.toString()))
			d = d.minusDays(1);
		int n = 0;
		for (; signed(u, d.toString()); d = d.minusDays(1))
			n++;
		return n;
	}

	static int lotCount(JSONObject u) throws Exception {
		if (!today().equals(u.optString("lotDay")))
			u.put("lotDay", today()).put("lotCount", 0);
		return u.getInt("lotCount");
	}

	/** 奖品按种子顺序轮流抽出 */
	static JSONObject prize() throws Exception {
		JSONArray ps = st.getJSONArray("prizes");
		return new JSONObject(ps.getJSONObject(prizeIdx++ % ps.length()).toString());
	}

	static String promt(JSONObject t) throws Exception {
		if (!t.getString("giftName").isEmpty())
			return "恭喜你刮中了" + t.getString("giftName") + "！";
		return t.getInt("bandrNum") > 0 ? "恭喜你刮中了" + t.getInt("bandrNum") + "牛币！" : "很遗憾，没有刮中，再来一次吧";
	}

	/** 牛流宝：上次结算后的每一天按年利率 rate% 计息，利息滚入本金并记收入 */
	static void accrue(JSONObject u) throws Exception {
		LocalDate last = LocalDate.parse(u.getString("accrued")), t = LocalDate.parse(today());
		for (; last.isBefore(t); ) {
			last = last.plusDays(1);
			double i = r2(u.getDouble("cardinal") * st.getJSONObject("rates").getDouble("niuliubao") / 36500);
			if (i > 0) {
				u.put("cardinal", r2(u.getDouble("cardinal") + i)).put("allInterest", r2(u.optDouble("allInterest", 0) + i));
				u.getJSONArray("interest").put(new JSONObject().put("day", last.toString()).put("amount", i));
				rec(u, NIULIUBAO, 1, i, "牛流宝收益");
			}
		}
		u.put("accrued", t.toString());
	}

	// ---------------------------------------------------------------- 文件：PNG 图片和 APK

	static final String[] FONT = { "111101101101111", "010110010010111", "111001111100111", "111001111001111",
			"101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111",
			"111101111001111" };

	static byte[] file(String sub) throws IOException {
		// Any .apk path gets the same fixed 8192-byte body, made by repeating one short text line.
		// A real download server would send an installable package instead.
		if (sub.endsWith(".apk")) {
			byte[] b = new byte[8192];
			byte[] n = ("PK\3\4 stand-in apk " + sub + "\n").getBytes("UTF-8");
			for (int i = 0; i < b.length; i++)
				b[i] = n[i % n.length];
			return b;
		}
		if (sub.startsWith("/captcha/")) { // 4 位数字，3x5 点阵放大 4 倍
			String code = str(captchaPics.get(sub.substring(9).replace(".png", "")));
			int w = 72, h = 32;
			int[] px = new int[w * h];
			java.util.Arrays.fill(px, 0xE8F0FF);
			for (int k = 0; k < code.length(); k++)
				for (int y = 0; y < 20; y++)
					for (int x = 0; x < 12; x++)
						if (FONT[code.charAt(k) - '0'].charAt(y / 4 * 3 + x / 4) == '1')
							px[(6 + y) * w + 6 + k * 16 + x] = 0x203080;
			return png(w, h, px);
		}
		// Images are not stored files. Each path gets a diagonal two-tone pattern whose colour
		// comes from the path's hash, so different paths give different pictures. Paths containing
		// /img/ get a 90x160 picture and all others 96x96.
		boolean shot = sub.contains("/img/");
		int w = shot ? 90 : 96, h = shot ? 160 : 96, c = sub.hashCode() & 0xFFFFFF | 0x404040;
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++)
			px[i] = (i / w + i % w) % 24 < 12 ? c : c & 0xDFDFDF;
		return png(w, h, px);
	}

	static byte[] png(int w, int h, int[] rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int c = rgb[y * w + x];
				raw.write(c >> 16 & 255);
				raw.write(c >> 8 & 255);
				raw.write(c & 255);
			}
		}
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw.toByteArray());
		d.close();
		out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		byte[] t = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}
}
