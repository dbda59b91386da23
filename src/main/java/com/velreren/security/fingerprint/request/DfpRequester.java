/*
 * Gets a device fingerprint from a remote sign endpoint through a three-stage fallback chain and
 * saves any successful result. requestFingerPrint starts stage 1 with a plain POST. handleFailure
 * then advances the chain: stage 2 repeats the request with a FingerprintDnsPolicy attached, and
 * stage 3 goes through fetchRemoteIps and IpFetchCallback, which use a stored or freshly
 * downloaded IP list. During stages 1 and 2 the caller's Callback2 hears only about success;
 * failures there stay silent and move on, and only stage 3 reports failures. Each success is
 * written to FingerprintState, preferences and a file through saveFingerPrint.
 */
package com.velreren.security.fingerprint.request;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.Protect;
import com.velreren.net.http.ResponseCallback;
import com.velreren.net.http.HttpRequest;
import com.velreren.net.http.HttpRequest.Builder;
import com.velreren.net.http.HttpRequest.HttpMethod;
import com.velreren.net.resolve.BaseDecoder;
import com.velreren.security.fingerprint.FingerprintContext;
import com.velreren.security.fingerprint.FingerprintManager;
import com.velreren.security.fingerprint.dns.FingerprintDnsPolicy;
import com.velreren.security.fingerprint.exception.FingerprintException;
import com.velreren.security.fingerprint.entity.DeviceInfo;
import com.velreren.security.fingerprint.entity.InfoBase;
import com.velreren.security.fingerprint.entity.TokenInfo;
import com.velreren.security.fingerprint.storage.FingerPrintStorage;
import com.velreren.security.fingerprint.wrapper.log.LogHelper;
import com.velreren.security.fingerprint.wrapper.storage.StorageHolder;
import com.velreren.security.fingerprint.util.FingerPrintUtils;
import com.velreren.security.fingerprint.util.FingerprintState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DfpRequester {
    private static final String TAG = "Finger:RequestDFP---->";
    /** The fingerprint API's sign endpoint; its siblings (iplist, errlog) sit beside it. */
    public static final String SIGN_URL = "https://cook.iqiyi.com/security/dfp/sign";

    /**
     * Turns the raw response body into an InfoBase through ResponseParser; an empty body or
     * malformed JSON yields null, which doRequest and DfpBackupCallback treat as a failure.
     */
    class DfpResponseParser extends BaseDecoder<InfoBase> {
        DfpResponseParser() {
        }

        @Override
        public InfoBase decodeText(String str, String str2) {
            if (FingerPrintUtils.isNullOrEmpty(str)) {
                return null;
            }
            try {
                return ResponseParser.parse(new JSONObject(str));
            } catch (JSONException e) {
                LogHelper.log(DfpRequester.TAG, e);
                return null;
            }
        }
    }

    /**
     * Starts a stage with the stored dim rather than a newly generated one; the two flags go
     * straight to doRequest.
     */
    private void fetch(Context context, boolean needFetchDfp, boolean needFetchRemoteIp, Callback2<String> callback2, int attempt) {
        this.doRequest(context, false, needFetchDfp, needFetchRemoteIp, callback2, attempt);
    }

    /**
     * Sends one fingerprint request and routes the outcome. A DeviceInfo is saved and its device
     * id goes to onSuccess; anything else goes to handleFailure with the same attempt number, so
     * the chain advances. needFetchDfp becomes buildRequest's enablePermDnsIp, and fetchRemoteIp
     * becomes buildRequest's needFetchDfp, which feeds FingerprintState.setEnabled.
     */
    private void doRequest(final Context context, boolean generateNew, final boolean needFetchDfp, final boolean fetchRemoteIp, final Callback2<String> callback2, final int attempt) {
        boolean fetchDns = needFetchDfp;
        HttpRequest<InfoBase> request = buildRequest(context, generateNew, fetchDns, fetchRemoteIp);
        request.enqueue(new ResponseCallback<InfoBase>() {
            @Override
            public void onResponse(InfoBase fingerPrintData) {
                LogHelper.log(TAG, "doFailedStuf onResponse fingerPrintData : ", fingerPrintData);
                if (fingerPrintData != null) {
                    if (fingerPrintData instanceof DeviceInfo) {
                        DeviceInfo devFpData = (DeviceInfo) fingerPrintData;
                        saveFingerPrint(context, devFpData);
                        if (callback2 != null) {
                            callback2.onSuccess(devFpData.getDeviceId());
                        }
                    } else if (fingerPrintData instanceof TokenInfo) {
                        handleFailure(context, callback2, attempt);
                    }
                } else {
                    handleFailure(context, callback2, attempt);
                }
            }

            @Override
            public void onError(Exception e) {
                if (e != null) {
                    String errorInfo = e.getMessage();
                    // An exception with an empty message moves on to the next stage.
                    if (!TextUtils.isEmpty(errorInfo)) {
                        try {
                            // The exception message is read as JSON to find error_code; a message
                            // that is not JSON lands in the catch below and counts as an ordinary
                            // failure.
                            String failCode = new JSONObject(errorInfo).optString("error_code");
                            if ("4202".equals(failCode)) {
                                // Code 4202 repeats the same stage with generateNew set, so
                                // buildRequest asks FingerprintManager for a freshly generated
                                // dim; attempt is unchanged, so a later failure still advances
                                // normally.
                                doRequest(context, true, needFetchDfp, fetchRemoteIp, callback2, attempt);
                            } else if ("4203".equals(failCode)) {
                                // Code 4203 ends the chain here: no further stage runs and
                                // callback2 receives neither success nor failure.
                                LogHelper.log(TAG, "finish because of 4203");
                            } else {
                                handleFailure(context, callback2, attempt);
                            }
                        } catch (JSONException e2) {
                            handleFailure(context, callback2, attempt);
                        }
                    } else {
                        handleFailure(context, callback2, attempt);
                    }
                } else {
                    // A null exception is handled like any other failure.
                    handleFailure(context, callback2, attempt);
                    LogHelper.log(TAG, "HttpException e : ", e);
                }
            }
        });
    }

    /**
     * Advances the chain by attempt number: 1 runs stage 2 through fetch with the DNS policy on,
     * and 2 runs the IP-list stage; any other value ends the chain without notifying callback2.
     * Example: a null response in stage 1 leads to fetch(context, true, false, callback2, 2), and
     * a second failure there leads to fetchRemoteIps.
     */
    private void handleFailure(Context context, Callback2<String> callback2, int attempt) {
        if (attempt == 1) {
            fetch(context, true, false, callback2, 2);
        } else if (attempt == 2) {
            fetchRemoteIps(context, callback2);
        }
    }

    private void fetchRemoteIps(Context context, Callback2<String> callback2) {
        // Downloads the IP list only when none is stored; otherwise the final request runs with
        // the stored list.
        if (FingerPrintUtils.getDnsIpCount(context) <= 0) {
            FingerPrintUtils.fetchDnsIpList(new IpFetchCallback(this, context, callback2));
        } else {
            // The IpFetchCallback here only owns the DfpBackupCallback, so the final response is
            // handled by the same code as after a fresh download.
            IpFetchCallback ipFetchCallback = new IpFetchCallback(this, context, callback2);
            requestDfp(context, true).enqueue(ipFetchCallback.new DfpBackupCallback(ipFetchCallback));
        }
    }

    /**
     * Builds the signed POST for the sign endpoint. It sends dfp (the stored fingerprint, empty
     * when missing or expired), dim, ver and plat along with sig. sig is computed over dfp + dim +
     * "ANDROID" + "6.0", which are the plat and ver values in that order. The stored
     * SP_KEY_FINGER_PRINT_ALGORITHM value picks the signer: "1" uses Protect.getQdsf with a
     * trailing "2" in the signed text and adds sw_sig=2. Any other value, including the default
     * "0", uses FingerPrintUtils.hmacSha1.
     */
    private HttpRequest<InfoBase> buildRequest(Context context, boolean generateNew, boolean enablePermDnsIp, boolean needFetchDfp) {
        String dfp = getStoredFingerPrint(context);
        String dfpNew = FingerprintManager.getInstance().getOrGenerateDfp(context, generateNew);
        String qsw = StorageHolder.getString(context, "SP_KEY_FINGER_PRINT_ALGORITHM", "0");
        String sig = "1".equals(qsw) ? Protect.getQdsf(context, 20L, dfp + dfpNew + "ANDROID6.02") : FingerPrintUtils.hmacSha1(dfp + dfpNew + "ANDROID6.0");
        LogHelper.log("Finger:RequestDFP---->", "dim is : ", dfpNew);
        // Shared state is changed here: the enabled flag is set from needFetchDfp each time a
        // request is built, before it is sent.
        FingerprintState.setEnabled(needFetchDfp);
        // Retry count is 0 because retries are handled by the stage chain; connect and read
        // timeouts are both 10000 ms.
        Builder<InfoBase> infoBaseBuilder = new Builder<InfoBase>().url(FingerprintContext.apiUrl(SIGN_URL)).setDecoder(new DfpResponseParser()).setMethod(HttpMethod.POST).setSecure(true).setRetryCount(0).setResponseType(InfoBase.class).setConnectTimeout(10000).useDefaults().setReadTimeout(10000).addParam("dfp", dfp).addParam("dim", dfpNew).addParam("ver", "6.0").addParam("plat", "ANDROID").addParam("sig", sig);
        if ("1".equals(qsw)) {
            infoBaseBuilder.addParam("sw_sig", String.valueOf(2));
        }
        // Stage 1 leaves the DNS policy off; stages 2 and 3 turn it on.
        if (enablePermDnsIp) {
            infoBaseBuilder.setDnsPolicy(new FingerprintDnsPolicy(context));
        }
        return infoBaseBuilder.build();
    }

    /**
     * Returns the saved fingerprint, never null. It reads preferences first and falls back to the
     * file only when preferences hold none. If the preference copy is expired, the
     * FingerprintException also skips the file, so an expired fingerprint is sent as an empty dfp.
     */
    private String getStoredFingerPrint(Context context) {
        String result = "";
        if (context == null) {
            return result;
        }
        FingerPrintStorage storage = new FingerPrintStorage(context);
        try {
            String stored = storage.readFingerPrintFromPrefs();
            if (stored == null) {
                stored = storage.readFingerPrintFile();
            }
            if (stored != null) {
                result = stored;
            }
        } catch (FingerprintException e) {
            // an expired fingerprint is sent as empty
        }
        return result;
    }

    /**
     * Builds the stage-3 request: stored dim, DNS policy on, and needFetchRemoteIp passed on as
     * buildRequest's last flag.
     */
    final HttpRequest<InfoBase> requestDfp(Context context, boolean needFetchRemoteIp) {
        return buildRequest(context, false, true, needFetchRemoteIp);
    }

    /**
     * Records a successful result in FingerprintState and in both persistent copies. All of them
     * are stamped with one currentTimeMillis value, so the preference and file copies agree on
     * last_time. A null context or null data skips everything.
     */
    final void saveFingerPrint(Context context, DeviceInfo data) {
        if (context != null && data != null) {
            FingerprintState.fingerprint = data.getDeviceId();
            FingerprintState.cacheKey = data.getSessionId();
            FingerprintState.cacheToken = data.getToken();
            long curTime = System.currentTimeMillis();
            FingerprintState.cacheTime = curTime;
            FingerPrintStorage storage = new FingerPrintStorage(context);
            storage.saveFingerPrintToPrefs(data, curTime);
            storage.writeFingerPrintFile(data, curTime);
        }
    }

    /**
     * Public entry point; starts stage 1 with both flags off. Results arrive asynchronously on
     * callback2, which may be null.
     */
    public void requestFingerPrint(Context context, Callback2<String> callback2) {
        fetch(context, false, false, callback2, 1);
    }

    /**
     * Receives the downloaded IP list for stage 3. It holds the requester, context and caller
     * callback, and launches the final request, whose result the nested DfpBackupCallback handles.
     */
    class IpFetchCallback implements Callback2<List<String>> {
        final Callback2<String> callback;
        final Context context;
        final DfpRequester requester;

        /**
         * Handles the last request of the chain, so unlike doRequest it reports each outcome to
         * the caller and logs errors through FingerPrintUtils.reportError.
         */
        class DfpBackupCallback implements ResponseCallback<InfoBase> {
            final IpFetchCallback owner;

            DfpBackupCallback(IpFetchCallback ipFetchCallback) {
                this.owner = ipFetchCallback;
            }

            @Override
            public void onResponse(InfoBase fingerPrintData) {
                LogHelper.log(DfpRequester.TAG, "doFailedStufWithBackup onResponse fingerPrintData : ", fingerPrintData);
                if (fingerPrintData instanceof DeviceInfo) {
                    DeviceInfo devFpData = (DeviceInfo) fingerPrintData;
                    IpFetchCallback ipFetchCallback = this.owner;
                    ipFetchCallback.requester.saveFingerPrint(ipFetchCallback.context, devFpData);
                    Callback2<String> callback2 = this.owner.callback;
                    if (callback2 != null) {
                        callback2.onSuccess(devFpData.getDeviceId());
                    }
                } else if (fingerPrintData instanceof TokenInfo) {
                    Callback2<String> callback2 = this.owner.callback;
                    if (callback2 != null) {
                        callback2.onFailure(((TokenInfo) fingerPrintData).getValue());
                    }
                    FingerPrintUtils.reportError(this.owner.context, String.valueOf(fingerPrintData), 0, "dfp data responsed successfully but it was error");
                } else {
                    if (this.owner.callback != null) {
                        this.owner.callback.onFailure("Unknown error");
                    }
                    FingerPrintUtils.reportError(this.owner.context, null, 0, "dfp data responsed successfully but it was null");
                }
            }

            @Override
            public void onError(Exception e) {
                Callback2<String> failureCallback = this.owner.callback;
                if (failureCallback != null) {
                    failureCallback.onFailure(e.getMessage());
                }
                LogHelper.log(DfpRequester.TAG, "HttpException e : ", e, "; message : ", e.getMessage());
                FingerPrintUtils.reportError(this.owner.context, null, 0, "dfp data responsed failed:" + e.getMessage());
            }
        }

        IpFetchCallback(final DfpRequester rq, Context context, Callback2<String> callback) {
            this.requester = rq;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onFailure(List<String> list) {
            Callback2<String> callback2 = this.callback;
            if (callback2 != null) {
                callback2.onFailure("get remote Ip failed");
            }
            FingerPrintUtils.reportError(this.context, null, 0, "get remote Ip failed");
        }

        @Override
        public void onSuccess(List<String> list) {
            // An empty list leaves the stored count and list untouched, so the check below decides
            // from whatever count is already stored.
            if (!list.isEmpty()) {
                FingerPrintUtils.saveDnsIpCount(this.context, list.size());
                FingerPrintUtils.saveDnsIpList(this.context, list);
            }
            // With no usable IPs the caller gets a failure and no request is sent.
            if (FingerPrintUtils.getDnsIpCount(this.context) <= 0) {
                if (this.callback != null) {
                    this.callback.onFailure("download ip from net is null");
                }
                return;
            }
            // Sends the final request with the DNS policy on.
            this.requester.requestDfp(this.context, true).enqueue(new DfpBackupCallback(this));
        }
    }
}
