package org.velreren.video.util.oaid;

import org.velreren.video.util.oaid.OaidInfo;

interface VerifyCallback {
    void onResult(in OaidInfo info);
}
