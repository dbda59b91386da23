/*
 * Checked exception for fingerprint failures, carrying only a detail message.
 */
package com.velreren.security.fingerprint.exception;

public class FingerprintException extends Exception {

    public FingerprintException(String detailMessage) {
        super(detailMessage);
    }
}
