/*
 * Describes a file for JavaScript: Gson fills the fields from JSON keys, and toNativeMap copies
 * them into a React Native map. If filling the map throws, the exception is printed and the partly
 * filled map is returned.
 */
package com.calrovel.android.libraries.socket.handler.model;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FileInfo implements ToNativeMap {
    @SerializedName("size")
    private int size;

    @SerializedName("fileType")
    private String fileType;

    @SerializedName("name")
    private String name;

    @SerializedName("filePath")
    private String filePath;

    @SerializedName("bitmap")
    private List<Integer> bitmap;

    @Override
    public WritableNativeMap toNativeMap() {
        WritableNativeMap map = new WritableNativeMap();
        try {
            map.putInt("size", size);
            map.putString("fileType", fileType);
            map.putString("name", name);
            map.putString("filePath", filePath);
            // bitmap is added only when present, so JavaScript then gets no bitmap key instead of
            // null; each Integer becomes one array element.
            if (bitmap != null) {
                map.putArray("bitmap", Arguments.makeNativeArray(bitmap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
