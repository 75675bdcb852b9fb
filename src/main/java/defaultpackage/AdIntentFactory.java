package defaultpackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.allinone.ads.Ad;
import com.b1.b2.b3.ui.activity.DialogAdActivity;

/**
 * Builds the intents that carry a cached ad to an ad view (AdDownloadView.bind) or to the ad
 * SDK's own ad screen.
 */
public class AdIntentFactory {

    public static final String EXTRA_AD_KEY = "ad_key";
    /** Set by hosts that show the ad inside a list rather than on its own. */
    public static final String EXTRA_EMBEDDED = "ad_embedded";

    /** @return null when the object is no ad */
    public static Intent createIntent(String adKey, Object ad) {
        if (!(ad instanceof Ad)) {
            return null;
        }
        return new Intent().putExtra(Ad.EXTRA_AD, (Ad) ad).putExtra(EXTRA_AD_KEY, adKey);
    }

    /**
     * Opens an ad screen of the SDK, such as DialogAdActivity, for one ad.
     */
    public static class Builder {
        private final Context context;
        private final Class<? extends Activity> screen;
        private boolean cancelable = true;
        private String adKey;
        private int layoutRes;

        public Builder(Context context, Class<? extends Activity> screen) {
            this.context = context;
            this.screen = screen;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setAdKey(String adKey) {
            this.adKey = adKey;
            return this;
        }

        public Builder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /** @return whether the screen was started */
        public boolean show(Object ad) {
            Intent intent = createIntent(adKey, ad);
            if (intent == null || layoutRes == 0) {
                return false;
            }
            intent.setClass(context, screen)
                    .putExtra(DialogAdActivity.EXTRA_LAYOUT, layoutRes)
                    .putExtra(DialogAdActivity.EXTRA_CANCELABLE, cancelable);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
    }
}
