/*
 * Callback that receives each throwable passed to ErrorHandler.dispatchError.
 */
package org.velreren.basecore.widget.error;

public interface ErrorCallback {
    void onError(Throwable throwable);
}
