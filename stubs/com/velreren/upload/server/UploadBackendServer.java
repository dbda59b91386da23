/*
 * Serves every path from one handler on a random loopback port, using a cached thread pool, and
 * keeps all it accepts in memory. Slices land in parts, keyed by file or upload id and ordered by
 * offset or part number; finish, a BOS completion or a one-shot upload turns them into files for a
 * test to read back. A request whose Host starts with "bucket." goes to the OSS or S3 check,
 * /v1/bucket/ paths go to the BOS one, and collector or unknown paths get an empty JSON answer.
 * start must be called before any request is served.
 */
package com.velreren.upload.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Loopback replacement of the upload backend the uploader talks to: the upload-auth API (upload
 * params, finish, user meta), its log and stat collectors, the own ("Qichuan") store that takes
 * one-shot uploads and parts, and a BOS-style object store (PUT /v1/bucket/key, and multipart
 * uploads there, requests signed "bce-auth-v1" with the temporary key pair the params hand out),
 * and an OSS-style store that takes
 * objects PUT to the bucket as a host (bucket.localhost:port, signed "OSS key:signature", or S3's
 * AWS4-HMAC-SHA256 with an aws-chunked body). It
 * listens on 127.0.0.1 only; the uploader reaches it through the
 * system property "upload.base.url" (BifrostUrlConfig.BASE_URL_PROPERTY) set to baseUrl().
 * Requests to the auth API must carry the sign the uploader computes with the business line's
 * secret. The params it hands out name the store type set with setOssType (4 own store, 0 BOS, 5 OSS, 2 S3),
 * each part must match its range MD5, and finish joins a file's parts in range order.
 */
public class UploadBackendServer {

    private static final String BUCKET = "bucket";
    private static final String ACCESS_KEY = "temporary-ak";
    private static final String SECRET_KEY = "temporary-sk";

    private final HttpServer server;
    private final Map<String, String> secrets;
    private final Map<String, TreeMap<Long, byte[]>> parts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger ids = new AtomicInteger();
    private volatile String heldRange;
    private final CountDownLatch held = new CountDownLatch(1);
    private final CountDownLatch released = new CountDownLatch(1);
    private volatile int ossType = 4;
    private volatile String uploadType = "hybridcloud";
    private volatile String verificationToken;

    /**
     * @param secrets each business line's app key and the secret its requests are signed with
     */
    public UploadBackendServer(Map<String, String> secrets) throws IOException {
        this.secrets = new HashMap<>(secrets);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    }

    public UploadBackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setOssType(int ossType) {
        this.ossType = ossType;
    }

    /**
     * The upload type the params name: "hybridcloud" (the default), or "bifrost", a BOS multipart
     * upload (with oss type 0).
     */
    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    /**
     * While set, params are refused (B00007, verification needed, with a fallback and this token)
     * unless the request carries the token.
     */
    public void requireVerification(String token) {
        verificationToken = token;
    }

    /**
     * The part with this range is kept waiting, as on a stalled connection, until releaseHold.
     */
    public void holdRange(String range) {
        heldRange = range;
    }

    public boolean awaitHeld(long seconds) throws InterruptedException {
        return held.await(seconds, TimeUnit.SECONDS);
    }

    public void releaseHold() {
        released.countDown();
    }

    /**
     * The finished file with this id, or null.
     */
    public byte[] file(String fileId) {
        return files.get(fileId);
    }

