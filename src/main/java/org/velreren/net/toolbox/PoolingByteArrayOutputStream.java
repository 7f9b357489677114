package org.velreren.net.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A ByteArrayOutputStream whose buffers come from, and go back to, a ByteArrayPool.
 */
public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {

    private static final int DEFAULT_SIZE = 256;

    private final ByteArrayPool mPool;

    /**
     * @param size the expected length; a negative (unknown) one starts with a small buffer
     */
    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        mPool = pool;
        buf = mPool.getBuf(Math.max(size, DEFAULT_SIZE));
    }

    @Override
    public void close() throws IOException {
        mPool.returnBuf(buf);
        buf = null;
        super.close();
    }

    private void expand(int i) {
        if (count + i <= buf.length) {
            return;
        }
        byte[] newBuf = mPool.getBuf((count + i) * 2);
        System.arraycopy(buf, 0, newBuf, 0, count);
        mPool.returnBuf(buf);
        buf = newBuf;
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        expand(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        expand(1);
        super.write(oneByte);
    }
}
