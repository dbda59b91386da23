/*
 * Registers one shared fingerprint module instance under "fingerprint" with two module managers:
 * the v2 manager only in the given process, the other in every process.
 */
package org.velreren.video.module;

import android.content.Context;

import com.velreren.security.fingerprint.FingerprintModule;

import java.util.Arrays;
import java.util.List;

import org.velreren.video.module.v2.ModuleManager;
import org.velreren.video.module.v2.internal.ModuleCenter;

/**
 * Registrar for the fingerprint module.
 */
public class FingerprintModuleRegistrar {

    /**
     * Registers the fingerprint module; the v2 registration only happens in the given process.
     */
    public static void registerFingerprintModule(Context context, String process) {
        List<String> processes = Arrays.asList(new String[]{process});
        ModuleCenter.getInstance().initModuleProcessMap("fingerprint", processes);
        // The comparison uses the same single-entry list just passed to the process map.
        if (processes.contains(ModuleManager.getCurrentProcessName())) {
            ModuleManager.registerModule("fingerprint", FingerprintModule.getInstance());
        }
        // This call is outside the process check, so it runs in every process.
        org.velreren.video.module.icommunication.ModuleManager.getInstance().registerModule(
                "fingerprint", FingerprintModule.getInstance());
    }
}
