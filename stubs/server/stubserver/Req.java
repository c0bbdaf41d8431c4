package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One HTTP request to the stand-in server: its form fields (query, url-encoded body or multipart parts) and uploaded files. */
public class Req {
	private final Map<String, String> fields = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> fileNames = new HashMap<>();

	Req(String query, String contentType, InputStream body) throws Exception {
		parseForm(query);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		body.transferTo(out);
		byte[] bytes = out.toByteArray();
		String type = contentType == null ? "" : contentType;
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(bytes, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else {
			parseForm(new String(bytes, StandardCharsets.UTF_8));
		}
	}

	/** The form field, or "" when absent. */
	public String get(String name) {
		String v = fields.get(name);
		return v == null ? "" : v;
	}

	public boolean has(String name) {
		return fields.containsKey(name);
	}

	/** Bytes of the uploaded file in part {@code name}, or null. */
	public byte[] file(String name) {
		return files.get(name);
	}

	/** The file name the client gave for part {@code name}, or "". */
	public String fileName(String name) {
		String v = fileNames.get(name);
		return v == null ? "" : v;
	}

	private void parseForm(String s) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		// ISO-8859-1 maps bytes one to one, so indexes in the text are indexes in the bytes
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int pos = text.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (text.startsWith("--", start)) break;
			int headEnd = text.indexOf("\r\n\r\n", start);
			int next = text.indexOf("\r\n" + delim, headEnd);
			if (headEnd < 0 || next < 0) break;
			String head = text.substring(start, headEnd);
			byte[] value = new byte[next - headEnd - 4];
			System.arraycopy(body, headEnd + 4, value, 0, value.length);
			String name = param(head, "name");
			String fileName = param(head, "filename");
			if (fileName != null) {
				files.put(name, value);
				fileNames.put(name, new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else if (name != null) {
				fields.put(name, new String(value, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	private static String param(String head, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}
}