    /**
     * Every request path seen so far, in arrival order.
     */
    public List<String> paths() {
        synchronized (paths) {
            return new ArrayList<>(paths);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            serve(exchange);
        } catch (Exception e) {
            byte[] bytes = ("{\"code\":\"E00500\",\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        paths.add(path);
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.startsWith(BUCKET + ".")) {
            bucketPut(exchange, path, query, body);
            return;
        }
        switch (path) {
            case "/v1/upload/auth/get_upload_params":
                if (!checkSign(exchange, path, query)) {
                    break;
                }
                if (verificationToken != null && !verificationToken.equals(query.get("token"))) {
                    reply(exchange, 200, new JSONObject().put("code", "B00007").put("msg", "")
                            .put("data", new JSONObject().put("fallback", "slide").put("token", verificationToken)));
                } else {
                    reply(exchange, 200, ok(uploadParams(query)));
                }
                break;
            case "/v1/upload/auth/finish":
                if (checkSign(exchange, path, query)) {
                    reply(exchange, 200, finish(query.get("file_id"), new JSONObject(new String(body, StandardCharsets.UTF_8))));
                }
                break;
            case "/v1/upload/auth/upload_user_meta":
                if (checkSign(exchange, path, query)) {
                    reply(exchange, 200, ok(""));
                }
                break;
            case "/store/part":
                storePart(exchange, query, body);
                break;
            case "/upload/common_upload":
                commonUpload(exchange, query, body);
                break;
            default:
                if (path.startsWith("/v1/" + BUCKET + "/") && (query.containsKey("uploads") || query.containsKey("uploadId"))) {
                    bosMultipart(exchange, path, query, body);
                } else if (path.startsWith("/v1/" + BUCKET + "/") && exchange.getRequestMethod().equals("PUT")) {
                    bosPut(exchange, path, query, body);
                } else {
                    // log and stat collectors, and anything else, are taken as is
                    reply(exchange, 200, new JSONObject());
                }
        }
    }

    private boolean checkSign(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        String appKey = query.get("app_key");
        String secret = appKey == null ? null : secrets.get(appKey);
        String expected = secret == null ? null : md5Hex(("method=" + exchange.getRequestMethod() + "&uri=" + path
                + "&app_key=" + appKey + "&ts=" + query.get("ts") + "&" + secret).getBytes(StandardCharsets.UTF_8));
        if (expected == null || !expected.equals(query.get("sign"))) {
            reply(exchange, 200, new JSONObject().put("code", "E00001").put("msg", "sign error"));
            return false;
        }
        return true;
    }

    private JSONObject uploadParams(Map<String, String> query) throws Exception {
        // a file or object id the uploader already holds (a resumed upload) is kept
        String fileId = query.containsKey("file_id") ? query.get("file_id")
                : query.containsKey("object_id") ? query.get("object_id") : "f" + ids.incrementAndGet();
        JSONObject params = ossType == 4 ? ownStoreParams(fileId) : new JSONObject()
                // OSS and S3 address the bucket as a host: bucket.localhost
                .put("endpoint", ossType == 0 ? baseUrl() : "http://localhost:" + server.getAddress().getPort())
                .put("bucket", BUCKET)
                .put("object_id", fileId)
                .put("file_id", fileId)
                .put("credential", new JSONObject().put("access_key_id", ACCESS_KEY).put("secret_access_key", SECRET_KEY)
                        .put("session_token", "session-" + fileId).put("expire_time", System.currentTimeMillis() + 3_600_000));
        JSONObject master = new JSONObject()
                .put("oss_type", ossType)
                .put("current_time", System.currentTimeMillis())
                .put("params", params);
        return new JSONObject().put("upload_type", uploadType).put("master", master).put("parallel_upload", 0);
    }

    private JSONObject ownStoreParams(String fileId) throws Exception {
        return new JSONObject()
                .put("credential", new JSONObject().put("access_token", "token-" + fileId))
                .put("file_id", fileId)
                .put("split_upload", 0)
                .put("upload_urls", new JSONArray().put(baseUrl() + "/store/part"))
                .put("parallel_upload", 0);
    }

    /**
     * PUT /v1/bucket/<file id>/<part>/<start>-<end>: a slice of a file, accepted when its
     * bce-auth-v1 signature checks out.
     */
    private void bosPut(HttpExchange exchange, String path, Map<String, String> query, byte[] body) throws Exception {
        String[] segments = path.split("/");
        String[] bounds = segments[segments.length - 1].split("-");
        if (segments.length != 6 || !bceSignatureMatches(exchange, path, query)
                || Long.parseLong(bounds[1]) - Long.parseLong(bounds[0]) + 1 != body.length) {
            reply(exchange, 403, new JSONObject().put("code", "AccessDenied").put("message", "refused").put("requestId", "r"));
            return;
        }
        parts.computeIfAbsent(segments[3], k -> new TreeMap<>()).put(Long.parseLong(bounds[0]), body);
        exchange.getResponseHeaders().add("Content-MD5", Base64.getEncoder().encodeToString(md5(body)));
        exchange.getResponseHeaders().add("ETag", "\"" + md5Hex(body) + "\"");
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    /**
     * A BOS multipart upload of /v1/bucket/<key>, signed as bosPut: POST ?uploads starts one, PUT
     * ?partNumber&uploadId takes a part, GET ?uploadId lists the parts, POST ?uploadId joins them
     * into the file <key>. An upload id it did not hand out is answered 404 NoSuchUpload.
     */
    private void bosMultipart(HttpExchange exchange, String path, Map<String, String> query, byte[] body) throws Exception {
        String key = path.substring(path.lastIndexOf('/') + 1);
        TreeMap<Long, byte[]> received = parts.get("upload:" + query.get("uploadId"));
        if (!bceSignatureMatches(exchange, path, query)) {
            reply(exchange, 403, new JSONObject().put("code", "AccessDenied").put("message", "refused").put("requestId", "r"));
        } else if (query.containsKey("uploads")) {
            String uploadId = "u" + ids.incrementAndGet();
            parts.put("upload:" + uploadId, new TreeMap<>());
            reply(exchange, 200, new JSONObject().put("bucket", BUCKET).put("key", key).put("uploadId", uploadId));
        } else if (received == null) {
            reply(exchange, 404, new JSONObject().put("code", "NoSuchUpload").put("message", "no such upload").put("requestId", "r"));
        } else if (query.containsKey("partNumber")) {
            // Part numbers are taken as sent, without the 1 to 10000 range BOS enforces, and a
            // repeated number replaces the earlier part.
            received.put(Long.parseLong(query.get("partNumber")), body);
            exchange.getResponseHeaders().add("Content-MD5", Base64.getEncoder().encodeToString(md5(body)));
            exchange.getResponseHeaders().add("ETag", "\"" + md5Hex(body) + "\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else if (exchange.getRequestMethod().equals("GET")) {
            JSONArray listed = new JSONArray();
            for (Map.Entry<Long, byte[]> part : received.entrySet()) {
                listed.put(new JSONObject().put("partNumber", part.getKey()).put("eTag", md5Hex(part.getValue())));
            }
            reply(exchange, 200, new JSONObject().put("uploadId", query.get("uploadId")).put("parts", listed));
        } else {
            // Completion joins every received part in part-number order and ignores the request
            // body, whereas BOS joins only the parts, with their ETags, that the completion body
            // lists.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] part : received.values()) {
                out.write(part);
            }
            files.put(key, out.toByteArray());
            reply(exchange, 200, new JSONObject().put("bucket", BUCKET).put("key", key).put("location", baseUrl() + "/files/" + key));
        }
    }

    /**
     * bce-auth-v1/<key>/<time>/<expiry>/<signed headers>/<signature>: the signature is
     * HMAC-SHA256 (hex) of "method\nuri\nquery\nheaders" under HMAC-SHA256 (hex) of the prefix
     * with the secret key; headers are host, content-length, content-type, content-md5 and x-bce-*.
     */
    private static boolean bceSignatureMatches(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        // Only the access key and the signature are compared; the timestamp and expiry fields of
        // the authorization are never checked against the clock, whereas BOS refuses a request
        // outside that window.
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("bce-auth-v1/" + ACCESS_KEY + "/")) {
            return false;
        }
        String prefix = authorization.substring(0, authorization.lastIndexOf('/') - 1);
        List<String> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            String name = header.getKey().toLowerCase();
            String value = header.getValue().get(0).trim();
            // The set of signed headers is fixed here and the signed-headers field of the
            // authorization is not read, whereas BOS canonicalizes the headers that field names.
            if (!value.isEmpty() && (name.startsWith("x-bce-") || name.equals("host") || name.equals("content-length")
                    || name.equals("content-type") || name.equals("content-md5"))) {
                headers.add(encode(name) + ":" + encode(value));
            }
        }
        Collections.sort(headers);
        List<String> params = new ArrayList<>();
        for (Map.Entry<String, String> param : query.entrySet()) {
            params.add(encode(param.getKey()) + "=" + encode(param.getValue()));
        }
        Collections.sort(params);
        String canonical = exchange.getRequestMethod() + "\n" + encode(path).replace("%2F", "/") + "\n"
                + String.join("&", params) + "\n" + String.join("\n", headers);
        String signature = hmacHex(hmacHex(SECRET_KEY, prefix), canonical);
        return authorization.endsWith("/" + signature);
    }

