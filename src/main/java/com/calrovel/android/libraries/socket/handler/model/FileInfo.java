package com.calrovel.android.libraries.socket.handler.model;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.List;

import f.g.b.v.c_2;

public class FileInfo implements ToNativeMap {
    @c_2("size")
    private int size;

    @c_2("fileType")
    private String fileType;

    @c_2("name")
    private String name;

    @c_2("filePath")
    private String filePath;

    @c_2("bitmap")
    private List<Integer> bitmap;

    @Override
    public WritableNativeMap toNativeMap() {
        WritableNativeMap map = new WritableNativeMap();
        try {
            map.putInt("size", size);
            map.putString("fileType", fileType);
            map.putString("name", name);
            map.putString("filePath", filePath);
            if (bitmap != null) {
                map.putArray("bitmap", Arguments.makeNativeArray(bitmap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
