/*
 * Resolves host names for the network layer. When FingerprintState is enabled and FingerPrintUtils
 * holds stored addresses, it answers with one of them picked at random. Otherwise, or if that
 * address cannot be built, it defers to a HostLookup. The constructor builds that HostLookup once
 * from a random entry of the JSON array in the raw resource ip_raw, or with null if reading or
 * parsing fails. The second HostLookup argument is the same in every case.
 */
package com.velreren.security.fingerprint.dns;

import android.content.Context;

import com.velreren.net.dns.HostResolver;
import com.velreren.net.lookup.HostLookup;
import com.velreren.security.fingerprint.FingerprintContext;
import com.velreren.security.fingerprint.R;
import com.velreren.security.fingerprint.wrapper.log.LogHelper;
import com.velreren.security.fingerprint.util.FingerPrintUtils;
import com.velreren.security.fingerprint.util.FingerprintState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class FingerprintDnsPolicy implements HostResolver {

    private HostLookup resolver;

    /**
     * Joins the resource's lines into one string before parsing, so the line breaks are dropped.
     */
    public FingerprintDnsPolicy(Context context) {

        InputStream fin = context.getResources().openRawResource(R.raw.ip_raw);
        BufferedReader Br = new BufferedReader(new InputStreamReader(fin));
        StringBuilder str = new StringBuilder();
        try {
            String line;
            while ((line = Br.readLine()) != null) {
                str.append(line);
            }
            JSONArray result = new JSONArray(String.valueOf(str));

            // pick one address at random from the bundled list
            Random random = new Random();
            // The chosen array element's toString form becomes HostLookup's first argument, and a
            // new Random is drawn for this one pick.
            resolver = new HostLookup(result.get(random.nextInt(result.length())).toString(),
                    "resolver.service.example");

        } catch (JSONException e) {
            LogHelper.log("DFPDNSPolicyImpl ", e);
            resolver = new HostLookup(null,
                    "resolver.service.example");
        } catch (IOException e) {
            LogHelper.log("DFPDNSPolicyImpl ", e);
            resolver = new HostLookup(null,
                    "resolver.service.example");
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped InputStreamReader and
                // resource stream, so a failure in either catch still releases the resource.
                Br.close();
            } catch (IOException e) {
                LogHelper.log("DFPDNSPolicyImpl ", e);
            }
        }
    }

    @Override
    public List<InetAddress> resolve(String host) {

        if(FingerprintState.isEnabled()){

            // A count of zero or less skips the stored addresses and goes to the HostLookup.
            int ipLen = FingerPrintUtils.getIpCount(FingerprintContext.appContext);
            if(ipLen >0){
                Random random = new Random();
                // nextInt(ipLen) gives an index from 0 to ipLen-1, so three stored addresses give
                // index 0, 1 or 2.
                String ip =FingerPrintUtils.getIpAt(FingerprintContext.appContext,random.nextInt(ipLen));
                try {
                    List<InetAddress> dns = new ArrayList<>();
                    dns.add(InetAddress.getByName(ip));
                    return dns;
                } catch (UnknownHostException e) {
                    // A stored entry that cannot be turned into an InetAddress is only logged, and
                    // the request falls through to the HostLookup.
                    LogHelper.log("DFPDNSPolicyImpl ", e);
                }
            }
        }
        List<InetAddress> dns = null;
        try {
            dns = resolver.resolve(host);
        } catch (Exception e) {
            LogHelper.log("DFPDNSPolicyImpl ", e.getMessage());
        }
        // Returns null when the HostLookup throws, because only the exception message is logged.
        return dns;
    }
}
