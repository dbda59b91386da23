/*
 * Checks the classes*.dex entries in the installed APK against CRC strings kept in ConfigStore and
 * reports any mismatch through StackDeliver. checkDexIntegrity loads and decodes the stored value
 * and opens the APK as a zip. It then lets collectMismatchedDex fill two parallel lists with the
 * names of the differing entries and their computed values. Any failure while reading is printed
 * and swallowed, so a broken store or APK produces no report rather than an exception.
 */
package com.velreren.qyapm.agent.android.collector;

import com.velreren.qyapm.agent.android.context.ContextHolder;
import com.velreren.qyapm.agent.android.deliver.StackDeliver;
import com.velreren.qyapm.agent.android.util.ConfigStore;

import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DexChecker {

    private static void collectMismatchedDex(ZipFile zf, String crcData, ArrayList<String> badDexNames, ArrayList<String> dexCrcList) {
        if (crcData != null) {
            String[] crcArr = crcData.split("-");
            // The first dash-separated value belongs to classes.dex and the n-th (n > 1) to
            // classesN.dex: index 1 gives classes.dex, and index 2 gives classes2.dex.
            int dexIdx = 1;
            for (String dexCrc : crcArr) {
               String dexName = "classes" + ((dexIdx > 1) ? String.valueOf(dexIdx): "") + ".dex";
               ZipEntry dexEntry = zf.getEntry(dexName);
               // An entry missing from the APK is skipped, but the index still advances so that
               // later values stay aligned with their files.
               if (dexEntry != null) {
                   // The zip CRC is cast to int and XORed with the dex index and a fixed constant
                   // before formatting; the stored value must come from the same derivation to
                   // match.
                   String dexHashCrc = String.format("", (int) dexEntry.getCrc() ^ dexIdx ^ 0xDEADBEEF);
                   if (!dexCrc.equals(dexHashCrc)) {
                     // Each mismatch adds one element to both lists, so name i always pairs with
                     // value i.
                     badDexNames.add(dexName);
                     dexCrcList.add(dexHashCrc);
                  }
               }
               dexIdx++;
            }
        }
    }

    /**
     * Compares the CRC of each classes*.dex in the APK with the stored values and reports mismatches.
     */
    public static void checkDexIntegrity(ContextHolder ctx) {
        ZipFile zipFile = null;
        ArrayList<String> badDexNames = new ArrayList<String>();
        ArrayList<String> dexCrcList = new ArrayList<String>();
        try {
            String rawChksm = ConfigStore.getString(ctx.getContext(), "");
            String apkPath = ConfigStore.getApkPath(ctx.getContext());
            zipFile = new ZipFile(apkPath);
            String chksmArr[] = rawChksm.split("", -1);
            // With fewer than four split parts there is nothing to check; only the first part is
            // decoded and compared.
            if (chksmArr != null && chksmArr.length > 3) {
                String headCrcData = ConfigStore.decode(chksmArr[0], "");
                collectMismatchedDex(zipFile, headCrcData, badDexNames, dexCrcList);
            }
        }catch (Throwable e){
           e.printStackTrace();
        }
        finally {
            // Closing in the finally block releases the APK file handle even when the check
            // throws.
            if (zipFile != null){
                try {
                    zipFile.close();
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }
        // Delivery happens outside the try block, and only when at least one entry differed.
        if (badDexNames.size() > 0){
            StackDeliver.deliver(badDexNames, dexCrcList);
        }
    }
}
