/*
 * Gates reads of device identifiers, network details, installed apps and the clipboard behind
 * PrivacyGuard. When a fresh read is not allowed, each gated method returns the value already
 * stored in its record; otherwise it calls the platform. Each gated method gets its record from
 * PrivacyFieldRegistry and stores the status from PrivacyGuard.checkCondition on it. On an allowed
 * status it queries the system, counts the call through recordSystemCall, writes value, permission
 * flag and timestamp back, then reads the result from the record. Per-slot and per-interface
 * variants key the record by a string, so each slot or interface keeps its own value. Every public
 * method except getCurrentProcessName holds the class lock, and the two location getters skip the
 * guard and only encrypt cached coordinates.
 */
package com.velreren.baselib.privacy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velreren.baselib.privacy.crypto.LocationCrypto;
import com.velreren.baselib.privacy.location.LocationCache;
import com.velreren.baselib.privacy.model.AppInfoRecord;
import com.velreren.baselib.privacy.model.BaseRecord;
import com.velreren.baselib.privacy.model.ClipDescRecord;
import com.velreren.baselib.privacy.model.ClipRecord;
import com.velreren.baselib.privacy.model.NetworkRecord;
import com.velreren.baselib.privacy.model.PackageRecord;
import com.velreren.baselib.privacy.model.PhoneInfoRecord;
import com.velreren.baselib.privacy.permission.PermissionChecker;
import com.velreren.baselib.privacy.util.ReflectUtils;
import org.velreren.basecore.utils.DebugLog;
import org.velreren.basecore.utils.ExceptionLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Declares no fields of its own. Cached values live in the records from PrivacyFieldRegistry, and
 * for the location getters in LocationCache or SharedPreferences, and are changed here only while
 * the class lock is held.
 */
