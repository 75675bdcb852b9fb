package defaultpackage;

import android.content.res.Resources;

/**
 * How far past a handle of a text a touch still hits it, in pixels.
 */
public class TouchTolerance {

    public static final int EDIT_TEXT_CHECK_NEIGHBOR = (int) (8 * Resources.getSystem().getDisplayMetrics().density);
}
