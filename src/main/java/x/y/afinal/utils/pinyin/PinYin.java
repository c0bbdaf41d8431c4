/*
 * Converts Chinese text to pinyin with pinyin4j one char at a time. One static output format, set
 * up once in the static block, is shared by both public methods, which differ only in whether
 * convert appends a character's whole reading or just its first letter.
 */
package x.y.afinal.utils.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j），小写不带声调；不是汉字的字符原样保留
 */
public class PinYin {

	/**
	 * Shared by all calls and set only in the static block below.
	 */
	private static HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	static {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as the letter v in the output.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 全拼，例如"张三"为"zhangsan"
	 */
	public static String getPinYin(String src) {
		return convert(src, false);
	}

	/**
	 * 每个字拼音的首字母，例如"张三"为"zs"
	 */
	public static String getFirstChar(String src) {
		return convert(src, true);
	}

	private static String convert(String src, boolean firstChar) {
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] pinyin = null;
			try {
				// pinyin4j returns null for characters with no pinyin, such as Latin letters or
				// digits, so those fall to the else branch unchanged.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyin != null && pinyin.length > 0) {
				// Only the first reading is used, so a character with several readings always
				// takes the first one listed.
				sb.append(firstChar ? pinyin[0].substring(0, 1) : pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
