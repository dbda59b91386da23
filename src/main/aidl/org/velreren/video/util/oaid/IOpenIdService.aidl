package org.velreren.video.util.oaid;

import org.velreren.video.util.oaid.VerifyCallback;

interface IOpenIdService {
    String getOaid();

    String getVaid();

    String getAaid();

    void registerCallback(VerifyCallback callback);

    void unregisterCallback(VerifyCallback callback);
}
