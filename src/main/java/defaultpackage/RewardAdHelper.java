package defaultpackage;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.melbera.camera.R;
import com.melbera.camera.store.module.StoreOnlineBean;

/**
 * The reward gate of paid store items: such an item is handed to the listener for download only
 * after a rewarded video, played through RewardedVideoManager, has granted its reward. When no
 * video can be had the user is told so and the item stays locked.
 */
public class RewardAdHelper implements RewardedVideoAdListener {

    public interface RewardAdListener {
        void onRewardClaimed(StoreOnlineBean bean);
    }

    static final String AD_UNIT_ID = "YOUR_REWARD_AD_UNIT_ID";

    private final Activity activity;
    private RewardAdListener listener;
    /** The item that waits for a video to load or to grant its reward. */
    private StoreOnlineBean pendingBean;

    public RewardAdHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Paid items are unlocked by a rewarded video; a store page or section needs one as soon as
     * it holds a paid item.
     */
    public static boolean needsRewardAd(StoreOnlineBean bean, int type) {
        if (bean == null) {
            return false;
        }
        if (bean.isBuy()) {
            return true;
        }
        for (StoreOnlineBean child : bean.getChildModules()) {
            if (needsRewardAd(child, type)) {
                return true;
            }
        }
        return false;
    }

    public void init() {
        RewardedVideoManager.getInstance().init(activity);
    }

    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void preload() {
        RewardedVideoManager.getInstance().loadAd(activity, AD_UNIT_ID, this, DebugFlags.isDebug());
    }

    /** Plays the video for the item now, or as soon as it has loaded. */
    public void showRewardAd(StoreOnlineBean bean, View anchor) {
        pendingBean = bean;
        if (RewardedVideoManager.getInstance().isLoaded()) {
            RewardedVideoManager.getInstance().setListener(this);
            RewardedVideoManager.getInstance().show();
        } else {
            preload();
        }
    }

    public void onResume() {
        RewardedVideoManager.getInstance().resume(activity);
    }

    public void onPause() {
        RewardedVideoManager.getInstance().pause(activity);
    }

    public void destroy() {
        listener = null;
        pendingBean = null;
        RewardedVideoManager.getInstance().release(activity);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        if (pendingBean != null) {
            RewardedVideoManager.getInstance().show();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        if (pendingBean != null) {
            pendingBean = null;
            Toast.makeText(activity, R.string.reward_ad_no_video, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRewarded(RewardItem reward) {
        StoreOnlineBean bean = pendingBean;
        pendingBean = null;
        if (bean != null && listener != null) {
            listener.onRewardClaimed(bean);
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        pendingBean = null;
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }
}
