/*
 * Application subclass holding process-wide FinalDb, FinalBitmap and FinalHttp objects in static
 * fields. onCreate builds the HTTP client and bitmap loader from Configure values, while the
 * database waits for the first getDbInstance call. Each getter builds its object when the field is
 * null and otherwise returns the existing one.
 */
package x.y.afinal.app;

import android.app.Application;
import android.content.Context;

import com.jalnovel.gxt.R;

import x.y.afinal.FinalBitmap;
import x.y.afinal.FinalDb;
import x.y.afinal.FinalHttp;

public class BaseApplication extends Application {

    private static FinalDb mFinalDb = null;
    private static FinalBitmap mFinalBitmap = null;
    private static FinalHttp mFinalHttp = null;
    public AppManager appManager;
    public CrashHandler crashHandler;


    @Override
    public void onCreate() {
        super.onCreate();

        initBaseHandle();

        initHttp();

        initBitmap(getApplicationContext());
    }

    private void initBaseHandle() {
        appManager = AppManager.getAppManager();
    }

    /**
     * The context is used only on the first call; later calls return the existing database
     * whatever context is passed.
     */
    public static FinalDb getDbInstance(Context context) {
        if (mFinalDb == null) {
            initDB(context);
        }
        return mFinalDb;
    }

    public static FinalBitmap getBitmapInstance(Context context) {
        if (mFinalBitmap == null) {
            initBitmap(context);
        }
        return mFinalBitmap;
    }

    public static FinalHttp getHttpInstance() {
        if (mFinalHttp == null) {
            initHttp();
        }
        return mFinalHttp;
    }

    private static void initHttp() {
        mFinalHttp = new FinalHttp();
        // Adds a header named by Configure.header with the value Configure.charset,
        // Accept-Charset: UTF-8 by default.
        mFinalHttp.addHeader(Configure.header, Configure.charset);
        mFinalHttp.configCharset(Configure.charset);
        mFinalHttp.configCookieStore(null);
        // With Configure's defaults this means one retry and a 5000 ms timeout.
        mFinalHttp.configRequestExecutionRetryCount(Configure.requestExecutionRetryCount);
        mFinalHttp.configTimeout(Configure.timeOut);
        mFinalHttp.configUserAgent(Configure.userAgent);
    }

    private static void initBitmap(Context context) {
        mFinalBitmap = FinalBitmap.create(context);
        mFinalBitmap.configBitmapLoadThreadSize(Configure.bitmapLoadThreadSize);
        mFinalBitmap.configDiskCachePath(Configure.IMAGE_PATH);
        // Receives bitmapMemorySize, 10485760 bytes or 10 × 1024 × 1024, as the disk cache size.
        mFinalBitmap.configDiskCacheSize(Configure.bitmapMemorySize);
        mFinalBitmap.configLoadfailImage(R.drawable.ic_loading_default);
        mFinalBitmap.configLoadingImage(R.drawable.ic_loading_default);
    }

    private static void initDB(Context context) {
        mFinalDb = FinalDb.create(context,
                Configure.dbTargetDirectory, Configure.dbName,
                Configure.isDebug, Configure.dbVersion, null);
    }

}
