/*
 * Keeps returned byte arrays in two lists, one in return order for eviction and one sorted by
 * length for lookup, and tracks their total size against sizeLimit. Both methods synchronize on
 * the pool.
 */
package org.velreren.net.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Reuses read buffers so that reading bodies does not allocate one per response; at most
 * sizeLimit bytes of buffers are kept.
 */
public class ByteArrayPool {
    private final List<byte[]> buffersByLastUse = new LinkedList<>();
    private final List<byte[]> buffersBySize = new ArrayList<>(64);
    private final int sizeLimit;
    private int currentSize = 0;

    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    public synchronized byte[] get(int len) {
        for (int i = 0; i < buffersBySize.size(); i++) {
            byte[] buf = buffersBySize.get(i);
            // The list is sorted ascending, so the first fit is the smallest buffer at least len
            // long; it can be larger than requested.
            if (buf.length >= len) {
                currentSize -= buf.length;
                buffersBySize.remove(i);
                buffersByLastUse.remove(buf);
                return buf;
            }
        }
        // When nothing fits, a fresh array is made; it does not count toward the limit until it
        // comes back.
        return new byte[len];
    }

    public synchronized void returnBuf(byte[] buf) {
        // Null buffers and buffers larger than the whole limit are dropped, not kept.
        if (buf == null || buf.length > sizeLimit) {
            return;
        }
        buffersByLastUse.add(buf);
        // A negative result encodes the insertion point as -(point) - 1; using that point keeps
        // the list sorted.
        int pos = Collections.binarySearch(buffersBySize, buf, (a, b) -> a.length - b.length);
        if (pos < 0) {
            pos = -pos - 1;
        }
        buffersBySize.add(pos, buf);
        currentSize += buf.length;
        // Evicts the oldest returned buffer first: with a limit of 1000 and 600 held, returning
        // 500 makes 1100, so the 600 buffer goes and 500 remain.
        while (currentSize > sizeLimit) {
            byte[] old = buffersByLastUse.remove(0);
            buffersBySize.remove(old);
            currentSize -= old.length;
        }
    }
}