public class PrivacyApi2 {
    /**
     * Returns the voicemail number, or the record's stored value when PrivacyGuard does not allow
     * a fresh read. Without READ_PHONE_STATE, with no TelephonyManager or when the call throws,
     * the value is the empty string, and that empty value overwrites whatever the record held
     * before.
     */
    @SuppressLint("MissingPermission")
    public static String getVoiceMailNumber(Context context) {
        String value;
        synchronized (PrivacyApi2.class) {
            // The registry hands back the record that carries this field's value, condition,
            // permission flag, timestamp and call count from one call to the next.
            PhoneInfoRecord phoneInfoRecord = PrivacyFieldRegistry.getVoiceMailNumber();
            // No key is passed here, unlike the per-slot and per-interface methods, which pass the
            // slot number or interface name as the second argument.
            int conditionStatus = PrivacyGuard.checkCondition(phoneInfoRecord, null);
            // The status is stored on the record before the early return, so the record reflects
            // the latest check even when no system call follows.
            phoneInfoRecord.setCondition(conditionStatus);
            // When the guard disallows a fresh read, the stored value is returned without checking
            // permission or counting a call.
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return phoneInfoRecord.getValue();
            }
            // The permission is checked against the application context, and its result is stored
            // below whether or not the read succeeds.
            boolean hasPermission = PermissionChecker.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            String voiceMailNumber = "";
            if (hasPermission) {
                TelephonyManager sysService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (sysService != null) {
                    // An exception here leaves the empty default in place. The call is still
                    // counted just below, so the counter tracks attempts, not successful reads.
                    try {
                        voiceMailNumber = sysService.getVoiceMailNumber();
                    } catch (Exception e) {
                    }
                    recordSystemCall(phoneInfoRecord, voiceMailNumber);
                }
            }
            // TelephonyManager may return null; mapping it to the empty string keeps a non-null
            // value in the record.
            if (voiceMailNumber == null) {
                voiceMailNumber = "";
            }
            // A record can end up holding an empty value with permitted false, which tells a
            // skipped read apart from a read that returned nothing.
            phoneInfoRecord.setPermitted(hasPermission);
            phoneInfoRecord.setValue(voiceMailNumber);
            phoneInfoRecord.setTimestamp(System.currentTimeMillis());
            // The result is read back from the record, so the caller gets exactly what the record
            // now holds.
            value = phoneInfoRecord.getValue();
        }
        return value;
    }

    /**
     * Returns the named interface's hardware address as upper-case hex pairs joined by colons. The
     * record's cached per-interface extras are searched before PrivacyGuard is consulted, so a
     * usable cached address is returned even when the guard would refuse a fresh read.
     */
    public static String getMacByInterface(String interfaceName) throws SocketException {
        String str;
        synchronized (PrivacyApi2.class) {
            PhoneInfoRecord phoneInfoRecord = PrivacyFieldRegistry.getHardwareAddress();
            // Each map in the extras list pairs interface names with previously stored addresses.
            // Maps are searched in list order, and the first usable match wins.
            List<Map<String, String>> extras = phoneInfoRecord.getExtras();
            if (extras != null) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug("PrivacyApi", "interfaceName:", interfaceName, " extrasValue:", extras);
                }
                // A valid address cached for interfaceName is returned without querying again
                ListIterator<Map<String, String>> it = extras.listIterator();
                while (it != null && it.hasNext()) {
                    Map<String, String> map = it.next();
                    if (map != null) {
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            String v = entry.getValue();
                            // Only a value cached under interfaceName is used. Empty values
                            // and those listed in PrivacyApi.invalidMacs are skipped.
                            if (TextUtils.equals(interfaceName, entry.getKey()) && !TextUtils.isEmpty(v) && !PrivacyApi.invalidMacs.contains(v)) {
                                DebugLog.debug("PrivacyApi", "use cached PhMac:", v, " interfaceName:", interfaceName);
                                return v;
                            }
                        }
                    }
                }
            }
            // Reached only when no usable cached address exists. The interface name is the key
            // given to the guard, and a disallowed status returns whatever the record holds for
            // that name.
            int conditionStatus = PrivacyGuard.checkCondition(phoneInfoRecord, interfaceName);
            phoneInfoRecord.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return phoneInfoRecord.getValueFor(interfaceName);
            }
            Enumeration<NetworkInterface> interfaces = null;
            try {
                // Any failure, including a SocketException, is logged and leaves interfaces null.
                // The loop then ends at once and the address stays empty, so this method does not
                // pass that exception on.
                interfaces = NetworkInterface.getNetworkInterfaces();
            } catch (Exception e) {
                ExceptionLogger.logException(e);
            }
            String mac = "";
            // Walks the interfaces until the named one yields a non-empty hardware address. An
            // interface with that name but no address is skipped and the walk goes on. When the
            // enumeration runs out, mac stays empty.
            while (true) {
                if (interfaces != null && interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    String name = networkInterface.getName();
                    if (!TextUtils.isEmpty(name)) {
                        if (name.equals(interfaceName)) {
                            byte[] bytes = networkInterface.getHardwareAddress();
                            if (bytes != null && bytes.length != 0) {
                                StringBuilder builder = new StringBuilder();
                                int length = bytes.length;
                                for (int i = 0; i < length; i++) {
                                    // %02X on a Byte prints negative bytes as their unsigned
                                    // value, so 0xA0, held as -96, prints as A0. For bytes {0x0A,
                                    // 0xA0} the builder holds "0A:A0:".
                                    builder.append(String.format("%02X:", Byte.valueOf(bytes[i])));
                                }
                                // Drops the colon left after the last pair, turning "0A:A0:" into
                                // "0A:A0".
                                if (builder.length() > 0) {
                                    builder.deleteCharAt(builder.length() - 1);
                                }
                                mac = builder.toString();
                                break;
                            }
                        }
                    }
                } else {
                    break;
                }
            }
            if (TextUtils.isEmpty(mac)) {
                mac = "";
            }
            // The call is counted with an "interface=address" string, e.g. "wlan0=0A:A0". It is
            // counted even when no interface matched and the address is empty.
            recordSystemCall(phoneInfoRecord, joinKeyValue(interfaceName, mac));
            // No permission check precedes the enumeration, so the permitted flag is set to true
            // on this path.
            phoneInfoRecord.setPermitted(true);
            // Stores the address under the interface name, so values for different interfaces do
            // not overwrite each other.
            phoneInfoRecord.putValue(interfaceName, mac);
            phoneInfoRecord.setTimestamp(System.currentTimeMillis());
            str = phoneInfoRecord.getValueFor(interfaceName);
        }
        return str;
    }

    /**
     * Reads the MAC of the current Wi-Fi connection under ACCESS_WIFI_STATE. Unlike the BSSID and
     * SSID getters, a null or empty result is still stored and returned rather than treated as a
     * failure.
     */
    @SuppressLint("MissingPermission")
    public static String getWifiMacAddress(Context context) {
        String value;
        synchronized (PrivacyApi2.class) {
            PhoneInfoRecord phoneInfoRecord = PrivacyFieldRegistry.getWifiMacAddress();
            int conditionStatus = PrivacyGuard.checkCondition(phoneInfoRecord, null);
            phoneInfoRecord.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return phoneInfoRecord.getValue();
            }
            boolean hasPermission = PermissionChecker.hasPermission(context.getApplicationContext(), Manifest.permission.ACCESS_WIFI_STATE);
            String macAddress = "";
            if (hasPermission) {
                // The call is counted whenever the WifiManager exists, even if getConnectionInfo
                // returns null and the address stays empty.
                WifiManager wifi2 = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi2 != null) {
                    WifiInfo wifiInfo = wifi2.getConnectionInfo();
                    if (wifiInfo != null) {
                        macAddress = wifiInfo.getMacAddress();
                    }
                    recordSystemCall(phoneInfoRecord, macAddress);
                }
            }
            if (macAddress == null) {
                macAddress = "";
            }
            phoneInfoRecord.setPermitted(hasPermission);
            phoneInfoRecord.setValue(macAddress);
            phoneInfoRecord.setTimestamp(System.currentTimeMillis());
            value = phoneInfoRecord.getValue();
        }
        return value;
    }

    // Reads ActivityThread.sCurrentActivityThread.mBoundApplication.processName by reflection
    private static String getProcessNameFromActivityThread() {
        try {
            Object currentActivityThread = ReflectUtils.forClass("android.app.ActivityThread").getField("sCurrentActivityThread");
            Object boundApplication = ReflectUtils.wrap(currentActivityThread).getField("mBoundApplication");
            Object processName = ReflectUtils.wrap(boundApplication).getField("processName");
            // A null or non-String field value gives null. A ReflectException is logged and also
            // gives null, so getCurrentProcessName falls through to its next strategy.
            if (processName instanceof String) {
                return (String) processName;
            }
            return null;
        } catch (ReflectUtils.ReflectException e) {
            ExceptionLogger.logException(e);
            return null;
        }
    }

    /**
     * Refreshes the stored network type without consulting PrivacyGuard and without returning
     * anything. The record's condition is not touched here; only its value, permission flag,
     * timestamp and call count change.
     */
    @SuppressLint({"WrongConstant"})
    public static void updateNetworkType(Context context) {
        synchronized (PrivacyApi2.class) {
            NetworkRecord networkRecord = PrivacyFieldRegistry.getNetworkType();
            boolean hasPermission = PermissionChecker.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            // -1 marks that no reading was taken. It remains when the permission is missing, no
            // TelephonyManager exists or the call throws, and is then passed on to
            // resolveNetworkType.
            int networkType = -1;
            if (hasPermission) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    try {
                        networkType = telephonyManager.getNetworkType();
                    } catch (Exception e) {
                    }
                    // The " from update" suffix tells this refresh apart from getNetworkType in
                    // debug logs; a type of 13 logs as "13 from update".
                    recordSystemCall(networkRecord, networkType + " from update");
                }
            }
            // The raw type, -1 included, goes to PermissionChecker.resolveNetworkType with the
            // context, and that result, not the raw type, is stored.
            int fixNetType = PermissionChecker.resolveNetworkType(context, networkType);
            networkRecord.setPermitted(hasPermission);
            networkRecord.setValue(fixNetType);
            networkRecord.setTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * Logs, only when DebugLog debugging is enabled, that a method produced no usable value. It
     * changes neither the record nor its call counter.
     */
    private static void logInvalidValue(String methodName) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.info("PrivacyApi", "callInValidValue, methodName:", methodName);
        }
    }

    /**
     * Counts one system call on the record through increment, then logs the method name, the new
     * count, the value and the calling thread when debug logging is on. The increment comes first,
     * so the logged count includes this call.
     */
    private static void recordSystemCall(BaseRecord record, Object value) {
        record.increment();
        if (DebugLog.isDebugEnabled()) {
            DebugLog.info("PrivacyApi", "callSystemApi:", record.getMethodName(), " callNumber:", Integer.valueOf(record.getCallNumber()), " value:", value, "   " + Thread.currentThread());
        }
    }

    /**
     * Builds the "key=value" strings used when counting keyed reads; slot 1 with "abc" gives
     * "1=abc", and a null value appears as "null" through string concatenation.
     */
    private static String joinKeyValue(String key, String value) {
        return key + "=" + value;
    }

    // Tries, in order: Application.getProcessName, the bound application, /proc/<pid>/cmdline, running processes
    public static String getCurrentProcessName(Context context) {
        // From Android P the framework's result is returned as is, even if empty, and the later
        // strategies are not tried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            DebugLog.debug("PrivacyApi", "getCurrentProcessName#Application.getProcessName:", processName);
            return processName;
        }
        String boundProcessName = getProcessNameFromActivityThread();
        if (!TextUtils.isEmpty(boundProcessName)) {
            DebugLog.debug("PrivacyApi", "getCurrentProcessName#getProcessNameFromBoundApplication:", boundProcessName);
            return boundProcessName;
        }
        String cmdlineName = null;
        BufferedReader reader = null;
        FileReader fileReader = null;
        try {
            // /proc/<pid>/cmdline separates arguments with NUL characters. trim strips characters
            // up to U+0020 from both ends, NUL included, so "com.example\0" becomes "com.example".
            fileReader = new FileReader(String.format("/proc/%d/cmdline", Integer.valueOf(android.os.Process.myPid())));
            reader = new BufferedReader(fileReader);
            cmdlineName = reader.readLine().trim();
        } catch (IOException e) {
            ExceptionLogger.logException(e);
        } finally {
            // Both readers are closed in finally, whether the read succeeded or threw, with errors
            // from closing kept quiet by PermissionChecker.
            PermissionChecker.closeQuietly(reader);
            PermissionChecker.closeQuietly(fileReader);
        }
        DebugLog.debug("PrivacyApi", "getCurrentProcessName#cmdline:", cmdlineName);
        if (!TextUtils.isEmpty(cmdlineName)) {
            return cmdlineName;
        }
        int myPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            try {
                if (activityManager.getRunningAppProcesses() != null) {
                    // The process list is copied into a new ArrayList, so the loop walks a fixed
                    // snapshot. The first entry whose pid matches this process supplies the name.
                    for (ActivityManager.RunningAppProcessInfo info : new ArrayList<>(activityManager.getRunningAppProcesses())) {
                        if (info != null && info.pid == myPid) {
                            DebugLog.debug("PrivacyApi", "getCurrentProcessName#getRunningAppProcesses:", info.processName);
                            return info.processName;
                        }
                    }
                }
            } catch (NullPointerException e) {
                // Failures from the activity manager are logged, and the method falls through to
                // the empty string.
                ExceptionLogger.logException(e);
            } catch (RuntimeException e) {
                ExceptionLogger.logException(e);
            }
        }
        // Every strategy failed or came back empty, so callers on the pre-P path get "" rather
        // than null.
        return "";
    }

    /**
     * Reads the Settings.Secure "android_id" entry. Only a non-empty result counts as a read, and
     * only then is the call counted and the record updated.
     */
    public static String getAndroidId(Context context) {
        String value;
        synchronized (PrivacyApi2.class) {
            PhoneInfoRecord record = PrivacyFieldRegistry.getAndroidId();
            int conditionStatus = PrivacyGuard.checkCondition(record, null);
            record.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return record.getValue();
            }
            String androidId = "";
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            } catch (Exception e2) {
                ExceptionLogger.logException(e2);
            }
            if (!TextUtils.isEmpty(androidId)) {
                recordSystemCall(record, androidId);
                record.setPermitted(true);
                record.setValue(androidId);
                record.setTimestamp(System.currentTimeMillis());
                value = record.getValue();
            } else {
                // An empty or null id leaves the record's value, permission flag and timestamp as
                // they were. It returns "" rather than the previously stored id.
                logInvalidValue(record.getMethodName());
                value = "";
            }
        }
        return value;
    }

    /**
     * Returns the BSSID of the current Wi-Fi connection. A missing permission, missing service,
     * throwing call or empty BSSID all return "" without counting a call or changing the record's
     * value.
     */
    public static String getWifiBssid(Context context) {
        WifiManager sysService;
        WifiInfo wifiInfo = null;
        synchronized (PrivacyApi2.class) {
            PhoneInfoRecord record = PrivacyFieldRegistry.getBssid();
            int conditionStatus = PrivacyGuard.checkCondition(record, null);
            record.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return record.getValue();
            }
            boolean isSuccess = false;
            String bssid = "";
            boolean hasPermission;
            try {
                // checkPermission returns 0 for PackageManager.PERMISSION_GRANTED. This process's
                // own pid and uid are checked directly rather than through PermissionChecker, and
                // a RuntimeException counts as not granted.
                hasPermission = context.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, android.os.Process.myPid(), android.os.Process.myUid()) == 0;
            } catch (RuntimeException e) {
                hasPermission = false;
            }
            // The WifiManager is assigned inside the condition, so it is fetched only when the
            // permission is held.
            if (hasPermission && (sysService = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)) != null) {
                try {
                    wifiInfo = sysService.getConnectionInfo();
                } catch (Exception e2) {
                    ExceptionLogger.logException(e2);
                }
                // Success needs both a non-null connection info and a non-empty BSSID; only then
                // does isSuccess turn true.
                if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getBSSID())) {
                    bssid = wifiInfo.getBSSID();
                    isSuccess = true;
                }
            }
            if (isSuccess) {
                recordSystemCall(record, bssid);
                record.setPermitted(true);
                record.setValue(bssid);
                record.setTimestamp(System.currentTimeMillis());
                return record.getValue();
            }
            logInvalidValue(record.getMethodName());
            return "";
        }
    }

    /**
     * Returns the encrypted "longitude,latitude" pair from LocationCache, falling back to the
     * "bi4sdk" preferences when either cached coordinate is empty. No PrivacyGuard check or call
     * counting happens here.
     */
    public static String getBiLocation(Context context) {
        synchronized (PrivacyApi2.class) {
            String longtitude = LocationCache.getLongitude();
            String str = LocationCache.getLatitude();
            // The fallback replaces both coordinates even when only one was empty, so the pair
            // never mixes values from the two sources.
            if (TextUtils.isEmpty(longtitude) || TextUtils.isEmpty(str)) {
                SharedPreferences sp = context.getSharedPreferences("bi4sdk", Context.MODE_PRIVATE);
                longtitude = sp.getString("BI_LOCATION_LONGTI", "");
                str = sp.getString("BI_LOCATION_LATI", "");
            }
            // Both parts must be non-empty. For example, "116.39" and "39.91" are joined as
            // "116.39,39.91" and encrypted with LocationCrypto's key and IV; otherwise "" is
            // returned.
            if (!TextUtils.isEmpty(longtitude) && !TextUtils.isEmpty(str)) {
                return LocationCrypto.encrypt(longtitude + "," + str, LocationCrypto.getKey(), LocationCrypto.getIv());
            }
            return "";
        }
    }

    /**
     * Follows the guarded pattern of getVoiceMailNumber, but also replaces the literal "unknown"
     * with the empty string before storing.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        String value;
        synchronized (PrivacyApi2.class) {
            PhoneInfoRecord phoneInfoRecord = PrivacyFieldRegistry.getDeviceId();
            int conditionStatus = PrivacyGuard.checkCondition(phoneInfoRecord, null);
            phoneInfoRecord.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return phoneInfoRecord.getValue();
            }
            boolean hasPermission = PermissionChecker.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            String result = "";
            if (hasPermission) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    try {
                        result = telephonyManager.getDeviceId();
                    } catch (Exception e2) {
                    }
                    recordSystemCall(phoneInfoRecord, result);
                }
            }
            // "UNKNOWN" or "Unknown" become empty too, because the comparison ignores case.
            if (result == null || "unknown".equalsIgnoreCase(result)) {
                result = "";
            }
            phoneInfoRecord.setPermitted(hasPermission);
            phoneInfoRecord.setValue(result);
            phoneInfoRecord.setTimestamp(System.currentTimeMillis());
            value = phoneInfoRecord.getValue();
        }
        return value;
    }

    /**
     * Per-slot device id. The slot as a decimal string, e.g. "1" for slot 1, is the key for the
     * guard check, the stored value and the returned value, so each slot keeps its own entry.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceIdForSlot(Context context, int slotId) {
        String value;
        synchronized (PrivacyApi2.class) {
            PhoneInfoRecord phoneInfoRecord = PrivacyFieldRegistry.getDeviceIdIndex();
            String cond1 = "" + slotId;
            int conditionStatus = PrivacyGuard.checkCondition(phoneInfoRecord, cond1);
            phoneInfoRecord.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return phoneInfoRecord.getValueFor(cond1);
            }
            boolean hasPermission = PermissionChecker.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            String result = "";
            if (hasPermission) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The slot overload is only called from API 23 (M). On older devices nothing is
                // read or counted, yet an empty value is still stored for the slot.
                if (telephonyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        result = telephonyManager.getDeviceId(slotId);
                    } catch (Exception e2) {
                    }
                    // Counted as "slot=value", e.g. "1=" when the read threw and left the default.
                    recordSystemCall(phoneInfoRecord, joinKeyValue("" + slotId, result));
                }
            }
            if (result == null || "unknown".equalsIgnoreCase(result)) {
                result = "";
            }
            phoneInfoRecord.setPermitted(hasPermission);
            phoneInfoRecord.putValue(cond1, result);
            phoneInfoRecord.setTimestamp(System.currentTimeMillis());
            value = phoneInfoRecord.getValueFor(cond1);
        }
        return value;
    }

    /**
     * Guarded read of the device software version, with the same null-to-empty rule and
     * permission-flag handling as getVoiceMailNumber.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceSoftwareVersion(Context context) {
        String value;
        synchronized (PrivacyApi2.class) {
            PhoneInfoRecord phoneInfoRecord = PrivacyFieldRegistry.getDeviceSoftwareVersion();
            int conditionStatus = PrivacyGuard.checkCondition(phoneInfoRecord, null);
            phoneInfoRecord.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return phoneInfoRecord.getValue();
            }
            boolean hasPermission = PermissionChecker.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            String deviceSoftwareVersion = "";
            if (hasPermission) {
                TelephonyManager sysService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (sysService != null) {
                    try {
                        deviceSoftwareVersion = sysService.getDeviceSoftwareVersion();
                    } catch (Exception e) {
                    }
                    recordSystemCall(phoneInfoRecord, deviceSoftwareVersion);
                }
            }
            if (deviceSoftwareVersion == null) {
                deviceSoftwareVersion = "";
            }
            phoneInfoRecord.setPermitted(hasPermission);
            phoneInfoRecord.setValue(deviceSoftwareVersion);
            phoneInfoRecord.setTimestamp(System.currentTimeMillis());
            value = phoneInfoRecord.getValue();
        }
        return value;
    }

    /**
     * Works like getBiLocation, but reads the system-location cache and falls back to the
     * "default_sharePreference" keys. The result is the encrypted "longitude,latitude" string, or
     * "" when either part is empty.
     */
    public static String getSystemLocation(Context context) {
        synchronized (PrivacyApi2.class) {
            String longitude = LocationCache.getSystemLongitude();
            String str = LocationCache.getSystemLatitude();
            if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(str)) {
                SharedPreferences sp = context.getSharedPreferences("default_sharePreference", Context.MODE_PRIVATE);
                longitude = sp.getString("key_system_location_longitude", "");
                str = sp.getString("key_system_location_latitude", "");
            }
            if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(str)) {
                return LocationCrypto.encrypt(longitude + "," + str, LocationCrypto.getKey(), LocationCrypto.getIv());
            }
            return "";
        }
    }

    /**
     * getImei is only called from API 26 (O); below that, an empty value is stored along with the
     * checked permission flag, and no call is counted. Unlike getDeviceId, a returned "unknown" is
     * kept as is.
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        String value;
        synchronized (PrivacyApi2.class) {
            PhoneInfoRecord phoneInfoRecord = PrivacyFieldRegistry.getImei();
            int conditionStatus = PrivacyGuard.checkCondition(phoneInfoRecord, null);
            phoneInfoRecord.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return phoneInfoRecord.getValue();
            }
            boolean hasPermission = PermissionChecker.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            String result = "";
            if (hasPermission) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        result = telephonyManager.getImei();
                    } catch (Exception e2) {
                    }
                    recordSystemCall(phoneInfoRecord, result);
                }
            }
            if (result == null) {
                result = "";
            }
            phoneInfoRecord.setPermitted(hasPermission);
            phoneInfoRecord.setValue(result);
            phoneInfoRecord.setTimestamp(System.currentTimeMillis());
            value = phoneInfoRecord.getValue();
        }
        return value;
    }

    /**
     * Keyed like getDeviceIdForSlot, with the slot string as the key, and reads through
     * getImei(slot) only from API 26.
     */
    @SuppressLint("MissingPermission")
    public static String getImeiForSlot(Context context, int slotId) {
        String value;
        synchronized (PrivacyApi2.class) {
            PhoneInfoRecord record = PrivacyFieldRegistry.getImeiIndex();
            String cond1 = "" + slotId;
            int conditionStatus = PrivacyGuard.checkCondition(record, cond1);
            record.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return record.getValueFor(cond1);
            }
            boolean hasPermission = PermissionChecker.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            String result = "";
            if (hasPermission) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        result = telephonyManager.getImei(slotId);
                    } catch (Exception e2) {
                    }
                    recordSystemCall(record, joinKeyValue("" + slotId, result));
                }
            }
            if (result == null) {
                result = "";
            }
            record.setPermitted(hasPermission);
            record.putValue(cond1, result);
            record.setTimestamp(System.currentTimeMillis());
            value = record.getValueFor(cond1);
        }
        return value;
    }

    /**
     * Returns the installed-application list for the given PackageManager flags. Success means
     * only that the call did not throw, and a null list is stored as an empty one. On failure a
     * new empty list is returned and the record keeps its earlier value.
     */
    public static List<ApplicationInfo> getInstalledApplications(Context context, int flags) {
        synchronized (PrivacyApi2.class) {
            AppInfoRecord record = PrivacyFieldRegistry.getInstalledApplications();
            int conditionStatus = PrivacyGuard.checkCondition(record, null);
            record.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return record.getValue();
            }
            List<ApplicationInfo> applicationInfoList = null;
            boolean isSuccess = false;
            try {
                applicationInfoList = context.getPackageManager().getInstalledApplications(flags);
                isSuccess = true;
            } catch (Exception e2) {
                ExceptionLogger.logException(e2);
            }
            if (isSuccess) {
                recordSystemCall(record, applicationInfoList);
                record.setPermitted(true);
                // After a successful read this record never holds null, so later disallowed calls
                // return a list.
                record.setValue(applicationInfoList != null ? applicationInfoList : new ArrayList<>());
                record.setTimestamp(System.currentTimeMillis());
                return record.getValue();
            }
            logInvalidValue(record.getMethodName());
            return new ArrayList<>();
        }
    }

    /**
     * Same pattern as getInstalledApplications, applied to PackageInfo lists. The flags go
     * straight to PackageManager and are not passed to the guard, so reads with different flags
     * share one stored list.
     */
    public static List<PackageInfo> getInstalledPackages(Context context, int flags) {
        synchronized (PrivacyApi2.class) {
            PackageRecord packageRecord = PrivacyFieldRegistry.getInstalledPackages();
            int conditionStatus = PrivacyGuard.checkCondition(packageRecord, null);
            packageRecord.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return packageRecord.getValue();
            }
            List<PackageInfo> packageInfoList = null;
            boolean isSuccess = false;
            try {
                packageInfoList = context.getPackageManager().getInstalledPackages(flags);
                isSuccess = true;
            } catch (Exception e2) {
                ExceptionLogger.logException(e2);
            }
            if (isSuccess) {
                recordSystemCall(packageRecord, packageInfoList);
                packageRecord.setPermitted(true);
                packageRecord.setValue(packageInfoList != null ? packageInfoList : new ArrayList<>());
                packageRecord.setTimestamp(System.currentTimeMillis());
                return packageRecord.getValue();
            }
            logInvalidValue(packageRecord.getMethodName());
            return new ArrayList<>();
        }
    }

    @SuppressLint("MissingPermission")
    public static String getLine1Number(Context context) {
        String value;
        synchronized (PrivacyApi2.class) {
            PhoneInfoRecord record = PrivacyFieldRegistry.getLine1Number();
            int conditionStatus = PrivacyGuard.checkCondition(record, null);
            record.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return record.getValue();
            }
            boolean hasPermission = PermissionChecker.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            String line1Number = "";
            if (hasPermission) {
                TelephonyManager sysService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (sysService != null) {
                    try {
                        line1Number = sysService.getLine1Number();
                    } catch (Exception e) {
                    }
                    recordSystemCall(record, line1Number);
                }
            }
            if (line1Number == null) {
                line1Number = "";
            }
            record.setPermitted(hasPermission);
            record.setValue(line1Number);
            record.setTimestamp(System.currentTimeMillis());
            value = record.getValue();
        }
        return value;
    }

    /**
     * Returns "" whatever interfaceName is and never throws. The lock is taken, but no record is
     * read or changed.
     */
    public static String getEmptyValue(String interfaceName) throws SocketException {
        String str;
        synchronized (PrivacyApi2.class) {
            str = "";
        }
        return str;
    }

    /**
     * MEID read gated on API 26, like getImei, with the same null-to-empty handling and no
     * "unknown" filtering.
     */
    @SuppressLint("MissingPermission")
    public static String getMeid(Context context) {
        String value;
        synchronized (PrivacyApi2.class) {
            PhoneInfoRecord phoneInfoRecord = PrivacyFieldRegistry.getMeid();
            int conditionStatus = PrivacyGuard.checkCondition(phoneInfoRecord, null);
            phoneInfoRecord.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return phoneInfoRecord.getValue();
            }
            boolean hasPermission = PermissionChecker.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            String result = "";
            if (hasPermission) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        result = telephonyManager.getMeid();
                    } catch (Exception e2) {
                    }
                    recordSystemCall(phoneInfoRecord, result);
                }
            }
            if (result == null) {
                result = "";
            }
            phoneInfoRecord.setPermitted(hasPermission);
            phoneInfoRecord.setValue(result);
            phoneInfoRecord.setTimestamp(System.currentTimeMillis());
            value = phoneInfoRecord.getValue();
        }
        return value;
    }

    /**
     * Per-slot MEID, keyed by the slot string like the other slot methods, and only read from API
     * 26.
     */
    @SuppressLint("MissingPermission")
    public static String getMeidForSlot(Context context, int slotId) {
        String value;
        synchronized (PrivacyApi2.class) {
            PhoneInfoRecord record = PrivacyFieldRegistry.getMeidIndex();
            String cond1 = "" + slotId;
            int conditionStatus = PrivacyGuard.checkCondition(record, cond1);
            record.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return record.getValueFor(cond1);
            }
            boolean hasPermission = PermissionChecker.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            String result = "";
            if (hasPermission) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        result = telephonyManager.getMeid(slotId);
                    } catch (Exception e2) {
                    }
                    recordSystemCall(record, joinKeyValue("" + slotId, result));
                }
            }
            if (result == null) {
                result = "";
            }
            record.setPermitted(hasPermission);
            record.putValue(cond1, result);
            record.setTimestamp(System.currentTimeMillis());
            value = record.getValueFor(cond1);
        }
        return value;
    }

    /**
     * Guarded network type read. It stores and returns the value from
     * PermissionChecker.resolveNetworkType, so when no reading was possible, the -1 sentinel is
     * what gets resolved.
     */
    @SuppressLint("MissingPermission")
    public static int getNetworkType(Context context) {
        int value;
        synchronized (PrivacyApi2.class) {
            NetworkRecord networkRecord = PrivacyFieldRegistry.getNetworkType();
            int conditionStatus = PrivacyGuard.checkCondition(networkRecord, null);
            networkRecord.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return networkRecord.getValue();
            }
            boolean hasPermission = PermissionChecker.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            int networkType = -1;
            if (hasPermission) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    try {
                        networkType = telephonyManager.getNetworkType();
                    } catch (Exception e) {
                    }
                    // Counted with the bare number as a string, unlike the " from update" tag used
                    // by updateNetworkType, so logs show which path read the type.
                    recordSystemCall(networkRecord, "" + networkType);
                }
            }
            int fixNetType = PermissionChecker.resolveNetworkType(context, networkType);
            networkRecord.setPermitted(hasPermission);
            networkRecord.setValue(fixNetType);
            networkRecord.setTimestamp(System.currentTimeMillis());
            value = networkRecord.getValue();
        }
        return value;
    }

    /**
     * Returns the primary clip. Only an exception counts as failure, so a null clip from an empty
     * clipboard is stored and returned as a successful read, while a failure returns null and
     * leaves the record as it was.
     */
    public static ClipData getPrimaryClip(Context context) {
        synchronized (PrivacyApi2.class) {
            ClipRecord record = PrivacyFieldRegistry.getPrimaryClip();
            int conditionStatus = PrivacyGuard.checkCondition(record, null);
            record.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return record.getValue();
            }
            ClipData clipData = null;
            boolean isSuccess = false;
            try {
                // If the clipboard service is null, the dereference throws and is caught here,
                // which takes the failure path.
                clipData = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
                isSuccess = true;
            } catch (Exception e2) {
                ExceptionLogger.logException(e2);
            }
            if (isSuccess) {
                recordSystemCall(record, clipData);
                record.setPermitted(true);
                record.setValue(clipData);
                record.setTimestamp(System.currentTimeMillis());
                return record.getValue();
            }
            logInvalidValue(record.getMethodName());
            return null;
        }
    }

    /**
     * Guarded read of the primary clip's description. A failure returns null and leaves the
     * record's value, flag and timestamp unchanged.
     */
    public static ClipDescription getPrimaryClipDescription(Context context) {
        synchronized (PrivacyApi2.class) {
            ClipDescRecord record = PrivacyFieldRegistry.getPrimaryClipDescription();
            int conditionStatus = PrivacyGuard.checkCondition(record, null);
            record.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return record.getValue();
            }
            ClipDescription clipDescription = null;
            boolean isSuccess = false;
            try {
                // Same success rule as getPrimaryClip: only an exception counts as failure, and a
                // null description is stored.
                clipDescription = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClipDescription();
                isSuccess = true;
            } catch (Exception e2) {
                ExceptionLogger.logException(e2);
            }
            if (isSuccess) {
                recordSystemCall(record, clipDescription);
                record.setPermitted(true);
                record.setValue(clipDescription);
                record.setTimestamp(System.currentTimeMillis());
                return record.getValue();
            }
            logInvalidValue(record.getMethodName());
            return null;
        }
    }

    /**
     * Mirrors getWifiBssid for the SSID, with the same direct permission check and the same
     * non-empty success rule. The SSID is stored exactly as WifiInfo returns it.
     */
    public static String getWifiSsid(Context context) {
        WifiManager sysService;
        WifiInfo wifiInfo = null;
        synchronized (PrivacyApi2.class) {
            PhoneInfoRecord record = PrivacyFieldRegistry.getSsid();
            int conditionStatus = PrivacyGuard.checkCondition(record, null);
            record.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return record.getValue();
            }
            boolean isSuccess = false;
            String ssid = "";
            boolean hasPermission;
            try {
                hasPermission = context.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, android.os.Process.myPid(), android.os.Process.myUid()) == 0;
            } catch (RuntimeException e) {
                hasPermission = false;
            }
            if (hasPermission && (sysService = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)) != null) {
                try {
                    wifiInfo = sysService.getConnectionInfo();
                } catch (Exception e2) {
                    ExceptionLogger.logException(e2);
                }
                if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                    ssid = wifiInfo.getSSID();
                    isSuccess = true;
                }
            }
            if (isSuccess) {
                recordSystemCall(record, ssid);
                record.setPermitted(true);
                record.setValue(ssid);
                record.setTimestamp(System.currentTimeMillis());
                return record.getValue();
            }
            logInvalidValue(record.getMethodName());
            return "";
        }
    }

    /**
     * Guarded SIM serial number read. Null becomes "", and the record is updated even when the
     * read was skipped for lack of permission.
     */
    @SuppressLint("MissingPermission")
    public static String getSimSerialNumber(Context context) {
        String value;
        synchronized (PrivacyApi2.class) {
            PhoneInfoRecord record = PrivacyFieldRegistry.getSimSerialNumber();
            int conditionStatus = PrivacyGuard.checkCondition(record, null);
            record.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return record.getValue();
            }
            boolean hasPermission = PermissionChecker.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            String simSerialNumber = "";
            if (hasPermission) {
                TelephonyManager sysService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (sysService != null) {
                    try {
                        simSerialNumber = sysService.getSimSerialNumber();
                    } catch (Exception e) {
                    }
                    recordSystemCall(record, simSerialNumber);
                }
            }
            if (simSerialNumber == null) {
                simSerialNumber = "";
            }
            record.setPermitted(hasPermission);
            record.setValue(simSerialNumber);
            record.setTimestamp(System.currentTimeMillis());
            value = record.getValue();
        }
        return value;
    }

    /**
     * Guarded subscriber id read, with the same null-to-empty and permission-flag handling as the
     * other TelephonyManager getters.
     */
    @SuppressLint("MissingPermission")
    public static String getSubscriberId(Context context) {
        String value;
        synchronized (PrivacyApi2.class) {
            PhoneInfoRecord record = PrivacyFieldRegistry.getSubscriberId();
            int conditionStatus = PrivacyGuard.checkCondition(record, null);
            record.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return record.getValue();
            }
            boolean hasPermission = PermissionChecker.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            String subscriberId = "";
            if (hasPermission) {
                TelephonyManager sysService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (sysService != null) {
                    try {
                        subscriberId = sysService.getSubscriberId();
                    } catch (Exception e) {
                    }
                    recordSystemCall(record, subscriberId);
                }
            }
            if (subscriberId == null) {
                subscriberId = "";
            }
            record.setPermitted(hasPermission);
            record.setValue(subscriberId);
            record.setTimestamp(System.currentTimeMillis());
            value = record.getValue();
        }
        return value;
    }

    /**
     * Per-slot subscriber id, keyed by the slot string like the other slot methods. It is read by
     * reflection on the TelephonyManager's runtime class, with no API level gate.
     */
    @SuppressLint("MissingPermission")
    public static String getSubscriberIdForSlot(Context context, int slotId) {
        String value;
        synchronized (PrivacyApi2.class) {
            PhoneInfoRecord record = PrivacyFieldRegistry.getSubscriberIdIndex();
            String cond1 = "" + slotId;
            int conditionStatus = PrivacyGuard.checkCondition(record, cond1);
            record.setCondition(conditionStatus);
            if (!PrivacyGuard.isAllowedStatus(conditionStatus)) {
                return record.getValueFor(cond1);
            }
            boolean hasPermission = PermissionChecker.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            String subscriberId = "";
            if (hasPermission) {
                TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telManager != null) {
                    try {
                        // The per-slot overload is looked up by reflection
                        Class<?> clazz = Class.forName(telManager.getClass().getName());
                        Method method = clazz.getMethod("getSubscriberId", Integer.TYPE);
                        // The slot is passed boxed as an Integer. A null return makes toString
                        // throw, and the catch then leaves subscriberId as "", as does a missing
                        // method or any other invocation failure.
                        subscriberId = method.invoke(telManager, Integer.valueOf(slotId)).toString();
                    } catch (Exception e) {
                    }
                    recordSystemCall(record, joinKeyValue("" + slotId, subscriberId));
                }
            }
            if (subscriberId == null) {
                subscriberId = "";
            }
            record.setPermitted(hasPermission);
            record.putValue(cond1, subscriberId);
            record.setTimestamp(System.currentTimeMillis());
            value = record.getValueFor(cond1);
        }
        return value;
    }
}
