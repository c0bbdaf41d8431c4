/*
 * Static helpers for voice chat: Base64-encoding an audio file, choosing a voice bubble width from
 * a duration in seconds, and setting a view's layout width. Failures are printed and returned as
 * an empty string or false, not thrown.
 */
package com.jalnovel.gxt.widget.chat.utils;

import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;

import x.y.afinal.app.Configure;

public class Util {

	public static String voice2String(String voicePath) {
		String str = "";
		try {

			File file = new File(voicePath);
			FileInputStream inputFile = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			inputFile.read(buffer);
			inputFile.close();
			// Base64.DEFAULT output contains line breaks; any error returns an empty string
			// instead.
			str = Base64.encodeToString(buffer, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return str;
	}

	/**
	 * 根据音频的长度获取所要显示的宽度
	 * 
	 * @param audioDuration
	 *            音频的时长，单位为秒
	 */
	public static int caculateVoiceBubbleWidth(long audioDuration) {
		/**
		 * 最小气泡宽度
		 */
		int minBubbleWidth = 180;

		// Integer division: a 1080-pixel screen gives 18 per unit.
		int unitWidth = Configure.screenWidth / 60;

		int adjustWidth = 0;

		// Each second below 10 adds one unit, then each further 5 seconds adds one, up to 19
		// units. Example: 12 s on a 1080-pixel screen gives 180 + 10 * 18 = 360. Zero or negative
		// durations match no range, so they reach the final branch and get 19 units.
		if (0 < audioDuration && audioDuration < 2) {
			adjustWidth = unitWidth;
		} else if (2 <= audioDuration && audioDuration < 3) {
			adjustWidth = unitWidth * 2;
		} else if (3 <= audioDuration && audioDuration < 4) {
			adjustWidth = unitWidth * 3;
		} else if (4 <= audioDuration && audioDuration < 5) {
			adjustWidth = unitWidth * 4;
		} else if (5 <= audioDuration && audioDuration < 6) {
			adjustWidth = unitWidth * 5;
		} else if (6 <= audioDuration && audioDuration < 7) {
			adjustWidth = unitWidth * 6;
		} else if (7 <= audioDuration && audioDuration < 8) {
			adjustWidth = unitWidth * 7;
		} else if (8 <= audioDuration && audioDuration < 9) {
			adjustWidth = unitWidth * 8;
		} else if (9 <= audioDuration && audioDuration < 10) {
			adjustWidth = unitWidth * 9;
		} else if (10 <= audioDuration && audioDuration < 15) {
			adjustWidth = unitWidth * 10;
		} else if (15 <= audioDuration && audioDuration < 20) {
			adjustWidth = unitWidth * 11;
		} else if (20 <= audioDuration && audioDuration < 25) {
			adjustWidth = unitWidth * 12;
		} else if (25 <= audioDuration && audioDuration < 30) {
			adjustWidth = unitWidth * 13;
		} else if (30 <= audioDuration && audioDuration < 35) {
			adjustWidth = unitWidth * 14;
		} else if (35 <= audioDuration && audioDuration < 40) {
			adjustWidth = unitWidth * 15;
		} else if (40 <= audioDuration && audioDuration < 45) {
			adjustWidth = unitWidth * 16;
		} else if (45 <= audioDuration && audioDuration < 50) {
			adjustWidth = unitWidth * 17;
		} else if (50 <= audioDuration && audioDuration < 55) {
			adjustWidth = unitWidth * 18;
		} else if (55 <= audioDuration && audioDuration < 60) {
			adjustWidth = unitWidth * 19;
		} else {
			adjustWidth = unitWidth * 19;
		}
		return minBubbleWidth + adjustWidth;

	}

	// 给view设置固定宽度
	public static boolean setViewWidth(View v, int w) {
		// A width of 0 is rejected and the view is left unchanged; negative layout constants such
		// as MATCH_PARENT pass through.
		if (w == 0) {
			return false;
		}
		// A view with no layout params throws here, and the method returns false.
		try {
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.width = w;
			v.setLayoutParams(lp);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}
}
