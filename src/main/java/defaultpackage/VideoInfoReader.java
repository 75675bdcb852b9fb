package defaultpackage;

import android.media.MediaMetadataRetriever;

import com.melbera.camera.model.BitmapBean;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the size and length of a collage's video and GIF sources into their beans.
 */
public class VideoInfoReader {

    /**
     * Width and height as shown (turned when the video is rotated) and the length in
     * milliseconds; unknown values stay as they were.
     */
    public static void readVideoInfo(BitmapBean bean) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(bean.path);
            int width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), bean.width);
            int height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), bean.height);
            int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
            bean.width = rotation % 180 == 0 ? width : height;
            bean.height = rotation % 180 == 0 ? height : width;
            bean.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), (int) bean.duration);
        } catch (RuntimeException e) {
            // not a readable video: the bean keeps what it had
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The GIF's screen size and the sum of its frame delays (a delay under 20 ms counts as
     * 100 ms, as browsers play it).
     */
    public static void readGifInfo(BitmapBean bean) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(bean.path)))) {
            byte[] header = new byte[6];
            in.readFully(header);
            if (header[0] != 'G' || header[1] != 'I' || header[2] != 'F') {
                return;
            }
            bean.width = readShort(in);
            bean.height = readShort(in);
            int flags = in.readUnsignedByte();
            in.skipBytes(2);
            skipColorTable(in, flags);
            long duration = 0;
            while (true) {
                int block = in.read();
                if (block == 0x21) {
                    int label = in.readUnsignedByte();
                    if (label == 0xF9) {
                        in.readUnsignedByte();
                        in.readUnsignedByte();
                        int delay = readShort(in) * 10;
                        duration += delay < 20 ? 100 : delay;
                        in.skipBytes(1);
                    }
                    skipSubBlocks(in);
                } else if (block == 0x2C) {
                    in.skipBytes(8);
                    skipColorTable(in, in.readUnsignedByte());
                    in.readUnsignedByte();
                    skipSubBlocks(in);
                } else {
                    break;
                }
            }
            if (duration > 0) {
                bean.duration = duration;
            }
        } catch (IOException e) {
            // not a readable GIF: the bean keeps what it had
        }
    }

    private static int readShort(DataInputStream in) throws IOException {
        return in.readUnsignedByte() | in.readUnsignedByte() << 8;
    }

    private static void skipColorTable(DataInputStream in, int flags) throws IOException {
        if ((flags & 0x80) != 0) {
            in.skipBytes(3 * (1 << ((flags & 7) + 1)));
        }
    }

    private static void skipSubBlocks(DataInputStream in) throws IOException {
        int size;
        while ((size = in.readUnsignedByte()) > 0) {
            in.skipBytes(size);
        }
    }
}
