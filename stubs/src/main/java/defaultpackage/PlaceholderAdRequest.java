package defaultpackage;

import android.content.Context;

/**
 * Stand-in for the ad aggregator's per-network requests: start() answers at once, with no
 * network, with one placeholder ad.
 */
class PlaceholderAdRequest {

    private final PlaceholderAdLoader.Callback callback;
    private final String network;

    PlaceholderAdRequest(Context context, PlaceholderAdLoader.Callback callback, AdParams params, String network) {
        this.callback = callback;
        this.network = network;
    }

    void start() {
        callback.onAdLoaded("Placeholder ad (" + network + ")");
    }
}
