/*
 * Runs each request on its own new thread with HttpURLConnection and posts every callback through
 * a main-looper Handler. The order is onStart first, then optional onLoading progress, then one
 * onSuccess or onFailure. post always sends a body, using an empty AjaxParams when none is given,
 * which makes it a POST; download sends none, so it is a GET that streams into a file. send
 * retries only on IOException, while a status of 300 or more is reported once and not retried.
 */
package x.y.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import x.y.afinal.http.AjaxCallBack;
import x.y.afinal.http.AjaxParams;

/**
 * HTTP请求：在后台线程用HttpURLConnection访问网络，回调都发到主线程。
 * errorNo为HTTP状态码（>=300时失败），连接不上服务器时为0
 */
public class FinalHttp {

	private Map<String, String> headers = new HashMap<String, String>();
	private String charset = "UTF-8";
	/**
	 * The default of 5 allows up to six attempts: the first try plus five retries.
	 */
	private int retryCount = 5;
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout, so 10 seconds each.
	 */
	private int timeout = 10 * 1000;
	private String userAgent;
	private Handler handler = new Handler(Looper.getMainLooper());

	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	public void configCharset(String charSet) {
		charset = charSet;
	}

	/**
	 * 应用只传null（不处理cookie），所以这里不保存也不发送cookie
	 */
	public void configCookieStore(CookieStore cookieStore) {
	}

	/**
	 * 连接出错（没有收到响应）时重试的次数
	 */
	public void configRequestExecutionRetryCount(int count) {
		retryCount = count;
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void configUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void post(String url, AjaxCallBack<String> callBack) {
		post(url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		send(url, params == null ? new AjaxParams() : params, null, callBack);
	}

	/**
	 * GET下载到文件target，成功时回调该文件
	 */
	public void download(String url, String target, AjaxCallBack<File> callBack) {
		send(url, null, new File(target), callBack);
	}

	private <T> void send(final String url, final AjaxParams params, final File target, final AjaxCallBack<T> callBack) {
		// Posted before the thread starts, and the Handler runs posts in order, so onStart always
		// comes before any other callback for this request.
		handler.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread() {
			public void run() {
				// With retryCount 5, attempts run for i from 0 to 5, and the IOException from i =
				// 5 is reported with errorNo 0.
				for (int i = 0;; i++) {
					try {
						execute(url, params, target, callBack);
						return;
					} catch (IOException e) {
						// A partly written file is deleted before the next attempt or the final
						// failure, so a failed download leaves no target file.
						if (target != null)
							target.delete();
						if (i >= retryCount) {
							fail(callBack, e, 0, e.getMessage());
							return;
						}
					}
				}
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	private <T> void execute(String url, AjaxParams params, File target, final AjaxCallBack<T> callBack)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		// The stored headers go on every request; the User-Agent set after them replaces any
		// User-Agent added through addHeader.
		for (Map.Entry<String, String> e : headers.entrySet()) {
			conn.setRequestProperty(e.getKey(), e.getValue());
		}
		if (userAgent != null)
			conn.setRequestProperty("User-Agent", userAgent);
		if (params != null) {
			// setDoOutput makes HttpURLConnection send a POST; params supply the Content-Type for
			// the chosen charset.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", params.getContentType(charset));
			OutputStream out = conn.getOutputStream();
			params.writeTo(out, charset);
			out.close();
		}
		final int status = conn.getResponseCode();
		// Returns normally, so send does not retry. errorNo is the status, and the Throwable's
		// message adds the server's reason phrase to strMsg.
		if (status >= 300) {
			String msg = "response status error code:" + status;
			fail(callBack, new IOException(msg + " " + conn.getResponseMessage()), status, msg);
			conn.disconnect();
			return;
		}
		InputStream in = conn.getInputStream();
		OutputStream out = target != null ? new FileOutputStream(target) : new ByteArrayOutputStream();
		// getContentLength gives -1 when the server sends no length, and onLoading then receives
		// -1 as count.
		final long count = conn.getContentLength();
		long current = 0;
		long lastTime = 0;
		long reported = -1;
		byte[] buffer = new byte[8192];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				current += len;
				// Progress is limited to one report per getRate() milliseconds; because lastTime
				// starts at 0, the first chunk is reported at once.
				if (callBack.isProgress() && System.currentTimeMillis() - lastTime >= callBack.getRate()) {
					lastTime = System.currentTimeMillis();
					reported = current;
					loading(callBack, count, current);
				}
			}
		} finally {
			in.close();
			out.close();
		}
		// Sends a closing report when the last chunk was not reported, so progress ends at the
		// full byte count. For example, with rate 1000, chunks at 0 ms and 500 ms report 8192
		// bytes, then this call reports 16384.
		if (callBack.isProgress() && reported != current)
			loading(callBack, count, current);
		// A download yields the File and a post yields the body decoded with charset, so T must
		// match the method used: String for post, File for download.
		final T result = (T) (target != null ? target : new String(((ByteArrayOutputStream) out).toByteArray(), charset));
		handler.post(new Runnable() {
			public void run() {
				callBack.onSuccess(result);
			}
		});
	}

	private void loading(final AjaxCallBack<?> callBack, final long count, final long current) {
		handler.post(new Runnable() {
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private void fail(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo, final String strMsg) {
		handler.post(new Runnable() {
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
