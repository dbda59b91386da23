/*
 * Area is a Parcelable value of an area mode (a numeric code plus a key), country, province, an
 * int ip and a language, created from builder defaults, a Parcel or JSON. toString writes JSON
 * that the JSONObject constructor reads back, with the mode nested as its own JSON text.
 * writeToParcel and the Parcel constructor must agree on field order, and isTaiwan and getModeKey
 * both delegate to the mode.
 */
package org.velreren.context.area;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Area implements Parcelable {

    public static final AreaMode CHINA = new AreaMode(0, "cn");
    public static final AreaMode TAIWAN = new AreaMode(1, "tw");

    /**
     * Two modes are equal when both code and key match; isTaiwan looks only at the key, so a mode
     * built with code 0 and key "tw" still counts as Taiwan.
     */
    public static class AreaMode {
        public final int code;
        public final String key;

        public AreaMode(int code, String key) {
            this.code = code;
            this.key = key;
        }

        public boolean isTaiwan() {
            return "tw".equals(key);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof AreaMode) {
                AreaMode other = (AreaMode) o;
                return this.code == other.code && TextUtils.equals(this.key, other.key);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Consistent with equals because it mixes the same two fields; e.g. TAIWAN hashes to 1
            // * 31 plus the hash of "tw".
            return code * 31 + key.hashCode();
        }

        @Override
        public String toString() {
            JSONObject js = new JSONObject();
            try {
                js.put("code", code);
                js.put("key", key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return js.toString();
        }

        /**
         * Missing fields fall back to code 0 and key "cn", so an empty object yields a mode equal
         * to CHINA.
         */
        public AreaMode(JSONObject js) {
            this.code = js.optInt("code", 0);
            this.key = js.optString("key", "cn");
        }
    }

    /**
     * Its defaults match Area's field defaults except ip, which is 1 here and 0 in Area.
     */
    public static class AreaBuilder {
        private AreaMode mode = CHINA;
        private String lang = "cn";
        private int ip = 1;
        private String country = "\u4e2d\u56fd";
        private String province = "";

        public Area build() {
            return new Area(this);
        }

    }

    private AreaMode mode = CHINA;
    private String country = "\u4e2d\u56fd";
    private String province = "";
    private int ip = 0;
    private String lang = "cn";

    public String getModeKey() {
        return mode != null ? mode.key : "";

    }

    public String getLang() {
        return lang;
    }

    public boolean isTaiwan() {
        return mode.isTaiwan();
    }

    @Override
    public String toString() {
        JSONObject js = new JSONObject();
        try {
            // The mode goes in as a JSON string value, not a nested object, which is why the JSON
            // constructor parses it a second time.
            js.put("mode", mode.toString());
            js.put("country", country);
            js.put("province", province);
            js.put("ip", ip);
            js.put("lang", lang);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is country, province, ip, lang, mode code, mode key; the Parcel constructor reads
        // in exactly this order, so both must change together.
        dest.writeString(this.country);
        dest.writeString(this.province);
        dest.writeInt(this.ip);
        dest.writeString(this.lang);
        dest.writeInt(this.mode.code);
        dest.writeString(this.mode.key);
    }

    public static Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel source) {
            return new Area(source);
        }

        @Override
        public Area[] newArray(int size) {
            // A negative size is clamped to zero so the array allocation does not throw.
            return new Area[Math.max(size, 0)];
        }
    };

    private Area(Parcel parcel) {
        this.country = parcel.readString();
        this.province = parcel.readString();
        this.ip = parcel.readInt();
        this.lang = parcel.readString();
        int code = parcel.readInt();
        String modeKey = parcel.readString();
        // A fresh AreaMode is built instead of reusing CHINA or TAIWAN; since equals compares code
        // and key, it still equals the matching constant.
        this.mode = new AreaMode(code, modeKey);
    }

    private Area(AreaBuilder builder) {
        this.mode = builder.mode;
        this.ip = builder.ip;
        this.country = builder.country;
        this.province = builder.province;
        this.lang = builder.lang;
    }

    public Area(JSONObject js) {
        String modeStr = js.optString("mode");
        // An absent or unparsable mode leaves the field at its CHINA initializer, while the other
        // fields fall back to their own defaults below.
        if (!TextUtils.isEmpty(modeStr)) {
            JSONObject modeJs;
            try {
                modeJs = new JSONObject(modeStr);
                this.mode = new AreaMode(modeJs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.country = js.optString("country", "\u4e2d\u56fd");
        this.province = js.optString("province", "");
        this.ip = js.optInt("ip", 0);
        this.lang = js.optString("lang", "cn");
    }

}
