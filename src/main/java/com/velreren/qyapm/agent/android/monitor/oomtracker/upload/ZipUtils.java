/*
 * Writes a file, or a directory tree walked recursively, into a zip archive at a given path,
 * deleting each regular file once its bytes have been copied. Entries are named by the file's own
 * name only, so directory structure is not kept. zipFile reports any failure as false and leaves a
 * partially written archive in place.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    private static void addToZip(File file, ZipOutputStream zipOutputStream) throws Exception {
        com.velreren.qyapm.agent.android.logger.LoggerFacade.verbose("zip file " + file.getAbsolutePath());
        // With no stream the file is left untouched and nothing is written.
        if (zipOutputStream == null) return;
        if (file.isFile()) {
            ZipEntry entry = new ZipEntry(file.getName());
            FileInputStream input = new FileInputStream(file);
            try {
                zipOutputStream.putNextEntry(entry);
                int read = -1;
                byte[] buf = new byte[4096];
                while ((read = input.read(buf)) != -1) {
                    zipOutputStream.write(buf, 0, read);
                }
                zipOutputStream.closeEntry();
            } finally {
                input.close();
            }
            // Deletion runs only after the entry is closed; an exception above skips it, so a
            // failed copy keeps the source.
            file.delete();
            return;
        }
        String[] children = file.list();
        // An empty directory still gets an entry whose name ends with the separator, so it appears
        // in the archive.
        if (children.length <= 0) {
            zipOutputStream.putNextEntry(new ZipEntry(file.getName() + File.separator));
            zipOutputStream.closeEntry();
        }
        for (String child : children) {
            addToZip(new File(file, child), zipOutputStream);
        }
    }

    public static boolean zipFile(File file, String outFile) {
        ZipOutputStream outputStream;
        try {
            outputStream = new ZipOutputStream(new FileOutputStream(outFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        com.velreren.qyapm.agent.android.logger.LoggerFacade.verbose("---->" + file.getParent() + "===" + file.getAbsolutePath());
        try {
            addToZip(file, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
            return false;
        }
        try {
            // finish writes the zip's central directory, without which the archive is not
            // readable.
            outputStream.finish();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
