package defaultpackage;

import android.view.View;

/** Gesture callbacks of the preview image views. */
public class GestureListeners {
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
