/*
 * Signs strings with HMAC-SHA1, parses numbers and expiry times leniently, and keeps a
 * tab-separated error log in the app's files/finger folder. reportError appends to that log
 * through writeFile. uploadErrorLog posts the log's contents, then trims what was sent while
 * keeping any lines appended during the request. Resolver IPs come from fetchDnsIpList and are
 * stored in StorageHolder as a JSON array plus a separate count, which getIpAt and getDnsIpCount
 * read back. Failures are logged through LogHelper and mostly turned into neutral results such as
 * an empty string, 0, null or false.
 */
package com.velreren.security.fingerprint.util;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.net.http.ResponseCallback;
import com.velreren.net.http.HttpRequest;
import com.velreren.net.resolve.BaseDecoder;
import com.velreren.security.fingerprint.FingerprintContext;
import com.velreren.security.fingerprint.request.Callback2;
import com.velreren.security.fingerprint.request.DfpRequester;
import com.velreren.security.fingerprint.wrapper.log.LogHelper;
import com.velreren.security.fingerprint.wrapper.storage.StorageHolder;

import org.json.JSONArray;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the fingerprint SDK: request signature, expiry, number parsing, files, the error
 * log and the stored list of resolver IPs.
 */
public class FingerPrintUtils {
    private static final String TAG = "FingerPrintUtils";
    /** Key of the request signature (HMAC-SHA1) shared with the fingerprint API. */
    private static final String SIGN_KEY = "dfp-sign";
    private static final String ERROR_LOG = "error_log";

