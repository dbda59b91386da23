package com.velreren.baselib.net;

/**
 * 网络连接变更监听器，网络变更时通知其逻辑进行处理
 */
public interface ConnectionListener {
    /**
     * 网络变更事件监听方法
     *
     * @param isOn 当前网络可用性
     */
    void onConnectionChanged(boolean isOn);

}