    /**
     * PUT http://bucket.localhost:port/<file id>/<part>/<start>-<end> (a virtual-host bucket): a
     * slice of a file, accepted when its OSS authorization ("OSS <key>:<signature>") and
     * Content-MD5, or its S3 signatures (AWS4-HMAC-SHA256, aws-chunked body), check out; the ETag
     * answered is the hex MD5 of what was received.
     */
    private void bucketPut(HttpExchange exchange, String path, Map<String, String> query, byte[] body) throws Exception {
        String[] segments = path.split("/");
        String[] bounds = segments[segments.length - 1].split("-");
        // No store check here reads a session token, though the params hand out session-<id>; S3,
        // OSS and BOS each refuse temporary keys sent without their token.
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (authorization.startsWith("AWS4-HMAC-SHA256 ")) {
            body = s3Payload(exchange, authorization, body);
        } else if (!ossSignatureMatches(exchange, path, query)
                || !Base64.getEncoder().encodeToString(md5(body)).equals(exchange.getRequestHeaders().getFirst("Content-MD5"))) {
            body = null;
        }
        if (!exchange.getRequestMethod().equals("PUT") || segments.length != 4 || body == null
                || Long.parseLong(bounds[1]) - Long.parseLong(bounds[0]) + 1 != body.length) {
            byte[] error = "<Error><Code>AccessDenied</Code><Message>refused</Message><RequestId>r</RequestId></Error>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, error.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(error);
            }
            return;
        }
        parts.computeIfAbsent(segments[1], k -> new TreeMap<>()).put(Long.parseLong(bounds[0]), body);
        exchange.getResponseHeaders().add("ETag", "\"" + md5Hex(body) + "\"");
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    /**
     * The signature is Base64 of HMAC-SHA1, under the secret key, of "method\n" + the values of
     * Content-MD5, Content-Type and Date and the x-oss-* headers as "name:value" (sorted by name,
     * one a line) + "\n/bucket/key", with the sub-resources among the query parameters appended.
     */
    private static boolean ossSignatureMatches(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        // Absent headers add no line, so a request without Content-MD5 or Content-Type signs a
        // shorter string, whereas OSS keeps an empty line for each of them.
        TreeMap<String, String> signed = new TreeMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            String name = header.getKey().toLowerCase();
            String value = header.getValue().get(0).trim();
            if (name.startsWith("x-oss-")) {
                signed.put(name, name + ":" + value);
            } else if (name.equals("content-md5") || name.equals("content-type") || name.equals("date")) {
                signed.put(name, value);
            }
        }
        StringBuilder resource = new StringBuilder("/" + BUCKET + path);
        char separator = '?';
        for (Map.Entry<String, String> param : new TreeMap<>(query).entrySet()) {
            // Only these five query names are treated as sub-resources, whereas OSS signs a longer
            // list of them.
            if (List.of("acl", "uploadId", "partNumber", "uploads", "security-token").contains(param.getKey())) {
                resource.append(separator).append(param.getKey()).append(param.getValue().isEmpty() ? "" : "=" + param.getValue());
                separator = '&';
            }
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String stringToSign = exchange.getRequestMethod() + "\n" + String.join("\n", signed.values()) + "\n" + resource;
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
        return ("OSS " + ACCESS_KEY + ":" + signature).equals(exchange.getRequestHeaders().getFirst("Authorization"));
    }

