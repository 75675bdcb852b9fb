package defaultpackage;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the video encoder (a hardware codec): a video file here is the sequence of its
 * frames, each a JPEG preceded by its length. Readers get the frames back in order.
 */
public class VideoEncoder {

    public interface EncodeCallback {
        void onFailed();

        void onSuccess(File file);
    }

    private final DataOutputStream out;

    public VideoEncoder(File file) throws IOException {
        out = new DataOutputStream(new FileOutputStream(file));
    }

    public void writeFrame(Bitmap frame) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        out.writeInt(bytes.size());
        bytes.writeTo(out);
    }

    public void close() throws IOException {
        out.close();
    }

    /**
     * The JPEG frames of a file written by an encoder.
     */
    public static ArrayList<byte[]> readFrames(File file) throws IOException {
        ArrayList<byte[]> frames = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            while (true) {
                int length;
                try {
                    length = in.readInt();
                } catch (EOFException end) {
                    return frames;
                }
                byte[] frame = new byte[length];
                in.readFully(frame);
                frames.add(frame);
            }
        }
    }
}
