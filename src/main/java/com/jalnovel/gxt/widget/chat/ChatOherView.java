/*
 * Shows one chat message as a text, voice or image bubble inflated from layout_chat_item_other,
 * with loading spinners but no send-failure icon. Callers choose the bubble with setMsgType and
 * fill it through setDataToText, setDataToAudio or setDataToImage, plus name, avatar, time, id and
 * position. Voice files come through AudioDownLoader: a null from get leaves the bubble loading,
 * and the listener's onAudioComplete calls setDataToAudio again and then sends two refresh
 * broadcasts. Playback switches the local animation on and writes the static
 * ChatConfig.playingItemPosition, which completionListener sets back to -1.
 */
package com.jalnovel.gxt.widget.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.activity.BigImageActivity;
import com.jalnovel.gxt.widget.chat.config.ChatConfig;
import com.jalnovel.gxt.widget.chat.downloader.AudioDownLoader;
import com.jalnovel.gxt.widget.chat.entity.ChatMsg;
import com.jalnovel.gxt.widget.chat.listener.OnLoadChatDataListener;
import com.jalnovel.gxt.widget.chat.player.Player;
import com.jalnovel.gxt.widget.chat.utils.Util;
import com.jalnovel.gxt.widget.chattool.ChatToolWindow;

import x.y.afinal.FinalBitmap;

/**
 * Handles its own clicks and long clicks, dispatching on the id of the touched view.
 */
