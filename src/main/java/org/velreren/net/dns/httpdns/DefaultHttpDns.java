/*
 * Asks an HTTPDNS server over plain HTTP for a host's addresses. resolve builds the query URL from
 * the configured server and reads the first line of the reply. It parses each ';'-separated piece
 * as an address and returns them as a TYPE_HTTP_DNS record. No configured server, or a reply with
 * no addresses, ends in UnknownHostException, and the connection is disconnected whether parsing
 * succeeds or fails.
 */
package org.velreren.net.dns.httpdns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.velreren.net.dns.resolver.DnsRecord;

/**
 * HTTPDNS over plain HTTP: GET &lt;server&gt;/d?dn=&lt;host&gt; answers the host's IPs separated by ';'.
 */
public class DefaultHttpDns implements HttpDnsResolver {
    /**
     * Read again on every resolve, so a server change applies to the next lookup.
     */
    private final PrefetchConfig config;

    public DefaultHttpDns() {
        this(new DefaultPrefetchConfig());
    }

    public DefaultHttpDns(PrefetchConfig config) {
        this.config = config;
    }

    @Override
    public DnsRecord resolve(String host) throws IOException {
        String server = config.getServerUrl();
        // An empty URL means no service, as PrefetchConfig defines it.
        if (server == null || server.isEmpty()) {
            throw new UnknownHostException("no httpdns server for " + host);
        }
        URL url = new URL(server + "/d?dn=" + URLEncoder.encode(host, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Connect and read each wait at most 3000 ms, so one lookup can block for about 6 s in
        // total.
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            // Only the first line of the body is used.
            String line = reader.readLine();
            List<InetAddress> addresses = new ArrayList<>();
            if (line != null) {
                for (String ip : line.trim().split(";")) {
                    if (!ip.isEmpty()) {
                        addresses.add(InetAddress.getByName(ip));
                    }
                }
            }
            // An empty answer fails with the same exception type as a missing server, so callers
            // handle both alike.
            if (addresses.isEmpty()) {
                throw new UnknownHostException("httpdns has no address for " + host);
            }
            return new DnsRecord(addresses, DnsRecord.TYPE_HTTP_DNS);
        } finally {
            connection.disconnect();
        }
    }
}