    /**
     * Returns the lowercase hex HMAC-SHA1 of src's UTF-8 bytes. Each of the 20 MAC bytes becomes
     * two hex digits, giving 40 characters. Any exception, including one from a null src, is
     * logged and gives an empty string.
     */
    public static String hmacSha1(String src) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] out = mac.doFinal(src.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                // The formatter treats a negative byte as unsigned, so -1 becomes "ff" rather than
                // a signed value.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            reportThrowable(e);
            return "";
        }
    }

    public static boolean isNullOrEmpty(String s) {
        // Trimming comes first, so " NULL " and "   " both count as empty, just like null.
        return s == null || s.trim().isEmpty() || "null".equalsIgnoreCase(s.trim());
    }

    /**
     * Expired when the ttl (seconds) has passed since lastGetTime (ms), or the expireAt time (ms)
     * has passed. Missing or unreadable values do not expire anything.
     */
    public static boolean isTimeExpired(String ttl, String expTime, long lastGetTime) {
        long now = System.currentTimeMillis();
        // Unparseable or missing values become 0 and switch their check off. With ttl "60" and
        // lastGetTime 61000 ms before now, 61000 > 60000 gives true. With ttl "abc", only expTime
        // can expire the value.
        long ttlSeconds = parseLong(ttl);
        if (ttlSeconds > 0 && lastGetTime > 0 && now - lastGetTime > ttlSeconds * 1000L) {
            return true;
        }
        long expireAt = parseLong(expTime);
        return expireAt > 0 && now > expireAt;
    }

    /** The in-memory copy: cacheToken holds the ttl, cacheKey the expireAt time. */
    public static boolean isExpired(String ttl, String expTime, long cacheTime) {
        // Same rule as isTimeExpired, with cacheTime used as lastGetTime.
        return isTimeExpired(ttl, expTime, cacheTime);
    }

    public static int parseInt(String s) {
        try {
            // Surrounding spaces are ignored, so " 42 " gives 42. Null, empty, non-numeric or
            // out-of-range input gives 0, which cannot be told apart from a real 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String s) {
        try {
            // Same lenient parse as parseInt: null or "x" gives 0L.
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static void reportThrowable(Throwable t) {
        LogHelper.log(TAG, t);
    }

    /**
     * Appends one line (time, code, dfp, message) to the error log that uploadErrorLog sends.
     */
    public static void reportError(Context context, String dfp, int code, String message) {
        LogHelper.log(TAG, "error ", code, " ", message);
        // The LogHelper entry above is written even without a context; only the file write needs
        // one.
        if (context == null) {
            return;
        }
        // Tab-separated fields ending in a newline, so readLines later yields one entry per
        // reported error. A null dfp leaves that field empty.
        String line = System.currentTimeMillis() + "\t" + code + "\t" + (dfp == null ? "" : dfp) + "\t" + message + "\n";
        // reportOnFail is false here, so a failed log write does not call reportError again, which
        // would otherwise recurse.
        writeFile(context, context.getFilesDir() + File.separator + "finger", ERROR_LOG, line, true, false, dfp);
    }

    /**
     * Writes data to dir/name (appending or replacing); when reportOnFail is set a failed write
     * goes to the error log.
     */
    public static boolean writeFile(Context context, String dir, String name, String data, boolean append, boolean reportOnFail, String dfp) {
        File folder = new File(dir);
        // If the folder cannot be created, the method returns false without reporting, even when
        // reportOnFail is set.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        FileWriter writer = null;
        try {
            // With append true the data goes to the end of the file; with false the file's
            // contents are replaced.
            writer = new FileWriter(new File(folder, name), append);
            writer.write(data);
            return true;
        } catch (IOException e) {
            if (reportOnFail) {
                reportError(context, dfp, 2, "write " + name + " failed: " + e.getMessage());
            }
            return false;
        } finally {
            // Closing also flushes the FileWriter's buffered data. It runs after both a successful
            // write and a failed one.
            FileUtils.closeQuietly(writer);
        }
    }

    /**
     * Posts the error log to the fingerprint API and clears it once the API took it.
     */
    public static void uploadErrorLog(final Context context) {
        if (context == null) {
            return;
        }
        // Same path that reportError writes to.
        final File log = new File(context.getFilesDir() + File.separator + "finger", ERROR_LOG);
        if (!log.exists()) {
            return;
        }
        final String content;
        try {
            // Joining drops the final newline, so content is the lines separated by "\n" with none
            // at the end.
            content = TextUtils.join("\n", FileUtils.readLines(log.getPath()));
        } catch (IOException e) {
            reportThrowable(e);
            return;
        }
        new HttpRequest.Builder<String>()
                .url(FingerprintContext.apiUrl(DfpRequester.SIGN_URL.replace("/sign", "/errlog")))
                .setMethod(HttpRequest.HttpMethod.POST)
                .setDecoder(new TextDecoder())
                .addParam("log", content)
                .build()
                .enqueue(new ResponseCallback<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            // The file is read again because reportError may have appended lines
                            // while the request was running.
                            String now = TextUtils.join("\n", FileUtils.readLines(log.getPath()));
                            if (now.length() > content.length() && now.startsWith(content)) {
                                // The +1 skips the newline between the sent part and the new
                                // lines. For example, content "a\nb" and now "a\nb\nc" give rest
                                // "c". That is written back with a newline, replacing the file. If
                                // content was empty, now is kept whole.
                                String rest = content.isEmpty() ? now : now.substring(content.length() + 1);
                                writeFile(context, log.getParent(), ERROR_LOG, rest + "\n", false, false, null);
                                return;
                            }
                        } catch (IOException e) {
                            reportThrowable(e);
                            return;
                        }
                        // Reached when nothing new follows the sent content, so the sent lines go
                        // with the file.
                        log.delete();
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure the log file is left as it was, so a later call sends the
                        // same lines again.
                        reportThrowable(e);
                    }
                });
    }

    public static int getDnsIpCount(Context context) {
        // The count is stored as text; a missing or unreadable value gives 0.
        return parseInt(StorageHolder.getString(context, "DFP_DNS_IP_COUNT", "0"));
    }

    public static void saveDnsIpCount(Context context, int count) {
        StorageHolder.putString(context, "DFP_DNS_IP_COUNT", String.valueOf(count));
    }

    public static void saveDnsIpList(Context context, List<String> ips) {
        // The count lives under its own key and is not updated here, so getDnsIpCount reflects
        // only what saveDnsIpCount last stored.
        StorageHolder.putString(context, "DFP_DNS_IP_LIST", new JSONArray(ips).toString());
    }

    public static int getIpCount(Context context) {
        return getDnsIpCount(context);
    }

    /** The stored resolver IP at index, or null. */
    public static String getIpAt(Context context, int index) {
        try {
            JSONArray array = new JSONArray(StorageHolder.getString(context, "DFP_DNS_IP_LIST", "[]"));
            // Bounds-checked: index 2 of ["a","b"] gives null, and unparseable stored text also
            // gives null.
            return index >= 0 && index < array.length() ? array.getString(index) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Downloads the fingerprint API's resolver IP list (a JSON array of strings).
     */
    public static void fetchDnsIpList(final Callback2<List<String>> callback) {
        new HttpRequest.Builder<String>()
                .url(FingerprintContext.apiUrl(DfpRequester.SIGN_URL.replace("/sign", "/iplist")))
                .setMethod(HttpRequest.HttpMethod.GET)
                .setDecoder(new TextDecoder())
                .build()
                .enqueue(new ResponseCallback<String>() {
                    @Override
                    public void onResponse(String result) {
                        List<String> ips = new ArrayList<>();
                        try {
                            JSONArray array = new JSONArray(result);
                            for (int i = 0; i < array.length(); i++) {
                                ips.add(array.getString(i));
                            }
                        } catch (Exception e) {
                            // On a parse failure the callback gets whatever entries were read
                            // before it, often an empty list.
                            callback.onFailure(ips);
                            return;
                        }
                        callback.onSuccess(ips);
                    }

                    @Override
                    public void onError(Exception e) {
                        // A network failure gives the callback an empty list, not null.
                        callback.onFailure(new ArrayList<String>());
                    }
                });
    }

    /**
     * Returns the response body text unchanged and ignores charsetName.
     */
    private static class TextDecoder extends BaseDecoder<String> {
        @Override
        public String decodeText(String data, String charsetName) {
            return data;
        }
    }
}
