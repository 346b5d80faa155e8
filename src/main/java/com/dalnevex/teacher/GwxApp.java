/*
 * Sets up the app process: on create it first hands the application Context to AppInfoUtil, then
 * loads the stored user into a static in-memory copy, starts the push service and turns on
 * analytics. getCommonPrefs reads that Context, so every prefs and user-cache call depends on
 * onCreate having run init first.
 */
package com.dalnevex.teacher;

import android.app.Application;

import com.rentalor.util.AppInfoUtil;
import com.dalnevex.teacher.bean.user.User;
import com.dalnevex.teacher.prefs.CommonPrefs;
import com.dalnevex.teacher.receiver.MiPushReceiver;
import com.dalnevex.teacher.umeng.UmengAgent;

/**
 * 应用入口：初始化库的全局 Context、内存中的当前用户、推送与统计。
 */
public class GwxApp extends Application {

	/** 当前登录用户的内存副本，未登录时是一个空的 User（token 为空） */
	private static User sUserCache;

	@Override
	public void onCreate() {
		super.onCreate();
		// 须最先调用：库中不带 Context 的静态方法都用这个 Context
		AppInfoUtil.init(this);
		resetUserCacheFromPrefs();
		MiPushReceiver.startPushService(this);
		UmengAgent.turnOn();
	}

	public static CommonPrefs getCommonPrefs() {
		return CommonPrefs.getInstance(AppInfoUtil.getContext());
	}

	/**
	 * 从不返回 null。返回的是同一个对象，修改后用 getCommonPrefs().saveUser(getUserCache()) 保存。
	 */
	public static User getUserCache() {
		if (sUserCache == null) {
			resetUserCacheFromPrefs();
		}
		return sUserCache;
	}

	/**
	 * 登录、注册或退出后，按存储的用户重建内存副本。
	 */
	public static void resetUserCacheFromPrefs() {
		// Replaces the reference, so a User object that getUserCache returned earlier is no longer
		// the cached one.
		sUserCache = getCommonPrefs().getUser();
	}
}
