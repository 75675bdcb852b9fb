package defaultpackage;

import android.graphics.Rect;

/** Rectangle helpers. */
public class RectUtils {
    /** Shrinks rect about its centre to the largest part with width / height == ratio. */
    public static void cropCenter(Rect rect, float ratio) {
        int w = rect.width();
        int h = rect.height();
        if (w <= 0 || h <= 0 || ratio <= 0) {
            return;
        }
        if (w > h * ratio) {
            int nw = Math.round(h * ratio);
            rect.left += (w - nw) / 2;
            rect.right = rect.left + nw;
        } else {
            int nh = Math.round(w / ratio);
            rect.top += (h - nh) / 2;
            rect.bottom = rect.top + nh;
        }
    }
}
