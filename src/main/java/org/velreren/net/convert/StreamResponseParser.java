/*
 * Decodes the body bytes with the given charset and passes the text, with the charset actually
 * used, to parseStream.
 */
package org.velreren.net.convert;

import java.nio.charset.Charset;

/**
 * A parser that reads the body as text.
 */
public abstract class StreamResponseParser<T> implements ResponseParser<T> {

    public abstract T parseStream(String content, String charset) throws Exception;

    @Override
    public T parse(byte[] data, String charset) throws Exception {
        // A null or empty charset means UTF-8 and a null body means "". An unknown charset name
        // makes Charset.forName throw out of parse.
        String cs = charset == null || charset.isEmpty() ? "UTF-8" : charset;
        return parseStream(data == null ? "" : new String(data, Charset.forName(cs)), cs);
    }
}
