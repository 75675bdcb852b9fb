package defaultpackage;

import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.TransitionFactory;

/**
 * The factory of Glide's no-op transition.
 */
public class NoTransitionFactory {

    public static <R> TransitionFactory<R> get() {
        return NoTransition.getFactory();
    }
}
