package com.iqiyi.muses.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Loopback replacement of the Muses material API and of the UGC publish API: the kit search
 * (signed the way the SDK signs its requests, with the suffix given here) lists the models added
 * with addModel, each model is served as a zip of its files plus the config.json that lists them
 * with their MD5s, and a publish request signed with the publish secret gets a video id and page
 * address back (the requests taken are kept for published()). It
 * listens on 127.0.0.1 only; the SDK reaches it through the system property "muses.base.url"
 * (MusesRequester.BASE_URL_PROPERTY) set to baseUrl().
 */
public class MusesBackendServer {

    private final HttpServer server;
    private final String signSuffix;
    private final Map<String, byte[]> zips = new ConcurrentHashMap<>();
    private final JSONArray models = new JSONArray();
    private final String publishSecret;
    private final java.util.List<Map<String, String>> published = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    /**
     * @param signSuffix what the SDK appends to the signed text (the ROM version it was given)
     */
    public MusesBackendServer(String signSuffix) throws IOException {
        this(signSuffix, "");
    }

    /**
     * @param publishSecret the secret publish requests are signed with
     */
    public MusesBackendServer(String signSuffix, String publishSecret) throws IOException {
        this.signSuffix = signSuffix;
        this.publishSecret = publishSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public MusesBackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Lists a high-level model made of these files; returns the MD5 it is listed under.
     */
    public synchronized String addModel(String name, Map<String, byte[]> files) throws Exception {
        JSONArray config = new JSONArray();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                out.putNextEntry(new ZipEntry(file.getKey()));
                out.write(file.getValue());
                out.closeEntry();
                config.put(new JSONObject().put("name", file.getKey()).put("md5", md5Hex(file.getValue())));
            }
            out.putNextEntry(new ZipEntry("config.json"));
            out.write(new JSONObject().put("files", config).toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        String md5 = md5Hex(zip.toByteArray());
        zips.put(md5, zip.toByteArray());
        models.put(new JSONObject().put("model_url", baseUrl() + "/models/" + md5 + ".zip")
                .put("md5", md5).put("model_name", name));
        return md5;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/material/kits/backend/sdk/search")) {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                if (!signOf(path, query).equals(query.get("sign"))) {
                    reply(exchange, 200, new JSONObject().put("code", "E00001").put("msg", "sign error").toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JSONArray kits = new JSONArray();
                synchronized (this) {
                    kits.put(new JSONObject().put("id", 1).put("resource", "high_level_model").put("model_list", models));
                }
                reply(exchange, 200, new JSONObject().put("code", "A00000").put("msg", "").put("data", kits).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ugc_video_publish/api/publish")) {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                if (!publishSignOf(query).equals(query.get("sign"))) {
                    reply(exchange, 200, new JSONObject().put("code", "E00001").put("msg", "sign error").toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                published.add(query);
                String tvid = String.valueOf(1000 + published.size());
                reply(exchange, 200, new JSONObject().put("code", "A00000").put("msg", "")
                        .put("data", new JSONObject().put("tvid", tvid).put("url", baseUrl() + "/v/" + tvid))
                        .toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/models/") && zips.containsKey(path.substring(8, path.length() - 4))) {
                reply(exchange, 200, zips.get(path.substring(8, path.length() - 4)));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * MD5 of the sorted parameters (sign left out, uri added) as "k=v&" pairs, then the suffix.
     */
    private String signOf(String path, Map<String, String> query) {
        TreeMap<String, String> signed = new TreeMap<>(query);
        signed.remove("sign");
        signed.put("uri", path);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return md5Hex(text.append(signSuffix).toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The publish sign: MD5 of the sorted parameters (sign left out) as "k=v" joined by "&", then
     * the secret.
     */
    private String publishSignOf(Map<String, String> query) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(query).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return md5Hex(text.append(publishSecret).toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The parameters of every publish request taken so far.
     */
    public java.util.List<Map<String, String>> published() {
        return new java.util.ArrayList<>(published);
    }

    private static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new TreeMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                result.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
