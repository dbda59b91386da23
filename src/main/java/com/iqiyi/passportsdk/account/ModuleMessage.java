package com.iqiyi.passportsdk.account;

import android.os.Bundle;


/**
 * A message to or from the passport module: its action (the low 22 bits), the event flags above
 * them (the module id), a Bundle of data and, for action 312, the request to send.
 */
public class ModuleMessage {

    private static final int ACTION_MASK = (1 << 22) - 1;

    public int action;
    public Bundle data;
    public Object request;
    public String sessionKey;

    public static ModuleMessage obtain() {
        return new ModuleMessage();
    }

    public static ModuleMessage obtain(int action) {
        ModuleMessage message = new ModuleMessage();
        message.action = action;
        return message;
    }

    public static void release(ModuleMessage message) {
        if (message != null) {
            message.action = 0;
            message.data = null;
            message.request = null;
            message.sessionKey = null;
        }
    }

    public int getAction() {
        return action & ACTION_MASK;
    }

    public int getModuleId() {
        return action & ~ACTION_MASK;
    }
}
