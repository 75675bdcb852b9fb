package defaultpackage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads thumbnails of local photos and videos off the UI thread into a memory cache keyed by
 * path, and shows them in image views on the UI thread.
 */
public class MediaThumbnailLoader {
    private static final int THUMBNAIL_SIZE = 256;
    private static MediaThumbnailLoader instance;

    private final BitmapMemoryCache bitmapCache =
            new BitmapMemoryCache((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> requests = new WeakHashMap<>();

    public static synchronized MediaThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new MediaThumbnailLoader();
        }
        return instance;
    }

    public BitmapMemoryCache getBitmapCache() {
        return bitmapCache;
    }

    /**
     * Shows the thumbnail of path in view; duration > 0 marks a video, whose first frame is
     * shown. With useCache the memory cache is read and filled.
     */
    public void displayImage(final String path, final long duration, final ImageView view, final boolean useCache) {
        requests.put(view, path);
        Bitmap cached = useCache ? bitmapCache.get(path) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        load(path, 0, duration > 0, useCache, new Callback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (path.equals(requests.get(view))) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    /** Decodes the thumbnail on a worker thread and hands it to callback on the UI thread. */
    Future<?> load(final String path, final int degree, final boolean video, final boolean useCache,
                   final Callback callback) {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeThumbnail(path, degree, video);
                if (bitmap == null) {
                    return;
                }
                if (useCache) {
                    bitmapCache.put(path, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(bitmap);
                    }
                });
            }
        });
    }

    /** A photo subsampled to about THUMBNAIL_SIZE, or a video's first frame, turned by degree. */
    static Bitmap decodeThumbnail(String path, int degree, boolean video) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = video ? null : decodeSampled(path);
        if (bitmap == null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        if (bitmap != null && degree % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    private static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    interface Callback {
        void onLoaded(Bitmap bitmap);
    }
}
