/*
 * Stand-in for the in-house OkHttp fork's lookup result (extension.dns): the addresses found
 * for a host.
 */
package extension.dns;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class DnsResult {
    private final List<InetAddress> addresses;

    public DnsResult(List<InetAddress> addresses) {
        this.addresses = addresses == null ? new ArrayList<InetAddress>() : addresses;
    }

    public List<InetAddress> getAddresses() {
        return addresses;
    }
}
