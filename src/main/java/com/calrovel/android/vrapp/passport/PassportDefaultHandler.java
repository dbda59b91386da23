package com.calrovel.android.vrapp.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import org.velreren.video.module.icommunication.Callback;

/**
 * Feature answers for the passport SDK. Most members return fixed values and the void hooks do
 * nothing. M, X, Z, d0, J, S and f0 delegate to static helpers in b_2, passing this handler.
 */
public class PassportDefaultHandler implements com.iqiyi.passportsdk.o.a.b_2 {
    @Override
    public String R() {
        return null;
    }

    @Override
    public void N() {

    }

    @Override
    public boolean D() {
        return false;
    }

    @Override
    public boolean K() {
        return true;
    }

    @Override
    public boolean Q() {
        return true;
    }

    @Override
    public boolean L() {
        return false;
    }

    @Override
    public boolean A(Context context) {
        return false;
    }

    @Override
    public boolean O() {
        return false;
    }

    @Override
    public boolean U() {
        return false;
    }

    @Override
    public boolean M() {
        // The answer comes from b_2.f given this instance, not from a value fixed here. X, Z and
        // d0 follow the same pattern.
        return com.iqiyi.passportsdk.o.b_2.f(this);
    }

    @Override
    public boolean T() {
        return true;
    }

    @Override
    public boolean i0() {
        return true;
    }

    @Override
    public boolean P(Context context) {
        return false;
    }

    @Override
    public boolean V() {
        return false;
    }

    @Override
    public boolean k0() {
        return true;
    }

    @Override
    public boolean W() {
        return false;
    }

    @Override
    public boolean X() {
        return com.iqiyi.passportsdk.o.b_2.g(this);
    }

    @Override
    public boolean F(Context context) {
        return true;
    }

    @Override
    public boolean e0() {
        return false;
    }

    @Override
    public boolean g0() {
        return false;
    }

    @Override
    public boolean o0() {
        return true;
    }

    @Override
    public boolean j0() {
        return false;
    }

    @Override
    public void b0() {

    }

    @Override
    public boolean t() {
        return false;
    }

    @Override
    public boolean Z() {
        return com.iqiyi.passportsdk.o.b_2.e(this);
    }

    @Override
    public boolean d0() {
        return com.iqiyi.passportsdk.o.b_2.d(this);
    }

    @Override
    public void h0() {

    }

    @Override
    public void l0() {

    }

    /**
     * Delay, action, activity and handler are all ignored, so nothing is scheduled.
     */
    @Override
    public void C(long delay, String action, Activity activity, Handler handler) {

    }

    @Override
    public void c0(Fragment fragment) {

    }

    @Override
    public com.iqiyi.passportsdk.m.d_2 J() {
        // J, S and f0 take their result from b_2, while G and H build a new object on each call.
        return com.iqiyi.passportsdk.o.b_2.c(this);
    }

    @Override
    public com.iqiyi.passportsdk.m.d_2 G() {
        // Each call returns a distinct instance.
        return new com.iqiyi.passportsdk.m.d_2();
    }

    @Override
    public com.iqiyi.passportsdk.m.d_2 S() {
        return com.iqiyi.passportsdk.o.b_2.a(this);
    }

    @Override
    public com.iqiyi.passportsdk.m.d_2 f0() {
        return com.iqiyi.passportsdk.o.b_2.b(this);
    }

    @Override
    public void z() {

    }

    /**
     * The callback is never invoked, here or in m0, E and I.
     */
    @Override
    public void a0(String phone, boolean isLogin, int type, Callback<String> callback) {

    }

    @Override
    public void m0(String email, boolean isLogin, int type, Callback<String> callback) {

    }

    /**
     * B and Y receive both third-party callbacks and call neither.
     */
    @Override
    public void B(Context context, com.iqiyi.passportsdk.thirdparty.c_2 uiCallback, com.iqiyi.passportsdk.thirdparty.b_2 contextCallback) {

    }

    @Override
    public void Y(Context context, com.iqiyi.passportsdk.thirdparty.c_2 uiCallback, com.iqiyi.passportsdk.thirdparty.b_2 contextCallback) {

    }

    @Override
    public void E(Context context, int type, Callback callback) {

    }

    @Override
    public void I(int type, Callback callback) {

    }

    @Override
    public com.iqiyi.passportsdk.m.a H() {
        // A new instance on every call.
        return new com.iqiyi.passportsdk.m.a();
    }

    /**
     * Activity results passed here are dropped.
     */
    @Override
    public void n0(int requestCode, int resultCode, Intent data) {

    }
}
