/*
 * Keeps the fingerprint record and an environment string in two places each: shared preferences
 * through StorageHolder, and files under the app's files directory. File writes go to the finger
 * subdirectory, while reads check the files directory itself first and then finger. A fingerprint
 * read checks expiry with FingerPrintUtils.isTimeExpired and, when still valid, copies the record
 * into the shared FingerprintState fields; an expired record throws FingerprintException instead.
 * The file copy is JSON encoded as single-line Base64, and the preference copy uses four separate
 * keys.
 */
package com.velreren.security.fingerprint.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.velreren.security.fingerprint.exception.FingerprintException;
import com.velreren.security.fingerprint.entity.DeviceInfo;
import com.velreren.security.fingerprint.wrapper.storage.StorageHolder;
import com.velreren.security.fingerprint.util.FingerPrintUtils;
import com.velreren.security.fingerprint.util.FingerprintState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.velreren.basecore.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerPrintStorage {
    private Context context;
    private static final String TAG = "a";

    public FingerPrintStorage(Context context) {
        this.context = context;
    }

    private boolean isExpired(String ttl, String expTime, long lastGetTime) {
        return FingerPrintUtils.isTimeExpired(ttl, expTime, lastGetTime);
    }

    /**
     * Reads a decoded file record using the keys writeFingerPrintFile writes; the local sessionId
     * holds exp_time and token holds ttl. It returns null for empty input, bad JSON or an empty
     * dfp, and throws FingerprintException when the record is expired. Otherwise it fills
     * FingerprintState and returns the dfp.
     */
    private String parseStoredJson(String json) throws FingerprintException {
        String deviceId;
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            deviceId = jsonObj.optString("dfp");
            String sessionId = jsonObj.optString("exp_time");
            String token = jsonObj.optString("ttl");
            // A missing last_time reads as 0.
            long lastGetTime = jsonObj.optLong("last_time");
            if (!TextUtils.isEmpty(deviceId)) {
                if (isExpired(token, sessionId, lastGetTime)) {
                    throw new FingerprintException("FingerPrint is expired");
                }
                FingerprintState.fingerprint = deviceId;
                FingerprintState.cacheKey = sessionId;
                FingerprintState.cacheToken = token;
                FingerprintState.cacheTime = lastGetTime;
                return deviceId;
            }
        } catch (JSONException e) {
            DebugLog.error(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Reads the preference copy and overwrites FingerprintState.deviceKey with it, even when it is
     * the empty default.
     */
    public String getDevEnvInfo() {
        if (this.context == null) {
            return null;
        }
        FingerprintState.deviceKey = StorageHolder.getString(this.context, "DFP_DEV_ENV_INFO", "");
        return FingerprintState.deviceKey;
    }

    /**
     * Returns the whole file with line breaks dropped, since lines are appended without
     * separators; a missing or empty file, or an IOException, gives null.
     */
    public String readDevEnvFile() {
        String value = null;
        if (this.context == null) {
            return null;
        }
        // The path directly under the files directory is tried before the finger subdirectory,
        // which is where writeDevEnvFile writes.
        File file = new File(this.context.getFilesDir(), "dev_env_data");
        if (!file.exists()) {
            File dir = new File(this.context.getFilesDir() + File.separator + "finger");
            file = new File(dir, "dev_env_data");
            if (!file.exists()) {
                return null;
            }
        }
        BufferedReader bufferedReader = null;
        FileReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            try {
                reader = new FileReader(file);
                bufferedReader = new BufferedReader(reader);
                while (true) {
                    String tmpValue = bufferedReader.readLine();
                    if (tmpValue == null) {
                        break;
                    }
                    builder.append(tmpValue);
                }
                value = builder.toString();
            } catch (Throwable th) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        DebugLog.error(TAG, e.getMessage());
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e2) {
                        DebugLog.error(TAG, e2.getMessage());
                    }
                }
                throw th;
            }
        } catch (IOException e3) {
            DebugLog.error(TAG, e3.getMessage());
        }
        if (TextUtils.isEmpty(value)) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e4) {
                    DebugLog.error(TAG, e4.getMessage());
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e5) {
                    DebugLog.error(TAG, e5.getMessage());
                }
            }
            return null;
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e6) {
                DebugLog.error(TAG, e6.getMessage());
            }
        }
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (IOException e7) {
                DebugLog.error(TAG, e7.getMessage());
            }
        }
        return value;
    }

    /**
     * Reads the first line of the fingerprint file, Base64-decodes it with flag 2 (NO_WRAP,
     * matching writeFingerPrintFile, so the record fits one line) and parses it with
     * parseStoredJson. A missing file, an empty first line or an IOException returns null. An
     * expired record's FingerprintException, or any other throwable, is rethrown after both
     * readers are closed.
     */
    public String readFingerPrintFile() throws FingerprintException {
        String fingerPrint;
        if (this.context == null) {
            return null;
        }
        File cacheDir = new File(this.context.getFilesDir(), "fingerprint");
        if (!cacheDir.exists()) {
            File cacheDir2 = new File(this.context.getFilesDir() + File.separator + "finger");
            cacheDir = new File(cacheDir2, "fingerprint");
            if (!cacheDir.exists()) {
                return null;
            }
        }
        BufferedReader bufferedReader = null;
        FileReader reader = null;
        try {
            try {
                reader = new FileReader(cacheDir);
                bufferedReader = new BufferedReader(reader);
                String sourceValue = bufferedReader.readLine();
                if (FingerPrintUtils.isNullOrEmpty(sourceValue)) {
                    fingerPrint = null;
                } else {
                    fingerPrint = parseStoredJson(new String(Base64.decode(sourceValue, 2)));
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        DebugLog.warn(TAG, "Read fingerprint from file failed, IOException e : ", e.getMessage());
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e2) {
                        DebugLog.error(TAG, e2.getMessage());
                    }
                }
            } catch (IOException e3) {
                DebugLog.warn(TAG, "Read file exception: ", e3.getMessage());
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e4) {
                        DebugLog.warn(TAG, "Read fingerprint from file failed, IOException e : ", e4.getMessage());
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e5) {
                        DebugLog.error(TAG, e5.getMessage());
                    }
                }
                return null;
            }
            return fingerPrint;
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e6) {
                    DebugLog.warn(TAG, "Read fingerprint from file failed, IOException e : ", e6.getMessage());
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e7) {
                    DebugLog.error(TAG, e7.getMessage());
                }
            }
            throw th;
        }
    }

    /**
     * Preference counterpart of readFingerPrintFile, using the keys saveFingerPrintToPrefs writes.
     * An absent DFP_DEV_FP returns null whatever the other keys hold, and DFP_LAST_GET_TIME
     * defaults to "0" before parsing. An expired record throws, and getStoredFingerPrint then
     * skips the file copy as well.
     */
    public String readFingerPrintFromPrefs() throws FingerprintException {
        if (this.context == null) {
            return null;
        }
        String deviceId = StorageHolder.getString(this.context, "DFP_DEV_FP", null);
        String sessionId = StorageHolder.getString(this.context, "DFP_FP_EXP_TIME", null);
        String token = StorageHolder.getString(this.context, "DFP_TTL", null);
        long lastGetTime = FingerPrintUtils.parseLong(StorageHolder.getString(this.context, "DFP_LAST_GET_TIME", "0"));
        if (!FingerPrintUtils.isNullOrEmpty(deviceId)) {
            if (isExpired(token, sessionId, lastGetTime)) {
                throw new FingerprintException("FingerPrint is expired");
            }
            FingerprintState.fingerprint = deviceId;
            FingerprintState.cacheKey = sessionId;
            FingerprintState.cacheToken = token;
            FingerprintState.cacheTime = lastGetTime;
            return deviceId;
        }
        return null;
    }

    /**
     * Returns null when the key is missing or context is null.
     */
    public String getPreference(String key) {
        if (this.context == null) {
            return null;
        }
        return StorageHolder.getString(this.context, key, null);
    }

    /**
     * Empty values are ignored, so the stored value and FingerprintState.deviceKey keep their
     * previous contents.
     */
    public void setDevEnvInfo(String deviceKey) {
        if (this.context == null || TextUtils.isEmpty(deviceKey)) {
            return;
        }
        FingerprintState.deviceKey = deviceKey;
        StorageHolder.putString(this.context, "DFP_DEV_ENV_INFO", deviceKey);
    }

    /**
     * Writes into the finger subdirectory, the second location readDevEnvFile checks.
     */
    public void writeDevEnvFile(String data) {
        if (this.context == null || TextUtils.isEmpty(data)) {
            return;
        }
        String hiddenCacheDir = this.context.getFilesDir() + File.separator + "finger";
        FingerPrintUtils.writeFile(this.context, hiddenCacheDir, "dev_env_data", data, false, false, null);
    }

    /**
     * Stores the record as JSON with keys dfp, exp_time, ttl and last_time, then encodes it as
     * Base64 with flag 2 so the file holds one line. A JSON failure is logged and reported with
     * error code 3, and nothing is written.
     */
    public void writeFingerPrintFile(DeviceInfo data, long lastGetTime) {
        String json;
        if (this.context == null || data == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("dfp", data.getDeviceId());
            jsonObject.put("exp_time", data.getSessionId());
            jsonObject.put("ttl", data.getToken());
            jsonObject.put("last_time", lastGetTime);
            json = jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(TAG, e.getMessage());
            FingerPrintUtils.reportError(this.context, data.getDeviceId(), 3, "convert date to Json exception" + e.getMessage());
            return;
        }
        String hiddenCacheDir = this.context.getFilesDir() + File.separator + "finger";
        FingerPrintUtils.writeFile(this.context, hiddenCacheDir, "fingerprint", Base64.encodeToString(json.getBytes(), 2), false, true, data.getDeviceId());
    }

    /**
     * Writes the four fields under separate keys, with the last time stored as a decimal string,
     * then calls FingerprintState.reportBi with the new device id.
     */
    public void saveFingerPrintToPrefs(DeviceInfo data, long lastGetTime) {
        if (this.context == null || data == null) {
            return;
        }
        StorageHolder.putString(this.context, "DFP_DEV_FP", data.getDeviceId());
        StorageHolder.putString(this.context, "DFP_FP_EXP_TIME", data.getSessionId());
        StorageHolder.putString(this.context, "DFP_TTL", data.getToken());
        StorageHolder.putString(this.context, "DFP_LAST_GET_TIME", String.valueOf(lastGetTime));
        FingerprintState.reportBi(this.context, data.getDeviceId());
    }

    public void putPreference(String key, String value) {
        if (this.context == null) {
            return;
        }
        StorageHolder.putString(this.context, key, value);
    }
}
