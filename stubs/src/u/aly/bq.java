// A stand-in for the analytics library's reply (u.aly.bq): a reply built from the server's JSON.
package u.aly;

import org.json.JSONObject;

public class bq {

	public bq(JSONObject json) {
	}
}
