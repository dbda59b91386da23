package org.velreren.net.body;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Raw bytes; the content type is the given type followed by the charset
 * (e.g. "application/json; charset=" and "UTF-8").
 */
public class ByteArrayBody implements RequestBody2 {
    private final byte[] bytes;
    private final String contentType;
    private final String charset;

    public ByteArrayBody(byte[] bytes, String contentType, String charset) {
        this.bytes = bytes == null ? new byte[0] : bytes;
        this.contentType = contentType;
        this.charset = charset;
    }

    @Override
    public String getCharset() {
        return charset;
    }

    @Override
    public String getContentType() {
        return contentType + (charset == null ? "" : charset);
    }

    @Override
    public RequestBody create() {
        return RequestBody.create(MediaType.parse(getContentType()), bytes);
    }
}
