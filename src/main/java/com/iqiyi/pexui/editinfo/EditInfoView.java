/*
 * Callbacks through which an editor reports saving progress, saved values, cancellation and input
 * changes.
 */
package com.iqiyi.pexui.editinfo;

public interface EditInfoView {

    void showSaving();

    void onSaveFinished();

    void onIconSaved(String icon);

    void onNickSaved(String nickName);

    void onCancel();

    void onInputChanged(String s);

    void updateSaveButton();
}
