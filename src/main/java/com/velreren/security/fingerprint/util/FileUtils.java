/*
 * Reads a text file into a list of lines and closes streams without letting a close failure
 * escape. readLines uses closeQuietly, so the reader is released whether reading ends normally or
 * by an exception.
 */
package com.velreren.security.fingerprint.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /** All lines of a text file. */
    public static List<String> readLines(String path) throws IOException {
        List<String> lines = new ArrayList<>();
        // FileReader decodes with the platform default charset. A missing file throws here, before
        // the try block, so there is nothing to close yet.
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips the line terminators, so no entry ends in "\n" or "\r\n".
                lines.add(line);
            }
        } finally {
            closeQuietly(reader);
        }
        return lines;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
