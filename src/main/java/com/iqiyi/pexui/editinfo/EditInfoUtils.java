/*
 * Static helpers for profile editing: sharing picture files with other apps, shrinking and
 * decoding photos, managing a temporary picture folder, and converting between date strings and
 * timestamps. createImageFilePath and clearTempFiles pick the same root: the pictures storage
 * directory when external storage is mounted, otherwise the app cache. Files written at paths from
 * the first are therefore cleared by the second for the same subfolder. Timestamps come in and go
 * out as seconds, while formatting works in milliseconds.
 */
package com.iqiyi.pexui.editinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.protect.thread.StorageDirs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.velreren.android.video.ui.account.base.AccountBaseActivity;

public class EditInfoUtils {
    private static boolean enabled = true;

    private static final String[] dataColumns = {MediaStore.Images.Media.DATA};

    public static void grantUriToActivities(Context context, Intent intent, Uri uri) {
        // Each activity that resolves the intent with MATCH_DEFAULT_ONLY gets read and write
        // access to the uri, so a content uri from getFileUri can be opened by whichever of those
        // apps handles the intent.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    public static boolean hasContent(Uri uri) {
        if(uri == null){
            return false;
        }
        // A null uri gives false; otherwise the uri's path is read as a local file path, which
        // must exist and have a size other than 0.
        File file = new File(uri.getPath());
        if (file.exists() && getFileSize(uri.getPath()) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void fixPictureOrientation(String localFilePath) {

        if(StringUtils.isEmpty(localFilePath)){
            LogUtils2.log("EditInfoUtils","local path is null");
            return;
        }

        try{
            ExifInterface exif = new ExifInterface(localFilePath);
            int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the EXIF orientation tag is rewritten to normal, and the pixel data is left as
            // it is. An IOException is logged and not rethrown.
            if (result != ExifInterface.ORIENTATION_NORMAL) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_NORMAL);
                exif.saveAttributes();
                LogUtils2.log("checkPicture", "reset orientation normal");
            }
        }catch (IOException e){
            LogUtils2.logFormat("EditInfoUtils", "checkPicture:%s", e.getMessage());
        }
    }

    public static void clearTempFiles(Context context, String childPath) {
        File tempRootFile = null;
        if (isExternalStorageMounted()) {
            tempRootFile = new File(StorageDirs.getStorageDir(context, Environment.DIRECTORY_PICTURES), childPath);
        } else {
            tempRootFile = new File(context.getCacheDir(), childPath);
        }

        if(!tempRootFile.exists()){
            return;
        }

        File[] childFiles = tempRootFile.listFiles();

        if(childFiles == null || childFiles.length <= 0){
            return;
        }

        // Only direct children are deleted, and each result is logged. A subfolder that is not
        // empty stays, because File.delete removes only empty directories.
        for(File childFile : childFiles){
            if(childFile.exists()){
                boolean isDeleted = childFile.delete();
                LogUtils2.logFormat("clearTempFile", "delete file %s,%s", childFile.getName(), isDeleted);
            }
        }
    }

