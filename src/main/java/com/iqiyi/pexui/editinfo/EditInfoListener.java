package com.iqiyi.pexui.editinfo;

/**
 * Notified with the new icon or nickname.
 */
public interface EditInfoListener {
    void onIconUpdated(String icon);
    void onNickUpdated(String nickname);
}
