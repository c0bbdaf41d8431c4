/*
 * Global, mutable static settings: database, bitmap loader and HTTP defaults read by
 * BaseApplication, plus screen metrics and cache paths filled in by init from an activity. init
 * acts only while a screen metric is still zero, so normally the first call measures the display
 * and builds the paths, putting most under external storage when it is mounted and under the app
 * cache directory otherwise. The class also offers a connectivity check and a MAC lookup.
 */
package x.y.afinal.app;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.jalnovel.gxt.R;

import java.io.File;

import x.y.afinal.utils.Utils;

/**
 * 通用配置
 */
public class Configure {

    private static String TAG = "Configure_Task";

    /**
     * APPNAME must stay declared above dbName and DEFUALT_CACHE_DIR, which read it during class
     * initialisation.
     */
    private static String APPNAME = "gxt";
    // 数据库
    public static String dbName = APPNAME;
    public static String dbTargetDirectory = "/data/data/com.jalnovel.gxt";//data/data下的程序文件夹
    public static boolean isDebug = true;
    public static int dbVersion = 1;

    // bitmap
    public static int bitmapLoadThreadSize = 5;
    /**
     * 10 × 1024 × 1024 bytes; BaseApplication passes it as the bitmap disk cache size.
     */
    public static int bitmapMemorySize = 10485760;//10M
    public static int loadingImage = R.drawable.ic_launcher;
    // 屏幕width,height,density等
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float screenDensity = 0;
    //  FinalHttp 配置
    public static String header = "Accept-Charset";
    public static String charset = "UTF-8";// HTTP.UTF_8
    public static int requestExecutionRetryCount = 1;
    public static int timeOut = 5000;
    public static String userAgent = "Mozilla/5.0";



    // MAC地址
    public static String MAC = "";
    // 当前的应用程序所在的路径
    public static String APPPATH = "";
    // 缓存的路径
    public static String CACHE = "";
    // 缓存图片路径
    public static String IMAGE_PATH = "";
    // 缓存录音的路径
    public static String VOICE_PATH = "";

    /**
     * With APPNAME "gxt" and "/" as separator this is "/gxt/temp/", the segment appended to the
     * storage root below.
     */
    public static final String DEFUALT_CACHE_DIR = File.separator + APPNAME
            + File.separator + "temp" + File.separator;

    public static String APP_SDCARD_ROOT_PATH = "";

    public static void init(Activity context) {

        // Zero marks an unset metric; once all three are filled, later calls skip the whole block,
        // so the first successful call fixes the paths.
        if (screenDensity == 0 || screenWidth == 0 || screenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenDensity = dm.density;
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;

            APP_SDCARD_ROOT_PATH = isSDCard() ? Environment
                    .getExternalStorageDirectory().getPath() + DEFUALT_CACHE_DIR + File.separator : context.getCacheDir().getPath()
                    + DEFUALT_CACHE_DIR;

            // For example, when storage is unmounted and the cache dir is /data/data/app/cache,
            // CACHE becomes /data/data/app/cache/gxt/temp/data/.
            CACHE = isSDCard() ? Environment
                    .getExternalStorageDirectory().getPath() + DEFUALT_CACHE_DIR + "data" + File.separator
                    : context.getCacheDir().getPath()
                    + DEFUALT_CACHE_DIR + "data" + File.separator;

            // APPPATH always uses the internal cache directory, whatever the storage state.
            APPPATH = context.getCacheDir().toString() + File.separator;
            IMAGE_PATH = isSDCard() ? Environment
                    .getExternalStorageDirectory().getPath() + DEFUALT_CACHE_DIR + "images" + File.separator
                    : context.getCacheDir().getPath() + DEFUALT_CACHE_DIR + "images" + File.separator;

            VOICE_PATH = isSDCard() ? Environment
                    .getExternalStorageDirectory().getPath() + DEFUALT_CACHE_DIR + "voice" + File.separator
                    : context.getCacheDir().getPath() + DEFUALT_CACHE_DIR + "voice" + File.separator;
            // Creates the image, voice and data folders; APP_SDCARD_ROOT_PATH and APPPATH get no
            // createFolder call here.
            Utils.createFolder(IMAGE_PATH);
            Utils.createFolder(VOICE_PATH);
            Utils.createFolder(CACHE);

            DLog.d("PATH", APPPATH);
            DLog.d("IMAGE_PATH", IMAGE_PATH);
            DLog.d("CACHE", CACHE);
        }
    }

    /**
     * 判断sd是否存在
     *
     * @return true if the external storage is available, false otherwise
     */
    public static boolean isSDCard() {
        // Only the exact MEDIA_MOUNTED state counts, so a card mounted read-only gives false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }


    /**
     * 网络是否可用，是否已经连接
     *
     * @param ctx
     * @return
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is logged and falls through to return false.
        if (manager == null) {
            DLog.i(TAG, "Unavailabel");
        } else {
            NetworkInfo[] info = manager.getAllNetworkInfo();
            if (info != null) {
                // Returns true at the first network of any type whose state is CONNECTED;
                // CONNECTING and other states do not count.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        DLog.i("NetWorkState", "Availabel");
                        return true;
                    }

                }
            }
        }
        return false;
    }

    public static boolean isWIFI(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        return false;
    }

    /**
     * 获取mac地址
     */
    public void getWifiMacAddress(Context context) {
        // An instance method that stores the result in the static MAC field and returns nothing,
        // so callers read Configure.MAC afterwards.
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            MAC = wifiInfo.getMacAddress();
        }

    }

}
