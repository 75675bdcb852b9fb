/*
 * Lazily created singleton around the Mobile Ads rewarded video ad. init sets up the SDK and one
 * ad instance wired to an internal listener. loadAd initializes on demand and keeps at most one
 * load in flight, and show, resume, pause, destroy and release do nothing until the ad exists. The
 * internal listener clears the loading flag when a load succeeds or fails and forwards every
 * callback to the current client listener, which callers can replace at any time. LOCK guards both
 * instance creation and the loading flag.
 */
package defaultpackage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.inmobi.InMobiAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.inmobi.sdk.InMobiSdk;
import com.ox.component.log.RLog;

public class RewardedVideoManager {

    private static final String TAG = RewardedVideoManager.class.getName();
    private static final Object LOCK = new Object();

    private static volatile RewardedVideoManager instance;
    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static RewardedVideoManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new RewardedVideoManager();
                }
            }
        }

        return instance;
    }

    /**
     * The context passed to init. release compares against it to decide whether to tear everything
     * down.
     */
    private Context context;
    private RewardedVideoAdListener listener;
    private RewardedVideoAd rewardedVideoAd;
    private boolean loading;
    private boolean debug;

    private RewardedVideoManager() {

    }

    public boolean init(Context context) {
        if (TextUtils.isEmpty("YOUR_ADMOB_APP_ID")) {
            // In debug builds, or when AdSwitch's config is enabled, a missing app id throws
            // instead of quietly returning false.
            if (DebugFlags.isDebug() || AdSwitch.config.isEnabled()) {
                throw new RuntimeException("Must set admob appkey...");
            } else {
                return false;
            }
        }

        // Re-init drops the previous ad, context and loading state before creating a new ad
        // instance.
        if (rewardedVideoAd != null) {
            reset();
        }

        this.context = context;

        try {
            MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");
        } catch (RuntimeException e) {
            // The ad field stays null, so isInitialized remains false and the next loadAd tries
            // init again.
            return false;
        }

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(internalListener);
        return true;
    }

    private boolean isInitialized() {
        return rewardedVideoAd != null;
    }

    public void loadAd(Context context, String adId, RewardedVideoAdListener listener, boolean debug) {
        // In debug builds, a load requested without debug set to true throws, which forces test
        // requests during development.
        if (DebugFlags.isDebug() && debug == false) {
            throw new RuntimeException("Debug mode load admob rewarded video, must test device");
        }

        this.debug = debug;
        // The whole check-and-start runs under LOCK, so two callers cannot both pass the loading
        // check and start duplicate loads.
        synchronized(LOCK) {
            if (!isInitialized()) {
                if (!init(context)) {
                    if (listener != null) {
                        // An init failure is reported to the passed listener with error code 0,
                        // and that listener is not stored.
                        listener.onRewardedVideoAdFailedToLoad(0);
                    }
                    return;
                }
            }

            // The new listener replaces the old one even when no new load starts, so it receives
            // the callbacks of a load already in flight.
            this.listener = listener;

            // If an ad is already loaded, no request is made and no loaded callback fires again,
            // so callers should check isLoaded.
            if (!loading && !rewardedVideoAd.isLoaded()) {
                AdRequest.Builder builder = new AdRequest.Builder();
                if (this.debug) {
                }
                builder.addNetworkExtrasBundle(InMobiAdapter.class, new Bundle());
                AdRequest adRequest = builder.build();
                if (this.debug) {
                    adRequest.isTestDevice(context);
                    InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
                }
                // Set before the request starts and cleared only by the loaded or failed callback.
                loading = true;
                rewardedVideoAd.loadAd(adId, adRequest);
                if (this.debug) {
                    RLog.d(TAG, "load reward");
                }
            }
        }
    }

    public void show() {
        if (!isInitialized()) {
            RLog.w(TAG, "no init");
            return;
        }

        // Does nothing if the ad has not finished loading.
        if (rewardedVideoAd.isLoaded()) {
            if (debug) {
                RLog.d(TAG, "show reward");
            }
            rewardedVideoAd.show();
        }
    }

    public void setListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        synchronized (LOCK) {
            return this.loading;
        }
    }

    public boolean isLoaded() {
        if (!isInitialized()) {
            RLog.w(TAG, "no init");
            return false;
        }
        return rewardedVideoAd.isLoaded();
    }

    public void resume(Context context) {
        if (!isInitialized()) {
            RLog.w(TAG, "no init");
            return;
        }

        rewardedVideoAd.resume(context);
    }

    public void pause(Context context) {
        if (!isInitialized()) {
            RLog.w(TAG, "no init");
            return;
        }

        rewardedVideoAd.pause(context);
    }

    /**
     * Keeps the ad reference and the loading flag, so isInitialized still returns true afterwards;
     * only release resets them.
     */
    public void destroy(Context context) {
        if (!isInitialized()) {
            RLog.w(TAG, "no init");
            return;
        }

        if (debug) {
            RLog.d(TAG, "destory reward ad");
        }
        rewardedVideoAd.destroy(context);
        this.listener = null;
    }

    /**
     * Always clears the listener. It destroys the ad and resets state only when the given context
     * equals the one used at init; for example, a different Activity leaves the ad in place.
     */
    public void release(Context context) {
        if (!isInitialized()) {
            RLog.w(TAG, "no init");
            return;
        }

        if (debug) {
            RLog.d(TAG, "destory reward");
        }

        this.listener = null;
        if (this.context != null && this.context.equals(context)) {
            this.destroy(context);
            reset();
        }
    }

    /**
     * After this, isInitialized is false, so the next loadAd runs init again with its context.
     */
    private void reset() {
        this.context = null;
        this.rewardedVideoAd = null;
        this.loading = false;
    }

    private RewardedVideoAdListener internalListener = new RewardedVideoAdListener() {

        @Override
        public void onRewardedVideoAdLoaded() {
            if (debug) {
                RLog.d(TAG, "loaded reward");
            }
            synchronized (LOCK) {
                // Cleared before forwarding, so a client listener can start a new load from inside
                // this callback.
                loading = false;
            }

            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (debug) {
                RLog.d(TAG, "opened reward");
            }
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            if (debug) {
                RLog.d(TAG, "started reward");
            }
            if (listener != null) {
                listener.onRewardedVideoStarted();
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (debug) {
                RLog.d(TAG, "close reward");
            }
            if (listener != null) {
                listener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onRewarded(RewardItem reward) {
            if (debug) {
                RLog.d(TAG, "reward:"
                        + reward.getType() + " - " + reward.getAmount());
            }
            if (listener != null) {
                listener.onRewarded(reward);
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (debug) {
                RLog.d(TAG, "left application reward");
            }
            if (listener != null) {
                listener.onRewardedVideoAdLeftApplication();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            if (debug) {
                RLog.d(TAG, "failed reward:" + errorCode);
            }

            synchronized (LOCK) {
                // Also cleared on failure, so a failed load does not block later loadAd calls.
                loading = false;
            }

            if (listener != null) {
                listener.onRewardedVideoAdFailedToLoad(errorCode);
            }
        }
    };

}
