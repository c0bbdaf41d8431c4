/*
 * Keeps the logged-in user and a few setting strings in a preferences file named "user" through
 * BaseSharePreference. getInstance creates one shared instance, and its constructor initialises
 * BaseSharePreference with that file, so getInstance must run before any read or write here.
 * saveUser writes each User field under its own key, and getUser rebuilds a fresh User from the
 * same keys, returning null when the stored id is empty. Each setting pair stores a single string
 * under a fixed key.
 */
package com.jalnovel.gxt.sharedpreference;

import android.content.Context;

import com.qh.model.Links;
import com.qh.model.User;

import x.y.afinal.app.BaseSharePreference;

/**
 * 首选项工具类
 */
public class UserSharedPreference {
	/** 当前用户 */
	private static User user;
	/** 数据文件名称 */
	private static final String CONFIG_NAME = "user";
	/**
	 * Set on the first getInstance call and never reset, so the context passed on later calls is
	 * ignored.
	 */
	private static UserSharedPreference instance = null;

	private UserSharedPreference(Context context) {
		BaseSharePreference.init(context, CONFIG_NAME);
	}

	/**
	 * The context of the first call is the one used to open the preferences file.
	 */
	public static UserSharedPreference getInstance(Context context) {
		if (instance == null) {
			instance = new UserSharedPreference(context);
		}
		return instance;
	}
	
	/**
	 * 保存登录用户对象
	 * @param user
	 */
	public void saveUser(User user) {
		// Several getters are unwrapped before saving: latitude, visitCount, links and schoolId
		// are dereferenced, so the user passed in needs them set.
		BaseSharePreference.save("enabled", user.getEnabled());
		BaseSharePreference.save("id", user.getId());
		BaseSharePreference.save("latitude", user.getLatitude().doubleValue());
		BaseSharePreference.save("mobileNumber", user.getMobileNumber());
		BaseSharePreference.save("isused", user.getIsused());
		BaseSharePreference.save("mobileType", user.getMobileType());
		BaseSharePreference.save("password", user.getPassword());
		BaseSharePreference.save("sex", user.getSex());
		BaseSharePreference.save("status", user.getStatus());
		BaseSharePreference.save("visitCount", user.getVisitCount().intValue());
		BaseSharePreference.save("shortUrl", user.getLinks().getShortUrl());
		BaseSharePreference.save("schoolId", user.getSchoolId().intValue());
		BaseSharePreference.save("signature", user.getSignature());
		BaseSharePreference.save("classesId", user.getClassesId());
		BaseSharePreference.save("schoolName", user.getSchoolName());
		BaseSharePreference.save("realName", user.getRealName());
		BaseSharePreference.save("codeType", user.getCodeType());
		BaseSharePreference.save("resType", user.getResType());
		BaseSharePreference.save("isVip", user.getIsVip());
		BaseSharePreference.save("codeNames", user.getCodeNames());
	}
	
	/**
	 * 获取登录用户对象
	 * @return User;
	 */
	public User getUser() {
		// A new User is built on every call and also kept in the static user field, so objects
		// returned earlier do not change after later saves.
		user = new User();
		user.setId(BaseSharePreference.getString("id"));
		user.setEnabled(BaseSharePreference.getString("enabled"));
		// Latitude is read back as a float and widened to double.
		user.setLatitude((double)BaseSharePreference.getFloat("latitude"));
		user.setMobileNumber(BaseSharePreference.getString("mobileNumber"));
		user.setIsused(BaseSharePreference.getString("isused"));
		user.setMobileType(BaseSharePreference.getString("mobileType"));
		user.setPassword(BaseSharePreference.getString("password"));
		user.setSex(BaseSharePreference.getString("sex"));
		user.setStatus(BaseSharePreference.getString("status"));
		user.setVisitCount(BaseSharePreference.getInt("visitCount"));
	    // A freshly constructed User may have no Links object, so one is created before the short
	    // URL is copied into it.
	    if(user.getLinks() == null){
	    	user.setLinks(new Links());
	    }
		user.getLinks().setShortUrl(BaseSharePreference.getString("shortUrl"));
		user.setSchoolId(BaseSharePreference.getInt("schoolId"));
		user.setSignature(BaseSharePreference.getString("signature"));
		user.setClassesId(BaseSharePreference.getString("classesId"));
		user.setSchoolName(BaseSharePreference.getString("schoolName"));
		user.setRealName(BaseSharePreference.getString("realName"));
		user.setResType(BaseSharePreference.getString("resType"));
		user.setCodeType(BaseSharePreference.getString("codeType"));
		user.setIsVip(BaseSharePreference.getInt("isVip"));
		user.setCodeNames(BaseSharePreference.getString("codeNames"));
		// When the stored id equals the empty string, callers get null instead of the partly
		// filled User, so every caller must check for null.
		if(user.getId().equals(""))
			return null;
		return user;
	}

	/**
	 * 保存音频播放方式
	 * @param audioMode
	 */
	public void setAudioPlayMode(String audioMode) {
		// The four setting pairs each map one string to a fixed key; each getter returns whatever
		// BaseSharePreference.getString yields for a key never saved.
		BaseSharePreference.save("AudioPlayMode", audioMode);
	}

	/**
	 * 获取音频播放方式
	 * @return
	 */
	public String getAudioPlayMode() {
		return BaseSharePreference.getString("AudioPlayMode");
	}
	
	/**
	 * 保存订阅广告方式
	 * @param subscriptionAdsMode
	 */
	public void setSubscriptionAdsMode(String subscriptionAdsMode) {
		BaseSharePreference.save("SubscriptionAdsMode", subscriptionAdsMode);
	}

	/**
	 * 获取订阅广告方式
	 * @return
	 */
	public String getSubscriptionAdsMode() {
		return BaseSharePreference.getString("SubscriptionAdsMode");
	}
	
	/**
	 * 保存是否接收紧急通知方式
	 * @param receviceEmergencyNoticeMode
	 */
	public void setReceviceEmergencyNoticeMode(String receviceEmergencyNoticeMode) {
		BaseSharePreference.save("ReceviceEmergencyNoticeMode", receviceEmergencyNoticeMode);
	}

	/**
	 * 获取是否接收紧急通知方式
	 * @return
	 */
	public String getReceviceEmergencyNoticeMode() {
		return BaseSharePreference.getString("ReceviceEmergencyNoticeMode");
	}

	/**
	 * 保存是否推送消息方式
	 * @param remindMode
	 */
	public void setRemindMode(String remindMode) {
		BaseSharePreference.save("RemindMode", remindMode);
	}

	/**
	 * 获取是否推送消息方式
	 * @return
	 */
	public String getRemindMode() {
		return BaseSharePreference.getString("RemindMode");
	}
}
