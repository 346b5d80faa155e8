/*
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver: the app's receiver (declared in the manifest
 * for the action com.xiaomi.mipush.RECEIVE_MESSAGE) gets the broadcasts MiPushClient (stand-in) sends
 * and has them handed to onCommandResult / onReceiveMessage.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Routes every pushed message to onReceiveMessage; the SDK class also has pass-through and
 * notification callbacks that this one never calls.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE);
        if (message instanceof MiPushMessage) {
            onReceiveMessage(context, (MiPushMessage) message);
        } else if (message instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) message);
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
