package com.calrovel.android.libraries.pingback;

import android.content.Context;

import com.velreren.security.fingerprint.util.FingerprintHelper;

import org.velreren.android.pingback.c_2;
import org.velreren.android.pingback.h_2;
import org.velreren.android.pingback.i_2;
import org.velreren.context.QyContext;
import org.velreren.context.area.b_2;

/**
 * 接入 Pingback
 */
public class PingbackManager {
    private Context context;

    private static c_2 tracker;

    private static PingbackManager instance;

    private PingbackManager(Context context) {
        this.context = context;
    }

    public static PingbackManager getInstance(Context context) {
        synchronized (PingbackManager.class) {
            if (instance == null) {
                instance = new PingbackManager(context);
            }
            return instance;
        }
    }

    public void init() {
        tracker = new h_2(context, "qiyu_vr", new PingbackDeviceInfo()).d(true).e(false).c(true).b();
        i_2.i("qiyu_vr");
        i_2.k();
    }

    private class PingbackDeviceInfo extends org.velreren.android.pingback.s.a {
        @Override
        public String g() {
            return b_2.c();
        }

        @Override
        public String l() {
            return "2_22_121";
        }

        @Override
        public String c() {
            return QyContext.j();
        }

        @Override
        public String d() {
            return QyContext.z(context);
        }

        @Override
        public String e() {
            return QyContext.getQiyiId(context);
        }

        @Override
        public String b() {
            return QyContext.x(context);
        }

        @Override
        public String f() {
            return FingerprintHelper.fetchFingerprint(QyContext.getAppContext());
        }
    }
}
