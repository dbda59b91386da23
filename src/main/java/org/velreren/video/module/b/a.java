package org.velreren.video.module.b;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

/**
 * What the fingerprint module serves: the fingerprint (x1), the saved one (q2), the device
 * environment key (G0), the device info JSON (K2) and the fingerprint by callback (x2).
 */
public interface a {
    String x1();

    String q2();

    String G0();

    JSONObject K2();

    void x2(Callback callback);
}
