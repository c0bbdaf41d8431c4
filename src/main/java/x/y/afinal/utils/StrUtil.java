package x.y.afinal.utils;

import java.text.DecimalFormat;

public class StrUtil {

	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty, e.g. "  " gives true.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 最多保留两位小数，去掉多余的0，例如12.50为"12.5"，3.0为"3"
	 */
	public static String dealDouble(double d) {
		// The # digits are optional, so trailing zeros and a bare decimal point are omitted.
		return new DecimalFormat("0.##").format(d);
	}
}
