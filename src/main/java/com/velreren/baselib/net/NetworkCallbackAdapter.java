/*
 * Empty default hooks that a listener subclass overrides selectively. For every type change, the
 * receiver first calls onConnectionChanged and onNetworkTypeChanged, then each category hook that
 * matches the new type, so a single change can fire several of these methods.
 */
package com.velreren.baselib.net;

public abstract class NetworkCallbackAdapter implements ConnectionListener {
    public boolean enabled = false;

    @Override
    public void onConnectionChanged(boolean connected) {

    }

    public void onNetworkTypeChanged(NetworkType networkType) {
    }

    /**
     * 如果网络被切换为Wifi
     */
    public void onWifi(NetworkType networkType) {
    }

    /**
     * 如果网络被切换为无网络
     */
    public void onNetworkOff(NetworkType networkType) {

    }

    /**
     * 如果网络被切换为移动网络(2G/3G/4G/5G)
     */
    public void onMobileNetwork(NetworkType networkType) {

    }

    /**
     * Each generation hook runs right after onMobileNetwork for the same type, so both fire on one
     * change.
     */
    public void onMobile2G(NetworkType networkType) {

    }

    public void onMobile3G(NetworkType networkType) {

    }

    public void onMobile4G(NetworkType networkType) {

    }

    public void onMobile5G(NetworkType networkType) {

    }

    /**
     * 如果网络被切换为非空且非OTHER的网络
     */
    public void onConnectedNetwork(NetworkType networkType) {

    }

    /**
     * 如果网络被切换为非wifi的非空网络
     */
    public void onNonWifiNetwork(NetworkType networkType) {
    }
}
