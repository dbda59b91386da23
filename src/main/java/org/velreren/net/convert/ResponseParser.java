package org.velreren.net.convert;

/**
 * Turns a response body into the request's result type.
 */
public interface ResponseParser<T> {
    T parse(byte[] data, String charset) throws Exception;

    /**
     * A parsed result the business code does not accept is delivered as an error.
     */
    default boolean isSuccessData(T result) {
        return true;
    }
}
