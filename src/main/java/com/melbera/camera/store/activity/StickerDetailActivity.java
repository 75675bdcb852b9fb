/*
 * Shows one sticker pack from the store. The screen has a pager of preview images, a grid of the
 * pack's stickers with a tap-to-enlarge popup, and one action area. That area switches between a
 * watch-ad button, a download button, a progress circle and an apply button. The pack arrives as a
 * serialized StoreOnlineBean in the launching intent: handleIntent binds the views, sets the
 * button state from the download manager and the category store, plays the enter animation and may
 * preload a reward ad. Download progress and failure come back through ActivityPackageListener.
 * Package-state and download-finish events arrive through EventBus only between onResume and
 * onPause.
 */
package com.melbera.camera.store.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ox.component.log.RLog;
import com.ox.component.utils.thread.ThreadPool;
import com.melbera.camera.R;
import com.melbera.camera.app.XActivity;
import com.melbera.camera.store.module.PackageReceiver;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.widget.ChangeableRectButton;
import com.melbera.camera.widget.CircleFillProgressView;
import com.melbera.camera.widget.transition.TransitionOptions;

import defaultpackage.StickerGridAdapter;
import org.greenrobot.eventbus.Subscribe;
import defaultpackage.DownloadListener;
import defaultpackage.DebugFlags;
import defaultpackage.UrlImageLoader;
import defaultpackage.RefreshEvent;
import defaultpackage.OverlayPermissionHelper;
import defaultpackage.AppContextHolder;
import defaultpackage.CategoryStore;
import defaultpackage.RemoteImageRequest;
import defaultpackage.DownloadManager;
import defaultpackage.VersionChecker;
import defaultpackage.AdSwitch;
import defaultpackage.StickerPagerAdapter;
import defaultpackage.AppPreferences;
import defaultpackage.ImagePopup;
import defaultpackage.DensityUtil;
import defaultpackage.ActivityRouter;
import defaultpackage.ScreenSize;
import org.greenrobot.eventbus.EventBus;
import defaultpackage.PackageUtil;
import defaultpackage.Analytics;
import defaultpackage.BrowserLauncher;
import defaultpackage.DailyPrompt;
import defaultpackage.DownloadDialogFragment;
import defaultpackage.TransitionHelper;
import defaultpackage.StoreDownloadAdManager;
import defaultpackage.DownloadChecker;
import defaultpackage.FontUtils;
import defaultpackage.DownloadFinishEvent;
import defaultpackage.RewardAdHelper;
import defaultpackage.PackageStateEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class StickerDetailActivity extends XActivity implements View.OnClickListener, RewardAdHelper.RewardAdListener {

    /**
     * The pack being shown, read from the intent extra. Every view binding and button decision
     * reads it, and handleIntent finishes the activity when it is null.
     */
    private StoreOnlineBean storeBean;
    protected StickerPagerAdapter pagerAdapter;
    /**
     * Shared by fadeOutDownloadButton and showDownloadButton; each call replaces it with a new
     * animator.
     */
    private ValueAnimator alphaAnimator;
    private ImageView downloadIcon;
    private GridView gridView;
    private RelativeLayout downloadLayout;
    private CircleFillProgressView progressView;
    /**
     * Read from the "bean_from" extra, defaulting to 1. A value of 2 loads preview and icon images
     * from the resources of the installed package named by getPkgName instead of through
     * UrlImageLoader. Neither start method sets this extra, so activities opened through them use
     * 1.
     */
    private int fromType;

    /**
     * The enlarged-sticker popup opened from the grid; its dismiss listener sets it back to null.
     */
    private ImagePopup previewPopup;

    private View contentLayout;

    private String previewPath;
    private ArrayList<View> previewImages;
    private ViewPager previewPager;
    private ScrollView scrollView;

    /**
     * The DownloadManager registration for this pack. It is replaced on each setupDownloadState
     * and removed in onDestroy.
     */
    private DownloadListener packageListener;
    private TextView stickerNameText;
    private ImageView closeButton;
    private StickerGridAdapter gridAdapter;
    /**
     * Blocks a second ImagePopup from opening while one is showing; the popup's dismiss listener
     * resets it.
     */
    private boolean previewShowing = false;
    private ChangeableRectButton watchAdButton;
    private RewardAdHelper rewardAdHelper;
    /**
     * When true, a DownloadFinishEvent for this pack shows the store download ad before opening
     * the sticker. handleIntent resets it to true; startRewardFlow and prepareDownloadAd clear it.
     */
    private boolean needsRewardAd = true;
    private int entrance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_details);
        // Runs after setContentView because handleIntent looks up views through bindViews.
        handleIntent(getIntent());

        // On API 23 and later the overlay permission is asked at most once. The preference is
        // cleared before the request, so later launches return early even if the user declined.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canDrawOverlays = Settings.canDrawOverlays(this);
            if (canDrawOverlays || !AppPreferences.shouldRequestOverlayPermission()) {
                return;
            }
            AppPreferences.setShouldRequestOverlayPermission(false);
            OverlayPermissionHelper.requestPermission(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the new extras for any later read.
        setIntent(intent);
        // An open download dialog belongs to the previous pack, so it is dismissed before the
        // views are rebound for the new one.
        Fragment fragment = this.getFragmentManager().findFragmentByTag("download_dialog");
        if (fragment instanceof DownloadDialogFragment) {
            DownloadDialogFragment downLoadDialog = (DownloadDialogFragment) fragment;
            downLoadDialog.dismiss();
        }
        handleIntent(intent);
    }

    /**
     * Intent intent 处理
     */
    private void handleIntent(Intent intent) {
        // Order matters here: bindViews assigns the view fields that setupDownloadState,
        // playEnterAnimation and the button updates all use, so it must run first.
        entrance = intent.getIntExtra("extra_store_entrance", -1);
        fromType = intent.getIntExtra("bean_from", 1);
        storeBean = (StoreOnlineBean) intent.getSerializableExtra("EXTRA_STORE_ONLINE_BEAN");
        if(storeBean != null) {
            bindViews();  // 绑定View
            setupDownloadState();
        } else {
            // finish only schedules the close, so the lines below still run; playEnterAnimation is
            // guarded and startRewardFlow checks storeBean itself.
            finish();
        }

        if (storeBean != null) {
            playEnterAnimation();
        }
        // Reset before startRewardFlow so a reused activity starts from the same state as a fresh
        // one; startRewardFlow clears it again when it preloads a reward ad.
        needsRewardAd = true;
        startRewardFlow();
    }

    /**
     * 初始化 RewardAdHelper
     */
    private void initRewardAd() {
        // Destroying the previous helper first keeps only one helper alive when onNewIntent starts
        // a second flow.
        if (rewardAdHelper != null) rewardAdHelper.destroy();
        rewardAdHelper = new RewardAdHelper(this);
        rewardAdHelper.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits onDownloadFinish and refreshSticker
        // to the foreground. The calls must stay paired, because EventBus rejects registering the
        // same subscriber twice.
        EventBus.getDefault().register(this);
        if (rewardAdHelper != null) rewardAdHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (rewardAdHelper != null) rewardAdHelper.onPause();
    }

    /**
     * Reward 控制流程启动
     */
    private void startRewardFlow() {
        // A reward ad is preloaded only for a pack the category store does not record and for
        // which RewardAdHelper.needsRewardAd(bean, 3) holds. Otherwise the helper stays null,
        // which the watch-ad click path checks for.
        if (storeBean != null && !isPackageInstalled(storeBean.getPkgName()) && RewardAdHelper.needsRewardAd(storeBean, 3)) {
            needsRewardAd = false;
            initRewardAd();
            rewardAdHelper.preload();
        }
    }

    /**
     * Opens the detail page with request code 1002 and the open-enter animation; a null activity
     * does nothing.
     */
    public static void start(Activity activity, StoreOnlineBean bean, int fl) {
        if (activity != null) {
            Intent intent = new Intent(activity, StickerDetailActivity.class);
            intent.putExtra("EXTRA_STORE_ONLINE_BEAN", bean);
            intent.putExtra("extra_store_entrance", fl);
            activity.startActivityForResult(intent, 1002);
            activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
        }
    }

    /**
     * Same extras and request code as start, but the launch goes through TransitionHelper with
     * options built from thumbView.
     */
    public static void startWithTransition(Activity activity, StoreOnlineBean bean, int fl, View thumbView) {
        if (activity != null) {
            TransitionOptions options = TransitionOptions.fromView(activity, thumbView);
            Intent intent = new Intent(activity, StickerDetailActivity.class);
            intent.putExtra("EXTRA_STORE_ONLINE_BEAN", bean);
            intent.putExtra("extra_store_entrance", fl);
            TransitionHelper.startForResult(intent, 1002, options);
        }
    }

    private void playEnterAnimation() {

        // With these values the timeline is as follows. At transition start the background fades
        // to white over 360 ms. At 200 ms the pager is hidden and detail_layout slides up from 75
        // dp. At 320 ms the scroll view fades in over 360 ms while tip_layout and the grid slide
        // up from 77 dp.
        final int duration = 360;
        final int offset = 75;

        final Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ThreadPool.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        // The store icon stays over the pager for 500 ms after the transition
                        // ends; the pager's alpha is restored right away underneath it.
                        findViewById(R.id.store_icon).setVisibility(View.GONE);
                    }
                }, 500);
                previewPager.setAlpha(1.0f);
                // Removing the listener stops later runs of the same animator from replaying this
                // sequence.
                animation.removeListener(this);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                startBackgroundAnimations();

                final int slideDelay = 200;
                ThreadPool.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        previewPager.setAlpha(0.0f);
                        View detailLayout = findViewById(R.id.detail_layout);
                        animateTranslationY(detailLayout, DensityUtil.dpToPx(getApplicationContext(), offset), duration);
                    }
                }, slideDelay);

                // Hidden at once so the fade at fadeInDelay starts from fully transparent.
                scrollView.setAlpha(0.0f);
                final int fadeInDelay = slideDelay + 120;
                ThreadPool.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.animate()
                                .alpha(1f)
                                .setDuration(duration)
                                .start();

                        View tipLayout = findViewById(R.id.tip_layout);
                        int offsetInPx = DensityUtil.dpToPx(getApplicationContext(), offset + 2);
                        animateTranslationY(tipLayout, offsetInPx, duration);
                        animateTranslationY(gridView, offsetInPx, duration);
                    }
                }, fadeInDelay);
            }
        };

        // The store icon is shown and loaded only when TransitionHelper.playEnterTransition
        // returns true.
        if (TransitionHelper.playEnterTransition(this, 300L, new DecelerateInterpolator(), listener)) {
            loadStoreIcon();
        }
    }

    /**
     * Steps the alpha channel of a white background from 0 to 255 over 360 ms; a frame at the
     * midpoint sets about argb(128, 255, 255, 255).
     */
    private void startBackgroundAnimations() {
        contentLayout.setBackgroundColor(Color.TRANSPARENT);
        ValueAnimator bgAnimator = ValueAnimator.ofInt(0, 255);
        int duration = 360;
        bgAnimator.setDuration(duration);
        bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();
                contentLayout.setBackgroundColor(Color.argb(value, 255, 255, 255));
            }
        });
        bgAnimator.start();
    }

    @SuppressWarnings("ConstantConditions")
    private void loadStoreIcon() {
        // The icon copies the pager's layout size, which bindViews sets, so this must run after
        // bindViews.
        ImageView icon = (ImageView) findViewById(R.id.store_icon);
        icon.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        params.height = previewPager.getLayoutParams().height;
        params.width = previewPager.getLayoutParams().width;
        icon.setLayoutParams(params);

        if (storeBean == null || storeBean.getPreview() == null) {
            return;
        }
        // Only the first '#'-separated preview path is used for the icon.
        String[] previewPaths = storeBean.getPreview().split("#");
        if (fromType == 2) {
            try {
                Context context = AppContextHolder.getContext().createPackageContext(storeBean.getPkgName(),
                        Context.CONTEXT_IGNORE_SECURITY);
                Resources resources = context.getResources();
                // The cleaned root URL plus one separator character is cut from the front of the
                // preview path, leaving a path inside the package. For example, a root of
                // "res/pack" (8 characters) gives startIndex 9, so "res/pack/p1.png" becomes
                // "p1.png". A null root leaves the path whole.
                String sandboxPath = StoreOnlineBean.removeQueryString(storeBean.getRootUrl());
                String link = StoreOnlineBean.removeQueryString(previewPaths[0]);
                int startIndex = 0;
                if (sandboxPath != null) {
                    startIndex = sandboxPath.length() + 1;
                }
                String finalPath = link.substring(startIndex);
                RemoteImageRequest.with(resources).load(finalPath).into(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                UrlImageLoader.load(this, previewPaths[0], R.drawable.default_image, icon);
            }
        } else {
            UrlImageLoader.load(this, previewPaths[0], R.drawable.default_image, icon);
        }
    }

    /**
     * Moves a view from offset pixels below its place back to 0 over duration ms.
     */
    private void animateTranslationY(View layout, int offset, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(layout, "translationY", offset, 0);
        animator.setDuration(duration);
        animator.start();
    }

    private void setupDownloadState() {
        // An empty package name returns before any listener is registered, leaving the action area
        // as inflated.
        String pkgName = storeBean.getPkgName();

        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        // Removing the old listener first stops a rebinding from onNewIntent from leaving two
        // listeners reporting into this activity.
        if (packageListener != null) DownloadManager.getInstance().removeListener(packageListener);
        packageListener = new ActivityPackageListener(pkgName, this);
        DownloadManager.getInstance().addListener(packageListener);
        // Two sources are checked: isPackageInstalled asks the category store, and
        // PackageUtil.isInstalled checks the device. setInstall records true if either reports the
        // pack.
        boolean isInstalled = isPackageInstalled(pkgName);
        boolean isDownloadOnGP = PackageUtil.isInstalled(AppContextHolder.getContext(), storeBean.getPkgName());
        storeBean.setInstall(isInstalled || isDownloadOnGP);

        // Recorded by the category store: show apply. If the bean is marked as a Play download but
        // the package is missing from the device, a StickerInstallTask with code 3 runs off the UI
        // thread.
        if (isInstalled) {
            showInstalledState();

            if (storeBean.isDownloadOnGP() && !isDownloadOnGP) {
                int gpPackageInstall = 3;
                PackageReceiver.StickerInstallTask task = new PackageReceiver.StickerInstallTask(storeBean.getPkgName(), gpPackageInstall);
                ThreadPool.runOnNonUIThread(task);
            }
        } else if (isDownloading()) {
            //正在下载
            downloadLayout.setVisibility(View.GONE);
            // Mid-download: the download button is hidden and the circle shows the manager's
            // current progress. A reported 0 is shown as 1, the same start value beginDownload
            // uses.
            int progress = DownloadManager.getInstance().getProgress(pkgName);
            if (progress == 0) {
                progress = 1;
            }
            progressView.setProgress(progress);
            progressView.setVisibility(View.VISIBLE);
            watchAdButton.setVisibility(View.GONE);
        } else {
            // When no reward ad is needed, the pack is queued with StoreDownloadAdManager right
            // away; updateButtonState then chooses the visible button.
            if (!RewardAdHelper.needsRewardAd(storeBean, 3)) {
                requestDownload();
            }
            updateButtonState();

            // Not recorded by the store but present on the device while marked as a Play download:
            // a StickerInstallTask with code 1 runs off the UI thread.
            if (storeBean.isDownloadOnGP() && isDownloadOnGP) {
                int gpPackageInstall = 1;
                PackageReceiver.StickerInstallTask task = new PackageReceiver.StickerInstallTask(storeBean.getPkgName(), gpPackageInstall);
                ThreadPool.runOnNonUIThread(task);
            }
        }
    }

    /**
     * 需要广告
     */
    private void prepareDownloadAd() {
        // Runs after a reward is claimed. Clearing needsRewardAd keeps onDownloadFinish from
        // showing the download ad for this pack.
        needsRewardAd = false;

        // Play-hosted packs get the upgrade dialog when their version code is above the app's.
        // Otherwise the pack's store page opens. The button then switches to its market style.
        if (storeBean.isDownloadOnGP()) {
            if (storeBean.getVersioncode() > VersionChecker.getAppVersionCode()) {
                new VersionChecker.UpgradeDialog(this).show();
            } else {
                String url = "https://play.google.com/store/apps/details?id=" + storeBean.getPkgName();
                BrowserLauncher.open(AppContextHolder.getContext(), url);
            }
            watchAdButton.setMarketType();
            watchAdButton.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        } else {
            // Disabled so a second tap cannot start another change. The morph ends by hiding the
            // button and calling beginDownload(true), which skips the fade because the download
            // button is not showing.
            watchAdButton.setEnabled(false);
            watchAdButton.startChange(new ChangeableRectButton.OnChangeEndListener() {
                @Override
                public void onChangeEnd() {
                    watchAdButton.setVisibility(View.GONE);
                    beginDownload(true);
                }
            });
        }

        // After 500 ms a PackageStateEvent of type 1 is posted. refreshSticker turns it into the
        // installed state only if the category store already records the pack.
        int delayMillis = 500;
        //指定延迟时间-毫秒
        runOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new PackageStateEvent(1, storeBean.getPkgName()));
            }
        }, delayMillis);
    }

    private void bindViews() {
        // Looks up every view field and fills the pager and grid from storeBean, which must be
        // non-null here.
        boolean fromLocal = fromType == 2;
        downloadLayout = (RelativeLayout) findViewById(R.id.iv_category_download);
        downloadLayout.setOnClickListener(this);
        progressView = (CircleFillProgressView) findViewById(R.id.progress_view);
        downloadIcon = (ImageView) findViewById(R.id.iv_download);

        contentLayout = findViewById(R.id.content_layout);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        closeButton = (ImageView) findViewById(R.id.sticker_details_close);
        previewPager = (ViewPager) findViewById(R.id.sticker_details_pager);
        watchAdButton = (ChangeableRectButton) findViewById(R.id.btn_watch_ad);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) previewPager.getLayoutParams();
        // The pager spans the screen width at a 3:2 ratio; a 1080-pixel-wide screen gives 1080 by
        // 720. loadStoreIcon copies these sizes.
        layoutParams.height = ScreenSize.width * 2 / 3;
        layoutParams.width = ScreenSize.width;
        previewPager.setLayoutParams(layoutParams);

        gridView = (GridView) findViewById(R.id.gridview);

        stickerNameText = (TextView) findViewById(R.id.sticker_name);

        TextView stickerTipMessageText = (TextView) findViewById(R.id.text_message);
        FontUtils.applyFont(stickerNameText, stickerTipMessageText);

        stickerNameText.setText(storeBean.getName());
        closeButton.setOnClickListener(this);
        watchAdButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(storeBean.getPreview())) {
            // One ImageView is built per '#'-separated preview, each showing default_image until
            // its load completes.
            String[] previewImages = storeBean.getPreview().split("#");
            final int size = previewImages.length;
            this.previewImages = new ArrayList<>(size);
            Resources resources = null;
            // For fromType 2 the installed package's resources are used. If the lookup fails,
            // resources stays null and every preview falls back to UrlImageLoader.
            if (fromLocal) {
                try {
                    Context context = AppContextHolder.getContext().createPackageContext(storeBean.getPkgName(), Context.CONTEXT_IGNORE_SECURITY);
                    resources = context.getResources();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            String sandboxPath = StoreOnlineBean.removeQueryString(storeBean.getRootUrl());

            for (int i = 0; i < size; i++) {
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setImageResource(R.drawable.default_image);
                if (resources != null) {
                    String url = previewImages[i];
                    url = StoreOnlineBean.removeQueryString(url);
                    int start = 0;
                    // Same root stripping as in loadStoreIcon: the root's length plus one
                    // characters are cut from the front of each cleaned preview path.
                    if (sandboxPath != null) {
                        start = sandboxPath.length() + 1;
                    }
                    String finalPath = url.substring(start);
                    RemoteImageRequest.with(resources).load(finalPath).into(image);
                } else {
                    UrlImageLoader.load(this, previewImages[i], R.drawable.default_image, image);
                }
                this.previewImages.add(image);
            }

            pagerAdapter = new StickerPagerAdapter(this.previewImages);
            previewPager.setAdapter(pagerAdapter);
        } else {
            // With no previews, a list kept from an earlier intent is emptied and a fresh adapter
            // is set. On a first binding the field is still null, so the pager gets no adapter.
            if (previewImages != null) {
                this.previewImages.clear();
                pagerAdapter = new StickerPagerAdapter(this.previewImages);
                previewPager.setAdapter(pagerAdapter);
            }
        }

        // A popup left open from a previous pack is closed before the grid is rebound.
        if (previewPopup != null && previewPopup.isShowing()) {
            previewPopup.dismiss();
        }

        if (storeBean.getStickerUrls() != null) {
            // Four columns with five padding gaps. For a 1080-pixel screen and 12-pixel padding,
            // each cell is (1080 - 60) / 4 = 255 pixels square.
            int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.store_sticker_detail_padding) * 5;
            int pSize = (ScreenSize.width - horizontalPadding) / 4;
            gridAdapter = new StickerGridAdapter(this,
                    storeBean,
                    pSize,
                    pSize,
                    fromType == 2);
            gridView.setAdapter(gridAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView,
                                        View view,
                                        int position,
                                        long id) {

                    // The popup opens on the tapped sticker, with the pack's URL list, package
                    // name and root so it can load images the same way the grid does.
                    if (!previewShowing) {
                        previewShowing = true;
                        previewPopup = new ImagePopup(StickerDetailActivity.this,
                                storeBean.getStickerUrls(),
                                position,
                                previewPath,
                                fromType == 2,
                                storeBean.getPkgName(),
                                storeBean.getRootUrl());

                        previewPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                previewShowing = false;
                                previewPopup = null;
                            }
                        });
                        previewPopup.toggle(contentLayout, Gravity.CENTER, 0, 0);
                    }
                }
            });
        }

        // Posted to the grid's queue so the scroll to the top runs after the pending layout pass.
        gridView.post(new Runnable() {

            @Override
            public void run() {

                scrollView.scrollTo(0, 0);
            }
        });
        Analytics.trackPageView("sticker_page_" + storeBean.getName());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sticker_details_close) {
            finish();
        } else if (id == R.id.iv_category_download) {
            onDownloadButtonClick();
        } else if (id == R.id.btn_watch_ad) {
            // Button type 2 on a Play-hosted pack repeats the upgrade-or-store-page choice of
            // prepareDownloadAd; type 1 plays the reward ad.
            if (watchAdButton.getType() == 2 && storeBean.isDownloadOnGP()) {
                if (storeBean.getVersioncode() > VersionChecker.getAppVersionCode()) {
                    new VersionChecker.UpgradeDialog(this).show();
                } else {
                    String url = "https://play.google.com/store/apps/details?id=" + storeBean.getPkgName();
                    BrowserLauncher.open(AppContextHolder.getContext(), url);
                }
            } else if (watchAdButton.getType() == 1) {
                // A missing helper throws only in debug or ad test mode. In release the tap shows
                // nothing but still records the button click.
                if (rewardAdHelper == null) {
                    if (DebugFlags.isDebug() || AdSwitch.config.isTestMode()) {
                        throw new RuntimeException("reward ad manager is null");
                    }
                } else {
                    rewardAdHelper.showRewardAd(storeBean, v);
                }
                Analytics.trackButtonClick("sticker_category_" + storeBean.getName());
            }
        }
    }

    private void onDownloadButtonClick() {
        // An empty package name makes the button do nothing. A pack recorded by the category store
        // is applied; otherwise a download starts unless one is already running.
        if (!TextUtils.isEmpty(storeBean.getPkgName())) {
            if (isPackageInstalled(storeBean.getPkgName())) {
                //已安装, 启动插件.
                openSticker(storeBean.getPkgName());
                Analytics.trackApply("sticker_" + storeBean.getName());
                Analytics.trackApplyFunnel("sticker_" + storeBean.getName());
            } else {
                // 已下载, 没安装 或者 没下载, 下载/重新下载.
                if(!isDownloading()) {
                    // A Play-hosted pack marked installed whose version code is above the app's
                    // gets the upgrade dialog instead of a download.
                    if (storeBean.isDownloadOnGP() && storeBean.isInstall()
                            && storeBean.getVersioncode() > VersionChecker.getAppVersionCode()) {
                        new VersionChecker.UpgradeDialog(this).show();
                    } else {
                        beginDownload(false);
                        // 下载按钮
                        Analytics.trackButtonClick("sticker_download_" + storeBean.getName());
                        // 下载按钮
                        Analytics.trackDownload("sticker_" + storeBean.getName());
                        // 下载按钮
                        Analytics.trackDownloadFunnel("sticker_" + storeBean.getName());
                        // The download count and time are stored before DailyPrompt.show is
                        // called.
                        int downloadTime = AppPreferences.getDownloadCount();
                        AppPreferences.setDownloadCount(downloadTime + 1);
                        AppPreferences.recordDownloadTime();
                        DailyPrompt.show(this);
                    }
                }
            }
        }
    }

    private void beginDownload(boolean skipAnimation) {
        // Passing true, as after the watch-ad morph, shows the circle at once. Passing false fades
        // the download button out first and shows the circle when the fade ends.
        DownloadManager.getInstance().download(storeBean, 3);
        if (!skipAnimation) {
            fadeOutDownloadButton();
        } else {
            if (progressView != null) {
                progressView.setProgress(1);
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void fadeOutDownloadButton() {
        int animationDuration = 400;
        // Alpha and scale shrink together from 1 to 0 over 400 ms; halfway the button is at half
        // opacity and half size.
        alphaAnimator = ValueAnimator.ofFloat(1f, 0f);
        alphaAnimator.setDuration(animationDuration);
        alphaAnimator.start();

        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                if (downloadLayout != null) {
                    downloadLayout.setAlpha(alpha);
                    downloadLayout.setScaleX(alpha);
                    downloadLayout.setScaleY(alpha);
                }
            }
        });

        alphaAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
                if (progressView != null) {
                    // The circle is not shown if the pack already counts as downloaded by the time
                    // the fade ends.
                    if (!DownloadChecker.isDownloaded(storeBean.getPkgName())) {
                        progressView.setProgress(1);
                        progressView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private boolean isDownloading() {
        // Manager states 2 and 3 count as in progress; every other state returns false.
        int downloadState = DownloadManager.getInstance().getState(storeBean.getPkgName());
        switch (downloadState) {
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    private boolean isPackageInstalled(String pkgName) {
        // Asks the category store, not the package manager; an empty or null name gives false.
        return !TextUtils.isEmpty(pkgName) && CategoryStore.getInstance().isDownloaded(pkgName);
    }

    private void openSticker(String pkgName) {
        // Routes to the activity ActivityRouter returns for 3. With none, the gallery opens to
        // pick an image for the sticker.
        Class clazz = ActivityRouter.getInstance().getTargetActivity(3);
        if (clazz == null) {
            GalleryActivity.startPickToAddSticker(this, pkgName, "");
        } else {
            // Posted sticky so a subscriber that registers after the new activity starts still
            // receives the package name.
            EventBus.getDefault().postSticky(new PackageStateEvent(2, pkgName));
            Intent intent = new Intent(this, clazz);
            // CLEAR_TOP reuses an existing instance of the target in this task and finishes the
            // activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener removal matters because DownloadManager is a shared instance that would
        // otherwise keep a callback into this destroyed activity.
        if (rewardAdHelper != null) rewardAdHelper.destroy();
        if (gridAdapter != null) gridAdapter.release();
        if (packageListener != null) DownloadManager.getInstance().removeListener(packageListener);

        if (previewPopup != null && previewPopup.isShowing()) {
            previewPopup.dismiss();
            previewPopup = null;
        }
    }

    /**
     * 展示 down按钮
     */
    private void restoreDownloadButton(boolean success) {
        showDownloadButton(success);
    }

    /**
     * 显示 down按钮
     */
    private void showDownloadButton(boolean success) {
        // Resets the area to idle. Progress is cleared, and the ad button is hidden and re-enabled
        // after prepareDownloadAd disabled it. The download layout then grows from 0 to full size
        // over 400 ms, with the apply icon on success and the download icon otherwise.
        progressView.setProgress(0);
        progressView.setVisibility(View.GONE);
        watchAdButton.setVisibility(View.GONE);
        watchAdButton.setEnabled(true);
        downloadLayout.setVisibility(View.VISIBLE);
        if (success) {
            downloadIcon.setImageResource(R.drawable.store_icon_apply);
        } else {
            downloadIcon.setImageResource(R.drawable.store_icon_download);
        }

        int animationDuration = 400;

        alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        alphaAnimator.setDuration(animationDuration);
        alphaAnimator.start();

        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                if (downloadLayout != null) {
                    downloadLayout.setAlpha(alpha);
                    downloadLayout.setScaleX(alpha);
                    downloadLayout.setScaleY(alpha);
                }
            }
        });
    }

    /**
     * 更新 download Progress
     */
    private void updateDownloadProgress(int progress) {
        // Progress is applied on every call. Only exactly 100 restores the button with the apply
        // icon; a download that ends without reporting 100 leaves the circle showing.
        progressView.setProgress(progress);
        if (progress == 100) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    restoreDownloadButton(true);
                }
            });
        }
    }

    /**
     * show download Failed
     */
    private void showDownloadFailed() {
        // Runs 1 s later and is skipped while finishing. Alpha and scale are reset to 1 because
        // fadeOutDownloadButton may have left the button shrunk to 0.
        runOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing()) {
                    Toast.makeText(StickerDetailActivity.this, getResources().getString(R.string.filter_download_failed), Toast.LENGTH_SHORT).show();
                    downloadLayout.setAlpha(1);
                    downloadLayout.setScaleX(1);
                    downloadLayout.setScaleY(1);
                    downloadIcon.setImageResource(R.drawable.store_icon_download);
                    progressView.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
    }

    @Override
    public void onRewardClaimed(StoreOnlineBean bean) {
        // Called by RewardAdHelper once the user has earned the reward.
        prepareDownloadAd();
    }

    private void requestDownload() {
        // Queues the pack with StoreDownloadAdManager under the same code 3 used for the download
        // and the reward check.
        StoreDownloadAdManager.getInstance().enqueue(storeBean, 3);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFinish(DownloadFinishEvent event) {
        StoreOnlineBean bean = event.getBean();
        // Only events for this pack's package name count. With needsRewardAd cleared, nothing
        // happens beyond a debug log. Otherwise the store download ad is shown and openSticker
        // runs when it is dismissed.
        if (bean != null && storeBean != null && bean.getPkgName().equals(storeBean.getPkgName())) {
            if (!needsRewardAd) {
                if (DebugFlags.isDebug() || AdSwitch.config.isTestMode()) {
                    RLog.v(getClass().getSimpleName(), "store_download, " + bean.getName() + " store_download, bean is not need ad");
                }
            } else {
                final String pkgName = bean.getPkgName();
                StoreDownloadAdManager.getInstance().showAd(this, bean.getName(), new StoreDownloadAdManager.AdListenerAdapter() {
                    @Override
                    public void onDismissed() {
                        super.onDismissed();
                        openSticker(pkgName);
                    }
                });
            }
        } else {
            if (DebugFlags.isDebug() || AdSwitch.config.isTestMode()) {
                RLog.v(getClass().getSimpleName(), "store_download, " + bean.getName() + " bean type not equals");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshSticker(PackageStateEvent event) {
        // Type 3 marks the pack not installed and recomputes the buttons. Type 1 marks it
        // installed only when the category store records it. Any other type is ignored.
        if (storeBean != null && storeBean.getPkgName().equals(event.pkgName)) {
            if (event.type == 3) {
                storeBean.setInstall(false);
                // 更新 UI
                updateButtonState();
            } else if (event.type == 1 && isPackageInstalled(storeBean.getPkgName())) {
                storeBean.setInstall(true);
                showInstalledState();
            }
        }
    }


    private void showInstalledState() {
        // Apply state shared by setupDownloadState, updateButtonState and refreshSticker.
        downloadIcon.setImageResource(R.drawable.store_icon_apply);
        downloadLayout.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        watchAdButton.setVisibility(View.GONE);
    }

    private void updateButtonState() {
        // Three outcomes: a reward-ad button styled by the Play flag, a market-style button for a
        // Play-hosted pack not yet installed, or the plain download button.
        if (RewardAdHelper.needsRewardAd(storeBean, 3)) {
            watchAdButton.setVideoADType(storeBean.isDownloadOnGP());
            watchAdButton.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        } else {
            if (storeBean.isDownloadOnGP()) {
                if (storeBean.isInstall()) {
                    showInstalledState();
                } else {
                    watchAdButton.setMarketType();
                    watchAdButton.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                }
            } else {
                downloadIcon.setImageResource(R.drawable.store_icon_download);
                downloadLayout.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                watchAdButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 4008 broadcasts a RefreshEvent; every other code is ignored.
        if (requestCode == 4008) {
            EventBus.getDefault().post(new RefreshEvent());
        }
    }

    /**
     * Bridges DownloadManager callbacks for one package name to this activity. Callbacks for other
     * names are ignored. The activity is held only weakly, so the manager's reference does not
     * keep a destroyed activity reachable.
     */
    public static class ActivityPackageListener implements DownloadListener {
        private String pkgName;
        private WeakReference<StickerDetailActivity> activityRef;
        private String activityClassName;

        public ActivityPackageListener(String pkgName, StickerDetailActivity activity) {
            this.pkgName = pkgName;
            activityRef = new WeakReference<>(activity);
            activityClassName = activity.getClass().getCanonicalName();
        }

        @Override
        public String getPkgName() {
            return pkgName;
        }

        @Override
        public void onProgress(String pkgName, final int progress) {
            // Forwards only when the names match and the activity is still alive and not
            // finishing. The view update is posted through runOnUiThread.
            if (!TextUtils.isEmpty(pkgName) && pkgName.equals(this.pkgName) != false && activityRef != null && activityRef
                    .get() != null && !activityRef.get()
                    .isFinishing()) {
                Activity activity = activityRef.get();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().updateDownloadProgress(progress);
                    }
                });
            }
        }

        @Override
        public void onFailed(String pkgName) {
            // Same checks as onProgress. On a match, the delayed failure toast and button reset
            // are scheduled on the UI thread.
            if (!TextUtils.isEmpty(pkgName) && pkgName.equals(this.pkgName) != false && activityRef != null && activityRef
                    .get() != null && !activityRef.get()
                    .isFinishing()) {
                Activity activity = activityRef.get();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().showDownloadFailed();
                    }
                });
            }
        }
    }
}
