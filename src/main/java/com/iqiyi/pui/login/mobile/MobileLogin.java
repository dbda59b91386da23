/*
 * Runs phone-based login and prefetch requests on PassportExecutor and posts their results to the
 * main thread through StringUtils.mainHandler. loginInBackground picks a path by type. Type 1 asks
 * CmccPrefetchHelper.authorize for a JSON reply, which TokenCallback parses for its token. Types 2
 * and 3 go through loginBySim, which either reruns the phone lookup and then returns the access
 * code stored in LoginManager, or returns md5Phone unchanged. fetchInBackground picks one of three
 * prefetch helpers by the same type values and posts the JSONObject it gets back. On the login
 * path a failure still arrives as onSuccess with a null value.
 */
package com.iqiyi.pui.login.mobile;

import android.content.Context;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.protect.thread.PassportExecutor;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

class MobileLogin {
    private static final String TAG = "PsdkMobileLogin--->";

    /**
     * Returns at once, and the work runs later on PassportExecutor. For a type other than 1, 2 or
     * 3 the callback is never called, so a caller must not wait on it then.
     */
    void loginInBackground(final Context context, final int type, final String md5Phone, final Callback<String> callback) {
        PassportExecutor.postTask(new Runnable() {
            @Override
            public void run() {
                dispatchLogin(context, type, md5Phone, callback);
            }
        });
    }

    private void dispatchLogin(final Context context, final int type, final String md5Phone, final Callback<String> callback) {
        switch (type) {
            case 1:
                // The token goes to the main thread, as the other types' results do.
                requestTokenJson(context, new TokenCallback(new Callback<String>() {
                    @Override
                    public void onSuccess(String token) {
                        // token is null when authorization failed or its reply could not be
                        // parsed, because TokenCallback reports both cases through
                        // onSuccess(null).
                        notifySuccess(token, callback);
                    }
                }));
                break;

            case 2:
                loginWithSimType2(context, md5Phone, callback);
                break;

            case 3:
                loginWithSimType3(context, md5Phone, callback);
                break;

            default:
                // Only logged: no result is posted, unlike the fetch path, which fails its
                // callback for an unknown type.
                LogUtils2.log(TAG, "none of useful simType");
                break;
        }
    }

    private void loginWithSimType3(Context context, String md5Phone, Callback<String> callback) {
        loginBySim(context, 3, md5Phone, callback);
    }

    private void loginWithSimType2(Context context, String md5Phone, Callback<String> callback) {
        loginBySim(context, 2, md5Phone, callback);
    }

    /**
     * If MobileLoginHelper says the prefetch has expired, status 1 is reported and the phone
     * lookup is rerun. Success and failure then both deliver LoginManager's access code as it is
     * read at that moment. Otherwise status 0 is reported and md5phone goes back as the result.
     * Example: loginType 2 with an expired prefetch reports (2, 3, 1, "") and later delivers the
     * stored access code.
     */
    private void loginBySim(Context context, final int loginType, String md5phone, final Callback<String> callback) {
        if (MobileLoginHelper.checkPrefetchExpired()) {
            MobileLoginHelper.reportStatus(loginType, 3, 1, "");
            MobileLoginHelper.quickGetPhoneDefault(context, new Callback<String>() {
                @Override
                public void onSuccess(String s) {
                    deliverCachedToken(callback);
                }

                @Override
                public void onFail(Object o) {
                    // A failed refresh takes the same path as a successful one, so the callback
                    // hears back whichever way the refresh ends.
                    deliverCachedToken(callback);
                }
            });
        } else {
            MobileLoginHelper.reportStatus(loginType, 3, 0, "0");
            notifySuccess(md5phone, callback);
        }
    }

