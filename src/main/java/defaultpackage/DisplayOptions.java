package defaultpackage;

import android.graphics.BitmapFactory;

/** Decoding options that a tiled image view reuses from one image to the next. */
public class DisplayOptions {
    public final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    public void reset() {
        decodeOptions.inSampleSize = 1;
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inBitmap = null;
    }
}
