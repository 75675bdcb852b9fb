package defaultpackage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps from the app's assets.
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
}
