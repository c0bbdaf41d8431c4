/*
 * Static helpers for files, vibration, device id, the soft keyboard, list heights and bitmap
 * decoding, each working from the Context, Activity or path it is given. The two list-height
 * methods work as a pair: the one-argument form sums the measured row heights, and the
 * two-argument form caps that sum at Configure.screenHeight less a reserved height and writes it
 * into the list's layout params.
 */
package x.y.afinal.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import x.y.afinal.app.Configure;

public class Utils {

	public static void createFolder(String path) {
		// mkdirs also creates missing parent folders; its boolean result is ignored.
		new File(path).mkdirs();
	}

	/**
	 * 删除文件或文件夹（连同其中的内容）
	 */
	public static void delete(String path) {
		File file = new File(path);
		// listFiles is null for a plain file or a missing path, so recursion stops there and only
		// the file itself is deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child.getPath());
			}
		}
		// Deleted after its children, because File.delete does not remove a directory that still
		// has contents.
		file.delete();
	}

	/**
	 * 文件大小不超过maxSize（字节）时为true
	 */
	public static boolean CheckFileSize(String path, double maxSize) {
		// File.length is 0 for a missing path, so a missing file passes the check.
		return new File(path).length() <= maxSize;
	}

	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	/**
	 * 设备的标识（ANDROID_ID）
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * ListView全部条目的高度（含分割线）
	 */
	public static int getListViewContentHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no recycled view, and measure(0, 0) passes UNSPECIFIED
			// specs, so each row reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		// Dividers lie only between rows, so n rows add n-1 divider heights; e.g. 3 rows of 50
		// with divider 2 give 154, and max keeps an empty list at 0.
		return height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
	}

	/**
	 * 把ListView的高度设为全部条目的高度，但不超过屏幕除去otherHeight后余下的高度
	 */
	public static int getListViewContentHeight(ListView listView, int otherHeight) {
		// Depends on Configure.screenHeight being set; e.g. content 900, screen 1280 and
		// otherHeight 600 give min(900, 680) = 680.
		int height = Math.min(getListViewContentHeight(listView), Configure.screenHeight - otherHeight);
		// The list must already have layout params, i.e. be attached to a parent, for the height
		// to be written.
		listView.getLayoutParams().height = height;
		listView.requestLayout();
		return height;
	}

	/**
	 * 按宽高缩小取样解码图片文件（取样后宽高约为w x h以内的1至2倍），w或h不大于0时原样解码
	 */
	public static Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (w > 0 && h > 0) {
			// The first decode reads only outWidth and outHeight without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// Integer division sets the sample factor, e.g. 3200x2400 into 800x800 gives max(4, 3)
			// = 4 and an 800x600 result; a smaller image gets 1. BitmapFactory may round the
			// factor down to a power of two.
			opts.inSampleSize = Math.max(1, Math.max(opts.outWidth / w, opts.outHeight / h));
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 图片文件压缩成JPEG（quality）后转为Base64字符串
	 */
	public static String imageFilePathToBase64(String path, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BitmapFactory.decodeFile(path).compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Base64.DEFAULT breaks the output into lines, so the string contains newlines.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}
}
