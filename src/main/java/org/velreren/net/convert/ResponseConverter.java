package org.velreren.net.convert;

/**
 * A parser chosen by result type when the request brings none.
 */
public interface ResponseConverter<T> extends ResponseParser<T> {
}
