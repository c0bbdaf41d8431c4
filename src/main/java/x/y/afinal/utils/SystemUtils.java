package x.y.afinal.utils;

import android.content.Context;
import android.media.AudioManager;

public class SystemUtils {

	/**
	 * 设置声音模式：MODE_NORMAL用扬声器，MODE_IN_CALL用听筒
	 */
	public static void setAudioMode(Context context, int mode) {
		// Adjusts the shared system audio routing for all sound output, not just this app's.
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(mode);
		// The speaker is on only for MODE_NORMAL; any other mode, such as MODE_IN_CALL, turns it
		// off so sound goes to the earpiece.
		audioManager.setSpeakerphoneOn(mode == AudioManager.MODE_NORMAL);
	}
}
