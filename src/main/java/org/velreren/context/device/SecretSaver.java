/*
 * Stores and reads string values as AES-encrypted files in a hidden .secIds folder under the
 * public Downloads directory. Each key gets one file, named by the hash of the key plus .cfg. Both
 * directions need WRITE_EXTERNAL_STORAGE granted. A missing permission, directory, file or value
 * makes reading return an empty string and writing do nothing.
 */
package org.velreren.context.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;

import com.velreren.baselib.crypto.AesUtils;
import com.velreren.baselib.crypto.HashUtils;
import org.velreren.basecore.utils.DebugLog;
import org.velreren.basecore.storage.StorageException;
import org.velreren.basecore.storage.StorageHelper;

public class SecretSaver {
    public static String readSecret(Context context, String apiKey) {
        if(TextUtils.isEmpty(apiKey)) {
            return "";
        }
        // Reading also requires the write permission; without it the stored files are never
        // consulted.
        boolean authed = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (authed) {
            File dir;
            try {
                dir = StorageHelper.getPublicDir(context, Environment.DIRECTORY_DOWNLOADS);
                if (dir == null) {
                    return "";
                }
            } catch (StorageException e) {
                return "";
            }
            DebugLog.log("SecretSaver", "get data key: " + apiKey + " from sdcard with AES decrypt");
            File secDir = new File(dir, ".secIds");
            if (secDir.exists()) {
                // The key is hashed, so writeSecret and readSecret map the same key to the same
                // file name.
                String fileName = HashUtils.hash(apiKey) + ".cfg";
                String value = IdFileStore.readText(context, new File(secDir, fileName));
                if (!TextUtils.isEmpty(value)) {
                    // An empty decryption result is treated as no value and gives an empty string.
                    value = AesUtils.decrypt(value);
                }
                if (!TextUtils.isEmpty(value)) {
                    DebugLog.log("SecretSaver", "get data key: " + apiKey + " from sdcard with AES decrypt");
                    return value;
                }
            }
        }
        return "";
    }

    public static void writeSecret(Context context, String apiKey, String value) {
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(value)) {
            return;
        }
        boolean authed = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (authed) {
            File dir = null;
            try {
                // When writes are restricted, no directory is requested and the method returns
                // without writing.
                if(!StorageHelper.isWriteRestricted()) {
                    dir = StorageHelper.getPublicDirForWrite(context, Environment.DIRECTORY_DOWNLOADS, false);
                }
                if (dir == null) {
                    return;
                }
            } catch (StorageException e) {
                return;
            }
            File secDir = new File(dir, ".secIds");
            if (!secDir.exists()) {
                secDir.mkdirs();
            }
            DebugLog.log("SecretSaver", "save data key: " + apiKey + " to sdcard with AES encrypt");
            // If encryption yields an empty string nothing is written, and any earlier file stays
            // as it was.
            String encValue = AesUtils.encrypt(value);
            if (!TextUtils.isEmpty(encValue)) {
                String fileName = HashUtils.hash(apiKey) + ".cfg";
                IdFileStore.writeText(context, new File(secDir, fileName), encValue);
            }
        }
    }
}
