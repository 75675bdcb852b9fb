package defaultpackage;

import android.content.Context;

/**
 * Stand-in for the ad aggregator's third network request.
 */
class ThirdAdRequest extends PlaceholderAdRequest {

    ThirdAdRequest(Context context, PlaceholderAdLoader.Callback callback, AdParams params) {
        super(context, callback, params, "third");
    }
}
