package defaultpackage;

import android.arch.lifecycle.Lifecycle;

public interface LifecycleHolder {
    /**
     * Gets the current lifecycle object.
     * @return Lifecycle object
     */
    Lifecycle getLifecycle();

}
