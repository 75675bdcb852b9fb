/*
 * Base for the store screens. It listens for plugin installs and removals through PluginMonitor
 * and for download-finish events on EventBus, counts store visits to set adEnabled, and routes
 * page callbacks to abstract handlers that the subclass implements. Downloads run through
 * handleDownload, which either opens the Play Store or starts a DownloadManager download with a
 * download ad queued. When a download of one of the subclass's types finishes, that ad is shown
 * and the item is opened after it closes. The reward helper is created lazily and follows
 * onResume, onPause and onDestroy.
 */
package com.melbera.camera.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ox.component.log.RLog;
import com.melbera.camera.app.XActivity;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.ui.gallery.GalleryActivity;

import defaultpackage.AdSwitch;
import defaultpackage.AppContextHolder;
import org.greenrobot.eventbus.Subscribe;
import defaultpackage.BrowserLauncher;
import defaultpackage.DebugFlags;
import defaultpackage.DownloadFinishEvent;
import defaultpackage.DownloadManager;
import defaultpackage.ItemDownloadCheck;
import defaultpackage.PrefHelper;
import defaultpackage.PluginMonitor;
import defaultpackage.RewardAdHelper;
import defaultpackage.StoreActionListener;
import defaultpackage.StoreDataManager;
import defaultpackage.StoreDownloadAdManager;
import defaultpackage.StoreItemListener;
import defaultpackage.VersionChecker;
import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;

import org.greenrobot.eventbus.ThreadMode;

