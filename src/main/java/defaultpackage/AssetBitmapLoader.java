package defaultpackage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.melbera.camera.ui.image.watermark.Watermark;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps from the app's assets, and places the collage watermark: in the bottom-left
 * corner, a fifth of the picture wide, inset from the left by a fifth of its own width.
 */
public class AssetBitmapLoader {

    /** The decoded asset, or null when it is missing or not an image. */
    public static Bitmap loadBitmap(Resources resources, String assetPath) {
        InputStream in = null;
        try {
            in = resources.getAssets().open(assetPath);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Where the watermark sits on a picture filling bounds; empty for the empty watermark. */
    public static RectF getWatermarkRect(Context context, RectF bounds, Watermark watermark) {
        float width = bounds.width() / 5f;
        float left = bounds.left + width / 5f;
        if (watermark == null || watermark.getImageResId() == 0) {
            return new RectF(left, bounds.bottom, left, bounds.bottom);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), watermark.getImageResId(), options);
        float height = options.outWidth > 0 ? width * options.outHeight / options.outWidth : 0;
        return new RectF(left, bounds.bottom - height, left + width, bounds.bottom);
    }

    /** Draws the chosen watermark onto the whole canvas's picture. */
    public static void drawWatermark(Context context, Canvas canvas, WatermarkManager manager) {
        Watermark watermark = manager.getCurrentWatermark();
        Bitmap bitmap = manager.getWatermarkBitmap(watermark);
        if (bitmap == null) {
            return;
        }
        RectF rect = getWatermarkRect(context, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), watermark);
        canvas.drawBitmap(bitmap, null, rect, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    }
}
