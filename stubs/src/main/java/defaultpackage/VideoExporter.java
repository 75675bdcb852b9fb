package defaultpackage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ox.gpuimage.GPUImageFilter;
import com.ox.gpuimage.GPUImageNormalBlendFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GPU video exporter: frames are drawn on a canvas instead of through GL and
 * written with the VideoEncoder stand-in. A frame source supplies each frame (or, over an input
 * video, an overlay); a blend filter lays its picture over the frame; other filters leave the
 * frame as it is.
 */
public class VideoExporter {

    public static void recordFrameSource(File file, FrameSourceFilter source, int width, int height, int frames,
                                         int duration, VideoEncoder.EncodeCallback callback) {
        List<GPUImageFilter> filters = new ArrayList<>();
        filters.add(source);
        recordFrames(file, filters, width, height, frames, duration, callback);
    }

    /**
     * frames frames spread evenly over duration milliseconds.
     */
    public static void recordFrames(File file, List<GPUImageFilter> filters, int width, int height, int frames,
                                    int duration, VideoEncoder.EncodeCallback callback) {
        try {
            VideoEncoder encoder = new VideoEncoder(file);
            for (int i = 0; i < Math.max(1, frames); i++) {
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                render(new Canvas(frame), filters, (long) i * duration / Math.max(1, frames), width, height);
                encoder.writeFrame(frame);
                frame.recycle();
            }
            encoder.close();
            callback.onSuccess(file);
        } catch (Exception e) {
            callback.onFailed();
        }
    }

    /**
     * Every frame of input with the filters laid over it, into output.
     */
    public static void applyFilters(File input, boolean keepAudio, File output, List<GPUImageFilter> filters,
                                    VideoEncoder.EncodeCallback callback) {
        try {
            ArrayList<byte[]> frames = VideoEncoder.readFrames(input);
            VideoEncoder encoder = new VideoEncoder(output);
            for (int i = 0; i < frames.size(); i++) {
                Bitmap decoded = BitmapFactory.decodeByteArray(frames.get(i), 0, frames.get(i).length);
                Bitmap frame = decoded.copy(Bitmap.Config.ARGB_8888, true);
                decoded.recycle();
                render(new Canvas(frame), filters, i * 1000L / VideoComposer.FRAME_RATE, frame.getWidth(), frame.getHeight());
                encoder.writeFrame(frame);
                frame.recycle();
            }
            encoder.close();
            callback.onSuccess(output);
        } catch (Exception e) {
            callback.onFailed();
        }
    }

    private static void render(Canvas canvas, List<GPUImageFilter> filters, long position, int width, int height) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Rect dest = new Rect(0, 0, width, height);
        for (GPUImageFilter filter : filters) {
            Bitmap layer = null;
            boolean recycle = false;
            if (filter instanceof FrameSourceFilter) {
                layer = ((FrameSourceFilter) filter).getFrameBitmap(position);
                recycle = ((FrameSourceFilter) filter).isNeedRecycle();
            } else if (filter instanceof GPUImageNormalBlendFilter) {
                layer = ((GPUImageNormalBlendFilter) filter).getBitmap();
            }
            if (layer != null && !layer.isRecycled()) {
                canvas.drawBitmap(layer, null, dest, paint);
                if (recycle) {
                    layer.recycle();
                }
            }
        }
    }
}
