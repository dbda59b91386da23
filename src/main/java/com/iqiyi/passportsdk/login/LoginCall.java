package com.iqiyi.passportsdk.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A login asked for from outside the login pages (a scanned QR code, a sibling app, a web page),
 * handed to the authorization page as its "INTENT_LOGINCALL" extra: what kind it is (loginType:
 * 0 QR confirm, 1 log in on the phone, 2 new device, 3 a third-party app, 6 a scanned device's
 * login), the token it carries (sessionKey), the page to open afterwards (target) and what the page
 * shows.
 */
public class LoginCall implements Parcelable {
    public int loginType;
    public String target;
    public String sessionKey;
    public String sourceKey;
    public String message;
    public String appName;
    public String iconUrl;
    public boolean cacheFlag;

    public LoginCall() {
    }

    protected LoginCall(Parcel in) {
        loginType = in.readInt();
        target = in.readString();
        sessionKey = in.readString();
        sourceKey = in.readString();
        message = in.readString();
        appName = in.readString();
        iconUrl = in.readString();
        cacheFlag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(loginType);
        dest.writeString(target);
        dest.writeString(sessionKey);
        dest.writeString(sourceKey);
        dest.writeString(message);
        dest.writeString(appName);
        dest.writeString(iconUrl);
        dest.writeByte((byte) (cacheFlag ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginCall> CREATOR = new Creator<LoginCall>() {
        @Override
        public LoginCall createFromParcel(Parcel in) {
            return new LoginCall(in);
        }

        @Override
        public LoginCall[] newArray(int size) {
            return new LoginCall[size];
        }
    };
}
