/*
 * Stand-in for the Xiaomi push SDK's MiPushMessage: one pushed message (its content text and the
 * topic it was sent to, null for a message to this device).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Has no getTopic, message id, title or extras, unlike the SDK's MiPushMessage.
 */
public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String content;
    private final String topic;

    MiPushMessage(String content, String topic) {
        this.content = content;
        this.topic = topic;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{topic=" + topic + ", content=" + content + "}";
    }
}
