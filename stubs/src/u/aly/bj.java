// A stand-in for the analytics library's logger (u.aly.bj).
package u.aly;

import android.util.Log;

public class bj {

	public static void b(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}
}
