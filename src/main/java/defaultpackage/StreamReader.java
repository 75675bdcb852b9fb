package defaultpackage;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bytes from a stream for VarintReader: a read that may end reports the end of input as
 * false, a read that may not end throws EOFException.
 */
public class StreamReader {

    private final InputStream in;

    public StreamReader(InputStream in) {
        this.in = in;
    }

    public boolean read(byte[] target, int offset, int length, boolean canEnd) throws IOException, InterruptedException {
        int done = 0;
        while (done < length) {
            int count = in.read(target, offset + done, length - done);
            if (count == -1) {
                if (canEnd && done == 0) {
                    return false;
                }
                throw new EOFException();
            }
            done += count;
        }
        return true;
    }

    public void readFully(byte[] target, int offset, int length) throws IOException, InterruptedException {
        read(target, offset, length, false);
    }
}
