package defaultpackage;

/** Clears the gallery's in-memory thumbnails when the gallery closes. */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void clearCache() {
        MediaThumbnailLoader.getInstance().getBitmapCache().clear();
    }
}
