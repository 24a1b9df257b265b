/*
 * Wraps a named private preferences file. Each getInstance returns a new wrapper with its own
 * editor, and put calls stay pending until commit.
 */
package com.cn.sc.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesTool {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private SharedPreferencesTool(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// One editor per wrapper collects all puts, while reads go to the stored values and do not
		// see uncommitted puts.
		editor = preferences.edit();
	}

	public static SharedPreferencesTool getInstance(Context context, String name) {
		// No caching: two calls give two editors whose commits are separate.
		return new SharedPreferencesTool(context, name);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
	}

	public void putInt(String key, int value) {
		editor.putInt(key, value);
	}

	public boolean commit() {
		return editor.commit();
	}

}
