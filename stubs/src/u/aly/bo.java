// A stand-in for the analytics library's sender (u.aly.bo): posts a request's JSON body and
// builds the reply class from the JSON answer; null when there is no answer or on any error.
package u.aly;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class bo {

	private static final String TAG = bo.class.getName();

	public <T extends bq> T a(bm request, Class<T> replyClass) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.b()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(request.a().toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			in.close();
			String text = buf.toString("UTF-8").trim();
			if (text.length() == 0)
				return null;
			return replyClass.getConstructor(JSONObject.class).newInstance(new JSONObject(text));
		} catch (Exception e) {
			bj.b(TAG, "", e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
