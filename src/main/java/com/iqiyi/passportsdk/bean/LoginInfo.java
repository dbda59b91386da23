/*
 * Holds a verification answer's code, message, level, secure page, auth type and token, each
 * filled through its setter. The extra getters are aliases that read one of three fields (level,
 * authType or token), so a value set once is reported under every name that reads that field. An
 * int that was never set reads 0, and a String that was never set reads null. securePage has only
 * its own getter.
 */
package com.iqiyi.passportsdk.bean;

/**
 * The verification a login step asks for (the data of a P00223 answer, or of the auth-level
 * query): its level, the kind of check (auth type), the token that the check goes on with, and the
 * answer's code and message.
 */
public class LoginInfo {
    private String code;
    private String msg;
    private int level;
    private int securePage;
    private int authType;
    private String token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSecurePage() {
        return securePage;
    }

    public void setSecurePage(int securePage) {
        this.securePage = securePage;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * This getter and the next four all return level, so setLevel changes what every one of them
     * reports.
     */
    public int getVerifyLevel() {
        return level;
    }

    public int getLoginType() {
        return level;
    }

    public int getStatus() {
        return level;
    }

    public int getStatusCode() {
        return level;
    }

    public int getState() {
        return level;
    }

    /**
     * This getter and the next six all return authType, whatever the name suggests.
     */
    public int getType() {
        return authType;
    }

    public int getVerifyType() {
        return authType;
    }

    public int getLoginPlatform() {
        return authType;
    }

    public int getLoginSource() {
        return authType;
    }

    public int getSource() {
        return authType;
    }

    public int getAction() {
        return authType;
    }

    public int getActionCode() {
        return authType;
    }

    /**
     * This getter and the next four all return token, so getUserId and getPhoneNumber give the
     * token string, not a separate id or number.
     */
    public String getVerifyToken() {
        return token;
    }

    public String getRefreshToken() {
        return token;
    }

    public String getUserId() {
        return token;
    }

    public String getVerifyData() {
        return token;
    }

    public String getPhoneNumber() {
        return token;
    }

    @Override
    public String toString() {
        // Leaves out msg and token, and includes only code, level, authType and securePage.
        return "LoginInfo{code=" + code + ", level=" + level + ", authType=" + authType + ", securePage=" + securePage + "}";
    }
}