public abstract class StoreBaseActivity extends XActivity implements
        RewardAdHelper.RewardAdListener {

    /**
     * Null until showRewardAdIfNeeded first finds shouldShowAd true, so every use must check for
     * null.
     */
    protected RewardAdHelper rewardAdManager;

    /**
     * Preference keys for the visit counting in onCreate; the show count is only reset here.
     */
    private final String adShowCountKey = "AD_INSTORE_SHOW_AD_COUNT";
    private final String adLastTimeKey = "AD_INSTORE_LAST_TIME";
    private final String adDayCountKey = "AD_INSTORE_DAY_COUNT";

    // true on every other store visit within a day
    protected boolean adEnabled = true;

    private String lastPluginPkg = null;
    private boolean downloading = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginMonitor.register(this, pluginListener);

        // Counting runs only when shouldCheckAd allows it. For example, a stored day count of 0
        // gives count 1 and adEnabled true; the next visit reads 1, gives 2 and adEnabled false.
        if (shouldCheckAd()) {
            int count = PrefHelper.getInstance().getInt(adDayCountKey, 0);
            count += 1;
            long currentTime = System.currentTimeMillis();
            // Defaulting to the current time makes the first visit ever a zero gap, so it counts
            // as the same day.
            long lastTime = PrefHelper.getInstance().getLong(adLastTimeKey, currentTime);
            // A gap of more than 86,400,000 ms resets both counters. adEnabled still uses the
            // count computed from the old value: a stored 4 gives 5 and true.
            if (currentTime - lastTime > 24 * 60 * 60 * 1000L) {
                PrefHelper.getInstance().putInt(adDayCountKey, 0);
                PrefHelper.getInstance().putInt(adShowCountKey, 0);
            } else {
                PrefHelper.getInstance().putInt(adDayCountKey, count);
            }
            adEnabled = count % 2 == 1;
            // The time is saved on every visit, so the one-day gap is measured from the previous
            // visit, not from the first visit of the day.
            PrefHelper.getInstance().putLong(adLastTimeKey, currentTime);
        }

    }


    /**
     * Only preloads; the ad is shown from onStoreItemClick when the user taps an item that needs a
     * reward.
     */
    protected void showRewardAdIfNeeded() {
        if (shouldShowAd()) {
            if (rewardAdManager == null) {
                rewardAdManager = new RewardAdHelper(this);
                rewardAdManager.setListener(this);
            }
            rewardAdManager.preload();
        }
    }

    protected boolean shouldShowAd() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so download-finish events posted while the screen is
        // paused are not delivered here.
        EventBus.getDefault().register(this);

        if (rewardAdManager != null) {
            rewardAdManager.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);

        if (rewardAdManager != null) {
            rewardAdManager.onPause();
        }
    }


    /**
     * Event types this screen accepts in onDownloadFinish; events of other types are logged in
     * debug or ad-enabled runs and then dropped.
     */
    protected abstract int[] getDownloadTypes();

    /**
     * Subclasses return true to claim an activity result before their own handling.
     */
    protected boolean onActivityHandled(int requestCode, int resultCode, final Intent data) {
        return false;
    }

    public void onPluginInstalled(String packageName) {

    }

    public void onPluginRemoved(String packageName) {

    }

    protected void handleDownload(final Serializable bean, int type) {
        StoreOnlineBean store = (StoreOnlineBean) bean;
        // Play Store items need a newer app when their version code is too high: filters are
        // compared with the latest known version, stickers with the installed app version.
        // Otherwise the item's store page opens in the browser.
        if (ItemDownloadCheck.isGpType(type) && store.isDownloadOnGP()) {
            if (type == 1 && store.getVersioncode() > VersionChecker
                    .getLatestVersionCode()) {
                new VersionChecker.UpgradeDialog(this).show();
            } else if (type == 3 && store.getVersioncode() > VersionChecker
                    .getAppVersionCode()) {
                new VersionChecker.UpgradeDialog(this).show();
            } else {
                BrowserLauncher
                        .open(AppContextHolder.getContext(), "https://play.google.com/store/apps/details?id=" + store.getPkgName());
            }
        } else {
            // The download always starts. A download ad is queued only for items that are neither
            // downloaded already nor behind a reward.
            if (ItemDownloadCheck.isDownloaded(store) || RewardAdHelper
                    .needsRewardAd(store, type)) {
                // no download ad queued for these items
            } else {
                StoreDownloadAdManager.getInstance().enqueue(store, type);
            }
            DownloadManager.getInstance().download(store, type);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFinish(DownloadFinishEvent event) {
        final StoreOnlineBean bean = event.getBean();
        int type = event.getType();
        boolean typeEquals = false;
        // Linear scan of the accepted types; one match is enough.
        for (int downloadType : getDownloadTypes()) {
            if (type == downloadType) {
                typeEquals = true;
                break;
            }
        }
        if (!typeEquals) {
            if (DebugFlags.isDebug() || AdSwitch.config.isEnabled()) {
                RLog.v(getClass().getSimpleName(), "store_download, " + bean.getName() +
                        " bean type not equals");
            }
            return;
        }
        // Non-reward items show their download ad, and the item opens only once the ad is
        // dismissed. Reward items are logged and go no further here.
        boolean isAd = RewardAdHelper.needsRewardAd(bean, type);
        if (!isAd) {
            final int finalStoreType = type;
            StoreDownloadAdManager.AdListenerAdapter adListener = new StoreDownloadAdManager
                    .AdListenerAdapter() {
                @Override
                public void onDismissed() {
                    super.onDismissed();
                    openStoreItem(bean, finalStoreType);
                }
            };
            StoreDownloadAdManager.getInstance().showAd(this, bean.getName(), adListener);
        } else {
            if (DebugFlags.isDebug() || AdSwitch.config.isEnabled()) {
                RLog.v(getClass().getSimpleName(), "store_download, " + bean.getName() +
                        " bean is not need ad");
            }
        }
    }


    /**
     * Default opening: stickers start the sticker picker, and templates pass getParam parsed with
     * Integer.valueOf, which throws NumberFormatException when the text is not a decimal integer.
     */
    protected void openStoreItem(final StoreOnlineBean bean, int type) {
        if (type == 3) {
            GalleryActivity
                    .startPickToAddSticker(this, bean.getPkgName(), "");
        } else if (type == 5) {
            GalleryActivity
                    .startSelectForTemplate(this, bean.getPkgName(), Integer.valueOf(bean.getParam()));
        }
    }

    // callbacks
    protected StoreItemListener itemListener = new StoreItemListener() {
        // Each page callback is forwarded to its abstract handler, and callbacks carrying a null
        // bean are dropped.
        @Override
        public void onItemViewAttached(StoreOnlineBean bean, ImageView iv, View temp, int type) {
            if (bean != null) {
                StoreBaseActivity.this.onStoreItemClick(bean, iv, temp);
            }
        }

        @Override
        public void onItemImageBound(StoreOnlineBean bean, ImageView iv, int type, boolean result) {
            if (bean != null) {
                StoreBaseActivity.this.onFilterItemClick(bean, iv, result);
            }
        }

        @Override
        public void onItemSelected(StoreOnlineBean bean, int type) {
            if (bean != null) {
                StoreBaseActivity.this.onCategoryClick(bean);
            }
        }

        @Override
        public void onGroupSelected(String pkgName) {
            StoreBaseActivity.this.onGifClick(pkgName);
        }

    };

    /**
     * A page retry re-runs onBannerReady, which in StoreActivity reselects the current tab.
     */
    protected StoreActionListener bannerListener = new StoreActionListener() {
        @Override
        public void onRetry() {
            StoreBaseActivity.this.onBannerReady();
        }
    };

    public abstract void onCategoryClick(StoreOnlineBean bean);

    public abstract void onStoreItemClick(StoreOnlineBean bean, ImageView iv, View temp);

    public abstract void onFilterItemClick(StoreOnlineBean bean, ImageView iv, boolean result);

    public abstract void onGifClick(String pkgName);


    public abstract void onBannerReady();


    private PluginMonitor.PluginListener pluginListener = new PluginMonitor.PluginListener() {
        @Override
        public void onInstalled(final String packageName) {
            // The hooks run on the UI thread, and empty names or packages outside the app's plugin
            // prefix are dropped before the subclass sees them.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(packageName) && packageName.startsWith
                            ("com.melbera.camera.imagefilter.plugins")) {
                        onPluginInstalled(packageName);
                    }

                }
            });
        }

        @Override
        public void onRemoved(final String packageName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(packageName) && packageName.startsWith
                            ("com.melbera.camera.imagefilter.plugins")) {
                        onPluginRemoved(packageName);
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rewardAdManager != null) {
            rewardAdManager.destroy();
        }
        // Unregistering here pairs with the registration in onCreate, so the monitor stops calling
        // a destroyed screen.
        PluginMonitor.unregister(this, pluginListener);
    }

    @Override
    public void onRewardClaimed(StoreOnlineBean bean) {
        int type = StoreDataManager.getInstance().getType(bean);
        handleDownload((Serializable) bean, type);
        showRewardAdIfNeeded();
    }

    /**
     * Subclasses return false to skip the visit counting in onCreate and keep adEnabled true.
     */
    protected boolean shouldCheckAd() {
        return true;
    }
}
