/*
 * Keeps a per-user boolean flag in a one-line JSON object, stored in the file psdk_model at the
 * root of external storage. refreshYouthData checks the user and hands the work to the Passport
 * executor. There the file is created if needed, the current object is read, the user's key is set
 * and the whole object is written back. loadYouthData reads the same file. Every file step first
 * checks WRITE_EXTERNAL_STORAGE, and failures are logged rather than thrown.
 */
package com.iqiyi.psdk.base.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.protect.thread.PassportExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class YouthUtils {
    private static final String TAG =  "PsdkYouthUtils--->";
    private static final String YOUTH_FILE_NAME = "psdk_model";


    private static String getYouthFilePath() {
        StringBuilder path = new StringBuilder();
        // For an external storage root of /storage/emulated/0 this yields
        // /storage/emulated/0/psdk_model.
        path.append(Environment.getExternalStorageDirectory()).append(File.separator).append(YOUTH_FILE_NAME);
        return path.toString();
    }

    /**
     * Returns true when the file already exists and createNewFile's result when it does not. It
     * returns false when the permission is missing, the path is empty or creation throws.
     */
    private static boolean createYouthFile(String path) {
        if(ContextCompat.checkSelfPermission(PassportFacade.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            if(StringUtils.isEmpty(path)) {
                LogUtils2.log(TAG, "getExternalStorageDirectory file path is null");
                return false;
            }
            File youthFile = new File(path);
            if (!youthFile.exists()) {
                try {
                    return youthFile.createNewFile();
                } catch (IOException e) {
                    ExceptionUtils.logException(e);
                    LogUtils2.log(TAG, "create file failed");
                    return false;
                }
            }
            LogUtils2.log(TAG, "file already exit");
            return true;
        }
        LogUtils2.log(TAG, "WRITE_EXTERNAL_STORAGE is deny");
        return false;
    }

    /**
     * Reads the youth data file into a json object
     */
    @Nullable
    public static JSONObject loadYouthData() {
        return readJsonFile(getYouthFilePath());
    }

    /**
     * Returns an empty object when permission is denied or the first line is empty. It returns
     * null when the file is missing or that line is not valid JSON.
     */
    @Nullable
    private static JSONObject readJsonFile(String filePath) {
        if(ContextCompat.checkSelfPermission(PassportFacade.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            LogUtils2.log(TAG, "permission is deny");
            return new JSONObject();
        }
        JSONObject jsonObject = null;
        try {
            FileInputStream fis = new FileInputStream(filePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

            try {
                // Only the first line is parsed, so the whole object must sit on one line, which
                // the single string written by writeJsonFile provides.
                String content = reader.readLine();
                jsonObject = StringUtils.isEmpty(content) ? new JSONObject() : new JSONObject(content);
            } catch (JSONException e) {
                ExceptionUtils.logException(e);
            } catch (IOException e) {
                ExceptionUtils.logException(e);
            } finally {
                closeQuietly(reader);
            }
            closeQuietly(fis);
        } catch (FileNotFoundException e) {
            ExceptionUtils.logException(e);
            LogUtils2.log(TAG, "FileNotFoundException");
        }
        return jsonObject;
    }

    /**
     * Accepts null and logs an IOException instead of throwing, so cleanup cannot change the
     * caller's result.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            ExceptionUtils.logException(ioe);
        }
    }

    public static void refreshYouthData(final String userId, final boolean youthFlag) {
        // An empty userId or sandbox storage mode returns before any work is queued.
        if (StringUtils.isEmpty(userId)) {
            LogUtils2.log(TAG, "user is logout");
            return;
        }
        if(org.velreren.basecore.storage.StorageHelper.isSandboxModel()) {
            LogUtils2.log(TAG, "isSandboxModel when refreshYouthData, so do nothing");
            return;
        }

        // The file work runs on the Passport executor, so this call returns before the flag is
        // stored.
        PassportExecutor.postTask(new Runnable() {
            @Override
            public void run() {
                String youthFilePath = getYouthFilePath();
                if(createYouthFile(youthFilePath)) {
                    putYouthFlag(userId, youthFlag, youthFilePath);
                }
            }
        });
    }

    /**
     * Stores the flag for the user in the json file at filePath
     */
    private static void putYouthFlag(String userId, boolean youthFlag, String filePath) {
        // Other users' keys are kept: a file holding {"123":true} becomes {"123":true,"456":false}
        // after putYouthFlag("456", false, path). When the read yields null, the flag goes into a
        // fresh object that replaces the file's contents.
        JSONObject jsonObject = readJsonFile(filePath);
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        try {
            jsonObject.put(userId, youthFlag);
            writeJsonFile(String.valueOf(jsonObject), filePath);
        } catch (JSONException e) {
            ExceptionUtils.logException(e);
            LogUtils2.log(TAG, e.getMessage());
        }
    }

    private static void writeJsonFile(String jsonContentStr, String filePath) {
        FileOutputStream fos = null;
        try {
            // FileOutputStream opens in truncating mode, so the new string replaces the old
            // contents; getBytes uses the platform default charset.
            fos = new FileOutputStream(filePath);
            fos.write(jsonContentStr.getBytes());
        } catch (FileNotFoundException e) {
            ExceptionUtils.logException(e);
        } catch (IOException e) {
            ExceptionUtils.logException(e);
        } finally {
            closeQuietly(fos);
        }
    }
}
