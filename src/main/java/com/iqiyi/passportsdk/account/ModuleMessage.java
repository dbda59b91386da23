package com.iqiyi.passportsdk.account;

import android.content.Context;
import android.os.Bundle;

import org.velreren.video.module.icommunication.ModuleBean;

/**
 * A message to or from the passport module: the action (the low 22 bits of mAction), the event
 * flags above them (the module id), a Bundle of data and, for action 312, the request to send.
 */
public class ModuleMessage extends ModuleBean {

    public Bundle data;
    public Object request;
    public String sessionKey;
    /** The page that sent the message, where the action needs one. */
    public Context context;

    public static ModuleMessage obtain() {
        return new ModuleMessage();
    }

    public static ModuleMessage obtain(int action) {
        ModuleMessage message = new ModuleMessage();
        message.mAction = action;
        return message;
    }

    public static void release(ModuleMessage message) {
        if (message != null) {
            message.mAction = 0;
            message.data = null;
            message.request = null;
            message.sessionKey = null;
            message.context = null;
        }
    }

    public int getModuleId() {
        return getEventCode();
    }
}
