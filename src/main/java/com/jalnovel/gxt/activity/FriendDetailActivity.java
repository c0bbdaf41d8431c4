/*
 * Shows one user's profile and offers the action that fits: add friend or chat for a "normal"
 * user, follow or unfollow for any other user type, plus a mute toggle in class contexts. onCreate
 * binds views, reads the intent extras, posts the profile request and then decides whether the
 * mute icon is visible, so a later step can overwrite the visibility an earlier one set. The
 * profile response fills user, isFriend, isMan and favoriteId, which setDataToView and the click
 * handlers then read. Follow, unfollow and mute responses update favoriteId or isCanSpeak and the
 * matching label or icon in place.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.AddCollectionRequest;
import com.jalnovel.gxt.request.BannedUserRequest;
import com.jalnovel.gxt.request.DelCollectionRequest;
import com.jalnovel.gxt.request.FriendDetailRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.AddFriendPopupwindow;
import com.qh.model.Picture_list;
import com.qh.model.User;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.app.BaseApplication;
import x.y.afinal.app.DLog;
import x.y.afinal.utils.UnitUtil;

/**
 * @Description:我的好友详情界面 此界面显示好友详情信息，判断是否有权限禁言与取消禁言操作，根据不同的角色处理相应的操作
 */
public class FriendDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_area;
	private TextView tv_state;
	private TextView tv_name;
	private LinearLayout ll_photo;// 存放相册的图片列表的容器
	private LinearLayout ll_album;// 相册
	private Button btn_do;// 执行按钮
	/**
	 * Index 0 is shown while isCanSpeak is false and index 1 while it is true; see setSpeakState.
	 */
	private int[] speakState = { R.drawable.ic_cb_can_speak,
			R.drawable.ic_cb_bann_speak };// 禁言与取消禁言Icon
	private boolean isCanSpeak = false; // 当前用户是否在禁言状态中
	private ImageView iv_speak;// 禁言与取消禁言Icon
	private ImageView iv_image;// 头像
	private String phone = "";// 查看用户的手机号
	private AddFriendPopupwindow verifyInfoWindow;// 发送验证信息窗口
	private String collectId = "";// 关注Id 该ID是关注班级或则学校的主键Id
	private String userType = "";// 查看用户的身份
	private String favoriteId = "";// 关注Id,为空表示未加关注
	private String groupId = "";// 为班级时 获取班级id 用于禁言与取消禁言操作
	private ImageView iv_sex;// 性别
	private boolean isFriend;// 是否已经是该好友 true 是 false 不是该好友
	private boolean isMan;// 判断性别是男与女
	private User user;
	/**
	 * Read from "userBanner"; only "1" makes isCanSpeak true, and any other value leaves the user
	 * shown as able to speak.
	 */
	private String isBanner = "2";// 单个用户禁言状态
	/**
	 * Read from "groupBanner"; "2" hides the mute icon, and for viewers who are not class
	 * directors "1" shows it.
	 */
	private String groupIsBanner = "2"; // 全班禁言状态
	private int[] sexRes = { R.drawable.ic_sex_man, R.drawable.ic_sex_women };// 性别
																				// icon
	private LinearLayout ll_content;// 用户信息容器
	private TextView tv_no_data_tip;// 提示信息
	private List<Picture_list> picList = new ArrayList<Picture_list>(); // 相册用户图片信息
																	// 存放在picLists

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_detail);
		// initView must run before getIntentData, which sets the icon and visibility of iv_speak.
		// checkUserPermissions runs last, so its visibility rules win over those set while reading
		// the extras.
		initView();
		getIntentData();
		getFriendDetailRequest();
		checkUserPermissions();
	}

	// 获取传入的参数
	private void getIntentData() {
		// A missing userType or group_id reads as empty, their fields' default; any other missing
		// extra is swallowed here, so the fields keep their defaults and the screen still loads.
		try {
			userType = this.getIntent().getExtras().getString("userType", "");
			// School entries carry collectId and a "userId" used as the phone, and hide the mute
			// icon. Every other userType reads the phone and both mute states.
			if (userType.equals("school")) {
				collectId = this.getIntent().getExtras().getString("collectId");
				phone = this.getIntent().getExtras().getString("userId");
				iv_speak.setVisibility(View.INVISIBLE);
			} else {
				phone = this.getIntent().getExtras().getString("phone");
				DLog.e(TAG, phone);
				isBanner = this.getIntent().getExtras().getString("userBanner");
				groupIsBanner = this.getIntent().getExtras()
						.getString("groupBanner");
				// The mute extras are applied only when "userBanner" is present. In that case the
				// icon reflects it and group_id is read, defaulting to empty.
				if (isBanner != null) {
					isCanSpeak = isBanner.equals("1");
					setSpeakState();
					groupId = this.getIntent().getExtras()
							.getString("group_id", "");
					if (groupIsBanner.equals("2")) {
						iv_speak.setVisibility(View.GONE);// 不显示禁言按钮
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化控件
	private void initView() {
		verifyInfoWindow = new AddFriendPopupwindow(getActivity());
		ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
		iv_speak = (ImageView) findViewById(R.id.iv_speak);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_name = (TextView) findViewById(R.id.tv_name);
		ll_album = (LinearLayout) findViewById(R.id.ll_album);
		ll_album.setOnClickListener(this);
		btn_do = (Button) findViewById(R.id.btn_do);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		findViewById(R.id.btn_left).setOnClickListener(this);
		iv_speak.setOnClickListener(this);
		btn_do.setOnClickListener(this);
		setSpeakState();
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		tv_no_data_tip = (TextView) findViewById(R.id.tv_no_data_tip);
		iv_speak = (ImageView) findViewById(R.id.iv_speak);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left: // 返回键
			this.finish();
			break;
		case R.id.iv_speak: // 禁言与取消禁言
			// Sends the phone as dids when isCanSpeak is true (currently muted) and as ids
			// otherwise.
			if (isCanSpeak) {
				banneUserReqeust("", phone);
			} else {
				banneUserReqeust(phone, "");
			}
			break;
		case R.id.ll_album: // 跳转到相册
			Bundle bundle = new Bundle();
			bundle.putString("momentsId", user.getId());
			// School profiles open the album with category 1, all others with 0.
			if (userType.equals("school")) {
				bundle.putInt("moment_categroy", 1);
			} else {
				bundle.putInt("moment_categroy", 0);
			}
			gotoActivity(MomentsActivity.class, bundle);
			break;
		case R.id.btn_do:
			pressBtnDo();
			break;
		default:
			break;
		}
	}

	private void pressBtnDo() {
		// Any userType other than "normal", including "school" or an empty one, takes the follow
		// branch. There, an empty favoriteId means the user is not yet followed.
		if (userType.equals("normal")) {
			if (!isFriend) {
				addFriend();
			} else {
				startChat();
			}
		} else {
			if (favoriteId.equals("")) {
				addFocus();
			} else {
				cancelFocus();
			}
		}
	}

	// 根据禁言状态设置图标
	private void setSpeakState() {
		if (isCanSpeak) {
			iv_speak.setImageResource(speakState[1]);
		} else {
			iv_speak.setImageResource(speakState[0]);
		}
	}

	// 如果用户相册中有图片需要将图片一一添加到相应的容器中去
	private void addPhotoAddLayout() {
		// Appends one 50dp square image per picture with a 5px margin on each side, loaded by the
		// picture id. Existing children of ll_photo are not removed first.
		for (Picture_list pic : picList) {
			ImageView iv = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					UnitUtil.dp2px(getActivity(), 50),
					UnitUtil.dp2px(getActivity(), 50));
			lp.setMargins(5, 5, 5, 5);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setLayoutParams(lp);
			BaseApplication
					.getBitmapInstance(getActivity())
					.display(
							iv,
							"http://www.campus-app.example:8080/m/filei/readFileClient.do?url="
									+ pic.getPicId());
			ll_photo.addView(iv);
		}
	}

	private void setDataToView() {
		if (isMan) {
			iv_sex.setImageResource(sexRes[0]);
		} else {
			iv_sex.setImageResource(sexRes[1]);
		}
		if (UserSharedPreference.getInstance(getActivity()).getUser().getId()
				.equals(phone)) { // 如果该好友Id与当前登录自己的Id相等的话隐藏执行按钮与禁言按钮
			btn_do.setVisibility(View.INVISIBLE);
			iv_speak.setVisibility(View.INVISIBLE);
		}
		// Uses the same branches as pressBtnDo, so the text names the action a tap runs.
		if (userType.equals("normal")) { // 根据不同的用户角色，改变执行按钮文字提示
			if (isFriend) {
				btn_do.setText("发起聊天");
			} else {
				btn_do.setText("添加好友");
			}
		} else {
			if (favoriteId.equals("")) {
				btn_do.setText("加关注");
			} else {
				btn_do.setText("取消关注");
			}
		}
		setSpeakState();
		tv_name.setText(user.getRealName());
		// Joins province, city and district names without separators, skipping any whose id is
		// "-1", then appends the street address. For example, a province id of "-1" with a city
		// and district set gives city name + district name + address. With no address the text
		// stays empty.
		String area = "";
		if (user.getUserAddress() != null) {
			if (!user.getUserAddress().getProvanceId().equals("-1")) {
				area += user.getUserAddress().getProvance().getName();
			}
			if (!user.getUserAddress().getCityId().equals("-1")) {
				area += user.getUserAddress().getCity().getName();
			}
			if (!user.getUserAddress().getAreaId().equals("-1")) {
				area += user.getUserAddress().getArea().getName();
			}
			area += user.getUserAddress().getAddress();
		}
		tv_area.setText(area);
		tv_state.setText(user.getSignature());
		BaseApplication
				.getBitmapInstance(getActivity())
				.display(
						iv_image,
						"http://www.campus-app.example:8080/m/filei/readFileClient.do?url="
								+ user.getLinks().getShortUrl());
	}

	// 添加好友的操作
	private void addFriend() {
		// The popup gets the viewed phone and is shown centred, anchored on btn_do.
		verifyInfoWindow.setMobile(phone);
		verifyInfoWindow.showAtLocation(btn_do, Gravity.CENTER, 0, 0);
	}

	// 开始聊天操作
	private void startChat() {
		Bundle bundle = new Bundle();
		bundle.putString("chatId", user.getId());
		gotoActivity(ChatActivity.class, bundle);
	}

	// 根据不同的学校管理员的身份权益来判断是否有禁言操作之权限
	private void checkUserPermissions() {
		// CLASS_DIRECTOR viewers see the icon for any profile that is not a school. Other viewers
		// follow the group mute state: "2" hides the icon, "1" shows it, and other values leave it
		// unchanged.
		String userCate = UserSharedPreference.getInstance(getActivity())
				.getUser().getCodeType(); // 判断登录者属于什么用户类别
		UserSharedPreference.getInstance(getActivity()).getUser().getResType()
				.split(",");
		if (userCate.equals("CLASS_DIRECTOR")) { // 当前用户角色为班主任只显示班级禁言按钮
			if (!userType.equals("school")) {
				iv_speak.setVisibility(View.VISIBLE);
			}
		} else {
			if (groupIsBanner != null) {
				if (groupIsBanner.equals("2")) {
					iv_speak.setVisibility(View.GONE);
				} else if (groupIsBanner.equals("1")) {
					iv_speak.setVisibility(View.VISIBLE);
				}
			}
		}
		// An empty groupId hides the icon whatever the checks above decided. This happens for
		// school profiles or when "userBanner" was missing; for example, a director viewing a
		// profile opened without group_id sees no mute icon.
		if (groupId.equals("")) {
			iv_speak.setVisibility(View.GONE);
		}
	}

	// 初始化好友信息请求
	private void getFriendDetailRequest() {
		FriendDetailRequest request = new FriendDetailRequest(getActivity());
		// The request carries the logged-in user's number, record type "1" and the viewed phone as
		// the record.
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		request.setRecordType("1");
		request.setRecord(phone);
		request.setLoadingDialogTip("正在加载数据...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... data) {
				// data[0] is the status. Status 1 carries the User, a friend flag ("1" means
				// friend) and the favorite id in data[1] to data[3]. Status 2 shows the empty tip,
				// and any other status leaves the screen unchanged.
				int status = (Integer) data[0];
				if (status == 1) {
					user = (User) data[1];
					isFriend = ((String) data[2]).equals("1");
					isMan = user.getSex().equals("1");
					favoriteId = (String) data[3];
					setDataToView();
					ll_content.setVisibility(View.VISIBLE);
					picList = user.getPictureLists();
					addPhotoAddLayout();
				} else if (status == 2) {
					ll_content.setVisibility(View.INVISIBLE);
					tv_no_data_tip.setVisibility(View.VISIBLE);
					tv_no_data_tip.setText("");
				}
			}
		});
		request.post();
	}

	// 添加关注请求
	private void addFocus() {
		AddCollectionRequest request = new AddCollectionRequest(getActivity());
		request.setLoadingDialogTip("正在添加关注...");
		// Follows with type "4" and collectId as the record. The returned id is stored in
		// favoriteId, so the next button press unfollows it.
		request.setType("4");
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		request.setRecord(collectId);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... data) {
				favoriteId = (String) data[0];
				btn_do.setText("取消关注");
			}
		});
		request.post();
	}

	// 取消关注请求
	private void cancelFocus() {
		DelCollectionRequest request = new DelCollectionRequest(getActivity());
		// Unfollows by the stored favoriteId; clearing it afterwards makes the next press follow
		// again.
		request.setRecord(favoriteId);
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		request.setLoadingDialogTip("正在取消关注...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... data) {
				btn_do.setText("加关注");
				favoriteId = "";
			}
		});
		request.post();
	}

	// 禁言与取消禁言
	private void banneUserReqeust(String ids, String dids) {
		BannedUserRequest request = new BannedUserRequest(getActivity());
		request.setDids(dids);
		request.setIds(ids);
		request.setGroup_id(groupId);
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		request.setLoadingDialogTip("正在提交申请...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... data) {
				// The response data is not inspected: any callback flips isCanSpeak and redraws
				// the icon, and no mute state is read back from the server.
				isCanSpeak = !isCanSpeak;
				setSpeakState();
			}
		});
		request.post();
	}
}
