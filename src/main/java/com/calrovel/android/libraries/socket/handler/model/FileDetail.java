/*
 * Holds the request header that SocketServer parses from JSON with Gson; each field takes the JSON
 * key in its SerializedName. toNativeMap turns the header into a React Native map for JavaScript.
 * type selects the handler in SocketServer.dispatch: 1 for a download, 2 for a message.
 */
package com.calrovel.android.libraries.socket.handler.model;

import com.facebook.react.bridge.WritableNativeMap;

import com.google.gson.annotations.SerializedName;

public class FileDetail implements ToNativeMap {
    /**
     * Gson leaves an int field at 0 when its key is absent, so a header without type matches
     * neither dispatch case.
     */
    @SerializedName("type")
    int type;

    @SerializedName("contentType")
    String contentType;

    @SerializedName("fileType")
    private String fileType;

    @SerializedName("size")
    int size;

    @SerializedName("name")
    private String name;

    @Override
    public WritableNativeMap toNativeMap() {
        WritableNativeMap map = new WritableNativeMap();
        // Any exception while filling the map is printed, and the partly filled map is still
        // returned.
        try {
            map.putInt("type", type);
            map.putString("fileType", fileType);
            map.putString("contentType", contentType);
            map.putInt("size", size);
            map.putString("name", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFileType() {
        return fileType;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getType() {
        return type;
    }
}
