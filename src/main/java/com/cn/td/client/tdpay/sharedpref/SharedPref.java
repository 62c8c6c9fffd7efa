/*
 * Wraps one private SharedPreferences file chosen by name. String, int and boolean getters take
 * defaults, and setters write synchronously.
 */
package com.cn.td.client.tdpay.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置，保存在 SharedPreferences 中
 */
public class SharedPref {
	private final SharedPreferences sp;

	private SharedPref(SharedPreferences sp) {
		this.sp = sp;
	}

	public static SharedPref getInstance(String name, Context context) {
		// Each call creates a new wrapper, but the same name gives the same SharedPreferences
		// store, so the wrappers see each other's writes.
		return new SharedPref(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	/** 没有时为"" */
	public String getSharePrefString(String key) {
		return sp.getString(key, "");
	}

	public String getSharePrefString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putSharePrefString(String key, String value) {
		// commit() writes to disk before returning, so a later read, even after a restart, sees
		// the value.
		sp.edit().putString(key, value).commit();
	}

	public int getSharePrefInteger(String key) {
		// A missing key reads as 0.
		return sp.getInt(key, 0);
	}

	public int getSharePrefInteger(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putSharePrefInteger(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public boolean getSharePrefBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putSharePrefBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
