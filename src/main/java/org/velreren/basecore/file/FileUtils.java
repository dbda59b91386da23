/*
 * Reads, writes, appends and deletes files through static helpers, and serialises access to each
 * path with a read-write lock kept in a shared map. Every operation gets its lock from lockFor.
 * Reads hold the read lock, while writes and deletes hold the write lock. In a finally block each
 * operation unlocks and then calls releaseLock, which drops the map entry once no thread holds or
 * waits on it. Errors are logged through ExceptionLogger and come back as false or an empty
 * string, never as an exception.
 */
package org.velreren.basecore.file;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.velreren.basecore.utils.ExceptionLogger;

/**
 * 文件操作辅助类
 */
public class FileUtils {

    // 每个文件路径对应一把读写锁
    private static ConcurrentMap<String, ReentrantReadWriteLock> fileLocks = new ConcurrentHashMap<String, ReentrantReadWriteLock>();
    private static String tag = FileUtils.class.toString();

    /**
     * Returns the lock stored for this exact path string, creating one on first use. The lookup
     * and insert run under the fileLocks monitor, the same monitor releaseLock holds while
     * removing entries. Keys are compared as plain strings, so two different spellings of one path
     * get separate locks.
     */
    private static ReentrantReadWriteLock lockFor(String fileName) {
        synchronized (fileLocks) {
            if (fileLocks.containsKey(fileName)) {
                return fileLocks.get(fileName);
            } else {
                if (!fileLocks.containsKey(fileName)) {
                    fileLocks.put(fileName, new ReentrantReadWriteLock());
                }

                return fileLocks.get(fileName);
            }
        }
    }

    /**
     * Returns true only when the file existed and File.delete succeeded. A null file, a missing
     * file or a SecurityException all give false.
     */
    public static boolean deleteFile(File file) {
        boolean successful = false;

        if (file == null) {
            return successful;
        }

        String lockKey = file.getPath();
        ReentrantReadWriteLock lock = lockFor(lockKey);
        lock.writeLock().lock();

        try {
            if (file.exists()) {
                successful = file.delete();
            }
        } catch (SecurityException e) {
            ExceptionLogger.log(e);
        } finally {
            // Unlocking must come before releaseLock, because releaseLock only removes a lock that
            // no thread holds.
            lock.writeLock().unlock();
            releaseLock(lockKey);
        }

        return successful;
    }

    /**
     * 采用指定的字符集编码读取文件
     */
    public static String readFile(File file, String charset) {
        // Stays empty for a null or missing file and when an IOException occurs.
        String fileContent = "";

        if (file == null || !file.exists()) {
            return fileContent;
        }

        StringWriter writer = new StringWriter();
        ReentrantReadWriteLock lock = lockFor(file.getPath());

        if (lock != null) {
            lock.readLock().lock();
        }

        FileInputStream fis = null;
        InputStreamReader reader = null;
        try {
            fis = new FileInputStream(file);

            // A null or empty charset falls back to the platform default. An unknown charset name
            // throws UnsupportedEncodingException, which is an IOException, so the method logs it
            // and returns "".
            if(TextUtils.isEmpty(charset)) {
                reader = new InputStreamReader(fis);
            } else {
                reader = new InputStreamReader(fis, charset);
            }
            // Copies in chunks of 4096 chars until read returns -1. For example, a 10,000-char
            // file takes reads of 4096, 4096 and 1808.
            char data[] = new char[1024 * 4];
            int len = -1;

            while ((len = reader.read(data)) != -1) {
                writer.write(data, 0, len);
            }
            // Assigned only after the whole stream is read, so a failure partway through returns
            // "" rather than partial text.
            fileContent = writer.toString();

        } catch (IOException e) {
            ExceptionLogger.log(e);
        } finally {
            closeQuietly(reader);
            closeQuietly(writer);
            closeQuietly(fis);

            if (lock != null) {
                lock.readLock().unlock();
                releaseLock(file.getPath());
            } else {
                releaseLock(file.getPath());
            }
        }

        return fileContent;
    }

    /**
     * A missing path returns "" before any lock is taken. A null charset makes readFile use the
     * platform default.
     */
    public static String readFileByPath(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        return readFile(file, null);
    }

    /**
     * 采用默认字符集读取文件
     * @deprecated 此方法内部没有明确指定编码解码，请改用接收两个参数的readFile方法
     */
    @Deprecated
    public static String readFileCompat(String filePath) {
        return readFileByPath(filePath);
    }

    /**
     * Swallows and logs close failures, so that a finally block closing several resources still
     * reaches the later ones.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            ExceptionLogger.log(e);
        } catch (IllegalStateException e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Passes append=false, so existing content is replaced.
     */
    public static boolean writeFile(String content, String fileName) {
        return writeFileAppend(content, fileName, false);
    }

    /**
     * Returns true only when every char has been written and flushed. Null content returns false
     * and leaves the file untouched. Empty content with append=false truncates the file and still
     * returns true.
     */
    public static boolean writeFileAppend(String content, String fileName, boolean append) {
        if (content == null) {
            return false;
        }

        boolean success = false;
        ReentrantReadWriteLock lock = lockFor(fileName);

        FileWriter writer = null;
        BufferedReader in = null;
        BufferedWriter out = null;
        try {
            lock.writeLock().lock();
            File file = new File(fileName);
            File parent = file.getParentFile();
            // The mkdirs and createNewFile results are ignored. If either fails, opening the
            // FileWriter throws an IOException, which is logged and gives false.
            if (parent != null && !parent.exists())
                parent.mkdirs();
            if (!file.exists())
                file.createNewFile();

            writer = new FileWriter(file, append);
            in = new BufferedReader(new StringReader(content));
            out = new BufferedWriter(writer);
            char data[] = new char[1024 * 4];
            int len = -1;

            while ((len = in.read(data)) != -1) {
                out.write(data, 0, len);
            }
            out.flush();
            success = true;
        } catch (IOException e) {
            ExceptionLogger.log(e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            closeQuietly(writer);
            lock.writeLock().unlock();
            releaseLock(fileName);
        }

        return success;
    }

    // 没有线程持有或等待该锁时，将其从表中移除
    private static void releaseLock(String fileName) {
        // Runs under the same monitor as lockFor, so the check and the removal cannot interleave
        // with a lookup.
        synchronized (fileLocks) {
            if (fileLocks.containsKey(fileName)) {
                ReentrantReadWriteLock lock = fileLocks.get(fileName);
                if (!lock.hasQueuedThreads() && lock.getReadLockCount() == 0
                        && !lock.isWriteLocked()) {
                    fileLocks.remove(fileName);
                }
            }
        }
    }
}
