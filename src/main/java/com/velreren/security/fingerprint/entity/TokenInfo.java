/*
 * Wraps one string, set at construction and read back through getValue.
 */
package com.velreren.security.fingerprint.entity;

public class TokenInfo extends InfoBase {

    private String value;

    public TokenInfo(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
