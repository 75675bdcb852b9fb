/*
 * Instantiable ViewTargetBase for any View type; it adds no behavior of its own.
 */
package defaultpackage;

import android.view.View;

public class ViewTarget<T extends View> extends ViewTargetBase<T> {

    public ViewTarget(final T view) {
        super(view);
    }

}
