/*
 * Turns Chinese words into pinyin through one shared instance, created eagerly, that hands the
 * text to PinYin.getPinYin.
 */
package com.jalnovel.gxt.util;

import x.y.afinal.utils.pinyin.PinYin;

/**
 * 汉字转换为拼音
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 把词语转换为拼音，例如"张三"为"zhangsan"；不是汉字的字符原样保留
	 */
	public String getSelling(String chs) {
		return PinYin.getPinYin(chs);
	}
}
