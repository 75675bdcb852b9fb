package defaultpackage;

import android.view.View;

/**
 * Base of a load target that is a view: holds the view.
 */
public class ViewTargetBase<T extends View> {

    protected final T view;

    public ViewTargetBase(T view) {
        this.view = view;
    }
}
