package org.velreren.net.exception;

import java.io.IOException;

/**
 * A request that could not be built, e.g. a body that could not be encoded.
 */
public class RequestException extends IOException {
    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
