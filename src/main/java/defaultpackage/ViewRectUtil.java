package defaultpackage;

import android.graphics.RectF;
import android.view.View;

/**
 * Screen rects of views.
 */
public class ViewRectUtil {

    /**
     * The view's bounds in screen coordinates.
     */
    public static RectF getRectOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
