/*
 * Forwards lifecycle and event calls to the Umeng MobclickAgent only while a static switch is on.
 * The switch starts off, so nothing is reported until turnOn is called, and turnOff stops
 * reporting for every caller in the process.
 */
package com.dalnevex.teacher.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengAgent {
    private static boolean mTurnOn;

    public static void turnOn() {
        mTurnOn = true;
    }

    public static void turnOff() {
        mTurnOn = false;
    }

    public static void onResume(Context context) {
        if (mTurnOn) {
            MobclickAgent.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (mTurnOn) {
            MobclickAgent.onPause(context);
        }
    }

    public static void onEvent(Context context, String key) {
        if (mTurnOn) {
            MobclickAgent.onEvent(context, key);
        }
    }

    public static void onEvent(Context context, String key, String info) {
        if (mTurnOn) {
            MobclickAgent.onEvent(context, key, info);
        }
    }
}
