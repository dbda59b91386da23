/*
 * Lets a parsed device list be written to and rebuilt from an Android Parcel. The outer response
 * and the nested DeviceInfo each write their fields in a fixed order and read them back in the
 * same order. The device list travels inside the outer parcel through DeviceInfo.CREATOR. The
 * fields are public and are filled directly by OnlineDeviceListParser, with no checks, so any of
 * them may be null or 0.
 */
package com.iqiyi.passportsdk.mdevice.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the account's devices as the server gives it: the online, trusted or detail list, and
 * for the trust dialog how many devices may be chosen and the phone the check goes to.
 */
public class DeviceListResponse implements Parcelable {

    public String code;
    public String message;
    public String phoneNumber;
    public int maxSelectCount;
    public List<DeviceInfo> deviceList;

    public DeviceListResponse() {
    }

    /**
     * Reads three strings, the int, then the list, exactly as writeToParcel writes them. If one
     * side changes without the other, every later value is read into the wrong field.
     */
    protected DeviceListResponse(Parcel in) {
        code = in.readString();
        message = in.readString();
        phoneNumber = in.readString();
        maxSelectCount = in.readInt();
        // writeTypedList records the list length, or -1 for a null list. A null deviceList
        // therefore comes back null, and an empty one comes back empty.
        deviceList = in.createTypedArrayList(DeviceInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
        dest.writeString(phoneNumber);
        dest.writeInt(maxSelectCount);
        dest.writeTypedList(deviceList);
    }

    @Override
    public int describeContents() {
        // Nothing here holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android finds a Parcelable's factory through the static field named CREATOR, so this field
     * must keep that name and stay public and static.
     */
    public static final Creator<DeviceListResponse> CREATOR = new Creator<DeviceListResponse>() {
        @Override
        public DeviceListResponse createFromParcel(Parcel in) {
            return new DeviceListResponse(in);
        }

        @Override
        public DeviceListResponse[] newArray(int size) {
            // Gives an array of nulls of the requested size for the parcel code to fill.
            return new DeviceListResponse[size];
        }
    };

    /**
     * One device: primary is 1 for the primary device, online 1 while it is signed in, playing 1
     * while it plays.
     */
    public static class DeviceInfo implements Parcelable {
        public String deviceId;
        public String deviceName;
        public String iconUrl;
        public String platform;
        public String version;
        public String platformCode;
        public int primary;
        public int online;
        public int playing;
        public String lastVisitTime;
        public String lastVisitPlace;
        public String lastLoginTime;
        public String lastLoginPlace;

        public DeviceInfo() {
        }

        /**
         * Reads six strings, three ints, then four strings. The order must match writeToParcel
         * field for field; for example, swapping primary and online on one side only would swap
         * their values on every device.
         */
        protected DeviceInfo(Parcel in) {
            deviceId = in.readString();
            deviceName = in.readString();
            iconUrl = in.readString();
            platform = in.readString();
            version = in.readString();
            platformCode = in.readString();
            primary = in.readInt();
            online = in.readInt();
            playing = in.readInt();
            lastVisitTime = in.readString();
            lastVisitPlace = in.readString();
            lastLoginTime = in.readString();
            lastLoginPlace = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes in the same order the Parcel constructor reads.
            dest.writeString(deviceId);
            dest.writeString(deviceName);
            dest.writeString(iconUrl);
            dest.writeString(platform);
            dest.writeString(version);
            dest.writeString(platformCode);
            dest.writeInt(primary);
            dest.writeInt(online);
            dest.writeInt(playing);
            dest.writeString(lastVisitTime);
            dest.writeString(lastVisitPlace);
            dest.writeString(lastLoginTime);
            dest.writeString(lastLoginPlace);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
            @Override
            public DeviceInfo createFromParcel(Parcel in) {
                return new DeviceInfo(in);
            }

            @Override
            public DeviceInfo[] newArray(int size) {
                return new DeviceInfo[size];
            }
        };
    }
}
