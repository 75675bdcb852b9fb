package defaultpackage;

import android.graphics.Bitmap;

/** A bitmap slot that a loader fills later. */
public class AsyncBitmap {
    private volatile Bitmap bitmap;

    public AsyncBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
