package defaultpackage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.melbera.camera.model.BitmapBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The screen's size, and the decoding of picked media sized to it: pictures are decoded with the
 * largest power-of-two sample size that keeps them at least as large as what they are shown on.
 */
public class ScreenSize {

    /** The screen width in pixels. */
    public static final int width = Resources.getSystem().getDisplayMetrics().widthPixels;
    private static final int height = Resources.getSystem().getDisplayMetrics().heightPixels;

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
     * Describes the picture or video at the uri (a content or file uri, or a plain path): path,
     * kind, rotation, and for pictures the size, for videos the duration. Null when nothing can
     * be read there.
     */
    public static BitmapBean getBitmapBean(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        BitmapBean bean = new BitmapBean();
        String mimeType = null;
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            bean.path = uri.getPath();
            bean.uri = Uri.fromFile(new File(bean.path));
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(bean.path).toLowerCase(Locale.US));
            bean.degree = exifDegree(bean.path);
        } else {
            bean.uri = uri;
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
            if (mimeType == null) {
                mimeType = context.getContentResolver().getType(uri);
            }
        }
        bean.originalPath = bean.path;
        bean.thumbnailPath = bean.path;
        bean.type = MediaType.fromMimeType(mimeType);
        if (MediaType.isImage(bean.type)) {
            BitmapFactory.Options options = decodeBounds(bean);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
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

    /** A picture sampled to the screen and turned upright, or a video's first frame. */
    public static Bitmap loadBitmap(BitmapBean bean) {
        if (MediaType.isVideo(bean.type)) {
            return videoFrame(bean);
        }
        return rotate(decodeSampled(bean, width, height), bean.degree);
    }

    /** The pictures for a collage of as many cells, each sampled to its cell (see decodeBitmap). */
    public static ArrayList<Bitmap> loadBitmaps(List<BitmapBean> beans) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (BitmapBean bean : beans) {
            Bitmap bitmap = decodeBitmap(bean, beans.size());
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        return bitmaps;
    }

    /**
     * A picture for one cell of a collage of templetNumber cells, turned upright: the cells of a
     * row share the screen width, with as many rows as columns.
     */
    public static Bitmap decodeBitmap(BitmapBean bean, int templetNumber) {
        if (MediaType.isVideo(bean.type)) {
            return videoFrame(bean);
        }
        int columns = (int) Math.ceil(Math.sqrt(Math.max(1, templetNumber)));
        int cell = width / columns;
        return rotate(decodeSampled(bean, cell, cell), bean.degree);
    }

    /**
     * A picture for the full-screen preview, sampled to the screen and not turned (the preview
     * turns it). Once the size is known, the handler is asked to size the view's placeholder. A
     * failure gives null; the caller reports it to the callback.
     */
    public static Bitmap decodeBitmap(BitmapBean bean, LoadCallback callback,
                                      ImageLoader.ImageHandler handler, View view) {
        BitmapFactory.Options options = decodeBounds(bean);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        bean.width = options.outWidth;
        bean.height = options.outHeight;
        if (handler != null && view != null) {
            handler.sendResize(bean, view);
        }
        return decodeSampled(bean, width, height);
    }

    /**
     * The bean's size, turned by its rotation, scaled to fit inside maxWidth x maxHeight with its
     * aspect kept: {width, height}.
     */
    public static int[] fitSize(BitmapBean bean, int maxWidth, int maxHeight) {
        boolean turned = bean.degree == 90 || bean.degree == 270;
        int w = turned ? bean.height : bean.width;
        int h = turned ? bean.width : bean.height;
        if (w <= 0 || h <= 0) {
            return new int[]{maxWidth, maxHeight};
        }
        float scale = Math.min(maxWidth / (float) w, maxHeight / (float) h);
        return new int[]{Math.round(w * scale), Math.round(h * scale)};
    }

    /**
     * Writes the picture as a JPEG to tmpPath, moves it to destPath and hands it to the media
     * scanner, which tells the listener. False when it could not be written.
     */
    public static boolean saveBitmap(Activity activity, Bitmap bitmap, String tmpPath, String destPath,
                                     FileUtils.OnScanCompletedListener listener) {
        File tmp = new File(tmpPath);
        File dest = new File(destPath);
        try {
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    return false;
                }
            }
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            if (!tmp.renameTo(dest)) {
                FileUtils.copy(tmp, dest);
                tmp.delete();
            }
        } catch (IOException e) {
            return false;
        }
        FileUtils.scanFile(activity, dest, "image/jpeg", listener);
        return true;
    }

    /** The largest power of two that keeps the picture at least reqWidth x reqHeight. */
    static int sampleSize(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {
        int sample = 1;
        while (srcWidth / (sample * 2) >= reqWidth && srcHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap decodeSampled(BitmapBean bean, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = decodeBounds(bean);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        if (bean.width <= 0 || bean.height <= 0) {
            bean.width = options.outWidth;
            bean.height = options.outHeight;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        bean.sampleSize = options.inSampleSize;
        InputStream in = open(bean);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static BitmapFactory.Options decodeBounds(BitmapBean bean) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = open(bean);
        if (in != null) {
            BitmapFactory.decodeStream(in, null, options);
            close(in);
        }
        return options;
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap videoFrame(BitmapBean bean) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (bean.path != null) {
                retriever.setDataSource(bean.path);
            } else {
                retriever.setDataSource(AppContextHolder.getContext(), bean.uri);
            }
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int exifDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static InputStream open(BitmapBean bean) {
        try {
            if (bean.uri != null) {
                return AppContextHolder.getContext().getContentResolver().openInputStream(bean.uri);
            }
            return bean.path == null ? null : new FileInputStream(bean.path);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
