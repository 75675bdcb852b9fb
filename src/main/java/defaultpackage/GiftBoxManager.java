package defaultpackage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.melbera.camera.R;

/**
 * The store's gift box: a dialog that shows the gift ad loaded by init(), or the no-ad gift
 * picture when none has arrived. A loaded gift not yet shown is a pending gift, which the store
 * screens offer when the user leaves them with Back.
 */
public class GiftBoxManager {

    private static String giftKey;
    private static Dialog dialog;

    /** Loads a gift ad unless one is loaded or on its way. */
    public static void init() {
        AdCacheManager cache = AdCacheManager.getInstance();
        if (giftKey == null || cache.isExpired(giftKey)) {
            cache.remove(giftKey);
            giftKey = cache.load(AppContextHolder.getContext(), new AdCacheManager.Builder()
                    .setName("gift_box")
                    .addNative(AppContextHolder.getContext()));
        }
    }

    public static boolean hasGift() {
        return giftKey != null && AdCacheManager.getInstance().hasAd(giftKey);
    }

    /** Shows the gift box; a pending gift is used up by it. */
    public static void show(Activity activity) {
        dismiss(activity);
        View content;
        if (hasGift()) {
            AdDownloadView adView = AdDownloadView.create(activity.getLayoutInflater(), R.layout.ad_download_layout, null);
            adView.bind(AdIntentFactory.createIntent(giftKey, AdCacheManager.getInstance().getAd(giftKey)));
            content = adView.getView();
            AdCacheManager.getInstance().remove(giftKey);
            giftKey = null;
        } else {
            ImageView picture = new ImageView(activity);
            picture.setImageResource(R.drawable.giftbox_noad);
            picture.setAdjustViewBounds(true);
            content = picture;
        }
        final Dialog box = new Dialog(activity);
        box.requestWindowFeature(Window.FEATURE_NO_TITLE);
        box.setContentView(content);
        box.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialog == box) {
                    dialog = null;
                }
            }
        });
        dialog = box;
        box.show();
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void dismiss(Activity activity) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
