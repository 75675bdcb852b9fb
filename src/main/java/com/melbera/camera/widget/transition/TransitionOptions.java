package com.melbera.camera.widget.transition;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Where a screen transition starts: the activity that starts it and the on-screen bounds of the
 * view that was tapped, which the new screen grows from.
 */
public class TransitionOptions {

    private final Activity activity;
    private final Rect bounds;

    private TransitionOptions(Activity activity, Rect bounds) {
        this.activity = activity;
        this.bounds = bounds;
    }

    public static TransitionOptions fromView(Activity activity, View view) {
        Rect bounds = null;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            bounds = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        }
        return new TransitionOptions(activity, bounds);
    }

    public Activity getActivity() {
        return activity;
    }

    /** The tapped view's bounds on screen, or null when there was no view to start from. */
    public Rect getBounds() {
        return bounds;
    }
}