    private void requestTokenJson(Context context, final Callback<String> callback) {
        CmccPrefetchHelper.authorize(context, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (callback != null) {
                    // String.valueOf turns a null object into the text "null", which TokenCallback
                    // cannot parse as an object and so treats as a failure.
                    callback.onSuccess(String.valueOf(jsonObject));
                }
            }

            @Override
            public void onFail(Object o) {
                if (callback != null) {
                    // a failure is delivered as a null result
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Turns the raw JSON text into a token. Each path reports the outcome once through
     * reportResult and then calls the wrapped callback's onSuccess once, with the token or with
     * null.
     */
    static class TokenCallback extends Callback<String> {
        Callback<String> callback;

        TokenCallback(Callback<String> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(String s) {
            LogUtils2.debug(TAG, s);
            // This if has no braces, so its body is the whole try block, and an empty string skips
            // straight to onFail.
            if (!StringUtils.isEmpty(s))
                try {
                    JSONObject json = new JSONObject(s);
                    reportResult(json);
                    String token = JsonUtils.getString(json, "token");
                    if (callback != null) {
                        callback.onSuccess(token);
                    }
                    // Returning here keeps the trailing onFail(null) from also firing and sending
                    // a second, null result.
                    return;
                } catch (JSONException e) {
                    ExceptionUtils.logException(e);
                }

            onFail(null);
        }

        @Override
        public void onFail(Object o) {
            reportResult(null);
            if (callback != null) {
                // a failure is delivered as a null token
                callback.onSuccess(null);
            }
        }
    }

    /**
     * Returns at once and does the request on PassportExecutor; successful results are posted to
     * the main thread.
     */
    void fetchInBackground(final Context context, final int type, final Callback<JSONObject> callback) {
        PassportExecutor.postTask(new Runnable() {
            @Override
            public void run() {
                dispatchFetch(context, type, callback);
            }
        });
    }

    private void dispatchFetch(final Context context, int type, final Callback<JSONObject> callback) {
        switch (type) {
            case 1:
                requestInfoType1(context, callback);
                break;

            case 2:
                requestInfoType2(context, callback);
                break;

            case 3:
                requestInfoType3(context, callback);
                break;

            default:
                if (callback != null) {
                    // This failure runs on the executor thread instead of being posted to the main
                    // thread like the successes.
                    callback.onFail(null);
                }
                break;
        }
    }

    private void requestInfoType1(final Context context, final Callback<JSONObject> callback) {
        final long startTime = System.currentTimeMillis();
        // Only onSuccess is overridden, so a failure signalled through onFail never reaches
        // callback from this request.
        CmccPrefetchHelper.prefetchMobile(context, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils2.log(TAG, String.valueOf(jsonObject));
                reportAndDeliver(45064, jsonObject, 1, callback, startTime);
            }
        });
    }

    private void requestInfoType2(final Context context, final Callback<JSONObject> callback) {
        final long startTime = System.currentTimeMillis();
        UnicomPrefetchHelper.prefetchMobile(context, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils2.log(TAG, String.valueOf(jsonObject));
                reportAndDeliver(45062, jsonObject, 2, callback, startTime);
            }
        });
    }

    private void requestInfoType3(final Context context, final Callback<JSONObject> callback) {
        final long startTime = System.currentTimeMillis();
        TelecomPrefetchHelper.requestPreAuthCode(context, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils2.log(TAG, String.valueOf(jsonObject));
                reportAndDeliver(45073, jsonObject, 3, callback, startTime);
            }
        });
    }

    private void reportAndDeliver(int serviceCode, JSONObject data, int simType, final Callback<JSONObject> callback, long startTime) {
        // A null callback drops the result without posting anything.
        if (callback == null) {
            return;
        }
        StringUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data);
            }
        });
    }

    private static void reportResult(JSONObject json) {
        // Every result from TokenCallback is reported with the fixed values 1 and 3, and a null
        // json is passed for failures.
        MobileLoginHelper.reportResult(json, 1, 3);
    }

    private void deliverCachedToken(final Callback<String> callback) {
        // Read after the refresh has finished, so the callback sees the access code as it stands
        // at that point.
        String token = LoginManager.getInstance().getAccessCode();
        notifySuccess(token, callback);
    }

    private void notifySuccess(final String token, final Callback<String> callback) {
        if (callback == null) {
            return;
        }
        StringUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }
}
