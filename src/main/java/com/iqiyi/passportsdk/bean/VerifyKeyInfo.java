package com.iqiyi.passportsdk.bean;

/**
 * The key a safety inspection goes on with: the server's code and message, the plain token and
 * the token of a slide check.
 */
public class VerifyKeyInfo {
    private final String code;
    private final String msg;
    private final String token;
    private final String slideToken;

    public VerifyKeyInfo(String code, String msg, String token, String slideToken) {
        this.code = code;
        this.msg = msg;
        this.token = token;
        this.slideToken = slideToken;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public String getSlideToken() {
        return slideToken;
    }
}
