/*
 * Resolves a hostname to addresses through two HTTP queries: the first fetches a server string,
 * which is cached in resolvedServer for later calls, and the second asks that server for the
 * host's records. fetchRecords sends a random Check-Number header, reads the whole body, and
 * rejects the reply when a returned Check-Number or Query-Result header disagrees with what was
 * sent or received. The body is split on semicolons, and each record becomes an InetAddress.
 */
package com.velreren.net.lookup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HostLookup {
    private Random rand;

    private String appId;

    private String appKey;

    private String resolvedServer;

    public HostLookup(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        this.resolvedServer = null;
        rand = new Random();
    }


    private List<String> fetchRecords(String hostname) throws IOException {
        // A fresh random value per request; if the response carries a Check-Number header, its
        // first value must equal this number or an IOException is thrown.
        int checkNum = rand.nextInt();
        StringBuilder sb = new StringBuilder();
        URL url = new URL(hostname);
        String line;

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Check-Number", Integer.toString(checkNum));
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        // Lines are joined without separators, so a multi-line body becomes one string before the
        // Query-Result comparison and the split.
        while ((line = in.readLine()) != null)
            sb.append(line);
        in.close();
        Map<String, List<String>> headers = connection.getHeaderFields();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey() != null && header.getKey().equalsIgnoreCase("Check-Number")) {
                if (!header.getValue().get(0).trim().equals(Integer.toString(checkNum)))
                    throw new IOException("Check-Number not match.");
            } else if (header.getKey() != null && header.getKey().equalsIgnoreCase("Query-Result")) {
                String queryResult = header.getValue().get(0);
                if (!sb.toString().equals(queryResult)) {
                    throw new IOException("Query-Result not match");
                }
            }
        }
        String records = sb.toString();
        // Example: a body of a;b gives the two-element list [a, b].
        return Arrays.asList(records.split(";"));
    }

    public List<InetAddress> resolve(String hostname) throws IOException {
        List<InetAddress> addresses = null;
        List<String> backendService;
        // Returns null rather than an empty list for a null or empty hostname, and also when no
        // server or no records were obtained.
        if (hostname == null || hostname.length() == 0)
            return addresses;
        // The server query repeats only until it yields a value; once set, resolvedServer is
        // reused for every later hostname.
        if (resolvedServer == null){
            backendService = fetchRecords(String.format("", appId, appKey));
            if (backendService != null && backendService.size() > 0)
                resolvedServer = backendService.get(0);
        }
        if (resolvedServer != null){
            List<String> hosts = fetchRecords(String.format("", resolvedServer, hostname));
            if (hosts != null && hosts.size() > 0){
                addresses = new ArrayList<InetAddress>();
                for (String host : hosts) {
                    // Each record goes through InetAddress.getByName; a record that cannot be
                    // resolved throws UnknownHostException, which aborts the whole call.
                    addresses.add(InetAddress.getByName(host));
                }
            }
        }
        return addresses;
    }
}
