package com.calrovel.android.vrapp.passport;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import org.velreren.context.QyContext;

/**
 * Every member returns null, false or 0, except e, which loads a drawable through the QyContext.k
 * context.
 */
@Deprecated
public class PassportUiConfig implements com.iqiyi.passportsdk.o.d_2 {
    @Override
    public String a() {
        return null;
    }

    @Override
    public String b() {
        return null;
    }

    @Override
    public Drawable e() {
        // The literal id must equal the drawable's id in this app's generated resources. If
        // resources are renumbered, this value must be updated.
        return ContextCompat.getDrawable(QyContext.getAppContext(), 2131231043);
    }

    @Override
    public String c() {
        return null;
    }

    @Override
    public String d() {
        return null;
    }

    @Override
    public String g() {
        return null;
    }

    @Override
    public String h() {
        return null;
    }

    @Override
    public boolean f() {
        return false;
    }

    @Override
    public boolean i() {
        return false;
    }

    @Override
    public int m() {
        return 0;
    }

    @Override
    public String j() {
        return null;
    }

    @Override
    public boolean k() {
        return false;
    }

    @Override
    public String l() {
        return null;
    }

    @Override
    public String n() {
        return null;
    }

    @Override
    public boolean o() {
        return false;
    }

    @Override
    public boolean s() {
        return false;
    }

    @Override
    public boolean t() {
        return false;
    }

    @Override
    public boolean u() {
        return false;
    }

    @Override
    public String p() {
        return null;
    }

    @Override
    public boolean v() {
        return false;
    }

    @Override
    public boolean w() {
        return false;
    }

    @Override
    public String q() {
        return null;
    }

    @Override
    public String r() {
        return null;
    }

    @Override
    public boolean x() {
        return false;
    }

    @Override
    public boolean y() {
        return false;
    }
}
