package com.iqiyi.passportsdk.stub;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the carriers' gateways that vouch for a SIM's number (carrier services, not
 * rebuilt): the carriers' one-key SDK stand-ins get a one-off token for the SIM's own number here,
 * and the passport backend stand-in redeems it once for that number, as the real backend asks the
 * carrier. A token is "<operator>-<random>" (CMCC, CUCC or CTCC).
 */
public final class CarrierGateway {
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private CarrierGateway() {
    }

    public static String issue(String operator, String phone) {
        String token = operator + "-" + UUID.randomUUID();
        TOKENS.put(token, phone);
        return token;
    }

    /**
     * The phone a token of that operator vouches for, once; null for any other token.
     */
    public static String redeem(String operator, String token) {
        return token != null && token.startsWith(operator + "-") ? TOKENS.remove(token) : null;
    }
}
