/*
 * Plays chat audio through one MediaPlayer that all callers share, and measures AMR file lengths.
 * Before each new clip starts, the previous caller's completion listener is called with a null
 * player, so at most one listener waits at a time. getAmrDuration counts frames to get
 * milliseconds, and getSecond rounds that to seconds.
 */
package com.jalnovel.gxt.widget.chat.player;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.Queue;

public class Player {
	private static final String TAG = Player.class.getSimpleName();
	private static MediaPlayer mediaPlayer;
	private static String audio_path = "";
	private static Queue<MediaPlayer.OnCompletionListener> queue = new LinkedList<MediaPlayer.OnCompletionListener>();

	private static void initMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}

	}

	public static void paly(Context context, String path,
			MediaPlayer.OnCompletionListener completionListener) {
		// A waiting listener is polled and called with null, so the earlier item hears its play is
		// over before the new clip starts.
		if (queue.peek() == null) {
			queue.offer(completionListener);
		} else {

			MediaPlayer.OnCompletionListener mCompletionListener = queue.poll();

			mCompletionListener.onCompletion(null);

			queue.offer(completionListener);

		}
		try {

			audio_path = path;
			if (mediaPlayer != null) {
				mediaPlayer.reset();
			}
			// 初始化播放器
			initMediaPlayer();

			// Reset puts the player in the idle state that setDataSource needs, whether it was
			// playing or just created.
			mediaPlayer.reset();
			mediaPlayer.setOnCompletionListener(completionListener);// 注册一个监听器

			mediaPlayer.setDataSource(path);
			// Any failure here is printed and swallowed, and the new listener stays queued.
			mediaPlayer.prepare();// 预加载音频

			mediaPlayer.start();// 开始播放
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	


	/**
	 * 得到本地amr文件的时长
	 * 
	 * @param filePath
	 *            文件的本地路径
	 * @return 音频的时长，单位为毫秒，出错时为-1
	 */
	public static long getAmrDuration(String filePath) {
		long duration = -1;
		int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0,
				0, 0 };
		RandomAccessFile randomAccessFile = null;
		try {
			File file = new File(filePath);
			long length = file.length();// 文件的长度
			int pos = 6;// 设置初始位置
			int frameCount = 0;// 初始帧数
			int packedPos = -1;

			byte[] datas = new byte[1]; // 初始数据值

			randomAccessFile = new RandomAccessFile(file, "rw");
			// When the loop ends on a failed read, duration is first set to 0, so 50 frames give
			// 1000. If pos passes length first, duration is still -1 and the same 50 frames give
			// 999.
			while (pos <= length) {
				randomAccessFile.seek(pos);
				if (randomAccessFile.read(datas, 0, 1) != 1) {
					// This branch is taken at end of file, where the frames counted so far alone
					// give the length.
					duration = 0;
					break;
				}
				// Bits 3 to 6 of the byte at pos choose a size from the table, and pos skips that
				// many bytes plus the byte just read.
				packedPos = (datas[0] >> 3) & 0x0F;
				pos += packedSize[packedPos] + 1;
				frameCount++;
			}

			/** 整个文件的时长 */
			duration += frameCount * 20;

		} catch (IOException e) {
			e.printStackTrace();
			duration = -1;
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {

					e.printStackTrace();
					duration = -1;
				}
			}

		}
		return duration;
	}

	/**
	 * 把毫秒换算为秒，先加500毫秒再向上取整
	 */
	public static long getSecond(long time) {
		// Example: 1200 ms gives ceil(1.7) = 2, and 0 gives ceil(0.5) = 1.
		long s = (long) Math.ceil((time + 500) / 1000.0);
		return s;
	}

}
