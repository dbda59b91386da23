/*
 * Value object for one set of device IDs together with the SDK status and device signature they
 * were obtained under. It is stored as JSON text through toString and the JSON constructor, and
 * sent across the OaidService binder as a Parcelable. merge folds another instance in field by
 * field, keeping the current value wherever the incoming one is empty or not positive.
 */
package org.velreren.video.util.oaid;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import lib.base.common.EnvInfo;
import lib.base.common.crypto.HashUtils;
import lib.base.common.utils.DeviceIds;

import org.json.JSONException;
import org.json.JSONObject;

public class OaidInfo implements Parcelable {

    /**
     * Starts at -1; merge overwrites it only with positive codes, so the default survives merges
     * from sources that never ran the SDK.
     */
    public int sdkInitResult = -1;
    public boolean supported = false;
    public String oaid = "";
    public String vaid = "";
    public String aaid = "";
    /**
     * -1 until set; like sdkInitResult, merge copies only positive values.
     */
    public long timeStamp = -1;
    public String sdkSign = "";

    public OaidInfo() {
    }

    public OaidInfo(JSONObject json) {
        // optInt yields 0 when the key is missing, so a restored record can hold 0 rather than -1.
        sdkInitResult = json.optInt("sdkInitResult");
        // The key "isSupport" matches the one toString writes, so a round trip keeps the flag.
        supported = json.optBoolean("isSupport");
        oaid = json.optString("oaid");
        vaid = json.optString("vaid");
        aaid = json.optString("aaid");
        timeStamp = json.optLong("timeStamp", -1L);
        sdkSign = json.optString("sdkSign", "");
    }

    /**
     * Builds "fingerprint_primaryId_secondaryId_envTag", using Build.VERSION.RELEASE when the
     * fingerprint is empty, and hashes it with HashUtils.digest. A change in any part makes
     * isSdkSignChanged return true.
     */
    public static String getSdkSign(Context context) {
        String fingerPrint = Build.FINGERPRINT;
        if (TextUtils.isEmpty(fingerPrint)) {
            fingerPrint = Build.VERSION.RELEASE;
        }
        String sign = fingerPrint + "_" + DeviceIds.getPrimaryId(context) + "_" + DeviceIds.getSecondaryId(context)
                + "_" + EnvInfo.getEnvTag();
        return HashUtils.digest(sign);
    }

    /**
     * 判断是否含有任一标识
     *
     * @return true - oaid、vaid、aaid 至少一个不为空， false - 全部为空
     */
    protected boolean hasAnyId() {
        return !(TextUtils.isEmpty(oaid) && TextUtils.isEmpty(vaid) && TextUtils.isEmpty(aaid));
    }

    /**
     * Non-empty strings and positive numbers from info replace the current ones. For example,
     * merging {oaid "", vaid "V", sdkInitResult -1} into {oaid "O", vaid ""} gives oaid "O", vaid
     * "V" and keeps the old sdkInitResult.
     */
    protected OaidInfo merge(OaidInfo info) {
        if (info == null) {
            // A null input changes nothing and returns null; the callers shown ignore the return
            // value.
            return null;
        }
        try {
            if(!TextUtils.isEmpty(info.oaid)){
                oaid = info.oaid;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if(!TextUtils.isEmpty(info.vaid)){
                this.vaid = info.vaid;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if(!TextUtils.isEmpty(info.aaid)){
                this.aaid = info.aaid;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (info.sdkInitResult > 0) {
                this.sdkInitResult = info.sdkInitResult;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        //是否支持只取决于 oaid 是否为空
        supported = !TextUtils.isEmpty(oaid);

        try {
            if (!TextUtils.isEmpty(info.sdkSign)) {
                sdkSign = info.sdkSign;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (info.timeStamp > 0) {
                this.timeStamp = info.timeStamp;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return this;
    }

    public boolean isSdkSignChanged(Context context) {
        // OaidHelper.shouldRequest uses this to decide whether a stored record must be fetched
        // again.
        return !TextUtils.equals(getSdkSign(context), sdkSign);
    }

    @Override
    public String toString() {
        // The keys must match the JSON constructor, because OaidPreferences stores this text and
        // parseOaidInfo reads it back.
        JSONObject json = new JSONObject();
        try {
            json.put("sdkInitResult", sdkInitResult);
            json.put("isSupport", supported);
            json.put("oaid", oaid);
            json.put("vaid", vaid);
            json.put("aaid", aaid);
            json.put("timeStamp", timeStamp);
            json.put("sdkSign", sdkSign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel field for field, or the values land in the
        // wrong fields across the binder.
        dest.writeInt(sdkInitResult);
        dest.writeInt(supported ? 1 : 0);
        dest.writeString(oaid);
        dest.writeString(vaid);
        dest.writeString(aaid);
        dest.writeLong(timeStamp);
        dest.writeString(sdkSign);
    }

    public void readFromParcel(Parcel source) {
        sdkInitResult = source.readInt();
        // The boolean travels as 1 or 0.
        supported = (source.readInt() > 0);
        oaid = source.readString();
        vaid = source.readString();
        aaid = source.readString();
        timeStamp = source.readLong();
        sdkSign = source.readString();
    }

    public OaidInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The binder uses this factory to rebuild instances sent through IOpenIdService and
     * VerifyCallback.
     */
    public static final Parcelable.Creator<OaidInfo> CREATOR = new Parcelable.Creator<OaidInfo>() {
        public OaidInfo createFromParcel(Parcel in) {
            return new OaidInfo(in);
        }

        public OaidInfo[] newArray(int size) {
            return new OaidInfo[size];
        }
    };
}
