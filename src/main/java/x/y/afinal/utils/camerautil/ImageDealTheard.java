/*
 * Runs on its own thread to copy an image from a content URI into Configure.CACHE, decode it
 * scaled down to about MAX_SIZE, re-encode it as JPEG and report the path through the Handler it
 * was built with. CameraUtil calls deal, which stores the context and URI and starts the thread;
 * run reads those fields afterwards, so they must be set before start.
 */
package x.y.afinal.utils.camerautil;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import x.y.afinal.app.Configure;
import x.y.afinal.utils.Utils;

/**
 * 在后台线程把选中的图片复制到缓存目录（Configure.CACHE）并缩小。
 * 开始时向Handler发what=1，结束时发what=2，obj为处理后图片的路径（失败时为null）
 */
public class ImageDealTheard extends Thread {

	/** 缩小后图片的最大宽高 */
	private static final int MAX_SIZE = 800;

	private Handler handler;
	private Context context;
	private Uri uri;

	/**
	 * The constructor is private; instances come from getImageDealTheard with the Handler that
	 * receives the messages.
	 */
	private ImageDealTheard(Handler handler) {
		this.handler = handler;
	}

	public static ImageDealTheard getImageDealTheard(Handler handler) {
		return new ImageDealTheard(handler);
	}

	/**
	 * Each instance handles one image: deal calls start, and a Thread can be started only once.
	 */
	void deal(Context context, Uri uri) {
		this.context = context;
		this.uri = uri;
		start();
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(1);
		String path = null;
		try {
			// Both files share one timestamp name, e.g. IMG_<millis>.tmp for the raw copy and
			// IMG_<millis>.jpg for the result.
			String name = "IMG_" + System.currentTimeMillis();
			// The image is copied to a file first because convertToBitmap takes a path and reads
			// it twice, once for bounds and once for pixels.
			File source = new File(Configure.CACHE, name + ".tmp");
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(source);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			in.close();
			out.close();
			Bitmap bitmap = Utils.convertToBitmap(source.getPath(), MAX_SIZE, MAX_SIZE);
			File scaled = new File(Configure.CACHE, name + ".jpg");
			out = new FileOutputStream(scaled);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			// The raw copy is removed only when every step succeeded.
			source.delete();
			path = scaled.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent after the try so the Handler always gets what=2, with null when processing failed.
		handler.obtainMessage(2, path).sendToTarget();
	}
}
