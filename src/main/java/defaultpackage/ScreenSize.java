package defaultpackage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.provider.MediaStore;
import android.view.View;

import com.melbera.camera.model.BitmapBean;

import java.io.InputStream;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The screen's size, and the bitmap work that is sized to it.
 */
public class ScreenSize {

    /** The screen width in pixels. */
    public static final int width = Resources.getSystem().getDisplayMetrics().widthPixels;

    /** A time as a file-name stamp, e.g. "20240131_235959". */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }

    /** The drawable's bitmap, or the drawable drawn into a new bitmap of its intrinsic size. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The picked item behind a content or file uri: its path, kind, rotation and size; null when
     * nothing can be read there.
     */
    public static BitmapBean getBitmapBean(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        BitmapBean bean = new BitmapBean();
        bean.uri = uri;
        String mimeType = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            bean.path = uri.getPath();
        } else {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    bean.path = string(cursor, MediaStore.MediaColumns.DATA);
                    mimeType = string(cursor, MediaStore.MediaColumns.MIME_TYPE);
                    String orientation = string(cursor, MediaStore.Images.ImageColumns.ORIENTATION);
                    String duration = string(cursor, MediaStore.Video.VideoColumns.DURATION);
                    bean.degree = orientation == null ? 0 : Integer.parseInt(orientation);
                    bean.duration = duration == null ? 0 : Long.parseLong(duration);
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
        if (mimeType == null) {
            mimeType = context.getContentResolver().getType(uri);
        }
        bean.type = MediaType.fromMimeType(mimeType);
        bean.originalPath = bean.path;
        bean.thumbnailPath = bean.path;
        if (MediaType.isImage(bean.type)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(bean, options);
            if (options.outWidth <= 0) {
                return null;
            }
            bean.width = options.outWidth;
            bean.height = options.outHeight;
        } else if (bean.path == null) {
            return null;
        }
        return bean;
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /** A photo decoded at screen size, or a video's first frame. */
    public static Bitmap loadBitmap(BitmapBean bean) {
        if (MediaType.isImage(bean.type)) {
            return decodeBitmap(bean, null, null, null);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(bean.path);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }

    /**
     * A photo decoded at the largest power-of-two reduction that still covers the screen; bean
     * gets its size and sample size. Once the size is known, a handler is asked to size the
     * view's placeholder. Null when the photo can't be decoded.
     */
    public static Bitmap decodeBitmap(BitmapBean bean, LoadCallback callback, ImageLoader.ImageHandler handler,
                                      View view) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(bean, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        bean.width = options.outWidth;
        bean.height = options.outHeight;
        if (handler != null) {
            handler.sendResize(bean, view);
        }
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int max = Math.max(metrics.widthPixels, metrics.heightPixels);
        options.inSampleSize = 1;
        while (Math.max(bean.width, bean.height) / (options.inSampleSize * 2) >= max) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        bean.sampleSize = options.inSampleSize;
        return decode(bean, options);
    }

    private static Bitmap decode(BitmapBean bean, BitmapFactory.Options options) {
        if (bean.path != null) {
            return BitmapFactory.decodeFile(bean.path, options);
        }
        try (InputStream in = AppContextHolder.getContext().getContentResolver().openInputStream(bean.uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The size {width, height} at which the item fits in maxWidth x maxHeight keeping its shape;
     * a quarter turn swaps its sides.
     */
    public static int[] fitSize(BitmapBean bean, int maxWidth, int maxHeight) {
        boolean turned = bean.degree == 90 || bean.degree == 270;
        int w = turned ? bean.height : bean.width;
        int h = turned ? bean.width : bean.height;
        if (w <= 0 || h <= 0) {
            return new int[]{maxWidth, maxHeight};
        }
        float scale = Math.min(maxWidth * 1f / w, maxHeight * 1f / h);
        return new int[]{Math.round(w * scale), Math.round(h * scale)};
    }
}
