package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reader of the resource files under /out. It decodes nothing: the bytes of the wrapped stream
 * are passed through unchanged, so the shipped resources are plain UTF-8.
 */
public final class DecodingStream extends InputStream {
    private final InputStream source;

    public DecodingStream(InputStream source) {
        this.source = source;
    }

    public int read() throws IOException {
        return source.read();
    }

    /**
     * The bulk read goes straight to the source, so a short count or -1 reaches the caller
     * unchanged.
     */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return source.read(buffer, offset, length);
    }
}