    /**
     * The input bitmap is recycled in the finally block on every path, so callers must not use it
     * afterwards; the result is a new bitmap decoded from the last JPEG bytes.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        try {
            // Re-encodes at lower JPEG quality, down to 0, while the KB count, rounded down, is above 100.
            // Output of up to 103423 bytes passes, since 103423 / 1024 = 100.
            while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                // The first loop pass repeats quality 100 before stepping down by 10; after the
                // pass at 0, options becomes -10 and the loop stops even if the output is still
                // too large.
                options -= 10;
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            return BitmapFactory.decodeStream(isBm, null, null);
        } finally {
            bitmap.recycle();
            try {
                baos.close();
            } catch (IOException e) {
                LogUtils2.log("EditInfoUtils", e.toString());
            }
        }
    }

    public static long convertDateToTimestamp(String date) {
        if (StringUtils.isEmpty(date)) {
            return 0L;
        }

        // Parses in the default locale and time zone, so a yyyy-MM-dd string becomes local
        // midnight of that day; the result is divided by 1000 to give seconds. Empty input gives
        // 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date convertDate = new Date();
        try{
            convertDate = sdf.parse(date);
        }catch (ParseException e){
            // On a parse failure convertDate keeps its initial value, the current time, so the
            // current moment in seconds is returned.
            LogUtils2.logFormat("EditInfoUtils","convertDateToTimestamp:%s", e.getMessage());
        }
        return (convertDate.getTime() / 1000);
    }

    public static String timestampToDate(String time) {
        long timestamp = StringUtils.parseLong(time);
        return formatDate(timestamp);
    }

    private static String formatDate(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(date);
    }

    public static String secondsStringToDate(String secondTimestamp) {
        // Appending three zeros turns seconds into milliseconds as text, so "1500" becomes
        // "1500000". Empty input gives an empty string, not a formatted date.
        return StringUtils.isEmpty(secondTimestamp) ? "" : timestampToDate(secondTimestamp + "000");
    }

    static String getAstroSign(Context context, int month, int day) {
        final int monthNewYear = month + 1;
        String astro = "";
        final String[] astroArr = context.getResources().getStringArray(R.array.psdk_astro);
        final int[] arr = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};
        // index equals month, so month is 0-based and must be 0 to 11, and astroArr needs at least
        // 12 entries. A day before arr[index] takes astroArr[index], otherwise the next entry,
        // wrapping from 11 to 0. Month 0 with day 25 gives astroArr[1], since 25 is not below 20;
        // month 11 with day 25 wraps to astroArr[0].
        int index = monthNewYear - 1;
        if (day < arr[index]) {
            astro = astroArr[index];
        } else {
            astro = astroArr[index + 1 > 11 ? 0 : index + 1];
        }
        return astro;
    }

    /**
     * 获取文件Uri
     */
    public static Uri getFileUri(Context context, String imagePath){
        // From Android N on, a FileProvider uri with the package name plus ".fileprovider" as
        // authority is returned. If the provider does not cover the path, getUriForFile throws
        // IllegalArgumentException and a plain file uri is used instead. Empty paths give null.
        if(StringUtils.isEmpty(imagePath)){
            return null;
        }
        Uri uri = null;
        File imageFile = new File(imagePath);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(imageFile);
        } else {
            try {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);
            } catch (IllegalArgumentException e) {
                uri = Uri.fromFile(imageFile);
            }
        }
        return uri;
    }

    public static long getFileSize(String path) {
        // -1 stands for an empty path, a missing path or a path that is not a regular file;
        // otherwise the byte length is returned, which can be 0.
        long file_size = -1;
        if (TextUtils.isEmpty(path)) {
            return file_size;
        }
        File file = new File(path);
        if ((file != null) && (file.exists()) && (file.isFile())) {
            file_size = file.length();
        }
        return file_size;
    }

    public static Bitmap decodeSampledBitmap(Context context, String picPath) {
        // 计算inSampleSize, 缓存大小写死的
        final int reqWidth = 120;
        final int reqHeight = 200;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the image bounds into options, so the sample size is chosen
        // before any pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);
        options.inJustDecodeBounds = false;

        int mPhotoWidth = options.outWidth;
        int mPhotoHeight = options.outHeight;
        int scale = 1;
        // The longer side decides: 1200 by 800 gives 1200 / 120 = 10, and 600 by 1000 gives 1000 /
        // 200 = 5. Equal sides, or a longer side already within its limit, keep scale at 1.
        if (mPhotoWidth > mPhotoHeight && mPhotoWidth > reqWidth) {
            scale = (int) (mPhotoWidth / (float) reqWidth);
        } else if (mPhotoWidth < mPhotoHeight && mPhotoHeight > reqHeight) {
            scale = (int) (mPhotoHeight / (float) reqHeight);
        }

        // inSampleSize不能设为负数
        options.inSampleSize = scale > 0 ? scale : 1;
        return BitmapFactory.decodeFile(picPath, options);
    }

    public static String getGenderText(AccountBaseActivity activity, String gender) {
        // "0" maps to the female string and "1" to the male string; anything else, including null
        // or empty, gives an empty string.
        if (!TextUtils.isEmpty(gender)) {
            if ("0".equals(gender)) {
                return activity.getString(R.string.psdk_edit_info_female);
            } else if ("1".equals(gender)) {
                return activity.getString(R.string.psdk_edit_info_male);
            }
        }
        return "";
    }

    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isRestrictedAccountType() {
        return !(LoginManager.getInstance().getResultCode() == 7
                || LoginManager.getInstance().getResultCode() == 17
                || LoginManager.getInstance().getResultCode() == 30);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static String createImageFilePath(Context context, String subPath) {
        Date now = new Date(System.currentTimeMillis());
        // Names are IMG_ plus the date and the time to the second, then .jpg, so two calls in the
        // same second return the same path. Only the folder is created here, not the file.
        SimpleDateFormat sdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        String fileName = sdf.format(now) + ".jpg";
        File tempRootFile = null;
        if (isExternalStorageMounted()) {
            tempRootFile = new File(StorageDirs.getStorageDir(context, Environment.DIRECTORY_PICTURES), subPath);
        } else {
            tempRootFile = new File(context.getCacheDir(), subPath);
        }
        if (!tempRootFile.exists()) {
            // 创建文件夹
            if (!tempRootFile.mkdirs()) {
                LogUtils2.log("obtainImageSavePath", "create tempRootFile fail");
                // If the folder cannot be created, the path falls directly in the cache directory,
                // where clearTempFiles does not look.
                tempRootFile = context.getCacheDir();
            }
        }

        File imageFile = new File(tempRootFile, fileName);

        return imageFile.getPath();
    }

    public static void saveBitmap(String savePath, Bitmap resultBitmap) {
        FileOutputStream fOut = null;
        try {
            File savePathFile = new File(savePath);
            // Any existing file is deleted first; the bitmap is then encoded as JPEG at quality
            // 100 in memory and written in one block. IOExceptions are logged, and the file stream
            // is closed on every path.
            if(savePathFile.exists()){
                savePathFile.delete();
            }
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            fOut = new FileOutputStream(savePath);
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            fOut.write(os.toByteArray());
            fOut.flush();
        } catch (IOException e) {
            LogUtils2.log("EditInfoUtils", e.toString());
        } finally {
            EditInfoUtils.closeQuietly(fOut);
        }
    }

    public static void setEnabled(boolean enabled) {
        EditInfoUtils.enabled = enabled;
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is ignored and a failure to close is logged, so this can be called from finally
        // blocks.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                LogUtils2.log("EditInfoUtils", ioe.toString());
            }
        }
    }

    static boolean isNotBlank(String data) {
        // data must not be null; a string made only of whitespace counts as blank.
        return data.trim().length() > 0;
    }

    public static void writeStreamToFile(String filePath, FileInputStream fileInputStream) {
        FileOutputStream fileOutputStream = null;
        try {
            // An existing file at filePath is overwritten, not appended to.
            fileOutputStream = new FileOutputStream(new File(filePath));
            byte[] buffer = new byte[1024];
            //每次读取的字节长度，如果为-1，代表全部读取完毕
            int len = 0;
            while ((len = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            LogUtils2.logFormat("EditInfoUtils", "writeFile:%s", e.getMessage());
        } finally {
            // Both streams are closed here, including the input stream the caller passed in, so
            // the caller must not read from it afterwards.
            if(fileInputStream != null){
                try {
                    fileInputStream.close();
                }catch (IOException e){
                    LogUtils2.logFormat("EditInfoUtils", "inputStream.close:%s", e.getMessage());
                }
            }

            if(fileOutputStream != null){
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    LogUtils2.logFormat("EditInfoUtils", "outputStream.close:%s", e.getMessage());
                }
            }
        }
    }
}
