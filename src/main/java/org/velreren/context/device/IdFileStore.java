/*
 * Reads and writes small text files by path, going straight through java.io on legacy storage and
 * through MediaStore rows under scoped storage. For MediaStore, a File is mapped to a
 * RELATIVE_PATH and DISPLAY_NAME pair by getRelativePath, and findMediaUri looks up the matching
 * row, falling back to a file URI when none is found. Errors are printed and swallowed, so callers
 * see an empty read or a write that silently did nothing. closeQuietly releases every writer,
 * reader, descriptor and cursor in finally blocks.
 */
package org.velreren.context.device;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.velreren.basecore.storage.StorageUtils;

class IdFileStore {
    public static void writeText(Context context, File file, String text) {
        // The file must have a parent; its folders are created before either write path runs.
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        if (StorageUtils.isScopedStorage()) {
            writeViaMediaStore(context, file, text);
            return;
        }
        BufferedWriter writer = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileWriter without append replaces any earlier content.
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(text);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * An existing MediaStore entry for the file is overwritten; otherwise a new row is inserted.
     * A null uri or descriptor ends the write silently.
     */
    private static void writeViaMediaStore(Context context, File file, String text) {
        String relativePath = getRelativePath(file);
        BufferedWriter writer = null;
        ParcelFileDescriptor pfd = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.TITLE, "id");
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            ContentResolver resolver = context.getContentResolver();
            Uri external = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            Uri uri = findMediaUri(context, file);
            // findMediaUri yields a content URI only when a matching row exists, so any other
            // scheme means a new row is inserted with the values above.
            if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                uri = resolver.insert(external, values);
            }
            if (uri == null) return;
            // Mode "wt" truncates, so the new text replaces what the row held.
            pfd = resolver.openFileDescriptor(uri, "wt");
            if (pfd == null) return;
            writer = new BufferedWriter(new FileWriter(pfd.getFileDescriptor()));
            writer.write(text);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(writer);
            closeQuietly(pfd);
        }
    }


    public static String readText(Context context, File file) {
        // A file missing on disk returns "" before either path is chosen, even under scoped
        // storage.
        if (!file.exists()) return "";
        if (StorageUtils.isScopedStorage()) {
            return readTextFromMediaStore(context, file);
        }
        StringBuilder builder = new StringBuilder();
        String line;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            // Lines are joined with no separator, so "ab\ncd" reads back as "abcd".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
        return builder.toString();
    }


    private static String readTextFromMediaStore(Context context, File file) {
        // When no row matches this is a file URI from Uri.fromFile; any exception while opening or
        // reading is caught and whatever was read so far is returned.
        Uri uri = findMediaUri(context, file);
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        ParcelFileDescriptor pfd = null;
        try {
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) return builder.toString();
            reader = new BufferedReader(new FileReader(pfd.getFileDescriptor()));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
            closeQuietly(pfd);
        }
        return builder.toString();
    }


    /**
     * Takes the parent folder with a trailing separator and strips the storage root plus its
     * separator. For example, "/storage/emulated/0/Download/.ids/imei.txt" becomes
     * "Download/.ids/". Folders outside the root are returned unstripped.
     */
    private static String getRelativePath(File file) {
        String prefix;
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory != null) {
            prefix = externalStorageDirectory.getAbsolutePath();
        } else {
            // Fallback root when the platform gives no external storage directory.
            prefix = "/storage/emulated/0";
        }
        // The trailing separator is kept so the value matches RELATIVE_PATH entries written by
        // writeViaMediaStore, which uses this same method.
        String absText = file.getAbsoluteFile().getParent() + File.separator;
        String relativeStr;
        if (absText.startsWith(prefix)) {
            relativeStr = absText.substring(prefix.length() + 1);
        } else {
            relativeStr = absText;
        }
        return relativeStr;
    }

    private static Uri findMediaUri(Context context, File file) {
        Uri uri;
        String relativeStr = getRelativePath(file);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Rows are matched on relative folder and file name, newest _ID first, so with
            // duplicates the latest row is used.
            cursor = resolver.query(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                    null, MediaStore.MediaColumns.RELATIVE_PATH + "=? AND "
                            + MediaStore.MediaColumns.DISPLAY_NAME + "=?",
                    new String[]{relativeStr, file.getName()}, MediaStore.MediaColumns._ID + " DESC");
            if (cursor != null && cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                int id = cursor.getInt(columnIndex);
                uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL, id);

            } else {
                // With no row, the plain file URI tells writeViaMediaStore to insert one.
                uri = Uri.fromFile(file);
            }
            return uri;
        } catch (Exception e) {
            // A failed query also falls back to the file URI, which is returned after the cursor
            // is closed.
            uri = Uri.fromFile(file);
        } finally {
            closeQuietly(cursor);
        }
        return uri;
    }

    /**
     * Close errors are printed, not thrown, so one failing close in a finally block does not skip
     * the next.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
