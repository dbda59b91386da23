package org.velreren.net.convert;

/**
 * Makes the converter for a result type, or null when it has none for that type.
 */
public interface ResponseConverterFactory {
    ResponseConverter<?> createConverter(Class<?> type);
}
