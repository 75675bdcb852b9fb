package defaultpackage;

import java.io.IOException;

/**
 * Reads variable length integers whose length is encoded by the position of
 * the highest set bit in the first byte.
 */
final class VarintReader {

    /**
     * Bitmasks used to detect a corresponding length field
     */
    private static final long[] BIT_MASKS = { 0x80, 0x40, 0x20, 0x10, 0x8, 0x4, 0x2, 0x1 };

    private int state;
    private int length;
    private final byte[] buffer = new byte[8];

    public VarintReader() {
    }

    public void reset() {
        state = 0;
        length = 0;
    }

    /**
     * Reads a varint from the given input.
     *
     * @param input          the stream where this function reads from.
     * @param canEnd         passed on when reading the first byte.
     * @param stripLengthBit If true, strips the bit indicating its length.
     * @param maxLength      The maximum allowed length for this element. -2
     *                       will be returned if the parsed integer is longer
     *                       than maxLength.
     * @return the value of the varint, -1 if the first byte could not be
     * read, or -2 if the varint is longer than maxLength.
     */
    public long readVarint(StreamReader input, boolean canEnd,
                           boolean stripLengthBit, int maxLength) throws IOException, InterruptedException {
        long result;
        if (this.state == 0) {
            // Parse the first byte.
            if (!input.read(buffer, 0, 1, canEnd)) {
                return -1L;
            }

            this.length = findLengthMask(buffer[0] & 0xFF);
            if (this.length == -1) {
                throw new IllegalStateException("No valid varint length mask found");
            }

            this.state = 1;
        }
        if (this.length <= maxLength) {
            if (this.length != 1) {
                input.readFully(buffer, 1, this.length - 1);
            }
            result = decodeValue(buffer, length, stripLengthBit);
        } else {
            result = -2L;
        }
        this.state = 0;
        return result;
    }

    /**
     * Returns the size of the varint that was parsed by the most recent
     * call to {@link #readVarint(StreamReader,boolean,boolean,int)}.
     */
    public int getLength() {
        return length;
    }

    /**
     * Decode the length of the varint value, or -1 if it is invalid.
     */
    public static int findLengthMask(int firstByte) {
        // See how many remaining octets we have.
        for (int i = 0; i < BIT_MASKS.length; i++) {
            if ((BIT_MASKS[i] & firstByte) != 0) {
                return i + 1;
            }
        }

        return -1;
    }

    /**
     * Assembles the value from the buffer, optionally removing the length prefix.
     */
    public static long decodeValue(byte[] buffer, int length, boolean removeLengthMask) {
        long value = (long) (buffer[0] & 0xFF);
        if (removeLengthMask) {
            value &= ~BIT_MASKS[length - 1];
        }
        for (int i = 1; i < length; i++) {
            value <<= 8;
            value |= (long) (buffer[i] & 0xFF);
        }
        return value;
    }
}
