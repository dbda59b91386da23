package com.iqiyi.pexui.editinfo;

/**
 * Notified with the new signature or nickname.
 */
public interface EditInfoListener {
    void onSignUpdated(String signature);
    void onNickUpdated(String nickname);
}
