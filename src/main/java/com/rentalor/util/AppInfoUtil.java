/*
 * Holds the process-wide Context set by init, which the other utilities use for resources, system
 * services and package data through getContext. Version and channel lookups go through the
 * PackageManager and fall back to fixed defaults instead of throwing, even when init was never
 * called and the context is still null.
 */
package com.rentalor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 保存全局的 Application Context,并读取应用的版本与渠道信息。
 */
public class AppInfoUtil {

	private static Context sContext;

	/**
	 * 在 Application.onCreate 中最先调用。
	 */
	public static void init(Context context) {
		Context app = context.getApplicationContext();
		// Prefers the application context so the static field does not hold a passed Activity; the
		// given context is used only when it returns null.
		sContext = app != null ? app : context;
	}

	public static Context getContext() {
		return sContext;
	}

	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * 版本号(数字字符串),读取失败时为 "1"。
	 */
	public static String getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? "1" : String.valueOf(info.versionCode);
	}

	/**
	 * 渠道名,来自 AndroidManifest 中 application 的 meta-data "UMENG_CHANNEL",没有时为 ""。
	 */
	public static String getChannelName() {
		try {
			ApplicationInfo ai = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// A missing meta-data bundle or key ends with the empty string below.
				Object channel = ai.metaData.get("UMENG_CHANNEL");
				if (channel != null)
					return String.valueOf(channel);
			}
		} catch (Exception e) {
		}
		return "";
	}

	private static PackageInfo getPackageInfo() {
		try {
			return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
