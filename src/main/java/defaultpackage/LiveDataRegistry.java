package defaultpackage;

import android.arch.lifecycle.LiveData;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Holds LiveData instances in an identity-based set.
 */
class LiveDataRegistry {
    /**
     * Identity-based, so LiveData instances that are equals() still count separately.
     */
    final Set<LiveData> activeLiveData = Collections.newSetFromMap(new IdentityHashMap<>());
}
