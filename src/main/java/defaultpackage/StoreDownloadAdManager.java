/*
 * Ties store downloads to one shared ad request. enqueue records each download as a DownloadTask
 * that listens to the DownloadManager, and starts an ad load if none is running. The idle flag
 * allows one load at a time, and releaseAd drops the cached ad and sets idle again. Download
 * progress can also trigger a load, and a finished download posts a DownloadFinishEvent on
 * EventBus. showAd later hands the stored request key to DownloadCompletedDialog, and dismissing
 * that dialog through AdListenerAdapter releases the ad.
 */
package defaultpackage;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.allinone.ads.Ad;
import com.ox.component.app.BaseApplication;
import com.ox.component.log.RLog;
import com.melbera.camera.store.module.StoreOnlineBean;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class StoreDownloadAdManager {

    private static StoreDownloadAdManager instance;
    /**
     * True when no ad load is in flight. compareAndSet(true, false) lets one caller win and start
     * loadAd.
     */
    private AtomicBoolean idle = new AtomicBoolean(true);
    /**
     * Downloads being tracked; a task leaves this queue when it finishes or fails.
     */
    private ConcurrentLinkedQueue<DownloadListener> pendingTasks = new ConcurrentLinkedQueue<>();
    /**
     * Key returned by AdCacheManager.load for the current ad, or null after releaseAd.
     */
    private String adRequest;
    private String adPlacementId;
    private boolean debugEnabled = AdSwitch.config.isDebugMode() || DebugFlags.isDebug();

    /**
     * Lazily creates the shared instance, with a second null check inside the class lock.
     */
    public static StoreDownloadAdManager getInstance() {
        if (null == StoreDownloadAdManager.instance) {
            synchronized (StoreDownloadAdManager.class) {
                if (null == StoreDownloadAdManager.instance) {
                    StoreDownloadAdManager.instance = new StoreDownloadAdManager();
                }
            }
        }
        return StoreDownloadAdManager.instance;
    }

    public StoreDownloadAdManager() {
        debugEnabled = DebugFlags.isDebug() || AdSwitch.config.isDebugMode();
        adPlacementId = "11603_33325";
    }

    public synchronized void enqueue(StoreOnlineBean bean, int type) {
        DownloadTask task = new DownloadTask(bean, type);
        // Duplicates are matched by key and type, so enqueuing the same item twice registers only
        // one listener.
        if (!pendingTasks.contains(task)) {
            DownloadManager.getInstance().addListener(task);
            pendingTasks.add(task);

            // An expired cached ad is released first so the idle check below can start a fresh
            // load.
            if (AdCacheManager.getInstance().isExpired(adRequest)) {
                releaseAd();
            }

            if (idle.compareAndSet(true, false)) {
                loadAd(bean.getName());
            }
        }
    }

    private void removeTask(DownloadListener downloadListener) {
        pendingTasks.remove(downloadListener);
    }

    /**
     * The new key replaces adRequest. source is only used to label the logged events.
     */
    private synchronized void loadAd(final String source) {
        idle.set(false);

        Context context = AppContextHolder.getContext();

        AdCacheManager.Builder config = new AdCacheManager.Builder()
                .setName("download_ad")
                .addBanner(context, 300, 50)
                .addNative(context)
                .addNativeWithSize(context, 280, 250)
                .addMediumRect(context, 280, 250)
                .addInterstitial(context)
                .addFullScreen(context)
                .addSplash(context)
                .addVideo(context)
                .addRewarded(context)
                .setPlacementId(adPlacementId)
                .setListener(new SimpleAdListener() {
                    @Override
                    public void onAdRequest(Ad ad) {
                        if (debugEnabled) RLog.d("store_download", "start request ad:" + (ad != null ? ad.getPlacementId() : ""));
                    }

                    @Override
                    public void onAdClose(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, String error) {
                        if (debugEnabled) RLog.d("store_download", "error request ad:" + error);
                        // Releasing on error clears the key and resets idle, so the next enqueue
                        // or progress report can retry.
                        releaseAd();

                        DownloadCompletedDialog.logEvent(EventLogger.STORE_AD_ERROR,
                                "name", source, "error", error);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (debugEnabled) RLog.d("store_download", "finish ad:" + ad.getPlacementId());
                        DownloadCompletedDialog.logEvent(EventLogger.STORE_AD_LOADED,
                                "name", source, "id", adPlacementId);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        if (debugEnabled) RLog.d("store_download", "clicked ad:" + ad.getPlacementId());
                        DownloadCompletedDialog.logEvent(EventLogger.STORE_AD_CLICKED,
                                "name", source, "id", adPlacementId);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        if (debugEnabled) RLog.d("store_download", "show ad:" + ad.getPlacementId());
                        DownloadCompletedDialog.logEvent(EventLogger.STORE_AD_SHOWN,
                                "name", source, "id", adPlacementId);
                    }
                });
        adRequest = AdCacheManager.getInstance().load(AppContextHolder.getContext(), config);

        DownloadCompletedDialog.logEvent(EventLogger.STORE_AD_REQUEST,
                "name", source, "id", adPlacementId);
    }

    public void showAd(Activity activity, String source, AdListenerAdapter listener) {

        // Nothing is shown when there is no activity or the app is in the background. In that case
        // the ad stays cached.
        if (null == activity || BaseApplication.isBackground()) {
            if (DebugFlags.isDebug() || AdSwitch.config.isDebugMode()) RLog.v("store_download", "activity is null or app is back ground");
        } else {
            DownloadCompletedDialog.showDialog(activity, source, adRequest, listener);
        }
    }

    public void releaseAd() {
        AdCacheManager.getInstance().remove(adRequest);
        adRequest = null;
        idle.set(true);
    }

    /**
     * Listener for one download. state moves from 0 (new) to 1 (started), 2 (finished) or 3
     * (failed), which keeps repeated progress reports from repeating their effects.
     */
    class DownloadTask implements DownloadListener {
        private int state = 0;private String name, key; private StoreOnlineBean bean; int type;

        public DownloadTask(StoreOnlineBean bean, int type) {
            // The match key depends on type: 1 uses the item id, 4 uses its name, and any other
            // value uses its package name.
            if (type == 1) {
                key = bean.getId();
            } else if (type == 4) {
                key = bean.getName();
            } else {
                key = bean.getPkgName();
            }
            this.name = bean.getName();
            this.bean = bean;
            this.type = type;
        }

        @Override
        public String getPkgName() {
            return key;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DownloadTask && TextUtils.equals(key, ((DownloadTask) o).key) && type == ((DownloadTask) o).type;
        }

        /**
         * Hashes only the key, which stays consistent with equals because equal tasks share a key.
         */
        @Override
        public int hashCode() {
            return key != null ? key.hashCode() : 0;
        }

        @Override
        public void onProgress(String key, int progress) {
            if (TextUtils.equals(key, this.key)) {
                // Progress 0 marks a start and 100 marks a finish. Any other value only tries to
                // start an ad load if none is running.
                if (progress == 0) {
                    if (state != 1) {
                        if (debugEnabled) RLog.d("store_download", "start download:" + key);
                        if (idle.compareAndSet(true, false)) {
                            loadAd(name);
                        }
                        state = 1;
                    }
                } else if (progress == 100) {
                    if (state != 2) {
                        if (debugEnabled) RLog.d("store_download", "finish download:" + key);
                        // The finish event is posted once per task, because state 2 blocks later
                        // reports of 100.
                        EventBus.getDefault().post(new DownloadFinishEvent(bean, type));

                        removeTask(this);
                        state = 2;
                    }
                } else if (idle.compareAndSet(true, false)) {
                    loadAd(name);
                }
            }
        }

        /**
         * Unlike onProgress, this does not compare the key, so any failure reported to this
         * listener removes the task.
         */
        @Override
        public void onFailed(String key) {
            if (debugEnabled) RLog.d("store_download", "error download:" + key);
            removeTask(this);
            state = 3;
        }
    }

    /**
     * Base for dialog listeners: dismissing the dialog releases the shared ad so a later download
     * can load a new one.
     */
    public static abstract class AdListenerAdapter implements DownloadCompletedDialog.DownloadListener {
        @Override
        public void onDismissed() {
            getInstance().releaseAd();
        }

        @Override
        public void onApply() {
        }
    }
}
