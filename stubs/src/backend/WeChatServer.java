// A stand-in for WeChat's sign-in server (https://api.weixin.qq.com, pointed at this machine by the hosts file):
// it issues the codes the WeChat stand-in hands to the app, and /sns/oauth2/access_token turns a code it
// issued into an access token and the openid of the account it was issued for; any other code is refused.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class WeChatServer {

	/** 发出的code -> openid；放在System属性里，Robolectric的各个类加载器看到同一份 */
	@SuppressWarnings("unchecked")
	static Map<String, String> codes() {
		synchronized (System.getProperties()) {
			Object m = System.getProperties().get("wechat.codes");
			if (m == null)
				System.getProperties().put("wechat.codes", m = new ConcurrentHashMap<String, String>());
			return (Map<String, String>) m;
		}
	}

	/** 微信客户端为登录在它上面的账号要一个授权code */
	public static String issueCode(String openId) {
		String code = UUID.randomUUID().toString().replace("-", "");
		codes().put(code, openId);
		return code;
	}

	/** 在后端的HTTPS服务器（443端口，同一地址）上加上这个路径 */
	static void start(HttpsServer s) {
		s.createContext("/sns/oauth2/access_token", ex -> token(ex));
	}

	static void token(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = new HashMap<String, String>();
			Backend.parse(ex.getRequestURI().getRawQuery(), p);
			// Only the code parameter is read, so appid, secret and grant_type, which WeChat's
			// endpoint checks, are ignored, and a code stays valid after use, unlike WeChat's
			// codes, which work once.
			String openId = codes().get(String.valueOf(p.get("code")));
			JSONObject r = openId == null ? new JSONObject().put("errcode", 40029).put("errmsg", "invalid code")
					: new JSONObject().put("access_token", UUID.randomUUID().toString()).put("expires_in", 7200)
							.put("openid", openId);
			System.out.println("[wechat] access_token code=" + p.get("code") + " -> " + r);
			Backend.send(ex, "application/json", r.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}
}
