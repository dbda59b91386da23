/*
 * Holds one Context exposed through getContext; EventRouter treats an instance as a request for
 * the dex check.
 */
package com.velreren.qyapm.agent.android.context;

import android.content.Context;

public class ContextHolder {
    private Context context;

    public Context getContext() {
        return context;
    }
}
