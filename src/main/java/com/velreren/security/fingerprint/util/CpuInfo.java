/*
 * Reads CPU details from procfs and sysfs. A lazily created singleton parses /proc/cpuinfo once.
 * It keeps the last Hardware or vendor_id value as hardware and the last Processor or model name
 * value as modelName; both stay empty if nothing matches. getCoreCount tries the possible range
 * file, then the present range file, then counts cpuN directories, and returns -1 when all three
 * fail. getMaxFrequency reads cpuinfo_max_freq for each counted core and keeps the largest value.
 * If none is found, it falls back to the cpu MHz line of /proc/cpuinfo multiplied by 1000.
 */
package com.velreren.security.fingerprint.util;

import android.os.Build;
import android.text.TextUtils;

import org.velreren.basecore.utils.ExceptionLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CpuInfo {

    /**
     * Declared volatile so the double-checked locking in getInstance cannot publish a partly
     * constructed instance to another thread.
     */
    private static volatile CpuInfo instance = null;

    private String modelName = "";
    private String hardware = "";

    private CpuInfo() {
        readCpuInfo();
    }

    public static CpuInfo getInstance() {
        if (instance == null) {
            synchronized (CpuInfo.class) {
                if (instance == null) {
                    instance = new CpuInfo();
                }
            }
        }
        return instance;
    }

    private void readCpuInfo() {
        try {
            for (String line : FileUtils.readLines("/proc/cpuinfo")) {
                // "model name : ARMv7" splits into two parts and is used. Lines without a colon,
                // or with a value that itself contains a colon, give a different part count and
                // are skipped.
                String[] ss = line.split(":");
                if (2 != ss.length) {
                    continue;
                }

                String name = ss[0].trim();
                String value = ss[1].trim();
                if (TextUtils.equals("Hardware", name)
                        || TextUtils.equals("vendor_id", name)) {
                    hardware = value;
                } else if (TextUtils.equals("Processor", name)
                        || TextUtils.equals("model name", name)) {
                    modelName = value;
                }
            }
        } catch (IOException e) {
            ExceptionLogger.log(e);
        }
    }

    public String getModelName() {
        return modelName;
    }

    public String getHardware() {
        return hardware;
    }

    public int getCoreCount() {
        // API level 10 (GINGERBREAD_MR1) and below is always reported as one core, without reading
        // any file.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }

        int val = -1;
        try {
            val = readIntFromFile("/sys/devices/system/cpu/possible");
            // Each fallback runs only while val is still -1, so the first source that yields a
            // count wins.
            if(val == -1) {
                val = readIntFromFile("/sys/devices/system/cpu/present");
            }
            if (val == -1) {
                val = countCpuDirs();
            }
        } catch (SecurityException e) {
            // Only SecurityException is caught here; val keeps whatever it held when the exception
            // was thrown.
            FingerPrintUtils.reportThrowable(e);
        }

        return val;
    }

    private int readIntFromFile(String path) {
        FileInputStream is = null;
        BufferedReader reader = null;
        try {
            is = new FileInputStream(path);
            reader = new BufferedReader(new InputStreamReader(is));
            // Only the first line of the file is parsed; a missing or empty file yields null or a
            // non-matching line and so -1.
            return parseCoreRange(reader.readLine());
        } catch (IOException e) {
            FingerPrintUtils.reportThrowable(e);
        } finally {
            FileUtils.closeQuietly(reader);
            FileUtils.closeQuietly(is);
        }
        return -1;
    }

    // parses a range such as "0-7" into a core count
    private int parseCoreRange(String str) {
        // The whole string must be a range starting at 0: "0-7" gives 7 + 1 = 8, while "0" alone
        // or "0-3,5" return -1 and move getCoreCount on to its next source.
        if (str != null && str.matches("0-[\\d]+$")) {
            return FingerPrintUtils.parseInt(str.substring(2)) + 1;
        }
        return -1;
    }

    private int countCpuDirs() {
        File dir = new File("/sys/devices/system/cpu/");
        if (!dir.exists()) {
            return -1;
        }

        // With cpuDirFilter, cpu0 and cpu12 are counted, cpufreq and cpuidle are not, and a null
        // listing becomes -1.
        File[] files = dir.listFiles(cpuDirFilter);
        return files != null ? files.length : -1;
    }

    public int getMaxFrequency() {
        int val = -1;
        try {
            int maxFreq = -1;
            // getCoreCount is called again on every pass, so its files are reread each time; a
            // count of -1 skips the loop entirely.
            for (int i = 0; i < getCoreCount(); i++) {
                String path = "/sys/devices/system/cpu/cpu" + i
                        + "/cpufreq/cpuinfo_max_freq";
                File file = new File(path);
                if (file.exists()) {
                    byte[] bytes = new byte[128];
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        // A single read of at most 128 bytes is taken, and the value is the
                        // leading run of digit bytes: "1800000\n" gives 1800000.
                        fis.read(bytes);
                        int n;
                        for (n = 0; Character.isDigit(bytes[n]); n++) {
                            // no-op
                        }
                        String maxFreqStr = new String(bytes, 0, n);
                        int freq = FingerPrintUtils.parseInt(maxFreqStr);
                        if (freq > maxFreq) {
                            maxFreq = freq;
                        }
                    } catch (NumberFormatException e) {
                        FingerPrintUtils.reportThrowable(e);
                    } finally {
                        FileUtils.closeQuietly(fis);
                    }
                }
            }

            if (maxFreq == -1) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream("/proc/cpuinfo");
                    // "cpu MHz : 2400.000" gives 2400 * 1000 = 2400000. If the key is absent, -1 *
                    // 1000 = -1000 is not above -1, so maxFreq stays -1.
                    int freq = findCpuInfoValue("cpu MHz", fis) * 1000;
                    if (freq > maxFreq) {
                        maxFreq = freq;
                    }
                } finally {
                    FileUtils.closeQuietly(fis);
                }
            }

            return maxFreq;
        } catch (IOException e) {
            FingerPrintUtils.reportThrowable(e);
        }
        // Reached only after an IOException, and returns -1.
        return val;
    }

    // finds a line starting with the key and parses the first number after it
    private int findCpuInfoValue(String key, FileInputStream fis) {
        // Only the bytes returned by one read into a 1024-byte buffer are searched, so a key found
        // further into the file is not matched and -1 is returned.
        int val = -1;
        byte[] bytes = new byte[1024];

        try {
            int n = fis.read(bytes);
            for (int i = 0; i < n; i++) {
                // A match is attempted at the buffer start and just after each newline. The shared
                // index is stepped past the newline before the key comparison begins there.
                if (bytes[i] == '\n' || i == 0) {
                    if (bytes[i] == '\n') {
                        i++;
                    }
                    for (int j = i; j < n; j++) {
                        // Compares the line byte by byte with the key; when the last key character
                        // matches, number parsing starts from that byte.
                        if (bytes[j] == key.charAt(j - i)) {
                            if ((j - i) == key.length() - 1) {
                                return parseNumber(bytes, j);
                            }
                            continue;
                        }
                        break;
                    }
                }
            }
        } catch (IOException e) {
            FingerPrintUtils.reportThrowable(e);
        } catch (NumberFormatException e) {
            FingerPrintUtils.reportThrowable(e);
        }

        return val;
    }

    private int parseNumber(byte[] bytes, int from) {
        // Takes the first run of digits after from on the same line, so "cpu MHz\t: 2400.000"
        // stops at the dot and returns 2400; a line with no digit returns -1.
        for (int i = from; i < bytes.length && bytes[i] != '\n'; i++) {
            if (Character.isDigit(bytes[i])) {
                int j;
                for (j = i + 1; j < bytes.length && Character.isDigit(bytes[j]); j++) {
                    // no-op
                }
                // The String(byte[], hibyte, offset, count) constructor with hibyte 0 maps each
                // byte straight to a char, which is enough for ASCII digits.
                String freqStr = new String(bytes, 0, i, j - i);
                return FingerPrintUtils.parseInt(freqStr);
            }
        }
        return -1;
    }

    private final FileFilter cpuDirFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Accepts "cpu" followed only by digits. A bare "cpu" also passes, because the digit
            // loop then has nothing to check.
            String name = pathname.getName();
            if (name.startsWith("cpu")) {
                for (int i = 3; i < name.length(); i++) {
                    if (!Character.isDigit(name.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

}
