package com.iqiyi.pui.inspection;

/**
 * Lets the caller of a phone inspection take over once the bind or verify step is done, instead
 * of the inspector moving on by itself.
 */
public interface ContinueCallback {
    void onContinue();
}
