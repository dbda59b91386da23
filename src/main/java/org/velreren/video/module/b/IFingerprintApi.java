package org.velreren.video.module.b;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

/**
 * What the fingerprint module serves: the fingerprint (getDfp), the saved one (getSavedDfp), the
 * device environment key (getDim), the device info JSON (getDeviceInfo) and the fingerprint by
 * callback (getDfpOrRequest).
 */
public interface IFingerprintApi {
    String getDfp();

    String getSavedDfp();

    String getDim();

    JSONObject getDeviceInfo();

    void getDfpOrRequest(Callback callback);
}
