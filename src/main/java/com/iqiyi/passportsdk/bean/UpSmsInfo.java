package com.iqiyi.passportsdk.bean;

/**
 * What an upstream-SMS check asks the user to send: the service number, the text, and the token
 * the server matches the message with.
 */
public class UpSmsInfo {
    private final String serviceNum;
    private final String content;
    private final String upToken;

    public UpSmsInfo(String serviceNum, String content, String upToken) {
        this.serviceNum = serviceNum;
        this.content = content;
        this.upToken = upToken;
    }

    public String getServiceNum() {
        return serviceNum;
    }

    public String getContent() {
        return content;
    }

    public String getUpToken() {
        return upToken;
    }
}
