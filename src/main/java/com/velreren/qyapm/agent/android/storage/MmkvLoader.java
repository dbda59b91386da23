/*
 * Starts the MMKV native library once and opens named stores under the app's files directory. init
 * loads native code with System.loadLibrary, falls back to the .so file in the app's native
 * library directory, and records the outcome in loaded. openStore returns a multi-process store
 * only after loading succeeded. The storage classes call init while initialized is false, then
 * read loaded before opening their stores.
 */
package com.velreren.qyapm.agent.android.storage;

import android.annotation.SuppressLint;
import android.content.Context;

import com.velreren.qyapm.agent.android.debug.DebugLog;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVHandler;
import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

import java.io.File;

public class MmkvLoader {

    /**
     * Set at the end of init even when loading failed, but not when init returns early for a null
     * context or files directory.
     */
    public static volatile boolean initialized = false;

    public static volatile boolean loaded = false;

    private static String rootDir;

    public static synchronized void init(final Context context) {
        if (context == null) {
            return;
        }
        File filesDir = context.getFilesDir();
        if (filesDir == null) {
            return;
        }
        // Every store lives under this mmkv directory, and openStore appends a per-store
        // subdirectory.
        rootDir = filesDir.getAbsolutePath() + "/mmkv";
        try {
            // loadLibrary first, and if it fails, loadFromPath.
            MMKV.initialize(rootDir, new MMKV.LibLoader() {
                @Override
                public void loadLibrary(String libName) {
                    try {
                        System.loadLibrary(libName);
                        // loaded becomes true only inside this loader callback, so it stays false
                        // if MMKV never invokes it.
                        loaded = true;
                    } catch (UnsatisfiedLinkError e) {
                        loadLibraryFromPath(libName, context);
                    }

                }
            });

            MMKV.registerHandler(new MMKVHandler() {
                @Override
                public boolean wantLogRedirecting() {
                    return true;
                }

                @Override
                public MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID) {
                    // A store that fails its CRC or length check is discarded rather than
                    // recovered, so its saved records are lost.
                    return MMKVRecoverStrategic.OnErrorDiscard;
                }

                @Override
                public void mmkvLog(MMKVLogLevel level, String mmapID, int count, String path, String message) {
                    DebugLog.verbose("MMKV, " + message);
                }

                @Override
                public MMKVRecoverStrategic onMMKVFileLengthError(String mmapID) {
                    return MMKVRecoverStrategic.OnErrorDiscard;
                }
            });

        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            loaded = false;
        } catch (Exception e) {
            e.printStackTrace();
            loaded = false;
        }


        initialized = true;
        DebugLog.verbose("MMKV,mmkv enable=" + loaded);
    }

    @SuppressLint("UnsafeDynamicallyLoadedCode")
    private static void loadLibraryFromPath(String libName, Context context) {
        try {
            // get So from installed APK directory, and loadFromPath.
            String soFilePath = context.getApplicationInfo().nativeLibraryDir + "/lib" + libName + ".so";
            DebugLog.verbose("MMKV, loadFromFilePath:" + soFilePath);
            System.load(soFilePath);
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            loaded = false;
        }
    }

    public static synchronized MMKV openStore(String id, String sub) {
        MMKV mmkv = null;
        if (loaded) {
            // Opened in multi-process mode with no encryption key, at rootDir plus the given
            // subdirectory.
            mmkv = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE, null, rootDir + sub);
        }
        return mmkv;
    }



}
