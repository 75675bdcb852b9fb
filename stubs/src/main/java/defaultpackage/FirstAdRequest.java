package defaultpackage;

import android.content.Context;

/**
 * Stand-in for the ad aggregator's first network request.
 */
class FirstAdRequest extends PlaceholderAdRequest {

    FirstAdRequest(Context context, PlaceholderAdLoader.Callback callback, AdParams params) {
        super(context, callback, params, "first");
    }
}
