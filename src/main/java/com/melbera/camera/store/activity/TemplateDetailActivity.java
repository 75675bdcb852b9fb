/*
 * Shows the detail screen for one store template passed in the launching intent, and switches its
 * action button between three states. The apply icon shows when the category store already has the
 * package; a progress circle shows while the download manager reports it busy. Otherwise it shows
 * either a watch-reward-ad button or a plain download button. The intent is read in onCreate and
 * again in onNewIntent; each read rebinds the views, re-registers a download listener for the
 * item's package and may preload a reward ad. Progress and failure arrive through a weakly held
 * listener and are moved to the UI thread. The activity is on the event bus only between onResume
 * and onPause, so download-finished events are handled only while it is in the foreground.
 */
package com.melbera.camera.store.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ox.component.log.RLog;
import com.melbera.camera.R;
import com.melbera.camera.app.XActivity;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.widget.ChangeableRectButton;
import com.melbera.camera.widget.CircleFillProgressView;

import defaultpackage.ActivityRouter;
import defaultpackage.Analytics;
import defaultpackage.AppPreferences;
import defaultpackage.AdSwitch;
import defaultpackage.CategoryStore;
import defaultpackage.DailyPrompt;
import defaultpackage.DebugFlags;
import defaultpackage.DownloadDialogFragment;
import defaultpackage.DownloadFinishEvent;
import defaultpackage.DownloadListener;
import defaultpackage.DownloadManager;
import org.greenrobot.eventbus.EventBus;
import defaultpackage.UrlImageLoader;
import defaultpackage.LinkOpener;
import defaultpackage.OverlayPermissionHelper;
import defaultpackage.RefreshEvent;
import defaultpackage.RewardAdHelper;
import defaultpackage.ScreenSize;
import defaultpackage.StoreDownloadAdManager;
import defaultpackage.StoreEvent;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.ThreadMode;

