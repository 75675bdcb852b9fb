/*
 * Decodes gallery grid icons from drawable resources the first time each is asked for and keeps
 * them in one shared cache, so later requests for the same icon return the same Bitmap.
 */
package defaultpackage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.melbera.camera.R;

/** The icons the gallery grid draws, decoded once. */
public class GalleryBitmaps {
    private static final GalleryBitmaps INSTANCE = new GalleryBitmaps();
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();

    public static GalleryBitmaps getInstance() {
        return INSTANCE;
    }

    public Bitmap getDefaultThumbnail() {
        return get(R.drawable.gallery_thumb_default);
    }

    public Bitmap getLiveSign() {
        return get(R.drawable.gallery_sign_live);
    }

    public Bitmap getGifSign() {
        return get(R.drawable.gallery_sign_gif);
    }

    public Bitmap getPlayIcon() {
        return get(R.drawable.gallery_play);
    }

    public Bitmap getPlayPressedIcon() {
        return get(R.drawable.gallery_play_pressed);
    }

    public Bitmap getCheckIcon() {
        return get(R.drawable.gallery_check);
    }

    public Bitmap getSeparatorCheckedIcon() {
        return get(R.drawable.gallery_separator_checked);
    }

    public Bitmap getSeparatorUncheckedIcon() {
        return get(R.drawable.gallery_separator_unchecked);
    }

    /**
     * Synchronized so concurrent callers never decode one icon twice; a null decode result is
     * stored as null and so is decoded again on the next call.
     */
    private synchronized Bitmap get(int id) {
        Bitmap bitmap = bitmaps.get(id);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(AppContextHolder.getContext().getResources(), id);
            bitmaps.put(id, bitmap);
        }
        return bitmap;
    }
}
