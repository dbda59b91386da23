/*
 * Replaces ByteArrayOutputStream's buffer with one borrowed from a ByteArrayPool and hands it back
 * on close.
 */
package org.velreren.net.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A byte output stream whose buffer comes from, and goes back to, a ByteArrayPool.
 */
public class PooledByteStream extends ByteArrayOutputStream {
    private final ByteArrayPool pool;

    public PooledByteStream(ByteArrayPool pool, int size) {
        // Passing 0 avoids allocating a buffer that is replaced at once; the pooled buffer is at
        // least 256 bytes.
        super(0);
        this.pool = pool;
        this.buf = pool.get(Math.max(size, 256));
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) {
        if (count + len > buf.length) {
            // Grows to twice the needed size: count 200 plus len 100 in a 256-byte buffer asks the
            // pool for 600.
            byte[] newBuf = pool.get((count + len) * 2);
            System.arraycopy(buf, 0, newBuf, 0, count);
            pool.returnBuf(buf);
            buf = newBuf;
        }
        super.write(b, off, len);
    }

    @Override
    public synchronized String toString() {
        // Decodes only the first count bytes, since a pooled buffer may hold older data past them.
        return new String(buf, 0, count, StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        pool.returnBuf(buf);
        // The returned buffer now belongs to the pool, so this stream drops its reference.
        buf = new byte[0];
        count = 0;
    }
}
