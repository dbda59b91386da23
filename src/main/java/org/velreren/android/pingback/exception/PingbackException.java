/*
 * Unchecked exception; AbstractPingbackProcessor creates one to log a missing context or missing
 * delegate.
 */
package org.velreren.android.pingback.exception;

public class PingbackException extends RuntimeException {

    public PingbackException(String message) {
        super(message);
    }

    public PingbackException(Exception e) {
        super(e);
    }

    public PingbackException(String message, Exception e) {
        super(message, e);
    }
}
