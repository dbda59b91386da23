/*
 * Parcelable record that carries one JSON object as its serialized string, plus the AppInfo
 * fields. writeToParcel writes the JSON string and then the eleven AppInfo strings, and the Parcel
 * constructor reads them back in the same order through the setters. ProductInfo's own fields are
 * not written, so a rebuilt object takes them from QyApm in the reading process.
 */
package com.velreren.qyapm.agent.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonInfo extends ProductInfo implements Parcelable {
    private String json;

    public JsonInfo(JSONObject jsonObject) {
        super();
        json = jsonObject.toString();
    }

    /**
     * Parses the stored string on each call, so every caller gets a fresh object; a parse failure
     * prints the stack trace and returns null.
     */
    public JSONObject getJsonObject() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Length in chars of the serialized JSON, or 0 when the string is null, as it can be after a
     * null is read from a Parcel.
     */
    public long getJsonLength() {
        if (null != json)
            return json.length();
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
        dest.writeString(getSessionId());
        dest.writeString(getDeviceId());
        dest.writeString(getPackageName());
        dest.writeString(getPlatform());
        dest.writeString(getChannel());
        dest.writeString(getOsVersion());
        dest.writeString(getAppVersion());
        dest.writeString(getResolution());
        dest.writeString(getImei());
        dest.writeString(getManufacturer());
        dest.writeString(getNetworkType());
    }

    public static final Creator<JsonInfo> CREATOR = new Creator<JsonInfo>() {
        public JsonInfo createFromParcel(Parcel in) {
            return new JsonInfo(in);
        }

        public JsonInfo[] newArray(int size) {
            return new JsonInfo[size];
        }
    };

    public JsonInfo(Parcel in) {
        super();
        json = in.readString();
        setSessionId(in.readString());
        setDeviceId(in.readString());
        setPackageName(in.readString());
        setPlatform(in.readString());
        setChannel(in.readString());
        setOsVersion(in.readString());
        setAppVersion(in.readString());
        setResolution(in.readString());
        setImei(in.readString());
        setManufacturer(in.readString());
        setNetworkType(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
