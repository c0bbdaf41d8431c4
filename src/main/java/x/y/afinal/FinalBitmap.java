/*
 * Loads images into ImageViews on a fixed pool of daemon threads, created on first use, and posts
 * results back through a main-looper Handler. display records each view's latest uri before
 * queuing work. The posted result is shown only if that uri is still the latest request for the
 * view. getFile treats a uri not starting with http as a file path. Otherwise it downloads to a
 * temp file, renames it into the cache under the uri's hash code, then trims the cache by age. The
 * config methods return this so calls can be chained.
 */
package x.y.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import x.y.afinal.utils.Utils;

/**
 * 图片加载：先显示加载中的图片，在后台线程把网络图片下载到磁盘缓存（文件名由url得出），
 * 解码后在主线程显示；失败时显示加载失败的图片。不是http开头的uri按本地文件读取
 */
public class FinalBitmap {

	private Context context;
	private int threadSize = 3;
	private String cachePath;
	/**
	 * Defaults to 50 MiB, which is 52,428,800 bytes; configDiskCacheSize takes an int, so the
	 * largest size it can set is about 2 GiB.
	 */
	private long cacheSize = 50 * 1024 * 1024;
	private int loadingImage;
	private int loadfailImage;
	private ExecutorService executor;
	private Handler handler = new Handler(Looper.getMainLooper());
	/** 每个ImageView最后一次要显示的uri，复用的View只显示最后请求的图片 */
	private Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	private FinalBitmap(Context context) {
		// Keeps the application context, so the loader never holds on to an Activity.
		this.context = context.getApplicationContext();
		cachePath = new File(context.getCacheDir(), "afinalCache").getPath();
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		threadSize = size;
		return this;
	}

	/**
	 * 磁盘缓存的目录，为空时不改变
	 */
	public FinalBitmap configDiskCachePath(String path) {
		if (!TextUtils.isEmpty(path))
			cachePath = path;
		return this;
	}

	public FinalBitmap configDiskCacheSize(int size) {
		cacheSize = size;
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public void display(ImageView imageView, String uri) {
		display(imageView, uri, 0, 0);
	}

	/**
	 * type是调用者的类型标记（ClassGroupAdapter按mobileType传1或2），图片的加载与它无关
	 */
	public void display(ImageView imageView, String uri, int type) {
		display(imageView, uri);
	}

	/**
	 * 按宽高缩小取样后显示
	 */
	public void display(final ImageView imageView, final String uri, final int width, final int height) {
		// Recorded first, so a later display on the same view overrides this request; the weak
		// keys let a discarded view be garbage-collected.
		requests.put(imageView, uri);
		imageView.setImageResource(loadingImage);
		// The pool is built on the first display only, so configBitmapLoadThreadSize has no effect
		// after that.
		if (executor == null) {
			executor = Executors.newFixedThreadPool(threadSize, new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "FinalBitmap");
					t.setDaemon(true);
					return t;
				}
			});
		}
		executor.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					// Any exception, from the download or the decode, leaves bitmap null, so the
					// fail image is shown.
					bitmap = Utils.convertToBitmap(getFile(uri).getPath(), width, height);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					public void run() {
						// Drops stale results. For example, a reused row asks for A and then B; if
						// A finishes first, requests holds B, so A is ignored and the loading
						// image stays until B arrives.
						if (!uri.equals(requests.get(imageView)))
							return;
						// Removed once handled, so the map keeps only pending requests.
						requests.remove(imageView);
						if (result != null)
							imageView.setImageBitmap(result);
						else
							imageView.setImageResource(loadfailImage);
					}
				});
			}
		});
	}

	/**
	 * 本地文件直接返回；网络图片不在磁盘缓存中时先下载
	 */
	private File getFile(String uri) throws IOException {
		// Any uri not starting with http is read as a local path; https uris also start with http,
		// so they are downloaded too.
		if (!uri.startsWith("http"))
			return new File(uri);
		File dir = new File(cachePath);
		// Named by the uri's decimal hashCode, so equal uris always map to one file, and different
		// uris with equal hash codes map to that same file as well.
		File file = new File(dir, String.valueOf(uri.hashCode()));
		if (file.exists())
			return file;
		dir.mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		// Any status of 300 or more fails the load before anything is written.
		if (conn.getResponseCode() >= 300)
			throw new IOException("response status error code:" + conn.getResponseCode());
		// A per-thread temp name stops two threads fetching the same uri from writing into one
		// file. Other loads never see a half-written cache file, because file.exists becomes true
		// only at the rename.
		File tmp = new File(dir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(tmp);
		byte[] buffer = new byte[8192];
		int len;
		try {
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
		} finally {
			in.close();
			out.close();
		}
		tmp.renameTo(file);
		trimCache(dir);
		return file;
	}

	/**
	 * 缓存超过cacheSize时，从最早的文件开始删除
	 */
	private synchronized void trimCache(File dir) {
		// The method is synchronized on this loader, so downloads that finish together trim one at
		// a time; the sizes are summed before sorting.
		File[] files = dir.listFiles();
		long total = 0;
		for (File f : files)
			total += f.length();
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Deletes files oldest first by lastModified until the total is at or below cacheSize. For
		// example, 52 MiB cached against a 50 MiB limit deletes old files until at least 2 MiB has
		// gone.
		for (int i = 0; i < files.length && total > cacheSize; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}
}
