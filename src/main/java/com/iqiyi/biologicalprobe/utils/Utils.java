/*
 * Static helpers used by the probe: a multipart form POST, a GET, a form-encoded POST, IP and
 * app-version lookup, thread start and Gson serialization. The application context comes from
 * BioCacheManager, and the lookups return null when it is absent. The helpers catch their own
 * failures and return null, an empty string or a marker string instead of throwing.
 */
package com.iqiyi.biologicalprobe.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.Keep;

import com.iqiyi.biologicalprobe.LogMgr;
import com.iqiyi.biologicalprobe.bean.BioCacheManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

@Keep
public class Utils {
    /**
     * Connect and read timeout in milliseconds, used only by httpGet.
     */
    private static final int TIMEOUT = 1000;
    /**
     * One shared Gson instance serves every toJson call.
     */
    public static Gson gson = new Gson();

    /**
     * Builds a multipart body by hand. Each non-null entry becomes a part opened by "--" plus the
     * boundary, and the body ends with the boundary followed by "--". It uses a 5 s connect and 30
     * s read timeout. The response is returned with "\n" after every line, or null on any failure.
     */
    public static String formUpload(String urlStr, Map<String, Object> textMap) {
        String res = null;
        OutputStream out;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "------WebKitFormBoundary7MA4YWxkTrZu0gWw--");

            out = new DataOutputStream(conn.getOutputStream());

            if (textMap != null) {
                StringBuffer strBuf = new StringBuffer();
                Iterator iter = textMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String inputName = (String) entry.getKey();
                    Object inputValue = (Object) entry.getValue();
                    // A null value produces no part at all, not an empty one.
                    if (inputValue == null) {
                        continue;
                    }
                    strBuf.append("\r\n").append("--").append("------WebKitFormBoundary7MA4YWxkTrZu0gWw--").append("\r\n");
                    strBuf.append("Content-Disposition: form-data; name=\"" + inputName + "\"\r\n\r\n");
                    strBuf.append(inputValue);
                }
                // getBytes() with no argument encodes using the platform default charset.
                out.write(strBuf.toString().getBytes());
            }

            String endData = "\r\n--" + "------WebKitFormBoundary7MA4YWxkTrZu0gWw--" + "--" + "\r\n";
            out.write(endData.getBytes());
            out.flush();
            out.close();

            StringBuffer strBuf = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                strBuf.append(line).append("\n");
            }
            res = strBuf.toString();
            reader.close();
        } catch (Exception e) {
            LogMgr.e(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return res;
    }

    /**
     * Checks mobile first and then Wi-Fi, so when both are connected or connecting the Wi-Fi
     * address wins. Returns null when there is no context or neither network is active. Any
     * Throwable yields the literal "getip except" instead of an address.
     */
    public static String getIp() {
        String ip = null;

        try {
            Context c = BioCacheManager.getInstance().getApplication();
            if(c == null) return null;

            ConnectivityManager cm = (ConnectivityManager)c.getSystemService("connectivity");
            android.net.NetworkInfo.State mobile =  State.UNKNOWN;
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(networkInfo != null) mobile = networkInfo.getState();

            State wifi =  State.UNKNOWN;
            networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(networkInfo != null) wifi = networkInfo.getState();

            if ((mobile == State.CONNECTED) || (mobile == State.CONNECTING)) {
                ip = getLocalIpAddress();
            }
            if ((wifi == State.CONNECTED) || (wifi == State.CONNECTING)) {
                WifiManager wifiManager = (WifiManager)c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiinfo.getIpAddress();

                StringBuilder sb = new StringBuilder();
                sb.append(ipAddress & 0xFF).append(".");
                sb.append(ipAddress >> 8 & 0xFF).append(".");
                sb.append(ipAddress >> 16 & 0xFF).append(".");
                sb.append(ipAddress >> 24 & 0xFF);

                ip = sb.toString();
            }
        }
        catch (Throwable throwable) {
            ip = "getip except";
        }
        return ip;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. It returns null
     * when none exists or when enumeration fails.
     */
    private static String getLocalIpAddress() {
        try {
            NetworkInterface intf;
            Enumeration<NetworkInterface> enExt;
            for (enExt = NetworkInterface.getNetworkInterfaces(); enExt.hasMoreElements();) {
                intf = (NetworkInterface)enExt.nextElement();
                Enumeration<InetAddress> inetAddresses = intf.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress)inetAddresses.nextElement();
                    if ((!inetAddress.isLoopbackAddress()) && ((inetAddress instanceof Inet4Address))) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch (Exception localException) {}
        return null;
    }

    /**
     * Returns null when no application context is cached or the package lookup fails.
     */
    public static String getVersionName() {
        String versionName;
        Context app = BioCacheManager.getInstance().getApplication();
        if(app == null) return null;

        // 获取packagemanager的实例
        PackageManager packageManager = app.getPackageManager();
        versionName = null;
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(app.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            LogMgr .i( "getVersionName error: " + e.toString());
        }
        return versionName;
    }

    /**
     * Lines are joined without separators. On any failure it returns whatever was read so far,
     * which is "" if nothing arrived.
     */
    public static String httpGet(String urlString) {
        URL url;
        HttpURLConnection conn = null;
        StringBuilder ip_json = new StringBuilder();
        try {
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line=reader.readLine())!=null) {
                ip_json.append(line);
            }
            reader.close();
            conn.disconnect();
        } catch(Throwable throwable) {}
        return ip_json.toString();
    }

    /**
     * Posts msg as form-encoded UTF-8 and logs the full message first. Only an HTTP 200 returns
     * the response body; any other status or exception returns null.
     */
    public static String httpPost(String urlString, String msg) {
        HttpURLConnection conn = null;

        LogMgr.i("httpPost: " + msg);


        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // Content-Length is counted in UTF-8 bytes, not characters, so it matches the written
            // body; two Chinese characters count as 6 bytes.
            conn.setRequestProperty("Content-Length", Integer.toString(msg.getBytes("UTF-8").length));
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept-Encoding", "*");
            conn.connect();
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.write(msg.getBytes("UTF-8"));
            dos.flush();
            dos.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                input.close();
                // toString() decodes the response with the platform default charset.
                String output = bos.toString();
                LogMgr.i("post success: " + output);
                return output;
            }
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    public static void startThread(Runnable runnable) {
        // Each call starts a new, unpooled thread.
        new Thread(runnable).start();
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
