package com.iqiyi.passportsdk.thirdparty.finger;

import org.velreren.video.module.icommunication.Callback;

/**
 * Stand-in for the phone's FIDO (UAF) client, a device service that is not here: it finds no
 * authenticator for any request and so reports nothing, which leaves the stored login modes as
 * they are (LoginRegisterManager.queryServerFingerType).
 */
public final class FidoClient {

    private FidoClient() {
    }

    public static void checkSupport(String uafRequest, Callback<String> callback) {
    }
}
