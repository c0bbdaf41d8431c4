package net.youmi.android.a.h;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the offer-wall SDK's content cache used by LoadTask: text kept
 * in SharedPreferences under a key, with the time it stops being valid.
 */
final class t {

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("offers_cache", Context.MODE_PRIVATE);
	}

	/** The cached text of key, or def when there is none or it has expired. */
	static String a(Context context, String key, String def) {
		SharedPreferences sp = sp(context);
		if (sp.getLong(key + "#expires", 0L) < System.currentTimeMillis()) {
			return def;
		}
		return sp.getString(key, def);
	}

	/** Keeps value under key for ttl milliseconds. */
	static void a(Context context, String key, String value, long ttl) {
		sp(context).edit().putString(key, value)
				.putLong(key + "#expires", System.currentTimeMillis() + ttl).commit();
	}
}
