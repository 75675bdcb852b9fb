/*
 * Keeps GIF results per keyword in a static map for as long as the process runs; a null key reads
 * as a miss, and a put with a null key or list is ignored.
 */
package defaultpackage;

import com.melbera.camera.gif.bean.TenorResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The GIF lists already loaded, by keyword, while the app runs.
 */
public class GifCache {

    /**
     * A ConcurrentHashMap rejects null keys and values, which is why get and put check for null
     * first.
     */
    private static final Map<String, List<TenorResult>> cache = new ConcurrentHashMap<>();

    public static List<TenorResult> get(String key) {
        return key == null ? null : cache.get(key);
    }

    public static void put(String key, List<TenorResult> results) {
        if (key != null && results != null) {
            cache.put(key, results);
        }
    }
}
