package defaultpackage;

/**
 * Stand-in for the ad aggregator's per-network loaders: holds the placeholder ad its request
 * answers (no network).
 */
class PlaceholderAdLoader {

    /** Told by a request when its ad has loaded. */
    interface Callback {
        void onAdLoaded(String title);
    }

    String adTitle;

    Callback getCallback() {
        return new Callback() {
            @Override
            public void onAdLoaded(String title) {
                adTitle = title;
            }
        };
    }
}
