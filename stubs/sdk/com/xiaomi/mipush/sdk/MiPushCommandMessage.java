/*
 * Stand-in for the Xiaomi push SDK's MiPushCommandMessage: the result of a client command
 * (register, subscribe...); result code 0 is success.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Has no command arguments such as the registration id, unlike the SDK class.
 */
public class MiPushCommandMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String command;
    private final long resultCode;

    MiPushCommandMessage(String command, long resultCode) {
        this.command = command;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }
}
