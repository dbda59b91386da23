/*
 * Holds one path, read through getPath; nothing in the class assigns it.
 */
package com.calrovel.android.libraries.socket.handler.model;

public class FileRef {
    String path;

    public String getPath() {
        return path;
    }
}
