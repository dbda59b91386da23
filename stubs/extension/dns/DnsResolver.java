/*
 * Stand-in for the in-house OkHttp fork's resolver interface (extension.dns), which cannot be
 * had: an okhttp3.Dns that also answers with a DnsResult.
 */
package extension.dns;

import java.net.UnknownHostException;

import okhttp3.Dns;

public interface DnsResolver extends Dns {
    DnsResult resolve(String hostname) throws UnknownHostException;
}
