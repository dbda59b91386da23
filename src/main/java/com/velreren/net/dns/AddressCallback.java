/*
 * Declares a single callback that receives a resolved address list together with a host string.
 */
package com.velreren.net.dns;

import java.net.InetAddress;
import java.util.List;

public interface AddressCallback {
    void onAddressesResolved(List<InetAddress> addressList, String hostUdpIp);
}
