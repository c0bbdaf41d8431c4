/*
 * Stores and reads the push username and password in one private SharedPreferences file.
 * ServiceManager and NotificationService reach the same file through getPreferences. Each setter
 * commits synchronously, and each getter returns an empty string when nothing is stored.
 */
package org.elderen.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送账号和密码，保存在 client_preferences 中
 */
public class ConfigSharedPreference {

    public static final String SHARED_PREFERENCE_NAME = "client_preferences";

    public static final String XMPP_USERNAME = "XMPP_USERNAME";

    public static final String XMPP_PASSWORD = "XMPP_PASSWORD";

    public static void setUserName(Context context, String userName) {
        // commit writes synchronously, so the calling thread blocks until the value is stored.
        getPreferences(context).edit().putString(XMPP_USERNAME, userName).commit();
    }

    public static void setPassword(Context context, String password) {
        getPreferences(context).edit().putString(XMPP_PASSWORD, password).commit();
    }

    public static String getUserName(Context context) {
        return getPreferences(context).getString(XMPP_USERNAME, "");
    }

    public static String getPassword(Context context) {
        return getPreferences(context).getString(XMPP_PASSWORD, "");
    }

    /**
     * Package-private, so other classes in this package share the same file; MODE_PRIVATE limits
     * that file to this app.
     */
    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
