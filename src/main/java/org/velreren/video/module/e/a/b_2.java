package org.velreren.video.module.e.a;

import android.content.Context;

import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleBean;

/**
 * The fingerprint module's message: a ModuleBean with the context to work in (f) and the callback
 * that gets the fingerprint (g).
 */
public class b_2 extends ModuleBean {
    public Context f;
    public Callback<String> g;

    public b_2(int action) {
        mAction = action;
    }
}
