package com.huawei.hwdetectrepair.remotelog.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Encapsulates InputStream-derived classes to implement limitation on the maximum length of read-in.
 *
 */
public class LimitInputStream extends InputStream {
    /**
     * -1 is the InputStream end-of-stream value, returned once the limit is reached.
     */
    private static final int CODE = -1;
    private final InputStream mInputStream;
    private final long mMaxBytes;
    private long mCurrentPosition = 0;

    /**
     * construction method
     *
     * @param inputStream input stream
     * @param maxBytes maximum length
     * @throws IOException stream error
     */
    public LimitInputStream(InputStream inputStream, long maxBytes) throws IOException {
        // Failing in the constructor means read never has to check for null.
        if (inputStream == null) {
            throw new IOException("input stream is null");
        }
        mInputStream = inputStream;

        // maxBytes smaller than zero, return max long mean no limit
        mMaxBytes = maxBytes < 0 ? Long.MAX_VALUE : maxBytes;
    }

    @Override
    public int read() throws IOException {
        // Only the single-byte read is overridden. InputStream's bulk reads call it byte by byte,
        // so the limit covers them too. Callers see the limit as a normal end of stream.
        if (mCurrentPosition >= mMaxBytes) {
            return CODE;
        }
        int current = mInputStream.read();
        // Counts calls, not bytes returned: a read that hits the real end is counted as well.
        mCurrentPosition++;
        return current;
    }
}
