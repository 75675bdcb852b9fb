package defaultpackage;

import android.content.Context;

import com.allinone.ads.Ad;
import com.b1.b2.b3.ui.activity.DialogAdActivity;
import com.melbera.camera.R;

/**
 * Shows one ad on its own screen over the app: the ad is requested and its screen opens when it
 * arrives.
 */
public class AdDisplayHelper {

    public static void show() {
        final Context context = AppContextHolder.getContext();
        final String[] key = new String[1];
        key[0] = AdCacheManager.getInstance().load(context, new AdCacheManager.Builder()
                .setName("display_ad")
                .addInterstitial(context)
                .setListener(new SimpleAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        new AdIntentFactory.Builder(context, DialogAdActivity.class)
                                .setAdKey(key[0])
                                .setLayoutRes(R.layout.commercialize_ad_style_4)
                                .show(ad);
                        AdCacheManager.getInstance().remove(key[0]);
                    }
                }));
    }
}
