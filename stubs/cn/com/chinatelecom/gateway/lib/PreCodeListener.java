package cn.com.chinatelecom.gateway.lib;

/**
 * Stand-in for the China Telecom gateway SDK's listener (a phone service, not served). The
 * result is the SDK's JSON answer as text.
 */
public interface PreCodeListener {
    void onGetPreCodeResult(String result);
}
