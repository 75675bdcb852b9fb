package defaultpackage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files of saved collages: where they go, copying them into the gallery folder and announcing
 * them to the media store.
 */
public class FileUtils {

    public interface OnScanCompletedListener {
        /**
         * uri: where the saved file can be opened; mediaBoxOpenCount: 0.
         */
        void onScanCompleted(String path, Uri uri, int mediaBoxOpenCount);
    }

    /**
     * Where a picture is written before it is moved to its place.
     */
    public static String getTempPath() {
        return new File(AppContextHolder.getContext().getCacheDir(), "collage_tmp.jpg").getAbsolutePath();
    }

    /**
     * A new file named after the current time: type 1 a GIF, 3 a video, else a picture; in the
     * cache when temporary, else in the gallery folder.
     */
    public static File createOutputFile(Context context, int type, boolean temporary) {
        File dir = temporary ? context.getCacheDir() : new File(StoragePaths.IMAGE_DIR);
        dir.mkdirs();
        String extension = type == 1 ? ".gif" : type == 3 ? ".mp4" : ".jpg";
        return new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + extension);
    }

    /**
     * The file itself when it is already in the gallery folder, else a copy there; null when the
     * copy fails.
     */
    public static File copyToGallery(Context context, File file, String mimeType) {
        if (file.getParentFile() != null && new File(StoragePaths.IMAGE_DIR).equals(file.getParentFile())) {
            return file;
        }
        File dest = createOutputFile(context, mimeType.startsWith("video") ? 3 : mimeType.endsWith("gif") ? 1 : 0, false);
        try {
            copy(file, dest);
            return dest;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The picture in the file, decoded from a stream; null when it can't be read.
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    public static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Hands the file to the media scanner and tells the listener where it can be opened.
     */
    @SuppressWarnings("deprecation")
    public static void scanFile(Context context, File file, String mimeType, OnScanCompletedListener listener) {
        if (file == null) {
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                mimeType == null ? null : new String[]{mimeType}, null);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        if (listener != null) {
            listener.onScanCompleted(file.getAbsolutePath(), Uri.fromFile(file), 0);
        }
    }
}
