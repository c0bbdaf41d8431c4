/*
 * Shows one chat message, with its sending spinners and failure icon, as a text, voice or image
 * bubble inflated from layout_chat_item_me. A caller chooses the bubble with setMsgType, then
 * fills it through setDataToText, setDataToAudio or setDataToImage, and sets name, avatar, time,
 * id and position. Voice data goes through AudioDownLoader: get returns a local path or null, and
 * the listener registered in init calls setDataToAudio again when a file completes. Playback state
 * is kept per view in isAudioPlaying and shared between views through the static
 * ChatConfig.playingItemPosition.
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
import com.jalnovel.gxt.widget.chat.listener.OnClickFailIconListener;
import com.jalnovel.gxt.widget.chat.listener.OnLoadChatDataListener;
import com.jalnovel.gxt.widget.chat.player.Player;
import com.jalnovel.gxt.widget.chat.utils.Util;
import com.jalnovel.gxt.widget.chattool.ChatToolWindow;

import x.y.afinal.FinalBitmap;

/**
 * The view is its own click and long-click listener; both handlers dispatch on the id of the view
 * that was touched.
 */
public class ChatMeView extends RelativeLayout implements View.OnClickListener,View.OnLongClickListener {
	private String TAG = "ChatMeView";
	private Context mContext;

	private View contentView;// 填充的视图

	private ImageView iv_audio;//语音
	private ImageView iv_headportail;//头像

	private TextView tv_name;//显示姓名
	private TextView tv_audio_duration;// 语音时间
	private ImageView iv_audio_anim; // 音频文件播放时向外发出声音的样式
	private TextView tv_text;//显示内容
	private ImageView iv_image;//显示图片
	private LayoutInflater mInflater;

	private int type = ChatMsg.MSG_TYPE_TEXT;//三种类型语音 文字 图片

	private boolean isLoading = false;// 是否为加载状态
	/**
	 * Changed only through setSuccess, which also shows or hides the fail icon; it starts true.
	 */
	private boolean isSuccess = true;// 是否成功

	private ProgressBar pb_audio_loading_state;//语音发送状态
	private ProgressBar pb_text_loading_state;//文字发送状态
	private ProgressBar pb_image_loading_state;//图片发送状态
	private ImageView iv_msg_send_state;//发送失败图标
	private AnimationDrawable anim;//语音音频向外发出声音的状态动画

	private boolean isAudioPlaying = false;

	private long audioDuration = 0; // 音频文件播放时间

	/**
	 * Stays empty until setDataToAudio gets a non-null path from the downloader; onClick hands it
	 * to Player.paly as it is.
	 */
	private String audioPath = "";
	private String imagePath = "";
	private AudioDownLoader audioDownLoader;
	private LinearLayout ll_audio;//显示语音layout
	private LinearLayout ll_image;//显示图片layout
	private LinearLayout ll_text;//显示文字layout
	
	private OnClickFailIconListener onClickFailIconListener;
	private FinalBitmap imagedisplayer;

	private int voiceBubbleWidth = 0;
	/**
	 * Set by the caller; reported to the fail-icon listener and copied into
	 * ChatConfig.playingItemPosition when playback starts.
	 */
	private int position = 0;

	private String msgId = "";
	private TextView tv_chat_time_me;
    
	
	/**
	 * Registered with audioDownLoader in init, so the downloader's callbacks update this bubble.
	 */
	private OnLoadChatDataListener onLoadChatDataListener = new OnLoadChatDataListener(){

		@Override
		public void onLoadDataFailure(int errorNo, String strMsg) {
			// No file to play: the spinner stops and the audio button stays disabled.
			setLoading(false);
		}

		@Override
		public void onAudioComplete(String path) {
			// Re-enters setDataToAudio, which asks the downloader again and, on a non-null path,
			// fills in duration and width and enables the button.
			setDataToAudio(path);
		}};
	
	
	/**
	 * Playback end turns off this view's animation and clears the shared playing position; -1
	 * marks that no item is playing.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer arg0) {
			setAudioPlaying(false);
			ChatConfig.playingItemPosition = -1;
		}
	};

	/**
	 * Every constructor calls init, so a view built in code or from XML always has its layout and
	 * listeners.
	 */
	public ChatMeView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public ChatMeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public ChatMeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	/**
	 * 设置spanned类型
	 * @param type
	 */
	public void setMsgType(int type) {
		this.type = type;	
		// The layouts switch at once, so the type may be set before or after the content.
		showChat(this.type);
	}

