/*
 * Static wrapper over one SharedPreferences file and a single shared editor. init must run first,
 * because before it the null fields make every save or get throw NullPointerException. Each save
 * puts one typed value and commits at once, and getters fall back to 0, false or "" for missing
 * keys.
 */
package x.y.afinal.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public class BaseSharePreference {

	private static SharedPreferences preferences = null;
	private static SharedPreferences.Editor editor = null;

	public static void init(Context context) {
		// A later init call replaces both fields, so all later saves and reads go to the newly
		// chosen file.
		preferences = context.getSharedPreferences("System", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public static void init(Context context, String configName) {
		preferences = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	/**
	 * 保存String
	 */
	public static void save(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 读取String
	 */
	public static String getString(String key) {
		return preferences.getString(key, "");

	}

	/**
	 * 保存Int
	 *
	 * @param key
	 * @param value
	 */
	public static void save(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * 保存float
	 *
	 * @param key
	 * @param value
	 */
	public static void save(String key, double value) {
		// The value is narrowed to float, so digits beyond float precision are lost; 0.1 comes
		// back from getFloat as 0.1f, about 0.100000001.
		editor.putFloat(key, (float) value);
		editor.commit();
	}

	/**
	 * 读取Int
	 *
	 * @param key
	 */
	public static int getInt(String key) {

		return preferences.getInt(key, 0);
	}

	/**
	 * 读取 float
	 *
	 * @param key
	 */
	public static Float getFloat(String key) {

		return preferences.getFloat(key, (float) 0.0);
	}

	/**
	 * 存储long类型数据
	 *
	 * @param key
	 * @param value
	 */
	public static void save(String key, Long value) {
		// Auto-unboxing means a null value throws NullPointerException here.
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * 获取long型数据
	 *
	 * @param key
	 */
	public static long getLong(String key) {

		return preferences.getLong(key, 0);
	}

	public static Boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public static void save(String key, boolean bool) {
		editor.putBoolean(key, bool);
		editor.commit();
	}
}
