/*
 * Answers the fingerprint SDK's sign, IP list and error-log calls from memory on a random loopback
 * port, so none of its choices show how the real service decides. A sign request first takes any
 * failure queued by failNextSigns, then faces the signature check, and only after both reuses or
 * mints a dfp whose expiry is kept in issued. A test reads what happened back through signRequests
 * and errorLogs.
 */
package com.velreren.security.fingerprint.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velreren.Protect;
import com.velreren.security.fingerprint.util.FingerPrintUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Small working replacement of the device fingerprint API, on 127.0.0.1 only. Point the SDK at it
 * with the system property "fingerprint.api.base" = {@link #baseUrl()}.
 * <ul>
 * <li>POST /security/dfp/sign (dfp, dim, ver, plat, sig[, sw_sig]): checks the signature; a
 * known, unexpired dfp is handed back as it is, otherwise the device environment (dim) gets a new
 * one. Answers {"code":"0","result":{"dfp","expireAt","ttl"}}; a bad signature gets HTTP 403 with
 * {"error_code":"4203"}.</li>
 * <li>GET /security/dfp/iplist: the resolver IPs, a JSON array.</li>
 * <li>POST /security/dfp/errlog (log): keeps the uploaded error log.</li>
 * </ul>
 */
public class FingerprintApiServer {
    private final HttpServer server;
    private final long ttlSeconds;
    private final Map<String, Long> issued = new ConcurrentHashMap<>();
    private final List<String> errorLogs = new ArrayList<>();
    private volatile int signRequests;
    /** Error code to answer the next sign requests with ("4202", "4203", ...), and how many times. */
    private volatile String nextError;
    private volatile int errorsLeft;

    public FingerprintApiServer(long ttlSeconds) throws IOException {
        this.ttlSeconds = ttlSeconds;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/security/dfp/sign", this::sign);
        server.createContext("/security/dfp/iplist", exchange -> reply(exchange, 200, new JSONArray().put("127.0.0.1").toString()));
        server.createContext("/security/dfp/errlog", exchange -> {
            synchronized (errorLogs) {
                errorLogs.add(form(exchange).get("log"));
            }
            reply(exchange, 200, "{\"code\":\"0\"}");
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int signRequests() {
        return signRequests;
    }

    public void failNextSign(String errorCode) {
        failNextSigns(errorCode, 1);
    }

    public void failNextSigns(String errorCode, int times) {
        nextError = errorCode;
        errorsLeft = times;
    }

    public List<String> errorLogs() {
        synchronized (errorLogs) {
            return new ArrayList<>(errorLogs);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void sign(HttpExchange exchange) throws IOException {
        signRequests++;
        Map<String, String> p = form(exchange);
        String dfp = nz(p.get("dfp"));
        String dim = nz(p.get("dim"));
        String error = null;
        if (errorsLeft > 0) {
            errorsLeft--;
            error = nextError;
        }
        boolean protect = "2".equals(p.get("sw_sig"));
        String expected = protect ? Protect.getQdsf(null, 20L, dfp + dim + "ANDROID6.02")
                : FingerPrintUtils.hmacSha1(dfp + dim + "ANDROID6.0");
        if (error == null && (dim.isEmpty() || !expected.equals(p.get("sig")))) {
            error = "4203";
        }
        if (error != null) {
            reply(exchange, 403, "{\"error_code\":\"" + error + "\",\"message\":\"rejected\"}");
            return;
        }
        long now = System.currentTimeMillis();
        Long expireAt = issued.get(dfp);
        if (dfp.isEmpty() || expireAt == null || expireAt < now) {
            // A new dfp is the SHA-1 of dim, the clock and the issued count, so it carries no
            // device meaning, and expired entries are never removed from issued.
            dfp = "dfp" + sha1(dim + now + issued.size());
            expireAt = now + ttlSeconds * 1000L;
            issued.put(dfp, expireAt);
        }
        try {
            JSONObject result = new JSONObject().put("dfp", dfp).put("expireAt", String.valueOf(expireAt))
                    .put("ttl", String.valueOf(ttlSeconds));
            reply(exchange, 200, new JSONObject().put("code", "0").put("result", result).toString());
        } catch (Exception e) {
            reply(exchange, 500, "{\"error_code\":\"5000\"}");
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> map = new HashMap<>();
        for (String part : (body + "&" + (query == null ? "" : query)).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String sha1(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(s.hashCode());
        }
    }
}
