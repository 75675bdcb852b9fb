/*
 * Loads bitmaps for gallery views on a pool of four worker threads and applies them to the views
 * on the main thread. display tags the view with the bean's URI and either posts a cached bitmap
 * straight to ImageHandler or submits a DisplayTask, which decodes or loads the bitmap, caches it
 * and posts a loaded or failed message. ImageHandler runs on the main looper and touches a view
 * only while its tag still equals the message's URI, laying the bitmap out by view type or showing
 * a broken placeholder. Separate locks guard the cache, the executor and the pending-task map.
 * After release, lookups return null and display submits nothing.
 */
package defaultpackage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melbera.camera.R;
import com.melbera.camera.model.BitmapBean;
import com.melbera.camera.ui.image.BitmapImageView;
import com.melbera.camera.ui.image.PicturePreviewActivity;
import com.melbera.camera.ui.image.PlayImageView;
import com.melbera.camera.ui.image.VideoImageView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    /**
     * Message.what codes that handleMessage dispatches on; sendResult carries the first two and
     * sendResize the third.
     */
    public final int whatLoaded = 100;
    public final int whatFailed = 101;
    public final int whatResized = 102;
    /**
     * Access-ordered map capped at maxPending entries, so its last entry is the one touched most
     * recently.
     */
    public LinkedHashMap<Uri, Runnable> pendingTasks;
    protected ExecutorService executor;
    /**
     * Keyed by URI and sized in bytes, so the limit set in initialize is a byte budget.
     */
    protected LruCache<Uri, Bitmap> bitmapCache;
    protected ImageHandler handler;
    protected Object cacheLock = new Object();
    protected Object executorLock = new Object();
    /**
     * Passed to the LinkedHashMap constructor, so get and put on pendingTasks move the touched key
     * to the end.
     */
    protected boolean accessOrder = true;
    /**
     * Read only once, when initialize builds the pool.
     */
    protected int threadCount = 4;
    /**
     * Used as the map's initial capacity and re-read by removeEldestEntry on every insertion.
     */
    public int maxPending = 4;
    public Object taskLock = new Object();

    public ImageLoader() {
        initialize();
    }

    protected void initialize() {
        // 10 * 1024 * 1024 = 10,485,760 bytes; a 1920x1080 bitmap at 4 bytes per pixel takes about
        // 8,294,400, so only one such bitmap fits.
        bitmapCache = new LruCache(10 * 1024 * 1024) {

            @Override
            protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
                onEntryRemoved(evicted, (Uri) key, (Bitmap) oldValue, (Bitmap) newValue);
            }

            @Override
            @SuppressLint("NewApi")
            protected int sizeOf(Object key, Object value) {
                return this.sizeOfBitmap((Uri) key, (Bitmap) value);
            }

            @SuppressLint("NewApi")
            protected int sizeOfBitmap(Uri key, Bitmap value) {
                // Row bytes times height gives the bitmap's byte count, matching the cache's byte
                // budget.
                return value.getRowBytes() * value.getHeight();
            }

            protected void onEntryRemoved(boolean evicted, Uri key, Bitmap oldValue, Bitmap newValue) {
                // LruCache's default entryRemoved does nothing, so removed bitmaps are dropped
                // from the cache without being recycled.
                super.entryRemoved(evicted, key, oldValue, newValue);
            }

        };

        pendingTasks = new LinkedHashMap<Uri, Runnable>(maxPending, 1.0f, accessOrder) {
            private static final long serialVersionUID = 1L;

            // A pending display task for the same key is kept instead of being replaced.
            @Override
            public Runnable put(Uri key, Runnable value) {
                // The get also counts as an access, so a kept DisplayTask moves to the most-recent
                // end as well.
                Runnable existed = pendingTasks.get(key);
                if (existed != null && existed instanceof DisplayTask) {
                    return super.put(key, existed);
                } else {
                    return super.put(key, value);
                }
            }

            @Override
            protected boolean removeEldestEntry(Map.Entry<Uri, Runnable> eldest) {
                synchronized (taskLock) {
                    // Returning true after an insertion drops the least recently accessed entry;
                    // with maxPending 4, adding a fifth URI evicts the one touched longest ago.
                    if (size() > maxPending) {
                        return true;
                    }
                    return super.removeEldestEntry(eldest);
                }
            }
        };

        executor = Executors.newFixedThreadPool(threadCount);
        handler = new ImageHandler(Looper.getMainLooper());
    }

    public void removePending(Uri uri) {
        try {
            // Any error while removing is printed rather than thrown to the caller.
            synchronized (taskLock) {
                pendingTasks.remove(uri);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void display(BitmapBean bean, View view, LoadCallback callback) {
        // Tagging first lets the handler ignore results that arrive later for a URI this view no
        // longer shows.
        view.setTag(bean.uri);
        Bitmap bitmap = getCachedBitmap(bean.uri);
        if (bitmap == null) {
            synchronized (executorLock) {
                // Once release has shut the pool down, the request is dropped with no callback.
                if (!executor.isShutdown()) {
                    executor.execute(createDisplayTask(bean, view, callback));
                }
            }
        } else {
            // Even a cache hit goes through the handler, so the view is updated on the main
            // thread.
            handler.sendResult(bean, view, bitmap, whatLoaded);
        }
    }

    // Hook for subclasses; does nothing by default.
    public void onDownloadStarted(BitmapBean bean, LoadCallback callback) {
    }

    // Hook for subclasses; does nothing by default.
    public void onDisplayStarted(BitmapBean bean, View view, LoadCallback callback) {
    }

    // Removes and returns the most recently used pending task.
    protected Runnable pollPendingTask() {
        synchronized (taskLock) {
            Set<Uri> entities = pendingTasks.keySet();
            int size = entities.size();
            if (size == 0)
                return null;
            // LinkedHashMap gives no direct access to its tail, so the loop counts keys up to
            // size; with keys A, B, C it removes C on the third step.
            Iterator<Uri> iterator = entities.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                Uri uri = iterator.next();
                i++;
                if (i == size - 0) {
                    return pendingTasks.remove(uri);
                }
            }
            return null;
        }
    }

    /**
     * Subclasses can override these factories to supply their own task types.
     */
    protected DisplayTask createDisplayTask(BitmapBean bean, View view, LoadCallback callback) {
        return new DisplayTask(bean, view, callback);
    }

    protected DownloadTask createDownloadTask(BitmapBean bean, LoadCallback callback) {
        return new DownloadTask(bean, callback);
    }

    protected void cacheBitmap(Uri key, Bitmap bitmap) {
        synchronized (cacheLock) {
            // Only the first bitmap stored for a key is kept; a later one for the same key is not
            // cached. The nested lookup reenters cacheLock, which Java monitors allow.
            if (bitmapCache != null && getCachedBitmap(key) == null)
                if (key != null && bitmap != null) {
                    bitmapCache.put(key, bitmap);
                }
        }
    }

    public Bitmap getCachedBitmap(Uri key) {
        synchronized (cacheLock) {
            // Returns null once release has cleared the cache; a hit also marks the entry most
            // recently used.
            return bitmapCache == null ? null : bitmapCache.get(key);
        }
    }

    public void release() {
        try {
            synchronized (cacheLock) {
                // Looping over a snapshot lets entries be removed from the live cache without
                // disturbing the iteration.
                Map<Uri, Bitmap> entities = bitmapCache.snapshot();
                Set<Uri> keys = entities.keySet();
                for (Uri key : keys) {
                    if (key != null) {
                        Bitmap bitmap = bitmapCache.remove(key);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
                bitmapCache.evictAll();
                // With the cache null, later cacheBitmap calls store nothing and lookups return
                // null.
                bitmapCache = null;
            }
            synchronized (executorLock) {
                // shutdownNow interrupts running tasks and discards queued ones.
                executor.shutdownNow();
            }
            synchronized (taskLock) {
                pendingTasks.clear();
            }
            System.gc();
            // Drops result messages still waiting in the main-thread queue.
            handler.removeCallbacksAndMessages(null);
        } catch (Throwable e) {
            System.gc();
        }
    }

    /**
     * Carries a load result inside Message.obj; the bitmap is null for failed and resize messages.
     */
    public class ImageMessage {
        BitmapBean bean;
        View view;
        Bitmap bitmap;

        protected ImageMessage() {
        }
    }

    public class DisplayTask implements Runnable {
        public BitmapBean bean;
        View view;
        LoadCallback callback;

        public DisplayTask(BitmapBean bean, View view, LoadCallback callback) {
            this.bean = bean;
            this.callback = callback;
            this.view = view;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            // Only the image branch is handed the handler and view; other media go through
            // loadBitmap.
            if (MediaType.isImage(bean.type)) {
                bitmap = ScreenSize.decodeBitmap(bean, callback, handler, view);
            } else {
                bitmap = ScreenSize.loadBitmap(bean);
            }
            if (bitmap == null) {
                // The failure message goes to the handler first, then the callback runs on this
                // worker thread, not the main thread.
                handler.sendResult(bean, view, null, whatFailed);
                if (callback != null) {
                    callback.onLoadFailed(bean);
                }
            } else {
                // Caching before posting lets a later display call for the same URI hit the cache.
                cacheBitmap(bean.uri, bitmap);
                handler.sendResult(bean, view, bitmap, whatLoaded);
            }
        }
    }

    /**
     * Performs the same load with no view, so it only fills the cache and posts no UI message.
     */
    public class DownloadTask implements Runnable {
        public BitmapBean bean;
        LoadCallback callback;

        public DownloadTask(BitmapBean bean, LoadCallback callback) {
            this.bean = bean;
            this.callback = callback;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            if (MediaType.isImage(bean.type)) {
                bitmap = ScreenSize.decodeBitmap(bean, callback, null, null);
            } else {
                bitmap = ScreenSize.loadBitmap(bean);
            }
            if (bitmap == null) {
                if (callback != null) {
                    callback.onLoadFailed(bean);
                }
            } else {
                cacheBitmap(bean.uri, bitmap);
            }
        }
    }

    public class ImageHandler extends Handler {

        public ImageHandler(Looper looper) {
            super(looper);

        }

        @Override
        public void handleMessage(Message msg) {

            // Every branch returns, so the loop body runs at most once per message.
            while (true) {

                if (msg.what == whatLoaded) {
                    ImageMessage message = (ImageMessage) msg.obj;
                    Bitmap bitmap = message.bitmap;
                    final View view = message.view;
                    Uri uri = message.bean.uri;
                    // Both senders of the loaded code pass a non-null bitmap.
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();

                    float scale = 1.0f;
                    // A view reused for another URI has a different tag, so its stale result is
                    // skipped.
                    if (view.getTag().equals(uri)) {
                        if (view instanceof BitmapImageView) {
                            BitmapImageView specialView = (BitmapImageView) view;

                            // For 90 and 270 degree images, scale makes the rotated bitmap fit;
                            // with a 1080x1920 screen and a 1920x1080 bitmap, 1.78 >= 0.5625,
                            // scaleW = 1080, scaleH = 608, 608/1080 >= 0.5625, so scale =
                            // 1080/608, about 1.78. For 0 and 180 degrees, scale stays 1.
                            if (message.bean.degree == 90 || message.bean.degree == 270) {
                                if ((w * 1.0f / h) >= (PicturePreviewActivity.screenWidth * 1.0f / PicturePreviewActivity.screenHeight)) {

                                    int scaleW = PicturePreviewActivity.screenWidth;
                                    int scaleH = (int) ((1.0f * scaleW / w) * h + 0.5f);

                                    if ((scaleH * 1.0f / scaleW) >= (PicturePreviewActivity.screenWidth * 1.0f / PicturePreviewActivity.screenHeight)) {
                                        // 高满屏
                                        scale = (PicturePreviewActivity.screenWidth * 1.0f / scaleH);

                                    } else {
                                        // 宽满屏，根据逆时针90度，高还要比宽长
                                        scale = (PicturePreviewActivity.screenHeight * 1.0f / scaleW);
                                    }
                                } else {
                                    // 高满屏
                                    int scaleH = PicturePreviewActivity.screenHeight;
                                    // With a 1000x2000 bitmap on the same screen, 0.5 < 0.5625, so
                                    // scaleH = 1920, scaleW = 960, and 2.0 >= 0.5625 gives scale =
                                    // 1080/1920 = 0.5625.
                                    int scaleW = (int) ((1.0f * scaleH / h) * w + 0.5f);

                                    if ((scaleH * 1.0f / scaleW) >= (PicturePreviewActivity.screenWidth * 1.0f / PicturePreviewActivity.screenHeight)) {
                                        // 高满屏
                                        scale = (PicturePreviewActivity.screenWidth * 1.0f / scaleH);
                                    } else {
                                        // 宽满屏，根据逆时针90度，高还要比宽长
                                        scale = (PicturePreviewActivity.screenHeight * 1.0f / scaleW);
                                    }
                                }

                            }
                            specialView.reset();
                            specialView.getImageView().setImageBitmap(bitmap);

                            // Rotation and scale are applied around the view centre (integer
                            // halves) to both the current image matrix and a fresh base matrix,
                            // and the scale is also passed as the minimum scale.
                            if (message.bean.degree != 0) {
                                int x = specialView.getImageView().getWidth();
                                int y = specialView.getImageView().getHeight();
                                Matrix matrix = specialView.getImageView().getImageMatrix();
                                if (matrix != null) {
                                    matrix.postRotate(message.bean.degree, x / 2, y / 2);
                                    if (scale != 1.0) {
                                        matrix.postScale(scale, scale, x / 2, y / 2);
                                    }
                                }
                                specialView.getImageView().setImageMatrix(matrix);
                                Matrix matrix1 = new Matrix();
                                matrix1.postRotate(message.bean.degree, x / 2, y / 2);
                                if (scale != 1.0) {
                                    matrix1.postScale(scale, scale, x / 2, y / 2);
                                }
                                specialView.getImageView().setBaseMatrix(matrix1);
                                specialView.getImageView().setMinimumScale(scale);
                            }

                        } else if (view instanceof VideoImageView) {
                            VideoImageView specialView = (VideoImageView) view;

                            // Scale changes only for landscape bitmaps (h <= w or h < w); a
                            // 1280x720 bitmap on a 1080x1920 screen gives scaleH = 607 and scale =
                            // 1080/607, about 1.78.
                            if ((message.bean.degree == 90 || message.bean.degree == 270)) {

                                if ((h * 1.0f / w) >= (PicturePreviewActivity.screenWidth * 1.0f / PicturePreviewActivity.screenHeight)) {
                                    // 高满屏
                                    if (h <= w) {
                                        int scaleH = (int) ((1.0f * PicturePreviewActivity.screenWidth / w) * h);
                                        scale = (PicturePreviewActivity.screenWidth * 1.0f / scaleH);
                                    }

                                } else {
                                    // 宽满屏
                                    int scaleW = PicturePreviewActivity.screenWidth;
                                    if (h < w) {
                                        int scaleH = (int) ((1.0f * scaleW / w) * h);
                                        scale = (PicturePreviewActivity.screenHeight * 1.0f / scaleW);
                                    }
                                }

                            }

                            specialView.reset();
                            specialView.getVideoImageView().setImageBitmap(bitmap);
                            // Here rotation and scale use view properties instead of an image
                            // matrix.
                            specialView.getVideoImageView().setRotation(message.bean.degree);
                            specialView.getVideoImageView().setScaleX(scale);
                            specialView.getVideoImageView().setScaleY(scale);

                        } else if (view instanceof PlayImageView) {
                            // Play views fill their parent with a black background and fit-centre
                            // the bitmap; no rotation or scale is applied.
                            PlayImageView specialView = (PlayImageView) view;

                            // scale the bitmap
                            ViewGroup.LayoutParams layoutParams = specialView.getDisplayView().getLayoutParams();
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            specialView.getDisplayView().setLayoutParams(layoutParams);
                            specialView.getDisplayView().setBackgroundColor(Color.BLACK);
                            specialView.getDisplayView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                            specialView.getDisplayView().setImageBitmap(bitmap);
                        }
                    }
                    return;

                } else if (msg.what == whatFailed) {
                    // A failed message carries no bitmap, so only the bean and view are read.
                    ImageMessage message = (ImageMessage) msg.obj;
                    final View view = message.view;
                    Uri uri = message.bean.uri;

                    if (view.getTag().equals(uri)) {
                        if (view instanceof BitmapImageView) {
                            BitmapImageView specialView = (BitmapImageView) view;

                            // 0x7fffffff is white at about half opacity; the text sits centred
                            // below the display view with a top margin.
                            TextView textView = new TextView(view.getContext());
                            textView.setText(R.string.image_broken);
                            textView.setTextColor(0x7fffffff);
                            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            params.addRule(RelativeLayout.BELOW, R.id.display_view);
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            params.topMargin = view.getContext().getResources()
                                    .getDimensionPixelSize(R.dimen.load_error_margin_top);
                            specialView.getDisplayLayout().addView(textView, params);
                            ImageView imageView = specialView.getDisplayView();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
                                    .getLayoutParams();
                            // The display view shrinks to wrap the broken-image drawable, and the
                            // inner image is cleared with a transparent color resource.
                            layoutParams.width = LayoutParams.WRAP_CONTENT;
                            layoutParams.height = LayoutParams.WRAP_CONTENT;
                            imageView.setLayoutParams(layoutParams);
                            imageView.setBackgroundDrawable(null);
                            imageView.setImageResource(R.drawable.load_image_broken);
                            specialView.getImageView().setImageResource(R.color.transpant);
                            specialView.setDisplayLayoutPaddingBottom(R.dimen.load_error_move);
                        } else if (view instanceof VideoImageView) {
                            VideoImageView specialView = (VideoImageView) view;
                            TextView textView = new TextView(view.getContext());
                            textView.setText(R.string.video_broken);
                            textView.setTextColor(0x7fffffff);
                            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            params.addRule(RelativeLayout.BELOW, R.id.display_view);
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            params.topMargin = view.getContext().getResources()
                                    .getDimensionPixelSize(R.dimen.load_error_margin_top);
                            specialView.getDisplayLayout().addView(textView, params);
                            ImageView imageView = specialView.getDisplayView();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
                                    .getLayoutParams();
                            layoutParams.width = LayoutParams.WRAP_CONTENT;
                            layoutParams.height = LayoutParams.WRAP_CONTENT;
                            imageView.setLayoutParams(layoutParams);
                            imageView.setBackgroundDrawable(null);
                            imageView.setImageResource(R.drawable.load_image_broken);
                            specialView.getVideoImageView().setImageResource(R.color.transpant);
                            specialView.setDisplayLayoutPaddingBottom(R.dimen.load_error_move);
                            // Only video views are also told of the failure; views of other types
                            // get no change.
                            specialView.onLoadFailed();
                        }
                    }
                    return;
                } else if (msg.what == whatResized) {
                    ImageMessage message = (ImageMessage) msg.obj;
                    final View view = message.view;
                    BitmapBean bean = message.bean;
                    // Only BitmapImageViews with a known, nonzero width are resized; others are
                    // left as they are.
                    if (view.getTag().equals(bean.uri)) {
                        if (view instanceof BitmapImageView) {

                            BitmapImageView specialView = (BitmapImageView) view;

                            if (bean.width != -1 && bean.width != 0) {
                                // fitSize returns width at index 0 and height at index 1, which
                                // size the display view before the placeholder is shown.
                                int[] bounds = ScreenSize.fitSize(bean, PicturePreviewActivity.screenWidth, PicturePreviewActivity.screenHeight);
                                ImageView imageView = specialView.getDisplayView();
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
                                        .getLayoutParams();
                                layoutParams.height = bounds[1];
                                layoutParams.width = bounds[0];

                                imageView.setLayoutParams(layoutParams);
                                imageView.setBackgroundResource(R.color.image_background);
                                imageView.setImageResource(R.drawable.default_image);
                            }

                        }
                    }
                    return;
                }
                return;
            }
        }

        public void sendResult(BitmapBean bean, View view, Bitmap bitmap, int what) {
            // Message.obtain reuses pooled messages, and sendMessage queues the result for
            // handleMessage on the main looper.
            Message message = Message.obtain(this, what);
            ImageMessage bitmapMessage = new ImageMessage();
            bitmapMessage.bitmap = bitmap;
            bitmapMessage.bean = bean;
            bitmapMessage.view = view;
            message.obj = bitmapMessage;
            sendMessage(message);
        }

        public void sendResize(BitmapBean bean, View view) {

            // Resize messages carry no bitmap; handleMessage reads only the bean and view.
            Message message = Message.obtain(this, whatResized);
            ImageMessage bitmapMessage = new ImageMessage();
            bitmapMessage.bean = bean;
            bitmapMessage.view = view;
            message.obj = bitmapMessage;
            sendMessage(message);
        }
    }

    /**
     * Told how a Glide load ended: onException on failure, onResourceReady with the loaded
     * picture. Returning true means the listener has shown the result itself.
     */
    public abstract static class Listener implements RequestListener<Object> {
        public abstract boolean onException(Exception e, Drawable placeholder);

        public abstract boolean onResourceReady(Object resource);

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
            // The GlideException is passed on as a plain Exception, and the placeholder is always
            // null.
            return onException(e, null);
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource dataSource,
                                       boolean isFirstResource) {
            // The model, target, data source and first-resource flag are discarded; only the
            // loaded object is passed on.
            return onResourceReady(resource);
        }
    }
}
