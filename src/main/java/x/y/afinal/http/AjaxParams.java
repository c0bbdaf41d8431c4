/*
 * Collects POST text fields and files and writes them as one request body. getContentType and
 * writeTo both choose the encoding by whether any file was added, so the header matches the body
 * only if no put happens between the two calls. Text fields keep insertion order in both
 * encodings, and in multipart all text parts come before all file parts.
 */
package x.y.afinal.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POST的参数：只有文本时按application/x-www-form-urlencoded发送，含文件时按multipart/form-data发送
 */
public class AjaxParams {

	private static final String BOUNDARY = "----AjaxParamsBoundary7d4a6d158c9";

	private Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private Map<String, File> fileParams = new LinkedHashMap<String, File>();

	/**
	 * 值为null的参数不发送
	 */
	public void put(String key, String value) {
		// A null value is dropped rather than stored, so URLEncoder and the multipart writer never
		// see null; a repeated key replaces the earlier value.
		if (value != null)
			urlParams.put(key, value);
	}

	public void put(String key, File file) {
		// A later put with the same key replaces the file, because the map keeps one entry per
		// key.
		fileParams.put(key, file);
	}

	public String getContentType(String charset) {
		// The urlencoded type names the charset because writeTo encodes with it; multipart names
		// the boundary that writeTo puts between parts.
		return fileParams.isEmpty() ? "application/x-www-form-urlencoded; charset=" + charset
				: "multipart/form-data; boundary=" + BOUNDARY;
	}

	public void writeTo(OutputStream out, String charset) throws IOException {
		if (fileParams.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				// The separator goes before every pair except the first, e.g. a=1 and b=2 give
				// a=1&b=2.
				if (sb.length() > 0)
					sb.append('&');
				// Keys and values are both percent-encoded in the given charset, e.g. a space
				// becomes + and & becomes %26.
				sb.append(URLEncoder.encode(e.getKey(), charset)).append('=')
						.append(URLEncoder.encode(e.getValue(), charset));
			}
			out.write(sb.toString().getBytes(charset));
			return;
		}
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=" + charset + "\r\n\r\n" + e.getValue() + "\r\n")
					.getBytes(charset));
		}
		// Each file part carries only the file's base name and a generic binary type.
		for (Map.Entry<String, File> e : fileParams.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
			// The file is streamed in 8 KB chunks, so a large file is never held whole in memory.
			InputStream in = new FileInputStream(e.getValue());
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// CRLF ends the file data so the next boundary line starts on its own line.
			out.write("\r\n".getBytes(charset));
		}
		// The closing delimiter is the boundary followed by two dashes, ending the multipart body.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(charset));
	}
}
