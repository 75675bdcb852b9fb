/*
 * Lets a new screen grow out of a thumbnail in two steps. startForResult stores the thumbnail's
 * Rect in the intent under EXTRA_BOUNDS. In the started activity, playEnterTransition reads that
 * Rect back and animates the content view from it to its own place and size. The animation is
 * built on the first pre-draw, when the content's size and screen position are known.
 */
package defaultpackage;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.melbera.camera.widget.transition.TransitionOptions;

/**
 * A screen that grows out of the tapped thumbnail: startForResult passes the thumbnail's bounds on
 * to the new screen, whose playEnterTransition scales its content from those bounds to full size.
 */
public class TransitionHelper {

    /**
     * Both methods use this key, so changing it in one alone breaks the transition.
     */
    static final String EXTRA_BOUNDS = "transition_bounds";

    public static void startForResult(Intent intent, int requestCode, TransitionOptions options) {
        Activity activity = options.getActivity();
        if (options.getBounds() != null) {
            // Without bounds no extra is written, and playEnterTransition then returns false.
            intent.putExtra(EXTRA_BOUNDS, options.getBounds());
        }
        activity.startActivityForResult(intent, requestCode);
        // Turning off the window animation leaves only the scaling visible.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Plays the enter transition once the content is laid out.
     *
     * @return false when the screen was not started with a transition, so nothing plays
     */
    public static boolean playEnterTransition(Activity activity, final long duration, final TimeInterpolator interpolator,
                                              final Animator.AnimatorListener listener) {
        final Rect bounds = activity.getIntent().getParcelableExtra(EXTRA_BOUNDS);
        // An empty Rect has zero width or height and would start the content at scale 0, so it is
        // treated like no transition.
        if (bounds == null || bounds.isEmpty()) {
            return false;
        }
        final View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the animation is set up only once and not
                // on every frame.
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] location = new int[2];
                content.getLocationOnScreen(location);
                // The start scale is thumbnail size over content size: 270 over 1080 gives 0.25. A
                // zero size gives 1, which avoids dividing by zero.
                float scaleX = content.getWidth() == 0 ? 1 : (float) bounds.width() / content.getWidth();
                float scaleY = content.getHeight() == 0 ? 1 : (float) bounds.height() / content.getHeight();
                // With the pivot at the top-left, the translation below places the content's
                // corner exactly on the thumbnail's corner.
                content.setPivotX(0);
                content.setPivotY(0);
                AnimatorSet set = new AnimatorSet();
                // The translations start at the thumbnail's offset from the content's screen
                // position: bounds.top 400 with content at y 72 starts 328 px lower.
                set.playTogether(
                        ObjectAnimator.ofFloat(content, View.SCALE_X, scaleX, 1),
                        ObjectAnimator.ofFloat(content, View.SCALE_Y, scaleY, 1),
                        ObjectAnimator.ofFloat(content, View.TRANSLATION_X, bounds.left - location[0], 0),
                        ObjectAnimator.ofFloat(content, View.TRANSLATION_Y, bounds.top - location[1], 0));
                set.setDuration(duration);
                set.setInterpolator(interpolator);
                if (listener != null) {
                    set.addListener(listener);
                }
                set.start();
                return true;
            }
        });
        // True means the animation is scheduled, not finished; the listener hears when it ends.
        return true;
    }
}
