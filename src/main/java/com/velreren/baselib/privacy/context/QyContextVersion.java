package com.velreren.baselib.privacy.context;

/**
 * The version of the context library's parameter set ("qyctxv").
 */
public final class QyContextVersion {
    private static final int VERSION = 1;

    private QyContextVersion() {
    }

    public static int getVersion() {
        return VERSION;
    }
}
