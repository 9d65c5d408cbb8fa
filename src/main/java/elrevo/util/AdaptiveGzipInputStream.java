/*
 * Wraps a stream and decompresses it only when its first two bytes match the GZIP header;
 * isCompressed reports which case applied.
 */
package elrevo.util;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class AdaptiveGzipInputStream extends FilterInputStream {
    public AdaptiveGzipInputStream(InputStream input) throws IOException {
        // The wrapped stream is only known after peeking, so it is assigned at the end.
        super(null);

        if (!input.markSupported()) {
            input = new BufferedInputStream(input);
        }

        // mark/reset returns the two peeked bytes, so the decoder or caller still sees the header.
        input.mark(2);

        int magic = input.read();

        magic <<= 8;
        magic |= input.read();

        input.reset();

        // GZIP magic header
        if (magic == 0x1f8b) {
            input = new GZIPInputStream(input);

            this.compressed = true;
        } else {
            this.compressed = false;
        }

        this.in = input;
    }

    private final boolean compressed;

    public boolean isCompressed() {
        return this.compressed;
    }
}
