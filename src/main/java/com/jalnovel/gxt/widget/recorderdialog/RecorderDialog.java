/*
 * Records microphone audio to an AMR file while the view is shown and ends the take when it is
 * hidden. Setting any visibility other than GONE runs startRecording, which builds a
 * MediaRecorder, names the file after the current time and starts a 200 ms loop that swaps the
 * level picture. GONE runs stopRecording, which drops takes under one second and otherwise hands
 * the file path to the OnRecordListener. The recorder's 60 second limit arrives through onInfo,
 * which hides the view and so takes the same stop path. mRecorder is the shared state: while it is
 * null nothing records, and the level loop ends.
 */
package com.jalnovel.gxt.widget.recorderdialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.widget.recorderdialog.listener.OnRecordListener;

import java.io.File;

import x.y.afinal.app.Configure;
import x.y.afinal.utils.Utils;
import x.y.afinal.widget.ToastUtil;

/**
 * 音频录制对话框
 * 
 */
@SuppressLint("NewApi")
public class RecorderDialog extends LinearLayout implements MediaRecorder.OnInfoListener {

	private static final String TAG = "RecorderDialog";
	private Context mContext;

	private View contentView;
	private ImageView iv_recorder;

	private MediaRecorder mRecorder;
	private String mFileName = "";

	// 录音回调接口
	private OnRecordListener mRecordListener;

	/**
	 * Both values are milliseconds: takes shorter than 1000 are discarded, and 60000 is handed to
	 * MediaRecorder as its limit.
	 */
	private long minRecordTime = 1000;
	private long maxRecordTime = 60 * 1000;

	private long startRecordTime = 0;
	private long endRecordTime = 0;

	/**
	 * Seven level pictures, from quietest to loudest, chosen by updateMicStatus.
	 */
	private int[] resArray = { R.drawable.ic_recorder1,
			R.drawable.ic_recorder2, R.drawable.ic_recorder3,
			R.drawable.ic_recorder4, R.drawable.ic_recorder5,
			R.drawable.ic_recorder6, R.drawable.ic_recorder7 };

	public RecorderDialog(Context context) {
		super(context);
		this.mContext = context;
		this.initView();
	}

	public RecorderDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.initView();
	}

	public RecorderDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.initView();
	}

	public void setOnRecordListener(OnRecordListener listener) {
		this.mRecordListener = listener;
	}

	private void initView() {
		contentView = LayoutInflater.from(mContext).inflate(
				R.layout.widget_voice_input, this, true);
		iv_recorder = (ImageView) contentView.findViewById(R.id.iv_recorder);
	}

	/**
	 * 开始录音
	 */
	private void startRecording() {
		// Taken before the recorder is set up, so setup time counts toward the one-second minimum.
		startRecordTime = System.currentTimeMillis();
		mRecorder = new MediaRecorder();
		// MediaRecorder needs the audio source before the output format, and the output file and
		// encoder after the format, all before prepare; any other order throws
		// IllegalStateException.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setMaxDuration((int) (maxRecordTime));
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

		String name = System.currentTimeMillis() + ".amr";
		File file = new File(Configure.VOICE_PATH, name);
		// The path stays in mFileName, which stopRecording later checks and reports.
		mFileName = file.getAbsolutePath();

		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOnInfoListener(this);

		try {
			mRecorder.prepare();
			mRecorder.start();

		} catch (Exception e) {
			e.printStackTrace();
			// A microphone or voice folder that refuses leaves no recording: the recorder is let
			// go, so neither the level display nor the release of the button touches it.
			ToastUtil.showShort(mContext, "\u5f55\u97f3\u5931\u8d25,\u8bf7\u68c0\u67e5\u6743\u9650\u662f\u5426\u6253\u5f00...");
			mRecorder.release();
			mRecorder = null;
		}

		// Runs even after a failed start; with mRecorder null it draws nothing and schedules no
		// further updates.
		updateMicStatus();
	}

	/**
	 * 停止录音
	 */
	private void stopRecording() {
		// Nothing records when the start failed, or when the time limit already stopped it.
		if (mRecorder == null) {
			return;
		}
		endRecordTime = System.currentTimeMillis();

		// For example, a release after 800 ms is under 1000, so the recorder is released without
		// stop() and no file is reported; a release after 1500 ms takes the else branch.
		if ((endRecordTime - startRecordTime) < minRecordTime) {
			ToastUtil.showShort(mContext, "\u60a8\u7684\u5f55\u97f3\u65f6\u95f4\u8fc7\u77ed...");
			mRecorder.release();
			mRecorder = null;
		}

		else {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;

			if (mRecordListener != null) {
				// When Utils.CheckFileSize returns true for the path and 0.2, the failure toast
				// shows instead of the callback. Without a listener the file is kept, but no one
				// is told about it.
				if (Utils.CheckFileSize(mFileName, 0.2)) {
					ToastUtil.showShort(getContext(), "\u5f55\u97f3\u5931\u8d25,\u8bf7\u68c0\u67e5\u6743\u9650\u662f\u5426\u6253\u5f00...");
				} else {
					mRecordListener.onRecordComplete(mFileName);
				}
			}
		}
	}

	/**
	 * 设置控件可见性
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Only GONE stops; VISIBLE and INVISIBLE both start a new recording.
		if (visibility == View.GONE) {
			stopRecording();
		} else {
			startRecording();
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		switch (what) {
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			// Hiding the view sends the limit case through stopRecording, just as a manual hide
			// does.
			setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * The Handler is bound to the looper of the thread that builds the view, so the level timer
	 * runs on that thread.
	 */
	private final Handler mHandler = new Handler();
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateMicStatus();
		}
	};

	/**
	 * 定时更新音量显示
	 */
	private void updateMicStatus() {
		if (mRecorder != null) {
			int BASE = 600;
			int SPACE = 200;
			int maxDB = 40;
			// getMaxAmplitude gives the peak since the previous call, so each tick reads the
			// loudest sample of its window. Integer division by 600 turns any peak below 1200 into
			// a ratio of 0 or 1, which leaves db at 0.
			int ratio = mRecorder.getMaxAmplitude() / BASE;
			int db = 0;

			if (ratio > 1) // 计算dB值
				db = (int) (20 * Math.log10(ratio));

			if (db > maxDB) {
				db = maxDB;
			}

			// 40 / 7 in integer arithmetic is 5, so the first bucket covers 1 to 4 dB.
			int unit = maxDB / 7;

			// A peak of 6000 gives ratio 10, 20 dB and resArray[4]. A peak of 32767 gives ratio
			// 54, about 34.6 dB truncated to 34, and resArray[6]. Silence gives 0 dB and falls to
			// the last branch, resArray[0].
			if (db > 0 && db < unit) {
				iv_recorder.setImageResource(resArray[0]);
			} else if (unit <= db && db < 10) {
				iv_recorder.setImageResource(resArray[1]);
			} else if (10 <= db && db < 15) {
				iv_recorder.setImageResource(resArray[2]);
			} else if (15 <= db && db < 20) {
				iv_recorder.setImageResource(resArray[3]);
			} else if (20 <= db && db < 25) {
				iv_recorder.setImageResource(resArray[4]);
			} else if (25 <= db && db < 30) {
				iv_recorder.setImageResource(resArray[5]);
			} else if (30 <= db && db <= 35) {
				iv_recorder.setImageResource(resArray[6]);
			} else {
				iv_recorder.setImageResource(resArray[0]);
			}

			// The Runnable calls back into this method, so it reposts every 200 ms; the chain
			// stops on the first tick after mRecorder becomes null.
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
		}
	}
}
