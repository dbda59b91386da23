package com.velreren.net;

/**
 * Turns a response body into the request's result type.
 */
public interface Decoder<T> {
    T decode(byte[] data, String charsetName) throws Exception;
}
