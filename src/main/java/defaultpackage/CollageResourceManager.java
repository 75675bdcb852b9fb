/*
 * Draws each template as filled cell polygons on a white bitmap and caches it in one process-wide
 * instance, keyed by the shape object, size and colour. Repeated calls with the same arguments
 * return the same bitmap until release recycles every cached bitmap and empties the cache.
 */
package defaultpackage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.HashMap;

/**
 * Draws and keeps the template previews shown in the template bar until the collage closes.
 */
public class CollageResourceManager {
    private static CollageResourceManager instance;
    private final HashMap<String, Bitmap> previews = new HashMap<>();

    /**
     * Synchronized so that two first calls racing here still create only one instance.
     */
    public static synchronized CollageResourceManager getInstance() {
        if (instance == null) {
            instance = new CollageResourceManager();
        }
        return instance;
    }

    /**
     * The template's cells as filled shapes on a width x height preview.
     */
    public Bitmap getPreview(PolygonShape shape, int width, int height, int color) {
        // The shape part of the key is its identity hash, not its contents, so a separate
        // PolygonShape object with the same cells gets its own preview.
        String key = System.identityHashCode(shape) + ":" + width + "x" + height + ":" + color;
        Bitmap preview = previews.get(key);
        if (preview == null) {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(preview);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            // The gap is a twentieth of the shorter side, never under 1 px; for example, 120x80
            // gives 4 px and 15x15 gives 1 px.
            int gap = Math.max(1, Math.min(width, height) / 20);
            for (int i = 0; i < shape.getCount(); i++) {
                Contour contour = shape.getContour(i);
                Path path = new Path();
                for (int p = 0; p < contour.getPointCount(); p++) {
                    ShapePoint point = contour.mapPoint(p, width, height, gap);
                    if (p == 0) {
                        path.moveTo(point.x, point.y);
                    } else {
                        path.lineTo(point.x, point.y);
                    }
                }
                path.close();
                canvas.drawPath(path, paint);
            }
            previews.put(key, preview);
        }
        return preview;
    }

    public void release() {
        // Bitmaps handed out earlier are recycled here, so callers must stop drawing them once
        // release runs.
        for (Bitmap bitmap : previews.values()) {
            bitmap.recycle();
        }
        previews.clear();
    }
}
