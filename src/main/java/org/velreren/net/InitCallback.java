/*
 * Callback the manager calls when a request arrives before init completes.
 */
package org.velreren.net;

public interface InitCallback {

    /**
     * 在网络库尚未初始化时被调用
     */
    void awaitInit();
}
