/*
 * Keeps one plain TCP connection to the push server on a worker thread started in onCreate.
 * connect reads the host and port that ServiceManager stored, sends the login line, then turns
 * each received line into a broadcast for the receiver registered in onCreate. The socket and
 * stopped fields are shared between the worker and the main thread under the instance lock. This
 * lets onDestroy close the socket and end the blocking read. Once the stream ends or fails, the
 * service stays disconnected for the rest of its life.
 */
package org.elderen.client;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import x.y.afinal.app.DLog;

/**
 * 推送服务：注册 NotificationReceiver，连接推送服务器，登录后把收到的每条通知
 * (一行JSON {"id","apiKey","title","message","uri"}) 广播为 SHOW_NOTIFICATION。
 */
public class NotificationService extends Service {

    private static final String LOGTAG = LogUtil.makeLogTag(NotificationService.class);

    public static final String ACTION_SHOW_NOTIFICATION = "org.elderen.client.SHOW_NOTIFICATION";

    private NotificationReceiver notificationReceiver = new NotificationReceiver();

    private Socket socket;

    /**
     * Set only by disconnect and never cleared, so one instance connects at most once.
     */
    private boolean stopped;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the worker thread starts, so the receiver exists before the first
        // broadcast can be sent.
        registerReceiver(notificationReceiver, new IntentFilter(ACTION_SHOW_NOTIFICATION));
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        // Closing the socket makes the worker's blocked readLine throw, which ends connect; the
        // receiver is unregistered only after that.
        disconnect();
        unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }

    private void connect() {
        SharedPreferences prefs = ConfigSharedPreference.getPreferences(this);
        String host = prefs.getString(ServiceManager.XMPP_HOST, null);
        int port = prefs.getInt(ServiceManager.XMPP_PORT, 0);
        Socket s = new Socket();
        // Checking and storing under the same lock that disconnect takes covers both orders. If
        // onDestroy ran first, connect returns without opening anything; otherwise disconnect sees
        // this socket and closes it.
        synchronized (this) {
            if (stopped) {
                return;
            }
            socket = s;
        }
        try {
            s.connect(new InetSocketAddress(host, port));
            OutputStream out = s.getOutputStream();
            // Login is a single UTF-8 line: the username, a space, the password, then a newline.
            out.write((ConfigSharedPreference.getUserName(this) + " "
                    + ConfigSharedPreference.getPassword(this) + "\n").getBytes("UTF-8"));
            out.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                DLog.d(LOGTAG, "received: " + line);
                // Each line must be one JSON object; a key missing from it gives a null extra.
                JSONObject obj = JSON.parseObject(line);
                Intent intent = new Intent(ACTION_SHOW_NOTIFICATION);
                intent.putExtra("NOTIFICATION_ID", obj.getString("id"));
                intent.putExtra("NOTIFICATION_API_KEY", obj.getString("apiKey"));
                intent.putExtra("NOTIFICATION_TITLE", obj.getString("title"));
                intent.putExtra("NOTIFICATION_MESSAGE", obj.getString("message"));
                intent.putExtra("NOTIFICATION_URI", obj.getString("uri"));
                sendBroadcast(intent);
            }
        } catch (IOException e) {
            // Reached when the server or disconnect closes the socket. The finally block calls
            // disconnect either way, and a second call is harmless.
            DLog.d(LOGTAG, "push connection closed: " + e);
        } finally {
            disconnect();
        }
    }

    private synchronized void disconnect() {
        stopped = true;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
