package org.velreren.net.exception;

import java.net.UnknownHostException;

/**
 * A DNS lookup that failed (execution).
 */
public class DnsExecutionException extends UnknownHostException {
    public DnsExecutionException(String message) {
        super(message);
    }
}
