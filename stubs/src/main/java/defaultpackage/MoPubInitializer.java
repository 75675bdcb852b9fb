package defaultpackage;

import android.content.Context;

/**
 * Stand-in for the ad aggregator's MoPub start-up: there is no SDK to start, so the callback is
 * told at once.
 */
class MoPubInitializer {

    static void initialize(Context context, String adUnitId, MoPubInitCallback callback) {
        callback.onInitialized();
    }
}
