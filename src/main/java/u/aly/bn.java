/*
 * Reads a JSON reply: SUCCESS when its "status" or "success" field equals "ok", ignoring case,
 * otherwise FAIL.
 */
package u.aly;

import org.json.JSONObject;

public class bn extends bq {
    public bn.a status;
    public bn(JSONObject json) {
        super(json);
        if( "ok".equalsIgnoreCase(json.optString("status")) || "ok".equalsIgnoreCase(json.optString("success"))) {
            status = a.SUCCESS;
        }else
            status = a.FAIL;
    }
    public static enum a {SUCCESS, FAIL}
}
