/*
 * Callback interface whose single method receives a Pingback object.
 */
package org.velreren.android.pingback.filter;

import org.velreren.android.pingback.Pingback;

public interface PingbackConsumer {

    /**
     * 接受Pingback对象
     *
     * @param pingback Pingback对象
     */
    void accept(Pingback pingback);
}
