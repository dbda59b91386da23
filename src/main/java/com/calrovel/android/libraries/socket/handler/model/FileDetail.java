package com.calrovel.android.libraries.socket.handler.model;

import com.facebook.react.bridge.WritableNativeMap;

import f.g.b.v.c_2;

public class FileDetail implements ToNativeMap {
    @c_2("type")
    int type;

    @c_2("contentType")
    String contentType;

    @c_2("fileType")
    private String fileType;

    @c_2("size")
    int size;

    @c_2("name")
    private String name;

    @Override
    public WritableNativeMap toNativeMap() {
        WritableNativeMap map = new WritableNativeMap();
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
