/*
 * Wraps an InputStream and passes every read, skip, mark and reset call through to it. It counts
 * in _position how many bytes have been consumed through this wrapper. mark saves that count and
 * reset restores it, which keeps the count in step with the wrapped stream's own position.
 */
package com.zenvonor.utilities;

import java.io.IOException;
import java.io.InputStream;

public class PartialInputStream extends InputStream {

    private volatile InputStream _stream;
    private int _start;
    private int _length;
    /**
     * Starts at zero when the wrapper is created, not at the start offset.
     */
    private int _position;
    private int _mark;

    public PartialInputStream(InputStream stream, int start, int length) throws IOException {
        _stream = stream;
        _start = start;
        _length = length;
    }

    private int getMaxPosition() {
        return _start + _length;
    }

    @Override
    public int read() throws IOException {
        int result = _stream.read();
        // A result of -1 means end of stream and is not counted.
        if (result >= 0) {
            _position++;
        }
        return result;
    }

    @Override
    public int read(byte[] b) throws IOException {
        int result = _stream.read(b);
        // A result of 0 or -1 leaves the count unchanged.
        if (result > 0) {
            _position += result;
        }
        return result;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int result = _stream.read(b, off, len);
        if (result > 0) {
            _position += result;
        }
        return result;
    }

    @Override
    public long skip(long skip) throws IOException {
        long result = _stream.skip(skip);
        if (result > 0) {
            _position += result;
        }
        return result;
    }

    @Override
    public int available() throws IOException {
        return _stream.available();
    }

    @Override
    public void close() throws IOException {
        _stream.close();
    }

    @Override
    public synchronized void mark(int readLimit) {
        _stream.mark(readLimit);
        // Reading 10 bytes, marking, then reading 5 more leaves _position at 15; reset returns it
        // to 10.
        _mark = _position;
    }

    @Override
    public synchronized void reset() throws IOException {
        // Checked before touching the wrapped stream, so _position stays unchanged when marks are
        // unsupported.
        if (!markSupported()) {
            throw new IOException("Mark not supported.");
        }
        
        _stream.reset();
        _position = _mark;
    }

    @Override
    public boolean markSupported() {
        return _stream.markSupported();
    }
}
