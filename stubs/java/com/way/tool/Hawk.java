/*
 * Stand-in for the Hawk key-value store (com.way.tool), which no registry serves: keeps objects across
 * restarts as Gson text in SharedPreferences, each beside its class name.
 */
package com.way.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class Hawk {
	private static final Gson GSON = new Gson();
	private static SharedPreferences prefs;

	public static void initWithoutEncryption(Context context, LogLevel logLevel) {
		prefs = context.getSharedPreferences("Hawk", Context.MODE_PRIVATE);
	}

	/** null 删除该键 */
	public static void put(String key, Object value) {
		if (value == null) {
			prefs.edit().remove(key).commit();
		} else {
			prefs.edit().putString(key, value.getClass().getName() + "\n" + GSON.toJson(value)).commit();
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(String key) {
		String stored = prefs.getString(key, null);
		if (stored == null) {
			return null;
		}
		int split = stored.indexOf('\n');
		try {
			return (T) GSON.fromJson(stored.substring(split + 1), Class.forName(stored.substring(0, split)));
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static <T> T get(String key, T defaultValue) {
		T value = get(key);
		return value == null ? defaultValue : value;
	}

	public static boolean contains(String key) {
		return prefs.contains(key);
	}
}