public class ChatOherView extends RelativeLayout implements View.OnClickListener,
		View.OnLongClickListener {
	private static final String TAG = "ChatOherView";
	private Context mContext;

	private View contentView;// 填充的视图

	private ImageView iv_audio;
	private ImageView iv_headportail;

	private LinearLayout ll_audio;
	private TextView tv_audio_duration;
	private TextView tv_text;
	private LinearLayout ll_text;
	private TextView tv_name;// 显示人名

	private ImageView iv_audio_anim; // 音频文件播放时向外发出声音的样式
	private ImageView iv_image;
	private ProgressBar pb_audio_loading_state;

	private ProgressBar pb_text_loading_state;

	private LinearLayout ll_image;
	private LayoutInflater mInflater;

	private AnimationDrawable anim;
	private FinalBitmap imagedisplayer;

	private AudioDownLoader audioDownLoader;

	private int type = ChatMsg.MSG_TYPE_TEXT;

	private boolean isLoading = false;// 是否为加载状态

	private boolean isAudioPlaying = false;
	/**
	 * Passed to ChatToolWindow.setNoticeId on every long press.
	 */
	private String msgId = "";

	/**
	 * Empty until setDataToAudio receives a local path; a tap on the voice button plays whatever
	 * it holds.
	 */
	private String audioPath = "";
	private String imagePath = "";
	private long audioDuration = 0;
	private int voiceBubbleWidth = 0;
	/**
	 * Written by setPosition and copied into the shared playing position when playback starts.
	 */
	private int position = 0;
	private TextView tv_chat_time_other;

	/**
	 * Attached to the downloader in init; its callbacks drive this bubble's voice state.
	 */
	private OnLoadChatDataListener onLoadChatDataListener = new OnLoadChatDataListener() {

		@Override
		public void onLoadDataFailure(int errorNo, String strMsg) {
			// No file to play: the spinner stops and the audio button stays disabled.
			setLoading(false);
		}

		@Override
		public void onAudioComplete(String path) {
			setDataToAudio(path);
			// Both broadcasts are sent after setDataToAudio returns, whether or not that call
			// found the file.
			Intent intent = new Intent(
					"com.jalnovel.gxt.activity.ChatActivity.RefreshReceiver");
			mContext.sendBroadcast(intent);
			Intent intent1 = new Intent(
					"com.jalnovel.gxt.activity.GroupChatActivity.RefreshReceiver");
			mContext.sendBroadcast(intent1);
		}
	};

	/**
	 * When playback ends, the animation stops and no item is marked as playing.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer arg0) {
			setAudioPlaying(false);
			ChatConfig.playingItemPosition = -1;
		}
	};

	/**
	 * Each constructor runs init, so the layout and listeners exist however the view is created.
	 */
	public ChatOherView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public ChatOherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public ChatOherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	/**
	 * 设置spanned类型
	 * 
	 * @param type
	 */
	public void setMsgType(int type) {
		this.type = type;
		showChat(this.type);
	}

	/**
	 * 设置头像
	 * @param url
	 */
	public void setHeadPortail(String url){
		// The url is added as a query parameter to a fixed file-server address and loaded at 50 by
		// 50.
		imagedisplayer.display(
				            iv_headportail,
				            "http://files.example:8080/m/filei/readFileClient.do?url="
						+ url,
				50, 50);
	}
	
	private void init() {
		mInflater = LayoutInflater.from(mContext);
		// inflate with attachToRoot true returns this view, so the findViewById call for
		// tv_chat_time_other below searches the same views as contentView.findViewById.
		contentView = mInflater.inflate(R.layout.layout_chat_item_other, this, true);
		tv_text = (TextView) contentView.findViewById(R.id.tv_chat_text_other);
		tv_text.setOnLongClickListener(this);
		iv_audio = (ImageView) contentView.findViewById(R.id.iv_chat_audio_other);
		iv_audio.setOnClickListener(this);
		iv_audio.setOnLongClickListener(this);
		tv_name = (TextView) contentView.findViewById(R.id.tv_chat_name_other);
		tv_audio_duration = (TextView) contentView.findViewById(R.id.tv_audio_duration_other);
		tv_chat_time_other = (TextView) findViewById(R.id.tv_chat_time_other);
		iv_image = (ImageView) contentView.findViewById(R.id.iv_chat_img_other);
		iv_image.setOnClickListener(this);
		iv_image.setOnLongClickListener(this);
		iv_audio_anim = (ImageView) contentView.findViewById(R.id.iv_chat_audio_anim_other);
		iv_audio_anim.setVisibility(View.GONE);
		pb_audio_loading_state = (ProgressBar) contentView.findViewById(R.id.pb_audio_loading_other);
		pb_text_loading_state = (ProgressBar) contentView.findViewById(R.id.pb_text_loading_other);
		iv_headportail = (ImageView) contentView.findViewById(R.id.iv_chat_headportail_other);
		ll_audio = (LinearLayout) contentView.findViewById(R.id.ll_audio_other);
		ll_image = (LinearLayout) contentView.findViewById(R.id.ll_image_other);
		ll_text = (LinearLayout) contentView.findViewById(R.id.ll_text_other);
		audioDownLoader = new AudioDownLoader(mContext);
		audioDownLoader.setOnLoadChatDataListener(onLoadChatDataListener);
		imagedisplayer = FinalBitmap.create(mContext);
		imagedisplayer.configLoadfailImage(R.drawable.ic_loading_default);
		imagedisplayer.configLoadingImage(R.drawable.ic_loading_default);
		// Runs after iv_audio_anim is looked up; the layout's drawable must be an
		// AnimationDrawable, or this cast throws.
		anim = (AnimationDrawable) iv_audio_anim.getDrawable();
	}

	public void setName(String name) {
		tv_name.setText(name);
	}

	/**
	 * 聊天类型
	 * 
	 * @param type
	 */
	private void showChat(int type) {
		// A known type leaves exactly one content layout visible; any other value changes nothing.
		switch (type) {
		case ChatMsg.MSG_TYPE_TEXT: // 文字
			showText();
			break;
		case ChatMsg.MSG_TYPE_VOICE: // 音频
			showAudio();
			break;
		case ChatMsg.MSG_TYPE_IMAGE: // 图片
			showImage();
			break;
		default:
			break;
		}
	}
	
	
	public String getMsgId() {
		return msgId;
	}
	
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	public void setTime(String timeStr){
		tv_chat_time_other.setText(timeStr);
	}

	private void showText() {
		ll_audio.setVisibility(View.GONE);
		ll_image.setVisibility(View.GONE);
		ll_text.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示音频
	 */
	private void showAudio() {
		ll_text.setVisibility(View.GONE);
		ll_image.setVisibility(View.GONE);
		ll_audio.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示图片
	 */
	private void showImage() {
		ll_audio.setVisibility(View.GONE);
		ll_text.setVisibility(View.GONE);
		ll_image.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置文字
	 * 
	 * @param ss
	 */
	public void setDataToText(SpannableString ss) {
		tv_text.setText(ss);
	}
	
	/**
	 * 音频是否正在播放
	 * @return
	 */
	public boolean isAudioPlaying(){
		return isAudioPlaying;
	}
	
	/**
	 * 设置音频是否正在播放
	 * @param flag
	 */
	public void setAudioPlaying(boolean flag){
		// Visibility and running state of the animation follow the flag.
		isAudioPlaying = flag;
		if (isAudioPlaying) {
			iv_audio_anim.setVisibility(View.VISIBLE);
			anim.start();
		} else {
			iv_audio_anim.setVisibility(View.GONE);
			anim.stop();
		}
	}

	/**
	 * 设置音频数据
	 */
	public void setDataToAudio(String path) {
		// null leaves the spinners showing and the button disabled until onAudioComplete calls
		// here again with the same path.
		String info = audioDownLoader.get(path);
		if (info != null) {
			setLoading(false);
			iv_audio.setEnabled(true);
			audioPath = info;
			// Whole seconds, rounded up after adding half a second; for example, 12.9 s is shown as 14''.
			audioDuration = Player.getSecond(Player
					.getAmrDuration(audioPath));
			// The bubble width is derived from the whole seconds and applied to ll_audio.
			voiceBubbleWidth = Util.caculateVoiceBubbleWidth(audioDuration);
			Util.setViewWidth(ll_audio, voiceBubbleWidth);// 设置语音宽度
			// This overrides the GONE set by setLoading(false), so the spinner keeps its space.
			pb_audio_loading_state.setVisibility(View.INVISIBLE);
			// A value of 12 is shown as 12''.
			tv_audio_duration.setText(audioDuration + "''");
			tv_audio_duration.setVisibility(View.VISIBLE);
		} else {
			setLoading(true);
			iv_audio.setEnabled(false);
		}
	}
	
	
	public void setDataToImage(String path) {
		// Remembered for the full-screen view opened on tap; drawn at 150 by 150.
		this.imagePath = path;
		imagedisplayer.display(iv_image, path, 150, 150);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_chat_audio_other:
			// 点击播放语音
			Player.paly(mContext, audioPath, completionListener);
			setAudioPlaying(true);
			ChatConfig.playingItemPosition = getPosition();
			break;
		case R.id.iv_chat_img_other:
			Bundle bundle = new Bundle();
			bundle.putString("imageUrl", imagePath);
			// The activity gets the path under imageUrl and the type value webIamge, as written.
			bundle.putString("imageType", "webIamge");
			Intent intent = new Intent(mContext, BigImageActivity.class);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 是否为加载状态
	 * 
	 * @return
	 */
	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * 设置是否加载中
	 * 
	 * @param isLoading
	 */
	public void setLoading(boolean isLoading) {
		// This view has only text and voice spinners and no failure icon, so loading changes
		// nothing else.
		this.isLoading = isLoading;
		if (isLoading) {
			pb_text_loading_state.setVisibility(View.VISIBLE);
			pb_audio_loading_state.setVisibility(View.VISIBLE);
		} else {
			pb_text_loading_state.setVisibility(View.GONE);
			pb_audio_loading_state.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取位置
	 * 
	 * @return int
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * 设置位置
	 * 
	 * @param position
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public boolean onLongClick(View v) {
			switch (v.getId()) {
				case R.id.tv_chat_text_other:
						// showAllItem first resets the window; the text case then hides item 2
						// only.
						ChatToolWindow.getInstance(mContext)
								.showAllItem();
						ChatToolWindow.getInstance(mContext)
								.setItemVisibility(
										2,
										View.GONE);
						ChatToolWindow.getInstance(mContext)
								.show(v, tv_text.getText().toString());
						ChatToolWindow.getInstance(mContext)
								.setNoticeId(getMsgId());
						break;
				case R.id.iv_chat_audio_other:
						// Voice hides items 0, 1 and 2 before show is called.
						ChatToolWindow.getInstance(mContext)
								.showAllItem();
						ChatToolWindow.getInstance(mContext)
							.setItemVisibility(
								0,
								View.GONE);
						ChatToolWindow.getInstance(mContext)
								.setItemVisibility(
										1,
										View.GONE);
						ChatToolWindow.getInstance(mContext)
								.setItemVisibility(
										2,
										View.GONE);
						ChatToolWindow.getInstance(mContext)
								.show(v, tv_text.getText().toString());
						ChatToolWindow.getInstance(mContext)
								.setNoticeId(getMsgId());
						break;
				case R.id.iv_chat_img_other:
					
						ChatToolWindow.getInstance(mContext)
								.showAllItem();
						ChatToolWindow.getInstance(mContext)
								.setItemVisibility(
										0,
										View.GONE);
						ChatToolWindow.getInstance(mContext)
								.setItemVisibility(
										1,
										View.GONE);
						ChatToolWindow.getInstance(mContext)
								.setItemVisibility(
										2,
										View.GONE);
						// show receives the text view's content here too, not the image path.
						ChatToolWindow.getInstance(mContext)
								.show(v, tv_text.getText().toString());
						ChatToolWindow.getInstance(mContext)
								.setNoticeId(getMsgId());
					break;
				}
				// true consumes the long press, so no click is delivered for it.
				return true;
		}

}
