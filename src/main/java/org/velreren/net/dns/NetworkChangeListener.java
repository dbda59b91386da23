/*
 * Callback contract for receiving the newly detected network type.
 */
package org.velreren.net.dns;

import org.velreren.net.util.NetworkUtils;

public interface NetworkChangeListener {

    void onNetworkChanged(NetworkUtils.NetworkType networkType);
}
