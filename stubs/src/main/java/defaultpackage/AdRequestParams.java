package defaultpackage;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the placement ad SDK's request: its placement, context and loader; an error is
 * written to the local log.
 */
class AdRequestParams {

    interface Loader {
        void load();
    }

    String placementId;
    Context context;
    Loader loader;
    boolean permissionRequired;

    void onError(AdErrors error) {
        Log.w("AdRequest", placementId + ": " + error);
    }

    boolean isPermissionRequired() {
        return permissionRequired;
    }
}
