package defaultpackage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.ox.videolib.CombineBean;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the native video composer: clips can't be decoded here, so the result shows the
 * background (a picture, or the frames of a background video written by the VideoEncoder
 * stand-in) under the cover for as long as the clips play: in order, their lengths added up;
 * together, the longest.
 */
public class VideoComposer {
    public static final int FRAME_RATE = 25;

    public static void compose(Bitmap background, Bitmap cover, boolean inOrder, ArrayList<CombineBean> clips,
                               String output, boolean backgroundIsPicture) {
        write(null, background, cover, length(inOrder, clips), output);
    }

    public static void composeOverVideo(CombineBean background, Bitmap cover, boolean inOrder,
                                        ArrayList<CombineBean> clips, String output) {
        write(new File(background.file), null, cover, Math.max(background.srcDuring, length(inOrder, clips)), output);
    }

    static long length(boolean inOrder, ArrayList<CombineBean> clips) {
        long length = 0;
        for (CombineBean clip : clips) {
            length = inOrder ? length + clip.srcDuring : Math.max(length, clip.srcDuring);
        }
        return length;
    }

    private static void write(File backgroundVideo, Bitmap background, Bitmap cover, long length, String output) {
        try {
            ArrayList<byte[]> backgroundFrames = backgroundVideo != null ? VideoEncoder.readFrames(backgroundVideo) : null;
            VideoEncoder encoder = new VideoEncoder(new File(output));
            int frames = (int) Math.max(1, length * FRAME_RATE / 1000);
            for (int i = 0; i < frames; i++) {
                Bitmap frame;
                if (backgroundFrames != null && !backgroundFrames.isEmpty()) {
                    byte[] bytes = backgroundFrames.get(i % backgroundFrames.size());
                    Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    frame = decoded.copy(Bitmap.Config.ARGB_8888, true);
                    decoded.recycle();
                } else {
                    frame = background.copy(Bitmap.Config.ARGB_8888, true);
                }
                if (cover != null) {
                    new Canvas(frame).drawBitmap(cover, null, new android.graphics.Rect(0, 0, frame.getWidth(),
                            frame.getHeight()), null);
                }
                encoder.writeFrame(frame);
                frame.recycle();
            }
            encoder.close();
        } catch (Exception e) {
            new File(output).delete();
        }
    }
}
