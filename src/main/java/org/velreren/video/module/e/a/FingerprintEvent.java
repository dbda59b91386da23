package org.velreren.video.module.e.a;

import android.content.Context;

import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleBean;

/**
 * The fingerprint module's message: a ModuleBean with the context to work in and the callback
 * that gets the fingerprint.
 */
public class FingerprintEvent extends ModuleBean {
    public Context context;
    public Callback<String> callback;

    public FingerprintEvent(int action) {
        mAction = action;
    }
}
