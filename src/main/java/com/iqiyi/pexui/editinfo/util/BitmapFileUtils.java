/*
 * Saves a Bitmap to a path as a JPEG at quality 100, deleting any existing file first, and
 * recycles a Bitmap that is not yet recycled. An IOException is logged rather than thrown, so a
 * caller cannot tell whether the write succeeded.
 */
package com.iqiyi.pexui.editinfo.util;

import android.graphics.Bitmap;

import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.psdk.base.util.LogUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapFileUtils {
    /**
     * process bmp file and save.
     * @param bitmap
     */
    public static void saveToFile(String filePath, Bitmap bitmap) {
        // Any old file is removed first, and the result of delete is not checked.
        File temp = new File(filePath);
        if (temp.exists()) {
            temp.delete();
        }

        ByteArrayOutputStream byteArrayOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            fileOutputStream = new FileOutputStream(filePath);
            // The whole image is compressed into memory first and then written to the file in one
            // write; 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] data = byteArrayOutputStream.toByteArray();
            fileOutputStream.write(data);
            fileOutputStream.flush();
        } catch (IOException e) {
            // The error is only logged, so the file may be left missing or partly written.
            LogUtils2.log("PsdkFileUtils", e.getMessage());
        } finally {
            if (fileOutputStream != null) {
                NetworkUtils.closeStream(fileOutputStream);
            }
        }
    }

    /**
     * 回收一个bitmap
     * @param bm
     */
    public static void recycle(Bitmap bm) {
        // A null bitmap or one that is already recycled is skipped, so repeated calls do nothing.
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
    }


}
