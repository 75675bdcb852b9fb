/*
 * Wraps an LruCache whose budget is counted in bytes rather than entries, so the least recently
 * used bitmaps are evicted once their total passes maxBytes.
 */
package defaultpackage;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/** Decoded photos in memory, keyed by path, limited by their byte size. */
public class BitmapMemoryCache {
    private final LruCache<String, Bitmap> cache;

    public BitmapMemoryCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each entry weighs its pixel bytes, e.g. 4 per pixel for ARGB_8888.
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        // Null keys and values are filtered out, because LruCache rejects them.
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
