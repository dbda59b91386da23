package com.velreren.network.error;

/**
 * A request that got no usable answer: the HTTP status (0 when no response came), the error code
 * the network library gives it, and its message.
 */
public class NetworkError extends Exception {
    public final int statusCode;
    public final int errorCode;
    public final String errorMessage;

    public NetworkError(int statusCode, int errorCode, String errorMessage, Throwable cause) {
        super(errorMessage, cause);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
