package com.dalnevex.teacher.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Every call is dropped while turned off. The flag starts false, so nothing reaches MobclickAgent
 * until turnOn is called.
 */
public class UmengAgent {
    private static boolean mTrunOn;

    public static void turnOn() {
        mTrunOn = true;
    }

    public static void turnOff() {
        mTrunOn = false;
    }

    public static void onResume(Context context) {
        if (mTrunOn) {
            MobclickAgent.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (mTrunOn) {
            MobclickAgent.onPause(context);
        }
    }

    public static void onEvent(Context context, String key) {
        if (mTrunOn) {
            MobclickAgent.onEvent(context, key);
        }
    }

    public static void onEvent(Context context, String key, String info) {
        if (mTrunOn) {
            MobclickAgent.onEvent(context, key, info);
        }
    }
}
