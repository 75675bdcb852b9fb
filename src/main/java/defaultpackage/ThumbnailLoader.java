package defaultpackage;

import android.graphics.Bitmap;

import com.melbera.camera.gallery.common.GalleryItem;
import com.melbera.camera.gallery.util.ImageWorker;

/** Loads the thumbnails of a gallery grid row and hands each to the row by its path. */
public class ThumbnailLoader {
    private static final ThumbnailLoader INSTANCE = new ThumbnailLoader();

    public static ThumbnailLoader getInstance() {
        return INSTANCE;
    }

    /** With useCache the thumbnail is taken from and kept in MediaThumbnailLoader's memory cache. */
    public void load(final String path, int degree, final GalleryItem item, boolean useCache) {
        MediaThumbnailLoader loader = MediaThumbnailLoader.getInstance();
        Bitmap cached = useCache ? loader.getBitmapCache().get(path) : null;
        if (cached != null) {
            item.setThumbnailBitmap(cached, path);
            return;
        }
        ImageWorker.track(item, loader.load(path, degree, false, useCache, new MediaThumbnailLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                item.setThumbnailBitmap(bitmap, path);
            }
        }));
    }
}
