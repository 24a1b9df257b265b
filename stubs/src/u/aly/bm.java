// A stand-in for the analytics library's request (u.aly.bm): the URL to post to and its JSON body.
package u.aly;

import org.json.JSONObject;

public class bm {

	private final String url;
	private final JSONObject body;

	public bm(String url, JSONObject body) {
		this.url = url;
		this.body = body;
	}

	public String b() {
		return url;
	}

	public JSONObject a() {
		return body;
	}
}