    /**
     * "AWS4-HMAC-SHA256 Credential=<key>/<date>/<region>/s3/aws4_request, SignedHeaders=<names>,
     * Signature=<seed>": the seed is HMAC-SHA256, under the key derived from the secret key and the
     * scope, of the SHA-256 of the canonical request (method, path, query, the signed headers, their
     * names, the payload hash header). The aws-chunked body ("<hex size>;chunk-signature=<sig>\r\n
     * <data>\r\n" up to an empty chunk) signs each chunk chained from the seed. Returns the decoded
     * payload, or null when a signature or the decoded length is wrong.
     */
    private static byte[] s3Payload(HttpExchange exchange, String authorization, byte[] body) throws Exception {
        Matcher m = Pattern.compile("AWS4-HMAC-SHA256 Credential=([^/]+)/([^,]+), SignedHeaders=([^,]+), Signature=(\\w+)")
                .matcher(authorization);
        if (!m.matches() || !m.group(1).equals(ACCESS_KEY)) {
            return null;
        }
        String scope = m.group(2);
        // X-Amz-Date is used only to build the string to sign and is never compared with the
        // clock, whereas S3 refuses a request whose date is too far from its own time.
        String date = exchange.getRequestHeaders().getFirst("X-Amz-Date");
        // The raw query is signed in the order sent, whereas S3 sorts the parameters by name and
        // encodes each name and value.
        StringBuilder canonical = new StringBuilder(exchange.getRequestMethod() + "\n" + exchange.getRequestURI().getRawPath()
                + "\n" + Objects.toString(exchange.getRequestURI().getRawQuery(), "") + "\n");
        for (String name : m.group(3).split(";")) {
            // Header values only have runs of whitespace collapsed, whereas S3 also trims them at
            // both ends.
            canonical.append(name).append(':').append(exchange.getRequestHeaders().getFirst(name).replaceAll("\\s+", " ")).append('\n');
        }
        canonical.append('\n').append(m.group(3)).append('\n').append(exchange.getRequestHeaders().getFirst("x-amz-content-sha256"));
        byte[] key = ("AWS4" + SECRET_KEY).getBytes(StandardCharsets.UTF_8);
        for (String part : scope.split("/")) {
            key = hmacSha256(key, part);
        }
        String previous = hex(hmacSha256(key, "AWS4-HMAC-SHA256\n" + date + "\n" + scope + "\n"
                + hex(MessageDigest.getInstance("SHA-256").digest(canonical.toString().getBytes(StandardCharsets.UTF_8)))));
        if (!previous.equals(m.group(4))) {
            return null;
        }
        String wire = new String(body, StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        int at = 0;
        int size;
        do {
            int lineEnd = wire.indexOf("\r\n", at);
            String[] chunk = wire.substring(at, lineEnd).split(";chunk-signature=");
            size = Integer.parseInt(chunk[0], 16);
            byte[] data = Arrays.copyOfRange(body, lineEnd + 2, lineEnd + 2 + size);
            previous = hex(hmacSha256(key, "AWS4-HMAC-SHA256-PAYLOAD\n" + date + "\n" + scope + "\n" + previous + "\n"
                    + hex(MessageDigest.getInstance("SHA-256").digest()) + "\n" + hex(MessageDigest.getInstance("SHA-256").digest(data))));
            if (!previous.equals(chunk[1])) {
                return null;
            }
            payload.write(data);
            at = lineEnd + 2 + size + 2;
        } while (size > 0);
        return String.valueOf(payload.size()).equals(exchange.getRequestHeaders().getFirst("x-amz-decoded-content-length"))
                ? payload.toByteArray() : null;
    }

    private static byte[] hmacSha256(byte[] key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        StringBuilder sb = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append(String.format("%%%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    private static String hmacHex(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private void storePart(HttpExchange exchange, Map<String, String> query, byte[] body) throws Exception {
        String range = query.get("range");
        if (range.equals(heldRange)) {
            held.countDown();
            try {
                released.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        String[] bounds = range.split("-");
        long start = Long.parseLong(bounds[0]);
        if (Long.parseLong(bounds[1]) - start + 1 != body.length
                || !md5Hex(body).equals(query.get("range_md5"))) {
            reply(exchange, 500, new JSONObject().put("code", "E00500").put("msg", "part refused"));
            return;
        }
        parts.computeIfAbsent(query.get("file_id"), k -> new TreeMap<>()).put(start, body);
        reply(exchange, 200, new JSONObject().put("code", "A00000").put("file_id", query.get("file_id"))
                .put("file_range_accepted", range).put("range_md5", query.get("range_md5")));
    }

    private JSONObject finish(String fileId, JSONObject info) throws Exception {
        TreeMap<Long, byte[]> received = parts.get(fileId);
        JSONArray listed = info.getJSONArray("part_info");
        if (received == null || listed.length() != info.getInt("total_part_num") || received.size() != listed.length()) {
            return new JSONObject().put("code", "E00002").put("msg", "parts missing");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : received.values()) {
            out.write(part);
        }
        files.put(fileId, out.toByteArray());
        return ok(new JSONObject().put("file_id", fileId).put("yunpan_path", baseUrl() + "/files/" + fileId));
    }

    private void commonUpload(HttpExchange exchange, Map<String, String> query, byte[] body) throws Exception {
        if (!md5Hex(body).equals(query.get("file_md5"))) {
            reply(exchange, 200, new JSONObject().put("code", "E00003").put("msg", "md5 mismatch"));
            return;
        }
        String fileId = "c" + ids.incrementAndGet();
        files.put(fileId, body);
        reply(exchange, 200, ok(new JSONObject().put("file_id", fileId).put("share_url", baseUrl() + "/files/" + fileId)));
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", "A00000").put("msg", "").put("data", data);
    }

    private static void reply(HttpExchange exchange, int status, JSONObject json) throws Exception {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            result.putIfAbsent(key, value);
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] md5(byte[] bytes) throws Exception {
        return MessageDigest.getInstance("MD5").digest(bytes);
    }

    static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : md5(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