public class TemplateDetailActivity extends XActivity implements View.OnClickListener,
        RewardAdHelper.RewardAdListener {

    private ScrollView scrollView;
    private ImageView closeButton;
    private ImageView previewPager;
    private TextView nameText;
    private TextView authorText;
    private TextView storyText;
    private View contentLayout;
    private StoreOnlineBean bean;
    private RelativeLayout downloadLayout;
    private CircleFillProgressView progressView;
    private ChangeableRectButton watchAdButton;
    private ImageView downloadIcon;
    private ValueAnimator alphaAnimator;
    private LinkOpener linkOpener;
    private RewardAdHelper rewardAdHelper;
    private DownloadListener packageListener;
    private int entrance;
    private int fromSource;

    /**
     * Uses request code 1002, which TemplateStoreActivity handles in onActivityResult: a result
     * code of 123 under that code makes the store finish as well. A null activity makes this a
     * no-op.
     */
    public static void start(Activity activity, StoreOnlineBean bean, int entrance) {
        if (activity != null) {
            Intent intent = new Intent(activity, TemplateDetailActivity.class);
            intent.putExtra("EXTRA_STORE_ONLINE_BEAN", bean);
            intent.putExtra("extra_store_entrance", entrance);
            activity.startActivityForResult(intent, 1002);
            activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_details);
        handleIntent(getIntent());
        // Settings.canDrawOverlays exists only from API 23 (M). On older versions no overlay check
        // is made, so needCheckPermission stays false.
        boolean needCheckPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? !Settings.canDrawOverlays(this) : false;
        if (needCheckPermission && AppPreferences.shouldRequestOverlayPermission()) {
            // The preference is cleared before the request is made, so later launches do not ask
            // again unless something sets the flag back.
            AppPreferences.setShouldRequestOverlayPermission(false);
            OverlayPermissionHelper.requestPermission(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new item rather than the one the
        // activity was first started with.
        setIntent(intent);
        // A download dialog still open under the "download_dialog" tag belongs to the previous
        // item, so it is dismissed before the new item is bound.
        Fragment fragmentByTag = getFragmentManager().findFragmentByTag("download_dialog");
        if (fragmentByTag instanceof DownloadDialogFragment) {
            ((DownloadDialogFragment) fragmentByTag).dismiss();
        }
        handleIntent(intent);
    }

    /**
     * Missing extras default to entrance -1 and fromSource 1. needsAd is reset so each newly shown
     * item again gets the download ad when its download finishes. A null bean finishes the
     * activity; requestRewardAd still runs, but it returns at once because it checks the bean
     * first.
     */
    private void handleIntent(Intent intent) {
        entrance = intent.getIntExtra("extra_store_entrance", -1);
        fromSource = intent.getIntExtra("bean_from", 1);
        bean = (StoreOnlineBean) intent.getSerializableExtra("EXTRA_STORE_ONLINE_BEAN");
        needsAd = true;
        if (bean != null) {
            bindViews();
            refreshButtons();
        } else {
            finish();
        }
        requestRewardAd();
    }

    /**
     * The old helper is destroyed before it is replaced, so a second intent does not leave an
     * earlier helper alive with this activity as its listener.
     */
    private void createRewardAdHelper() {
        if (rewardAdHelper != null) {
            rewardAdHelper.destroy();
        }
        rewardAdHelper = new RewardAdHelper(this);
        rewardAdHelper.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so each register is undone before
        // the next onResume. EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
        if (rewardAdHelper != null) {
            rewardAdHelper.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (rewardAdHelper != null) {
            rewardAdHelper.onPause();
        }
    }

    private void requestRewardAd() {
        // A reward ad is preloaded only for an item that is not yet installed and that
        // needsRewardAd flags, using the same type 5 passed everywhere in this class.
        if (bean != null && !isPackageInstalled(bean.getPkgName())) {
            boolean show = RewardAdHelper.needsRewardAd(bean, 5);
            if (show) {
                createRewardAdHelper();
                rewardAdHelper.preload();
            }
        }
    }

    /**
     * Does nothing when the package name is empty. Otherwise it replaces any earlier progress
     * listener, so only one listener per activity stays registered with the download manager. It
     * then picks exactly one visible control: the apply icon if installed, the progress circle if
     * downloading, the ad button if a reward is required, and otherwise the download icon. In that
     * last case it also enqueues the item with the store download ad manager.
     */
    private void refreshButtons() {
        String pkgName = bean.getPkgName();
        if (!TextUtils.isEmpty(pkgName)) {
            if (packageListener != null) {
                DownloadManager.getInstance().removeListener(packageListener);
            }
            packageListener = new PackageProgressListener(pkgName, this);
            DownloadManager.getInstance().addListener(packageListener);
            if (isPackageInstalled(pkgName)) {
                downloadIcon.setImageResource(R.drawable.store_icon_apply);
                downloadLayout.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                watchAdButton.setVisibility(View.GONE);
            } else if (isDownloadInProgress()) {
                downloadLayout.setVisibility(View.GONE);
                int progress = DownloadManager.getInstance().getProgress(pkgName);
                // A reported progress of 0 is drawn as 1, so a download that has just started
                // still shows a visible circle.
                progressView.setProgress(progress == 0 ? 1 : progress);
                progressView.setVisibility(View.VISIBLE);
                watchAdButton.setVisibility(View.GONE);
            } else {
                boolean showAd = RewardAdHelper.needsRewardAd(bean, 5);
                if (showAd) {
                    watchAdButton.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                } else {
                    requestDownload();
                    downloadIcon.setImageResource(R.drawable.store_icon_download);
                    downloadLayout.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    watchAdButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * While true, a DownloadFinishEvent for this item shows the store download ad and then opens
     * the template. The reward path sets it to false so the user does not get a second ad after
     * already watching one.
     */
    private boolean needsAd = true;

    /**
     * The button is disabled first so extra taps during its change animation cannot start a second
     * download. When the animation ends, the button hides and startDownload(true) shows the
     * progress circle directly, without the fade-out.
     */
    private void prepareDownloadAfterAd() {
        needsAd = false;
        watchAdButton.setEnabled(false);
        watchAdButton.startChange(new ChangeableRectButton.OnChangeEndListener() {
            @Override
            public void onChangeEnd() {
                watchAdButton.setVisibility(View.GONE);
                startDownload(true);
            }
        });
    }

    /**
     * Runs once per handled intent, so listeners and texts are reassigned for each new item.
     */
    private void bindViews() {
        downloadLayout = (RelativeLayout) findViewById(R.id.iv_category_download);
        downloadLayout.setOnClickListener(this);
        progressView = (CircleFillProgressView) findViewById(R.id.progress_view);
        downloadIcon = (ImageView) findViewById(R.id.iv_download);
        contentLayout = findViewById(R.id.content_layout);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        closeButton = (ImageView) findViewById(R.id.sticker_details_close);
        watchAdButton = (ChangeableRectButton) findViewById(R.id.btn_watch_ad);
        previewPager = (ImageView) findViewById(R.id.sticker_details_pager);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) previewPager.getLayoutParams();
        // The preview keeps a 360:434 ratio at full screen width. For example, a width of 1080
        // gives a height of 1080 * 434 / 360 = 1302.
        layoutParams.height = ScreenSize.width * 434 / 360;
        layoutParams.width = ScreenSize.width;
        previewPager.setLayoutParams(layoutParams);
        nameText = (TextView) findViewById(R.id.sticker_name);
        nameText.setText(bean.getName());
        closeButton.setOnClickListener(this);
        watchAdButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(bean.getPreview())) {
            // The preview field holds several '#'-separated URLs; only the first is loaded here.
            String[] previews = bean.getPreview().split("#");
            if (previews.length > 0) {
                UrlImageLoader.load(this, previews[0], R.drawable.default_image, previewPager);
            }
        }
        authorText = (TextView) findViewById(R.id.author);
        storyText = (TextView) findViewById(R.id.story);
        authorText.setText(bean.getAuthor());
        authorText.setOnClickListener(this);
        // Underlining marks the author name as a link; tapping it opens bean.getAuthorUrl()
        // through linkOpener.
        authorText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        authorText.getPaint().setAntiAlias(true);
        storyText.setText(bean.getStory());
        linkOpener = new LinkOpener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sticker_details_close) {
            finish();
        } else if (id == R.id.iv_category_download) {
            onDownloadClicked();
        } else if (id == R.id.author) {
            linkOpener.open(bean.getAuthorUrl());
        } else if (id == R.id.btn_watch_ad) {
            // Without a reward helper, debug builds throw so the case is noticed, while other
            // builds just skip the ad. In both cases the click is still logged.
            if (rewardAdHelper == null) {
                if (DebugFlags.isDebug() || AdSwitch.config.isDebugMode()) {
                    throw new RuntimeException("reward ad manager is null");
                }
            } else {
                rewardAdHelper.showRewardAd(bean, view);
            }
            Analytics.logDownloadClick("sticker_category_" + bean.getName());
        }
    }

    /**
     * Only acts when the item has a package name. An installed item is opened, a busy download
     * ignores the tap, and otherwise the download starts with the fade-out animation. Each new
     * download also increments the stored download count and calls DailyPrompt.show.
     */
    private void onDownloadClicked() {
        if (!TextUtils.isEmpty(bean.getPkgName())) {
            if (isPackageInstalled(bean.getPkgName())) {
                openTemplate(bean);
            } else if (!isDownloadInProgress()) {
                startDownload(false);
                int important = AppPreferences.getDownloadCount() + 1;
                AppPreferences.setDownloadCount(important);
                DailyPrompt.show(this);
            }
        }
    }

    /**
     * needAnim false (a tap on the download button) fades the button out before showing progress.
     * needAnim true (after the reward animation) shows the progress circle at 1 straight away,
     * because the ad button has already hidden itself.
     */
    private void startDownload(boolean needAnim) {
        DownloadManager.getInstance().download(bean, 5);
        if (!needAnim) {
            animateDownloadHide();
        } else if (progressView != null) {
            progressView.setProgress(1);
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Over 400 ms, alpha and scale of the download button fall together from 1 to 0, and the
     * progress circle appears when the animation ends. The listeners are added after start() but
     * still get every frame, because the first update runs on a later frame. The animator is
     * stored in alphaAnimator, which showDownloadResult later overwrites.
     */
    private void animateDownloadHide() {
        alphaAnimator = ValueAnimator.ofFloat(1f, 0f);
        alphaAnimator.setDuration(400);
        alphaAnimator.start();
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                if (downloadLayout != null) {
                    downloadLayout.setAlpha(alpha);
                    downloadLayout.setScaleX(alpha);
                    downloadLayout.setScaleY(alpha);
                }
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (progressView != null) {
                    progressView.setProgress(1);
                    progressView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private boolean isDownloadInProgress() {
        int stickerStatus = DownloadManager.getInstance().getState(bean.getPkgName());
        boolean result = false;
        // Only states 2 and 3 count as in progress; any other state returns false, so the item is
        // offered for download again.
        switch (stickerStatus) {
            case 2:
            case 3:
                result = true;
                break;
        }
        return result;
    }

    private boolean isPackageInstalled(String pkgName) {
        // A null or empty package name is never reported as installed.
        return !TextUtils.isEmpty(pkgName) && CategoryStore.getInstance().isDownloaded(pkgName);
    }

    private void openTemplate(StoreOnlineBean bean) {
        // When the router has no target registered for type 5, the gallery picker is opened with
        // the package name and param. Integer.valueOf throws if param is not numeric. Otherwise
        // the store event is posted first, and FLAG_ACTIVITY_CLEAR_TOP brings an existing target
        // instance forward and closes everything above it.
        Class templateClass = ActivityRouter.getInstance().getTargetActivity(5);
        if (templateClass == null) {
            GalleryActivity.startSelectForTemplate(this, bean.getPkgName(),
                    Integer.valueOf(bean.getParam()));
        } else {
            EventBus.getDefault().post(new StoreEvent(2, bean.getPkgName()));
            Intent intent = new Intent(this, templateClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rewardAdHelper != null) {
            rewardAdHelper.destroy();
        }
        // The download manager is a singleton, so the listener is removed here to stop it keeping
        // this listener after the screen closes.
        if (packageListener != null) {
            DownloadManager.getInstance().removeListener(packageListener);
        }
    }

    private void onDownloadResult(boolean success) {
        showDownloadResult(success);
    }

    /**
     * Undoes the hide animation by fading and scaling the download button back from 0 to 1 over
     * 400 ms. Success shows the apply icon and failure shows the download icon again. The ad
     * button is re-enabled but stays hidden.
     */
    private void showDownloadResult(boolean isSuccess) {
        progressView.setProgress(0);
        progressView.setVisibility(View.GONE);
        watchAdButton.setVisibility(View.GONE);
        watchAdButton.setEnabled(true);
        downloadLayout.setVisibility(View.VISIBLE);
        if (isSuccess) {
            downloadIcon.setImageResource(R.drawable.store_icon_apply);
        } else {
            downloadIcon.setImageResource(R.drawable.store_icon_download);
        }
        alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        alphaAnimator.setDuration(400);
        alphaAnimator.start();
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                if (downloadLayout != null) {
                    downloadLayout.setAlpha(alpha);
                    downloadLayout.setScaleX(alpha);
                    downloadLayout.setScaleY(alpha);
                }
            }
        });
    }

    private void onDownloadProgress(int progress) {
        progressView.setProgress(progress);
        // Completion is recognised only by a progress value of exactly 100; it is then reported as
        // a success.
        if (progress == 100) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    onDownloadResult(true);
                }
            });
        }
    }

    private void onDownloadFailed() {
        // The failure toast and reset wait 1000 ms and are skipped if the activity is finishing.
        // Alpha and scale are set back to 1 directly, because the hide animation may have left the
        // button invisible and shrunk.
        runOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Toast.makeText(TemplateDetailActivity.this, getResources().getString(R.string.filter_download_failed), Toast.LENGTH_SHORT).show();
                    downloadLayout.setAlpha(1f);
                    downloadLayout.setScaleX(1f);
                    downloadLayout.setScaleY(1f);
                    downloadIcon.setImageResource(R.drawable.store_icon_download);
                    progressView.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
    }

    /**
     * Static, and holding the activity only weakly, so the singleton download manager does not
     * keep a closed activity in memory. Callbacks for any other package name are ignored.
     */
    public static class PackageProgressListener implements DownloadListener {
        private WeakReference<TemplateDetailActivity> activityRef;
        private String packageName;
        private String activityClassName;

        public PackageProgressListener(String packageName, TemplateDetailActivity activity) {
            this.packageName = packageName;
            this.activityRef = new WeakReference<>(activity);
            this.activityClassName = activity.getClass().getCanonicalName();
        }

        @Override
        public String getPkgName() {
            return packageName;
        }

        /**
         * The download manager may call from a worker thread, so progress is posted to the
         * activity's UI thread. The reference is read again inside the runnable.
         */
        @Override
        public void onProgress(String packageName, final int progress) {
            if (!TextUtils.isEmpty(packageName)
                    && this.packageName.equals(packageName)) {
                if (activityRef != null
                        && activityRef.get() != null
                        && !activityRef.get().isFinishing()) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activityRef.get().onDownloadProgress(progress);
                        }
                    });
                }
            }
        }

        @Override
        public void onFailed(String packageName) {
            if (!TextUtils.isEmpty(packageName)
                    && this.packageName.equals(packageName)) {
                if (activityRef != null
                        && activityRef.get() != null
                        && !activityRef.get().isFinishing()) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activityRef.get().onDownloadFailed();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onRewardClaimed(StoreOnlineBean bean) {
        prepareDownloadAfterAd();
    }

    /**
     * Used on the no-ad path, so the finished download can later show the store download ad before
     * the template opens.
     */
    private void requestDownload() {
        StoreDownloadAdManager.getInstance().enqueue(bean, 5);
    }

    /**
     * Runs on the main thread. It ignores events for other packages, and it ignores all events
     * once the reward path has set needsAd to false. Otherwise it shows the store download ad, and
     * downloadCallback opens the template when the ad is dismissed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFinish(DownloadFinishEvent event) {
        StoreOnlineBean finishedBean = event.getBean();
        if (finishedBean == null || bean == null || !finishedBean.getPkgName().equals(bean.getPkgName())) {
            if (DebugFlags.isDebug() || AdSwitch.config.isDebugMode()) {
                RLog.v(getClass().getSimpleName(), "store_download, " + finishedBean.getName() + " bean type not equals");
            }
            return;
        }
        if (!needsAd) {
            if (DebugFlags.isDebug() || AdSwitch.config.isDebugMode()) {
                RLog.v(getClass().getSimpleName(), "store_download, " + finishedBean.getName() + " bean is not need ad");
            }
            return;
        } else {
            StoreDownloadAdManager.getInstance().showAd(this, finishedBean.getName(), downloadCallback);
        }
    }

    /**
     * The template opens only after the ad is dismissed, and only if a bean is still bound.
     */
    StoreDownloadAdManager.AdListenerAdapter downloadCallback = new StoreDownloadAdManager.AdListenerAdapter() {
        @Override
        public void onDismissed() {
            super.onDismissed();
            if (bean != null) {
                openTemplate(bean);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4008 posts a RefreshEvent; every other request code is ignored here.
        switch (requestCode) {
            case 4008:
                EventBus.getDefault().post(new RefreshEvent());
                break;
            default:
                break;
        }
    }
}