	/**
	 * 聊天类型
	 * @param type
	 */
	private void showChat(int type) {
		// Each known type leaves exactly one of the three content layouts visible; an unknown type
		// hits default and changes nothing.
		switch (type) {
		case ChatMsg.MSG_TYPE_TEXT: // 文字
			showText();
			break;
		case ChatMsg.MSG_TYPE_VOICE: // 音频
			showAudio();
			break;
		case ChatMsg.MSG_TYPE_IMAGE://图片
			showImage();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 返回text view
	 * @return
	 */
	public TextView getChatTextView(){
		return tv_text;
	}
	
	/**
	 * 设置头像
	 * @param url
	 */
	public void setHeadPortail(String url){
		// The url argument is appended as a query parameter to a fixed file-server address, and
		// the image is loaded at 50 by 50 with the placeholders configured in init.
		imagedisplayer.display(
				iv_headportail,
				"http://files.example:8080/m/filei/readFileClient.do?url="
						+ url,
				50, 50);
	}
	
	public void setTime(String timeStr){
		 tv_chat_time_me.setText(timeStr);
	}

	private void init() {
		mInflater = LayoutInflater.from(mContext);
		// With attachToRoot true, inflate returns this view itself, so contentView.findViewById
		// and the plain findViewById used below search the same tree.
		contentView = mInflater.inflate(R.layout.layout_chat_item_me, this, true);
		tv_text = (TextView) contentView.findViewById(R.id.tv_chat_text_me);
		// The text only has a long-click handler; a plain tap on it does nothing here.
		tv_text.setOnLongClickListener(this);
		iv_audio = (ImageView) contentView.findViewById(R.id.iv_chat_audio_me);
		iv_audio.setOnClickListener(this);
		iv_audio.setOnLongClickListener(this);
		tv_audio_duration = (TextView) contentView.findViewById(R.id.tv_audio_duration_me);
		tv_name = (TextView) contentView.findViewById(R.id.tv_chat_name_me);
		iv_image = (ImageView) contentView.findViewById(R.id.iv_chat_img_me);
		iv_image.setOnClickListener(this);
		iv_image.setOnLongClickListener(this);
		iv_audio_anim = (ImageView) contentView.findViewById(R.id.ic_chat_audio_anim_me);
		iv_audio_anim.setVisibility(View.GONE);
		pb_audio_loading_state = (ProgressBar) contentView.findViewById(R.id.pb_audio_loading_me);
	    pb_text_loading_state = (ProgressBar) contentView.findViewById(R.id.pb_text_loading_me);
	    pb_image_loading_state = (ProgressBar) contentView.findViewById(R.id.pb_image_loading_me);
	    iv_headportail = (ImageView) contentView.findViewById(R.id.iv_chat_headportail_me);
		
        iv_msg_send_state = (ImageView) contentView.findViewById(R.id.iv_msg_state);
        // A tap on the fail icon reaches the iv_msg_state case of onClick.
        iv_msg_send_state.setOnClickListener(this);
		
        ll_audio = (LinearLayout) contentView.findViewById(R.id.ll_audio_me);
        ll_image = (LinearLayout) contentView.findViewById(R.id.ll_image_me);
        ll_text = (LinearLayout) contentView.findViewById(R.id.ll_text_me);
        tv_chat_time_me = (TextView) findViewById(R.id.tv_chat_time_me);
		audioDownLoader = new AudioDownLoader(mContext);
		audioDownLoader.setOnLoadChatDataListener(onLoadChatDataListener);
		imagedisplayer = FinalBitmap.create(mContext);
		imagedisplayer.configLoadfailImage(R.drawable.ic_loading_default);
		imagedisplayer.configLoadingImage(R.drawable.ic_loading_default);
		// This must run after iv_audio_anim is found; the cast needs the layout to give that
		// ImageView an AnimationDrawable, or a ClassCastException is thrown here.
		anim = (AnimationDrawable) iv_audio_anim.getDrawable();
	}
	
	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	/**
	 * 设置名字
	 * @param name
	 */
	public void setName(String name) {
		tv_name.setText(name);
	}

	private void showText() {
		ll_audio.setVisibility(View.GONE);
		ll_image.setVisibility(View.GONE);
		ll_text.setVisibility(View.VISIBLE);
	}

	public void setOnClickFailIconListener(OnClickFailIconListener onClickFailIconListener) {
		this.onClickFailIconListener = onClickFailIconListener;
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
    private void showImage(){
    	ll_audio.setVisibility(View.GONE);
		ll_text.setVisibility(View.GONE);
		ll_image.setVisibility(View.VISIBLE);
    }
    
	/**
	 * 设置文字
	 * @param ss
	 */
	public void setDataToText(SpannableString ss) {
		tv_text.setText(ss);
	}
	
	/**
	 * 设置音频数据
	 */
	public void setDataToAudio(String path) {
		// A null result shows every spinner and disables the button; the bubble then waits for
		// onAudioComplete to call this method again.
		String info = audioDownLoader.get(path);
		if (info != null) {
			setLoading(false);
			iv_audio.setEnabled(true);
			audioPath = info;
			// Duration is read from the local AMR file and rounded up to whole seconds after
			// adding half a second; for example, 3.7 s shows as 5''.
			audioDuration = Player.getSecond(Player.getAmrDuration(audioPath));
			// The bubble width is computed from the whole-second duration and applied to ll_audio.
			voiceBubbleWidth = Util.caculateVoiceBubbleWidth(audioDuration);
			Util.setViewWidth(ll_audio, voiceBubbleWidth);//设置语音宽度
			// setLoading(false) above made this spinner GONE; this line leaves it INVISIBLE, so it
			// keeps its space in the layout.
			pb_audio_loading_state.setVisibility(View.INVISIBLE);
			// Seconds followed by two apostrophes, so a duration of 5 reads 5''.
			tv_audio_duration.setText(audioDuration + "''");
			tv_audio_duration.setVisibility(View.VISIBLE);
		} else {
			setLoading(true);
			iv_audio.setEnabled(false);
		}
	}
	
	public void setDataToImage(String path){
		// Kept so a tap can pass the same path to BigImageActivity; shown at 150 by 150.
		this.imagePath = path;
		imagedisplayer.display(iv_image, path,150,150);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_msg_state:
			if(onClickFailIconListener != null){
				// Sends this bubble's position; with no listener set, the tap is ignored.
				onClickFailIconListener.onCliclFailIcon(getPosition());
			}
			break;
		case R.id.iv_chat_audio_me:
			//点击播放语音
			Player.paly(mContext, audioPath, completionListener);
			setAudioPlaying(true);
			ChatConfig.playingItemPosition = getPosition();
			break;
		case R.id.iv_chat_img_me:
			Bundle bundle=new Bundle();
			bundle.putString("imageUrl", imagePath);
			// BigImageActivity receives the path under imageUrl, with imageType set to localImage.
			bundle.putString("imageType","localImage");
			Intent intent=new Intent(mContext,BigImageActivity.class); 
			intent.putExtras(bundle);
		    mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 是否为加载状态
	 * @return
	 */
	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * 是否发送成功
	 * @return
	 */
	public boolean isSuccess() {
		return isSuccess;
	}
	
	/**
	 * 设置是否成功
	 * @param isSuccess
	 */
	public void setSuccess(boolean isSuccess) {
		// Keeps the flag and the icon in step; calling setSendState alone changes only the icon.
		this.isSuccess = isSuccess;
		setSendState(isSuccess);
	}
	
	/**
	 * 设置是否加载中
	 * @param isLoading
	 */
	public void setLoading(boolean isLoading) {
		// Turning loading on also hides the fail icon, and turning it off does not restore it, so
		// a failure must be shown with setSuccess(false) after setLoading(false).
		this.isLoading = isLoading;
		if(isLoading){
			pb_text_loading_state.setVisibility(View.VISIBLE);
			pb_audio_loading_state.setVisibility(View.VISIBLE);
			pb_image_loading_state.setVisibility(View.VISIBLE);
			iv_msg_send_state.setVisibility(View.GONE);
		}else{
			pb_text_loading_state.setVisibility(View.GONE);
			pb_audio_loading_state.setVisibility(View.GONE);
			pb_image_loading_state.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示发送状态
	 */
	public void setSendState(boolean isSuccess){
		if(isSuccess){
			iv_msg_send_state.setVisibility(View.GONE);
		}else{
			iv_msg_send_state.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获取位置
	 * @return int
	 */
	public int getPosition() {
		return position;
	}
	
	/**
	 * 设置位置
	 * @param position
	 */
	public void setPosition(int position) {
		this.position = position;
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
		// The animation frame is visible and running only while the flag is true.
		isAudioPlaying = flag;
		if (isAudioPlaying) {
			iv_audio_anim.setVisibility(View.VISIBLE);
			anim.start();
		} else {
			iv_audio_anim.setVisibility(View.GONE);
			anim.stop();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.tv_chat_text_me:
			// showAllItem comes first so that the hide calls that follow start from every item
			// visible; text hides only item 2.
			ChatToolWindow.getInstance(mContext)
					.showAllItem();
			ChatToolWindow.getInstance(mContext)
					.setItemVisibility(
							2,
							View.GONE);
			ChatToolWindow.getInstance(mContext)
					.show(v, tv_text.getText().toString());
			// The message id is passed after show.
			ChatToolWindow.getInstance(mContext)
					.setNoticeId(getMsgId());
			break;
		case R.id.iv_chat_audio_me:
			// Voice hides items 0, 1 and 2; show still receives tv_text's content.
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
		// The image case hides the same three items as the voice case.
		case R.id.iv_chat_img_me:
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
		}
		// Returning true consumes the long press, so onClick does not also run for the same touch.
		return true;
		
	}
	
}
