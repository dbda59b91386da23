package org.velreren.net.exception;

import java.net.UnknownHostException;

/**
 * A DNS lookup that failed (interrupted).
 */
public class DnsInterruptedException extends UnknownHostException {
    public DnsInterruptedException(String message) {
        super(message);
    }
}
