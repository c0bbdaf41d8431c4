/*
 * Turns a shake of the device into a search for other users who shook at about the same time, and
 * keeps a local history of the users found. onSensorChanged detects the shake, startGetFriendData
 * plays a ring and splits the two halves of the screen, and the end of that animation closes them
 * again. When closing ends, startShakeRequest posts a request in two rounds: the first with
 * isRegister true, then, after the three-second timer, a second with isRegister false. isOpen
 * blocks new shakes while a round runs, and isShowHistory blocks them while the history panel is
 * shown.
 */
package com.jalnovel.gxt.activity;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.ShakingHistoryAdapter;
import com.jalnovel.gxt.db.ShakeDBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.ShakeHistory;
import com.jalnovel.gxt.request.ShakeRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.app.BaseApplication;
import x.y.afinal.widget.ToastUtil;

public class ShakingActivity extends BaseActivity implements
		SensorEventListener, OnClickListener, OnItemClickListener {

	private SensorManager mSensorManager = null;
	private Sensor acceleromererSensor = null;
	private RelativeLayout rl_shaking_top, rl_shaking_bottom;
	private ImageView iv_loading, iv_Head_portrait, iv_shaking_history,
			iv_shaking_top_line, iv_shaking_bottom_line, iv_close,iv_sex;
	private LinearLayout ll_shaking_history, ll_shaking_friend;
	private TextView tv_name,tv_signature;
	private Animation anim_top_up, anim_top_down, anim_bottom_up,
			anim_bottom_down, anim_loading, anim_scroll_up, anim_scroll_down;
	private ListView lv_shaking_history;
	private ShakingHistoryAdapter mAdapter;
	/**
	 * Strong samples counted inside the current burst; it is cleared when no strong sample has
	 * come for SHAKE_TIMEOUT ms.
	 */
	private int mShakeCount = 0;
	private long mLastShake;
	private long mLastForce;
	private long mLastTime;
	/**
	 * Readings of the last sampled event. They start at -1 and mLastTime at 0, so the first event
	 * gives a huge diff and a near-zero speed, which can never count as a shake.
	 */
	private float mLastX = -1.0f,mLastY = -1.0f,mLastZ = -1.0f;
	/**
	 * Compared with the summed change of x, y and z, divided by the elapsed ms and scaled by 10000
	 * in onSensorChanged.
	 */
	private static final int FORCE_THRESHOLD = 800;
	private static final int SHAKE_TIMEOUT = 500;
	private static final int SHAKE_DURATION = 500;
	private static final int SHAKE_COUNT = 3;
	/**
	 * Minimum gap in ms between the samples that onSensorChanged evaluates; events closer together
	 * are ignored.
	 */
	private static final int TIME_THRESHOLD = 100;
	private MediaPlayer mediaPlayer;
	private Dialog loadDialog;
	private boolean isOpen = false;
	private List<ShakeHistory> shakeHistoryList = new ArrayList<ShakeHistory>();
	private ShakeDBHelper shakeDBHelper;
	private boolean isRegister = true;
	private boolean isShowHistory = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shaking);
		init();
		initView();
		initAnim();
		initSensor();
	}

	private void init() {
		loadDialog = DialogUtil.createDialog(getActivity(),
				"正在查找最近摇一摇的好友...");
		// History rows are stored per logged-in user, so a user must be saved in the preferences
		// before this screen opens.
		shakeDBHelper = new ShakeDBHelper(getActivity(), UserSharedPreference
				.getInstance(getActivity()).getUser().getId());
		mAdapter = new ShakingHistoryAdapter(getActivity());
		mAdapter.setData(shakeHistoryList);
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * 播放声音
	 */
	private void playMusic() {
		// Each call releases the previous player, including the one made in init, and creates a
		// new one.
		mediaPlayer.release();
		// MediaPlayer.create returns a player that is already prepared, so start can follow
		// without a prepare call.
		mediaPlayer = MediaPlayer.create(getActivity(), R.raw.phonering);
		mediaPlayer.start();
	}

	private void initView() {
		findViewById(R.id.btn_left).setOnClickListener(this);
		ll_shaking_history = (LinearLayout) findViewById(R.id.ll_shaking_history);
		ll_shaking_history.setOnClickListener(this);
		// The history panel, the divider lines, the found-friend card and its extra fields all
		// start hidden; later steps show them as results arrive.
		ll_shaking_history.setVisibility(View.INVISIBLE);

		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);

		rl_shaking_bottom = (RelativeLayout) findViewById(R.id.rl_shaking_bottom);
		rl_shaking_top = (RelativeLayout) findViewById(R.id.rl_shaking_top);

		iv_loading = (ImageView) findViewById(R.id.iv_loading);

		iv_shaking_history = (ImageView) findViewById(R.id.iv_shaking_history);
		iv_shaking_history.setOnClickListener(this);

		lv_shaking_history = (ListView) findViewById(R.id.lv_shaking_history);
		lv_shaking_history.setAdapter(mAdapter);
		lv_shaking_history.setOnItemClickListener(this);

		iv_shaking_top_line = (ImageView) findViewById(R.id.iv_shaking_top_line);
		iv_shaking_top_line.setVisibility(View.INVISIBLE);
		iv_shaking_bottom_line = (ImageView) findViewById(R.id.iv_shaking_bottom_line);
		iv_shaking_bottom_line.setVisibility(View.INVISIBLE);

		ll_shaking_friend = (LinearLayout) findViewById(R.id.ll_shaking_friend);
		ll_shaking_friend.setOnClickListener(this);
		ll_shaking_friend.setVisibility(View.GONE);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_signature = (TextView) findViewById(R.id.tv_signature);
		iv_Head_portrait = (ImageView) findViewById(R.id.iv_Head_portrait);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_signature.setVisibility(View.GONE);
		iv_sex.setVisibility(View.GONE);
	}

	private void initAnim() {
		anim_top_up = AnimationUtils.loadAnimation(getActivity(),
				R.anim.shaking_top_up);
		// Only the top half's animations get listeners. The bottom half moves in parallel, so the
		// top half's end drives each next step of the sequence.
		anim_top_up.setAnimationListener(openAnimationListener);
		anim_top_down = AnimationUtils.loadAnimation(getActivity(),
				R.anim.shaking_top_down);
		anim_top_down.setAnimationListener(closeAnimationListener);

		anim_bottom_up = AnimationUtils.loadAnimation(getActivity(),
				R.anim.shaking_bottom_up);
		anim_bottom_down = AnimationUtils.loadAnimation(getActivity(),
				R.anim.shaking_bottom_down);
		anim_loading = AnimationUtils.loadAnimation(getActivity(),
				R.anim.loading_icon);
		iv_loading.startAnimation(anim_loading);

		anim_scroll_up = AnimationUtils.loadAnimation(getActivity(),
				R.anim.anim_scroll_up);
		anim_scroll_up.setAnimationListener(animScrollUpListener);
		anim_scroll_down = AnimationUtils.loadAnimation(getActivity(),
				R.anim.anim_scroll_down);
		anim_scroll_down.setAnimationListener(animScrollDownListener);
	}

	private void initSensor() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		acceleromererSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Registered here from onCreate and again from onResume; onStop is where the listener is
		// removed.
		mSensorManager.registerListener(this, acceleromererSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * 开始摇一摇
	 */
	private void startGetFriendData() {
		// While the history panel is down, shakes are ignored. isOpen is set at once so that
		// further sensor events cannot start a second round during the opening animation.
		if (!isShowHistory) {
			rl_shaking_top.startAnimation(anim_top_up);
			rl_shaking_bottom.startAnimation(anim_bottom_down);
			isOpen = true;
			iv_shaking_top_line.setVisibility(View.VISIBLE);
			iv_shaking_bottom_line.setVisibility(View.VISIBLE);
			playMusic();
		}
	}

	/**
	 * 结束摇一摇
	 */
	private void endGetFriendData() {
		rl_shaking_top.startAnimation(anim_top_down);
		rl_shaking_bottom.startAnimation(anim_bottom_up);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		long now = System.currentTimeMillis();

		// More than SHAKE_TIMEOUT ms since the last strong sample means the burst is over, so
		// counting starts again.
		if ((now - mLastForce) > SHAKE_TIMEOUT) {
			mShakeCount = 0;
		}

		if ((now - mLastTime) > TIME_THRESHOLD) {
			long diff = now - mLastTime;
			// Example: 200 ms after the last sample, with the sum of the axes going from 9.8 to
			// 27.8, the speed is 18 / 200 * 10000 = 900. That is above 800, so it counts as one
			// strong sample.
			float speed = Math.abs(x + y + z - mLastX - mLastY - mLastZ)
					/ diff * 10000;
			if (speed > FORCE_THRESHOLD) {
				// A shake needs three strong samples, each within 500 ms of the one before, and
				// more than SHAKE_DURATION ms since the last detected shake. The count is then
				// cleared, so a long shake can start a new round only after three more strong
				// samples.
				if ((++mShakeCount >= SHAKE_COUNT)
						&& (now - mLastShake > SHAKE_DURATION)) {
					mLastShake = now;
					mShakeCount = 0;
					// A round that is still running swallows the shake, although mLastShake is
					// already updated.
					if (!isOpen) {
						startGetFriendData();
					}
				}
				// Any strong sample, whether or not it completes a shake, keeps the burst alive
				// for SHAKE_TIMEOUT ms.
				mLastForce = now;
			}
			// The baseline moves only on evaluated samples, so the speed is measured over at least
			// TIME_THRESHOLD ms.
			mLastTime = now;
			mLastX = event.values[0];
			mLastY = event.values[1];
			mLastZ = event.values[2];
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initSensor();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mSensorManager.unregisterListener(this);
	}

	private AnimationListener openAnimationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The halves have finished opening; closing them at once gives the split-and-rejoin
			// effect of one shake.
			isOpen = true;
			endGetFriendData();
		}
	};

	private AnimationListener closeAnimationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// isOpen is cleared only briefly here, because startShakeRequest sets it again
			// straight away for the duration of the request.
			isOpen = false;

			iv_shaking_top_line.setVisibility(View.INVISIBLE);
			iv_shaking_bottom_line.setVisibility(View.INVISIBLE);

			startShakeRequest();
		}
	};

	// 向上滚动动画
	private AnimationListener animScrollUpListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			ll_shaking_history.setVisibility(View.INVISIBLE);
			// The panel is hidden and shakes are enabled again only once the scroll-up animation
			// has finished.
			isShowHistory = false;
		}
	};

	// 向下滚动动画
	private AnimationListener animScrollDownListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			ll_shaking_history.setVisibility(View.VISIBLE);
			// Shakes stay enabled while the panel slides down; they are blocked only from the end
			// of this animation.
			isShowHistory = true;
		}
	};

	private void shakingScrollUp() {
		ll_shaking_history.startAnimation(anim_scroll_up);
	}

	private void shakingScrollDown() {
		// The history is reloaded from the database on each opening, so the entries stored by the
		// latest shake response appear.
		shakeHistoryList = shakeDBHelper.getAllShakeHistory();
		mAdapter.setData(shakeHistoryList);
		mAdapter.notifyDataSetChanged();
		ll_shaking_history.startAnimation(anim_scroll_down);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.iv_shaking_history:
			shakingScrollDown();
			break;
		case R.id.ll_shaking_friend:
			// The tag holds the user id set in the shake response. The card is GONE until that
			// response makes it visible, so the tag is set before it can be clicked.
			String userId = (String) ll_shaking_friend.getTag();
			Bundle bundle = new Bundle();
			bundle.putString("phone", userId);
			bundle.putString("userType", "normal");
			bundle.putString("userBanner", "2");
			bundle.putString("groupBanner", "2");
			bundle.putString("group_id", "2");
			gotoActivity(FriendDetailActivity.class, bundle);
			break;
		case R.id.iv_close:
			shakingScrollUp();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int posistion,
			long id) {
		Bundle bundle = new Bundle();
		// The position indexes shakeHistoryList, the same list that shakingScrollDown handed to
		// the adapter, so a row and its user stay matched.
		bundle.putString("phone", shakeHistoryList.get(posistion).getUserId());
		bundle.putString("userType", "normal");
		bundle.putString("userBanner", "2");
		bundle.putString("groupBanner", "2");
		bundle.putString("group_id", "2");
		gotoActivity(FriendDetailActivity.class, bundle);

	}
	
	/**
	 * One-shot delay of 3000 ms between the two request rounds; the ticks are not used. It is
	 * started from the first round's response and then sends the second round.
	 */
	private CountDownTimer timer = new CountDownTimer(3000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			isRegister = false;
			startShakeRequest();
		}
	};


	/**
	 * 摇一摇请求
	 */
	private void startShakeRequest() {
		// Keeps shakes blocked from the moment the request is built until the response ends the
		// round.
		isOpen = true;
		ShakeRequest request = new ShakeRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		// The first round sends "0" and the second, sent from the timer, sends "1"; the response
		// handler uses the same flag to decide which round it is ending.
		if (isRegister) {
			request.setUserSize("0");
		} else {
			request.setUserSize("1");
		}
		request.initEntity();

		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... values) {
				int type = (Integer) values[0];
				// In the payload, values[0] is a result type and, for type 1, values[1] is the
				// list of users found.
				if (type == 1) {
					List<ShakeHistory> listData = (List<ShakeHistory>) values[1];
					// An empty list raises a toast only in the second round; an empty first round
					// goes on silently to the timer.
					if (listData.size() == 0) {
						if (!isRegister) {
							ToastUtil.showShort(getActivity(),
									"抱歉,当前时间没有和你一起摇一摇的人...");
						}
					} else {
						ll_shaking_friend.setVisibility(View.VISIBLE);
						BaseApplication
								.getBitmapInstance(getActivity())
								.display(
										iv_Head_portrait,
										"http://files.example:8080/m/filei/readFileClient.do?url="
												+ listData.get(0).getUserPic());
						tv_name.setText(listData.get(0).getUserName());
						ll_shaking_friend.setTag(listData.get(0).getUserId());
						//刷新最近摇一摇联系列；
						shakeDBHelper.delContactById(listData.get(0).getUserId());
						shakeDBHelper.insertNewShakeData(listData.get(0).getUserId(),listData.get(0).getUserName(),listData.get(0).getUserPic(),1,"",System.currentTimeMillis());
					}

					// After the first round, the timer schedules the second. After the second, the
					// round ends: shakes are allowed again, the flag is reset for the next shake,
					// and the dialog opened in the first round is closed.
					if (isRegister) {
						timer.start();
					} else {
						isOpen = false;
						isRegister = true;
						if (loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
					}

				} else if (type == 2) {
					// A refused round ends here: the next shake starts a new one.
					loadDialog.dismiss();
					isOpen = false;
					isRegister = true;
				}

			}
		});

		request.post();

		// The dialog opens only for the first round and stays up through the timer and the second
		// request, until its response closes it.
		if (isRegister) {
			loadDialog.show();
		}
	}

}
