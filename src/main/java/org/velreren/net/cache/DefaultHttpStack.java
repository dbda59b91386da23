/*
 * Stores each entry in its own file, writing the key first so a read can reject a different key
 * that maps to the same file name. Every public method locks the instance, so get, put, trim and
 * clear never interleave. After each put, trim deletes the least recently modified files until the
 * directory fits maxSize bytes. A read that fails deletes the file and reports a miss. A write
 * that fails deletes the partial file.
 */
package org.velreren.net.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.velreren.net.Logger;

/**
 * A disk cache: one file per key under the cache directory, oldest files dropped when the
 * total passes the size limit.
 */
public class DefaultHttpStack implements HttpStack {
    private final File root;
    private final int maxSize;

    public DefaultHttpStack(File root, int maxSize) {
        this.root = root;
        this.maxSize = maxSize;
    }

    private File fileFor(String key) {
        // The file name is the key's hex hash plus its length. For example, "abc" has hashCode
        // 96354, which gives "17862_3". Two keys with equal hash and length share one file, so the
        // later put replaces the earlier entry.
        return new File(root, Integer.toHexString(key.hashCode()) + "_" + key.length());
    }

    @Override
    public synchronized void initialize() {
        if (!root.exists() && !root.mkdirs()) {
            Logger.error("Unable to create cache dir " + root.getAbsolutePath());
        }
    }

    @Override
    public synchronized CacheEntry get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // A file holding another key that shares this file name counts as a miss and is left
            // in place.
            if (!key.equals(in.readUTF())) {
                return null;
            }
            CacheEntry entry = new CacheEntry();
            String etag = in.readUTF();
            // null is stored as "", so an empty etag comes back as null.
            entry.etag = etag.isEmpty() ? null : etag;
            entry.serverDate = in.readLong();
            entry.lastModified = in.readLong();
            entry.ttl = in.readLong();
            int headerCount = in.readInt();
            Map<String, String> headers = new HashMap<>();
            for (int i = 0; i < headerCount; i++) {
                headers.put(in.readUTF(), in.readUTF());
            }
            entry.responseHeaders = headers;
            // The body is stored as its length followed by its bytes. If the file is truncated,
            // readFully throws EOFException, which takes the failure path.
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            Logger.logDebug("cache read failed for %s: %s", key, e);
            // remove takes the lock this thread already holds, which Java monitors allow, so the
            // corrupt file is deleted before the miss is returned.
            remove(key);
            return null;
        }
    }

    @Override
    public synchronized void put(String key, CacheEntry entry) {
        // The directory is created again here, in case it was deleted since the dispatcher
        // started.
        initialize();
        File file = fileFor(key);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeUTF(key);
            // The field order must match get exactly: key, etag, serverDate, lastModified, ttl,
            // header count and pairs, then data length and bytes.
            out.writeUTF(entry.etag == null ? "" : entry.etag);
            out.writeLong(entry.serverDate);
            out.writeLong(entry.lastModified);
            out.writeLong(entry.ttl);
            // responseHeaders must be non-null. A null header value is stored as "" and reads back
            // as "".
            out.writeInt(entry.responseHeaders.size());
            for (Map.Entry<String, String> header : entry.responseHeaders.entrySet()) {
                out.writeUTF(header.getKey());
                out.writeUTF(header.getValue() == null ? "" : header.getValue());
            }
            // Null data is written as length 0 and reads back as an empty array.
            out.writeInt(entry.data == null ? 0 : entry.data.length);
            if (entry.data != null) {
                out.write(entry.data);
            }
        } catch (IOException e) {
            Logger.logDebug("cache write failed for %s: %s", key, e);
            file.delete();
        }
        trim();
    }

    private void trim() {
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Files are sorted oldest first. For example, with maxSize 100 and files of 60, 50 and 30
        // bytes from oldest to newest, the total is 140. Deleting the 60-byte file brings it to
        // 80, so the loop stops there.
        java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File f : files) {
            if (total <= maxSize) {
                break;
            }
            total -= f.length();
            f.delete();
        }
    }

    @Override
    public synchronized void remove(String key) {
        fileFor(key).delete();
    }

    @Override
    public synchronized void clear() {
        // Only the files go; the directory stays. A later put calls initialize anyway.
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
