/*
 * Sets up the pingback tracking library for the app. A synchronized lazy singleton keeps the
 * Context from the first getInstance call, and init builds the tracker under a fixed project name,
 * then starts it. The inner delegate supplies device and user fields, reading version, user and
 * device identifiers from QyContext with the stored Context. It reads the fingerprint with the
 * application context instead.
 */
package com.calrovel.android.libraries.pingback;

import android.content.Context;

import com.velreren.security.fingerprint.util.FingerprintHelper;

import org.velreren.android.pingback.PingbackConfig;
import org.velreren.android.pingback.PingbackConfig2;
import org.velreren.android.pingback.PingbackInitializer;
import org.velreren.android.pingback.context.DefaultParameterDelegate;
import org.velreren.context.QyContext;
import org.velreren.context.area.AreaManager;

/**
 * 接入 Pingback
 */
public class PingbackManager {
    private Context context;

    private static PingbackConfig tracker;

    private static PingbackManager instance;

    private PingbackManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's Context is kept; the Context passed on later calls is ignored.
     */
    public static PingbackManager getInstance(Context context) {
        synchronized (PingbackManager.class) {
            if (instance == null) {
                instance = new PingbackManager(context);
            }
            return instance;
        }
    }

    public void init() {
        // The built config goes into a static field, so calling init again builds a new one and
        // replaces it.
        tracker = new PingbackInitializer(context, "qiyu_vr", new PingbackDeviceInfo()).setEnabled(true).setManualStart(false).setDefault(true).build();
        // The start call uses the same project name as the initializer above.
        PingbackConfig2.start("qiyu_vr");
        PingbackConfig2.ensureInitialized();
    }

    /**
     * Declared non-static so its getters can read the enclosing manager's context field.
     */
    private class PingbackDeviceInfo extends DefaultParameterDelegate {
        @Override
        public String getMod() {
            return AreaManager.getModeKey();
        }

        @Override
        public String getP1() {
            return "2_22_121";
        }

        @Override
        public String getMkey() {
            return QyContext.getAppKey();
        }

        @Override
        public String getVersion() {
            return QyContext.getClientVersion(context);
        }

        @Override
        public String getUserId() {
            return QyContext.getQiyiId(context);
        }

        @Override
        public String getDeviceId() {
            return QyContext.getDeviceUuid(context);
        }

        @Override
        public String getDfp() {
            return FingerprintHelper.fetchFingerprint(QyContext.getAppContext());
        }
    }
}
