/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (the push service client). There is no push service
 * here: it records the registration and the subscribed topics, answers each command with a result
 * broadcast (code 0) to the app's PushMessageReceiver, and deliverMessage (stand-in only: what the
 * push service does when a message is pushed) hands a message to that receiver the same way.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Ignores appKey and category and answers every command at once with result code 0, whereas the
 * Xiaomi SDK registers with its push service and can report failure codes.
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
    /** The broadcast action the app's PushMessageReceiver is declared for. */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_MESSAGE = "mipush_message";

    private static String sAppId;
    private static final Set<String> sTopics = new LinkedHashSet<String>();

    public static void registerPush(Context context, String appId, String appKey) {
        sAppId = appId;
        Logger.log("register " + appId);
        send(context, new MiPushCommandMessage(COMMAND_REGISTER, 0));
    }

    public static void subscribe(Context context, String topic, String category) {
        sTopics.add(topic);
        Logger.log("subscribe " + topic);
        send(context, new MiPushCommandMessage(COMMAND_SUBSCRIBE_TOPIC, 0));
    }

    public static void unsubscribe(Context context, String topic, String category) {
        sTopics.remove(topic);
        Logger.log("unsubscribe " + topic);
        send(context, new MiPushCommandMessage(COMMAND_UNSUBSCRIBE_TOPIC, 0));
    }

    /** The app id given to registerPush, or null before it. */
    public static String getRegisteredAppId() {
        return sAppId;
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<String>(sTopics);
    }

    /**
     * Stand-in only: pushes a message to this device. topic null is a message to the device itself;
     * otherwise it arrives only if the topic is subscribed. Returns whether it was delivered (the app
     * must have registered).
     */
    public static boolean deliverMessage(Context context, String topic, String content) {
        if (sAppId == null || (topic != null && !sTopics.contains(topic))) {
            return false;
        }
        send(context, new MiPushMessage(content, topic));
        return true;
    }

    private static void send(Context context, Serializable message) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
