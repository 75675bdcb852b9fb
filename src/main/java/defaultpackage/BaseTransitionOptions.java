/*
 * Holds the transition factory for a typed options object, starting with Glide's no-transition
 * factory, and lets subclasses copy themselves as their own CHILD type through Object.clone.
 */
package defaultpackage;

import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.TransitionFactory;

public abstract class BaseTransitionOptions<CHILD extends BaseTransitionOptions<CHILD, TranscodeType>, TranscodeType>
        implements Cloneable {
    private TransitionFactory<? super TranscodeType> transitionFactory;

    public BaseTransitionOptions() {
        transitionFactory = NoTransition.getFactory();
    }

 @Override
  protected Object clone() throws CloneNotSupportedException {
    return copy();
  }

 @SuppressWarnings("unchecked")
  protected final CHILD copy() {
    try {
      // Object.clone makes a shallow copy, so the copy shares the same factory reference; the
      // unchecked cast relies on each subclass passing itself as CHILD.
      return (CHILD) super.clone();
    } catch (CloneNotSupportedException e) {
      // This should never happen.
      throw new RuntimeException(e);
    }
  }

    final TransitionFactory<? super TranscodeType> getTransitionFactory() {
        return transitionFactory;
    }
}
