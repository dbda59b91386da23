/*
 * A mutable Serializable value holding one bound third-party session in four fields, filled
 * through the setters or copied from another instance.
 */
package com.iqiyi.passportsdk.account;

import java.io.Serializable;

/**
 * The third-party session a user's account is bound to: the platform type, its access token and
 * the user's id and name there.
 */
public class SessionInfo implements Serializable {
    /**
     * An int whose values are not defined here; it stays 0 until set.
     */
    private int type;
    private String accessToken;
    private String openUid;
    private String openUserName;

    public SessionInfo() {
    }

    /**
     * Copies all four fields one by one; a null argument leaves the object as the no-argument
     * constructor does, with type 0 and null strings.
     */
    public SessionInfo(SessionInfo other) {
        if (other != null) {
            type = other.type;
            accessToken = other.accessToken;
            openUid = other.openUid;
            openUserName = other.openUserName;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenUid() {
        return openUid;
    }

    public void setOpenUid(String openUid) {
        this.openUid = openUid;
    }

    public String getOpenUserName() {
        return openUserName;
    }

    public void setOpenUserName(String openUserName) {
        this.openUserName = openUserName;
    }
}
