/*
 * Reads bytes from a ByteBuffer at its current position, advancing it, and reports end of stream
 * once none remain.
 */
package com.rentaren.xinwen.activity.crop.exif;

import java.io.InputStream;
import java.nio.ByteBuffer;

class ByteBufferInputStream extends InputStream {

    private ByteBuffer mBuf;

    public ByteBufferInputStream(ByteBuffer buf) {
        mBuf = buf;
    }

    @Override
    public int read() {
        // Masking maps a signed byte to 0..255, e.g. 0xFF becomes 255 rather than -1.
        return !mBuf.hasRemaining() ? -1 : mBuf.get() & 0xFF;
    }

    @Override
    public int read(byte[] bytes, int off, int len) {
        if (!mBuf.hasRemaining()) {
            return -1;
        }

        len = Math.min(len, mBuf.remaining());
        mBuf.get(bytes, off, len);
        return len;
    }
}
