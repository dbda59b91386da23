package org.velreren.video.module.fingerprint.model;

import android.content.Context;

import org.velreren.video.module.icommunication.ModuleBean;

/**
 * A message to the fingerprint module: 101 reads the stored fingerprint, 104 asks for a new one,
 * reported to the callback.
 */
public class FingerPrintRequest extends ModuleBean {
    public Context context;
    public FingerPrintCallback callback;

    public FingerPrintRequest(int action) {
        mAction = action;
    }
}
