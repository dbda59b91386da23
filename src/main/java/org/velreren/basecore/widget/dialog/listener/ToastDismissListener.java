package org.velreren.basecore.widget.dialog.listener;

/**
 * Told when a loading dialog has closed, with where its result toast went (gravity and offset)
 * and whether one was shown.
 */
public interface ToastDismissListener {
    void onDismiss(int gravity, int offset, boolean isShowToast);
}
