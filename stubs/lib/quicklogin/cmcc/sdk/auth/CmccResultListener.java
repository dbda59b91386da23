package lib.quicklogin.cmcc.sdk.auth;

import org.json.JSONObject;

/**
 * Stand-in for the China Mobile quick-login SDK's result listener (the SDK is a phone service
 * that is not served here). Receives the SDK's JSON answer.
 */
public interface CmccResultListener {
    void onResult(JSONObject result);
}
