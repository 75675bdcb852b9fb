package defaultpackage;

import android.content.res.Resources;

/**
 * Touch sizes of the text editor, in pixels: the handle size and the move threshold.
 */
public class TouchSizes {

    public static final int C_SIZE_EDIT_HANDLE = (int) (24 * Resources.getSystem().getDisplayMetrics().density);
    public static final int MOVE_TOLERANCE = (int) (4 * Resources.getSystem().getDisplayMetrics().density);
}
