/*
 * Construction loads the push server's properties and writes XMPP_HOST and XMPP_PORT into the
 * shared preferences. NotificationService reads those keys when it connects, so a ServiceManager
 * must be built before startService is called. Start and stop use explicit Intents aimed at
 * NotificationService.
 */
package org.elderen.client;

import android.content.Context;
import android.content.Intent;

import com.jalnovel.gxt.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import x.y.afinal.app.DLog;

/**
 * 启动和停止推送服务。推送服务器的地址(xmppHost, xmppPort)读自 res/raw/elderen，
 * 保存到 client_preferences 供 NotificationService 使用。
 */
public final class ServiceManager {

    private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);

    public static final String XMPP_HOST = "XMPP_HOST";

    public static final String XMPP_PORT = "XMPP_PORT";

    private Context context;

    public ServiceManager(Context context) {
        this.context = context;
        Properties props = new Properties();
        try {
            InputStream in = context.getResources().openRawResource(R.raw.elderen);
            props.load(in);
            in.close();
        } catch (IOException e) {
            DLog.e(LOGTAG, "Could not read res/raw/elderen: " + e);
        }
        // Runs even after a read failure. A missing or non-numeric xmppPort makes Integer.parseInt
        // throw NumberFormatException out of the constructor.
        ConfigSharedPreference.getPreferences(context).edit()
                .putString(XMPP_HOST, props.getProperty("xmppHost"))
                .putInt(XMPP_PORT, Integer.parseInt(props.getProperty("xmppPort")))
                .commit();
    }

    /**
     * 启动推送服务，服务已在运行时不会重复连接
     */
    public void startService() {
        context.startService(new Intent(context, NotificationService.class));
    }

    public void stopService() {
        // Stopping runs the service's onDestroy, which closes its socket; a later startService
        // creates a new instance that connects again.
        context.stopService(new Intent(context, NotificationService.class));
    }
}
