/*
 * Keeps the list of watermarks and the chosen one, and remembers the choice by its list index in
 * the "watermark" preferences. The constructor restores that index, and onWatermarkUsed writes it
 * back. The decoded bitmap of the current watermark is cached in currentBitmap until the choice
 * changes.
 */
package defaultpackage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melbera.camera.R;
import com.melbera.camera.ui.image.watermark.Watermark;

import java.util.ArrayList;
import java.util.List;

/**
 * The watermarks a collage can carry, the one chosen, and the last one saved with, which is
 * chosen again next time.
 */
public class WatermarkManager {
    private static final String PREFS = "watermark";
    private static final String KEY_USED = "used_watermark";

    public interface OnWatermarkChangeListener {
        void onWatermarkChanged();
    }

    private final Activity activity;
    /**
     * The stored index points into this list, so the order of entries must stay fixed.
     */
    private final List<Watermark> watermarks = new ArrayList<>();
    private Watermark current;
    private Bitmap currentBitmap;
    private OnWatermarkChangeListener listener;

    public WatermarkManager(Activity activity) {
        this.activity = activity;
        watermarks.add(new Watermark(R.drawable.watermark_none, 0));
        watermarks.add(new Watermark(R.drawable.watermark_logo, R.drawable.watermark_logo));
        // Without a stored value the logo at index 1 is chosen. An out-of-range index, such as -1,
        // falls back to it as well.
        int used = prefs().getInt(KEY_USED, 1);
        current = watermarks.get(used >= 0 && used < watermarks.size() ? used : 1);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setOnWatermarkChangeListener(OnWatermarkChangeListener listener) {
        this.listener = listener;
    }

    public List<Watermark> getWatermarks() {
        return watermarks;
    }

    public Watermark getCurrentWatermark() {
        return current;
    }

    public void setCurrentWatermark(Watermark watermark) {
        // The check uses identity: setting the same object again neither notifies nor drops the
        // cached bitmap.
        if (watermark != current) {
            current = watermark;
            // Clearing the cache makes the next getWatermarkBitmap decode the new picture.
            currentBitmap = null;
            if (listener != null) {
                listener.onWatermarkChanged();
            }
        }
    }

    public boolean isEmptyWatermark(Watermark watermark) {
        // A null watermark or one with image resource 0 counts as empty.
        return watermark == null || watermark.getImageResId() == 0;
    }

    /**
     * The picture drawn on the collage; null for the empty watermark.
     */
    public Bitmap getWatermarkBitmap(Watermark watermark) {
        if (isEmptyWatermark(watermark)) {
            return null;
        }
        // A watermark that is not current is decoded again on every call and never cached.
        if (watermark != current) {
            return BitmapFactory.decodeResource(activity.getResources(), watermark.getImageResId());
        }
        if (currentBitmap == null) {
            currentBitmap = BitmapFactory.decodeResource(activity.getResources(), watermark.getImageResId());
        }
        return currentBitmap;
    }

    /**
     * A collage was saved with the current watermark: it becomes the one offered first.
     */
    public void onWatermarkUsed() {
        // If current is not in the list, indexOf stores -1, and the constructor then falls back to
        // index 1.
        prefs().edit().putInt(KEY_USED, watermarks.indexOf(current)).apply();
    }
}
