/*
 * Holds a single ErrorCallback and forwards dispatched throwables to it, or drops them when no
 * callback is set.
 */
package org.velreren.basecore.widget.error;

public class ErrorHandler {
    ErrorCallback listener;

    public static ErrorHandler getInstance() {
        if (Holder.instance == null) {
            Holder.instance = new ErrorHandler();
        }
        return Holder.instance;
    }

    private ErrorHandler() {

    }

    public void dispatchError(Throwable throwable) {
        // The field is read once so the null check and the call use the same reference.
        ErrorCallback callback = listener;
        if (callback != null) {
            callback.onError(throwable);
        }
    }

    private static class Holder {
        static ErrorHandler instance = new ErrorHandler();
    }
}
