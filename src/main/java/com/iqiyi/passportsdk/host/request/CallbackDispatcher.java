/*
 * Forwards each dispatch call to one static Listener; when that field is null, dispatch does
 * nothing.
 */
package com.iqiyi.passportsdk.host.request;

public class CallbackDispatcher {
    private static Listener listener;

    public static void dispatch() {
        if (listener != null) {
            listener.onDispatch();
        }
    }

    public interface Listener {
        void onDispatch();
    }
}
