package defaultpackage;

import android.content.Context;

/**
 * Stand-in for the ad aggregator's second network request.
 */
class SecondAdRequest extends PlaceholderAdRequest {

    SecondAdRequest(Context context, PlaceholderAdLoader.Callback callback, AdParams params) {
        super(context, callback, params, "second");
    }
}
