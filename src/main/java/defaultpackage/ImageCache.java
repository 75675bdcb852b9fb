/*
 * Looks a bitmap up first in a memory cache shared by every instance, then in a PNG file under the
 * cache directory, and puts a disk hit back into memory. put writes to either store or both, as
 * the flags ask. Files are named after the hex hash code of the key.
 */
package defaultpackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps kept by key in memory and, when asked, as PNG files in the app's cache folder, so a
 * blurred cover is made once.
 */
public class ImageCache {
    /**
     * Sized in bytes of bitmap data, so up to 8 MB stays in memory before the least recently used
     * entries are evicted.
     */
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final File dir;

    public ImageCache(Context context) {
        dir = new File(context.getCacheDir(), "image_cache");
    }

    public Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = MEMORY.get(key);
        // A recycled bitmap found in memory counts as a miss and is decoded again from disk.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeFile(file(key).getPath());
            if (bitmap != null) {
                MEMORY.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public void put(String key, Bitmap bitmap, boolean inMemory, boolean onDisk) {
        if (key == null || bitmap == null) {
            return;
        }
        if (inMemory) {
            MEMORY.put(key, bitmap);
        }
        // The folder is created on the first disk write; if it cannot be made, the disk copy is
        // skipped without an error.
        if (onDisk && (dir.isDirectory() || dir.mkdirs())) {
            try (FileOutputStream out = new FileOutputStream(file(key))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // A failed write deletes the partial file, so a later get does not find a
                // truncated PNG.
                file(key).delete();
            }
        }
    }

    private File file(String key) {
        // Keys with equal hashCode map to the same file, so the last write for either key is what
        // both read back.
        return new File(dir, Integer.toHexString(key.hashCode()) + ".png");
    }
}
