package org.velreren.net.exception;

import java.net.UnknownHostException;

/**
 * A DNS lookup that failed (timeout).
 */
public class DnsTimeoutException extends UnknownHostException {
    public DnsTimeoutException(String message) {
        super(message);
    }
}
