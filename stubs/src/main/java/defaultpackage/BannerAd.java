package defaultpackage;

import android.view.View;

/**
 * Stand-in for the ad aggregator's banner contract.
 */
interface BannerAd {

    View getAdView();

    String sdkName();

    int getPriority();
}
