/*
 * Shows one background pack from the store as a swipeable pager of previews, and lets the user
 * download it, unlock it with a rewarded ad, or apply it once it is on the device. The launch
 * intent supplies a store bean, from which loadModuleFromIntent builds the page list and picks the
 * parent module; initFromIntent then sets up the pager, starts a feed-ad load that can insert an
 * ad page, refreshes the download button state and preloads a reward ad when one is needed.
 * Download progress and failures come back through a weak-referenced listener registered with
 * DownloadManager, while a finished download arrives as an EventBus event, received only between
 * onResume and onPause. The page index, the page list, the needsAd and hasRewardAd flags and the
 * current ad key are shared by the pager callbacks, the click handlers and the ad and download
 * callbacks.
 */
package com.melbera.camera.store.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allinone.ads.Ad;
import com.ox.component.log.RLog;
import com.melbera.camera.R;
import com.melbera.camera.app.XActivity;
import com.melbera.camera.db.BackgroundCategoryBean;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.view.RenderingView;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.util.AsyncTask;
import com.melbera.camera.widget.ChangeableRectButton;
import com.melbera.camera.widget.CircleFillProgressView;
import com.melbera.camera.widget.ObservableVerticalScrollView;

import defaultpackage.ActivityRouter;
import defaultpackage.AdCacheManager;
import defaultpackage.AdItemState;
import defaultpackage.AdLoader;
import defaultpackage.AdSwitch;
import defaultpackage.Analytics;
import defaultpackage.AppContextHolder;
import defaultpackage.AppPreferences;
import org.greenrobot.eventbus.Subscribe;
import defaultpackage.BackgroundApplyInfo;
import defaultpackage.BackgroundPagerAdapter;
import defaultpackage.BitmapBlur;
import defaultpackage.ImageCache;
import defaultpackage.CategoryStore;
import defaultpackage.DailyPrompt;
import defaultpackage.DebugFlags;
import defaultpackage.DensityUtil;
import defaultpackage.DownloadDialogFragment;
import defaultpackage.DownloadFinishEvent;
import defaultpackage.DownloadListener;
import defaultpackage.DownloadManager;
import defaultpackage.EventTracker;
import defaultpackage.FilterTypeResolver;
import defaultpackage.FontUtils;
import defaultpackage.LinkOpener;
import defaultpackage.ListItem;
import defaultpackage.OverlayPermissionHelper;
import defaultpackage.RefreshEvent;
import defaultpackage.RewardAdHelper;
import defaultpackage.StoreBannerItem;
import defaultpackage.StoreDataManager;
import defaultpackage.StoreDownloadAdManager;
import defaultpackage.VersionChecker;
import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.ThreadMode;

public class BackgroundDetailActivity extends XActivity implements ObservableVerticalScrollView.OnScrollChangedListener, BackgroundPagerAdapter.PageListener, RewardAdHelper.RewardAdListener {

    /**
     * Progress value at which setDownloadProgress treats the download as finished and swaps the
     * button to the apply icon.
     */
    private static int progressMax = 100;

    @Bind(R.id.category_detail_bg)
    ImageView mBackGround;
    @Bind(R.id.iv_category_details_back)
    ImageView mBackBtn;
    @Bind(R.id.tv_category_title)
    TextView mCategoryTitle;
    @Bind(R.id.tv_filter_title)
    TextView mFilterTitle;
    @Bind(R.id.tv_filter_author)
    TextView mFilterAuthor;
    @Bind(R.id.tv_filter_desc)
    TextView mFilterDesc;
    @Bind(R.id.vp_category_detail)
    ViewPager mViewPager;
    @Bind(R.id.iv_category_download)
    RelativeLayout mDownloadBtn;
    @Bind(R.id.progress_view)
    CircleFillProgressView mProgressView;
    @Bind(R.id.iv_download)
    ImageView mBottomIcon;
    @Bind(R.id.scroll_view)
    ObservableVerticalScrollView mScrollView;
    @Bind(R.id.btn_watch_ad)
    ChangeableRectButton mWatchADBtn;
    private EventTracker statsReporter;
    /**
     * currentIndex, not this field, is what every callback reads as the visible page.
     */
    private int currentPage = 0;
    private float pageScale = 1.5f;
    /**
     * Index into pageItems of the page the pager shows; set from the launching bean's position
     * within its parent and updated in onPageSelected.
     */
    private int currentIndex = 0;
    private ImageCache bitmapCache;
    /**
     * In-flight blur tasks keyed by preview URL, so the same image is not blurred twice at once;
     * entries leave on completion or are cancelled in onDestroy.
     */
    private HashMap<String, AsyncTask> loadingTasks = new HashMap<>();
    private LinkOpener linkOpener;
    private StoreOnlineBean moduleBean;
    /**
     * Holds a StoreBannerItem per child module plus any AdItemState pages inserted by the ad
     * loader; shared with pagerAdapter, so positions here match pager positions.
     */
    private ArrayList<ListItem> pageItems;
    /**
     * While true, a started download is also queued with the store download ad manager and a
     * finished download shows an interstitial before applying; set false once a reward ad is used
     * or preloaded.
     */
    private boolean needsAd = true;
    private BackgroundPagerAdapter pagerAdapter;
    private boolean adShown = false;
    private DownloadListener downloadListener;
    private boolean isReady = false;
    private String moduleName;
    private ValueAnimator fadeAnimator;
    /**
     * Computed in updateDownloadState from the module bean; decides whether the watch-ad button
     * stands in for the plain download button.
     */
    private boolean hasRewardAd = false;
    private RewardAdHelper rewardAdHelper;
    private int fromType;
    private int entrance;

    private String adCacheKey;//广告缓存key,销毁时清空

    /**
     * Cache key of the newest ad placed into the pager; the previous one is freed when a new ad
     * arrives, and this one is freed when loading fails or the activity is destroyed.
     */
    private String lastAdKey;//记录上次最后一条广告key,
    private final String listTag = "detail_list";
    private AdLoader adLoader;
    /**
     * Guards loadAd against starting a second load before onAdLoaded or onAdFailed clears it.
     */
    private boolean isLoadingAd = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);
        ButterKnife.bind(this);
        initFromIntent(getIntent());
        // True only on Android M and later when the app may not yet draw over other apps.
        boolean canDrawOverlays = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this);
        // The preference is cleared before asking, so the user is prompted for overlay permission
        // at most once.
        if (canDrawOverlays && AppPreferences.shouldRequestOverlayPermission()) {
            AppPreferences.setShouldRequestOverlayPermission(false);
            OverlayPermissionHelper.requestPermission(BackgroundDetailActivity.this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Must precede initFromIntent because loadModuleFromIntent reads getIntent(), not its
        // argument, so without this the old bean would be reloaded.
        setIntent(intent);
        // A download dialog left from the previous pack would act on the wrong module, so it is
        // closed before the new one is loaded.
        Fragment prev = getFragmentManager().findFragmentByTag("download_dialog");
        if (prev instanceof DownloadDialogFragment) {
            ((DownloadDialogFragment) prev).dismiss();
        }
        initFromIntent(intent);
    }

    private void initFromIntent(Intent intent) {
        // Reset for each new intent because a previous pack's reward flow may have turned it off.
        needsAd = true;
        loadModuleFromIntent();
        // A missing bean, or a type 3 bean whose parent cannot be found, leaves moduleBean null
        // and the screen closes with nothing shown.
        if (moduleBean == null) {
            finish();
        } else {
            bitmapCache = new ImageCache(this);
            linkOpener = new LinkOpener(this);
            setupViewPager();
            // Order matters: setupViewPager creates pagerAdapter, which the ad callbacks insert
            // into, and updateDownloadState sets hasRewardAd before maybeStartRewardAd reads it.
            loadAd();
            updateDownloadState();
            maybeStartRewardAd();
        }
    }

    private void initRewardAd() {
        // Called again on each new intent, so the old helper is destroyed before being replaced to
        // avoid two live helpers reporting to this listener.
        if (rewardAdHelper != null) {
            rewardAdHelper.destroy();
        }
        rewardAdHelper = new RewardAdHelper(this);
        rewardAdHelper.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering only while resumed means a DownloadFinishEvent posted while this screen is
        // paused or covered is not received here.
        EventBus.getDefault().register(BackgroundDetailActivity.this);
        if (rewardAdHelper != null) {
            rewardAdHelper.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(BackgroundDetailActivity.this);
        if (rewardAdHelper != null) {
            rewardAdHelper.onPause();
        }
    }

    @Override
    public void onRewardClaimed(StoreOnlineBean beforeApplyTask) {
        enableWatchAd();
    }

    /**
     * 获得奖励后切换按钮，动画结束后开始下载。
     */
    private void enableWatchAd() {
        // The reward unlocks the pack, so needsAd is cleared to stop the download from also
        // queueing a store download ad; the button is disabled so the change animation cannot be
        // triggered twice.
        needsAd = false;
        mWatchADBtn.setEnabled(false);
        mWatchADBtn.startChange(new ChangeableRectButton.OnChangeEndListener() {
            @Override
            public void onChangeEnd() {
                mWatchADBtn.setVisibility(View.GONE);
                // Passing true skips the download-button fade and shows the progress ring
                // directly, since the watch-ad button, not the download button, was on screen.
                startDownload(true);
            }
        });
        hasRewardAd = false;
    }


    private void maybeStartRewardAd() {
        if (moduleBean == null) {
            return;
        }
        // Already downloaded packs only need the apply button, so no reward ad is prepared.
        if (isDownloaded(moduleName)) {
            return;
        }
        if (hasRewardAd) {
            // A pack gated by a reward ad does not also get the post-download ad, so needsAd is
            // cleared as soon as the reward path is chosen.
            needsAd = false;
            //预加载广告
            initRewardAd();
            rewardAdHelper.preload();//预加载
        }
    }

    private void updateDownloadState() {
        if (!TextUtils.isEmpty(moduleName)) {
            // The old listener still filters on the previous module name, so it is removed before
            // a listener for the current module is added.
            if (downloadListener != null) {
                DownloadManager.getInstance().removeListener(downloadListener);
            }
            downloadListener = new ActivityDownloadListener(moduleName, this);
            DownloadManager.getInstance().addListener(downloadListener);
            hasRewardAd = RewardAdHelper.needsRewardAd(moduleBean, 4);
            //如果已经下载，显示应用按钮
            if (isDownloaded(moduleName)) {
                mBottomIcon.setImageResource(R.drawable.store_icon_apply);
                mDownloadBtn.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
                mWatchADBtn.setVisibility(View.GONE);
                //如果正在下载
            } else if (isDownloading()) {
                mDownloadBtn.setVisibility(View.GONE);
                // Example: a download just queued reports 0, which is shown as 1 so the ring is
                // visibly started rather than empty.
                int progress = DownloadManager.getInstance().getProgress(moduleName);
                if (progress == 0) {
                    progress = 1; //0时显示为空，所以这里直接调整为1
                }
                mProgressView.setProgress(progress);
                mProgressView.setVisibility(View.VISIBLE);
                mWatchADBtn.setVisibility(View.GONE);
                //如果需要展示广告
            } else if (hasRewardAd) {
                mWatchADBtn.setVisibility(View.VISIBLE);
                mDownloadBtn.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
            } else {
                mBottomIcon.setImageResource(R.drawable.store_icon_download);
                mDownloadBtn.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
                mWatchADBtn.setVisibility(View.GONE);
            }
        }
    }


    private void setupViewPager() {

        // A new tracker is made on every setupViewPager call, i.e. once per intent.
        statsReporter = new EventTracker(getApplicationContext(), 23);

        FontUtils.applyFont(mFilterDesc);
        FontUtils.applyFont(mCategoryTitle, mFilterTitle);
        // Underlines the author text, which onClick opens as a link.
        mFilterAuthor.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mScrollView.setOnScrollChangedListener(this);

        mCategoryTitle.setText(moduleBean.getName());

        // The third argument is true only when the intent's bean_from extra is 2.
        pagerAdapter = new BackgroundPagerAdapter(this, pageItems, fromType == 2, moduleBean.getPkgName());
        pagerAdapter.setPageListener(this);

        mViewPager.setAdapter(pagerAdapter);
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height keeps a 3:4 width-to-height ratio of the screen width minus 60dp; e.g. 1080px
        // width at density 3 gives (1080 - 180) * 4 / 3 = 1200px.
        params.height = (int) ((DensityUtil.getScreenWidth(this)
                - DensityUtil.dpToPx(this, 60.0F)) * 4.0F / 3.0F);
        mViewPager.setLayoutParams(params);
        mViewPager.setPageMargin(DensityUtil.dpToPx(this, 16.0F));
        // ViewPager raises a limit below 1 to 1, so one page on each side is still kept.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setCurrentItem(currentIndex);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // onPageSelected can repeat the current position; the check avoids reloading the
                // background and texts for the same page.
                if (currentIndex != position) {
                    currentIndex = position;
                    refreshPageInfo();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        //手动滑动中
                        ImageView itemView = pagerAdapter.getImageView(currentIndex);
                        if (itemView != null && itemView instanceof RenderingView) {
                            if (((RenderingView) itemView).getProgress() == 0) {
                                ((RenderingView) itemView).render();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        refreshPageInfo();
    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY) {
        //上下滑动，RenderingView 动画控制
        ImageView itemView = pagerAdapter.getImageView(currentIndex);
        if (itemView != null && itemView instanceof RenderingView) {
            if (((RenderingView) itemView).getProgress() == 0) {
                ((RenderingView) itemView).render();
            }
        }
    }

    @Override
    public void onImageLoaded(int position, boolean isOwn) {
        // Only the visible page drives the blurred backdrop, and only once the adapter reports
        // that page's own image as loaded; refreshPageInfo calls this too when the page changes.
        if (position == currentIndex && isOwn) {
            Object item = pageItems.get(currentIndex);
            String imageUrl = null;
            if (item instanceof StoreBannerItem) {
                imageUrl = ((StoreBannerItem) item).getBean().getPreview();
                // A preview value may carry extra data after '#'; e.g. "a.jpg#x" splits into two
                // parts and only "a.jpg" is used as the image URL and cache key.
                String[] strings = imageUrl.split("#");
                if (strings.length > 1) {
                    imageUrl = strings[0];
                }
            } else if (item instanceof AdItemState) {
                // 广告页不加载背景
                return;
            }

            // A cache hit shows the blurred backdrop at once with no background work.
            Bitmap bitmap = bitmapCache.get(imageUrl);
            if (bitmap != null) {
                mBackGround.setImageBitmap(bitmap);
            } else {
                // If a blur for this URL is already running, its onPostExecute will set the
                // backdrop, so no second task starts.
                if (!loadingTasks.containsKey(imageUrl)) {
                    // Captures the page index at start so a result that finishes after the user
                    // swiped away is not shown for the wrong page.
                    final int index = currentIndex;
                    final String key = imageUrl;
                    AsyncTask<Object, Object, Bitmap> task = new AsyncTask<Object, Object, Bitmap>() {

                        @Override
                        protected Bitmap doInBackground(Object... params) {
                            Bitmap origin = null;
                            try {
                                // Integer.MIN_VALUE is Glide's original-size value, so the full
                                // image is fetched and get() blocks this background thread until
                                // it is decoded or fails.
                                origin = Glide.with(BackgroundDetailActivity.this)
                                        .asBitmap()
                                        .load(key)
                                        .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                        .get();
                            } catch (InterruptedException | ExecutionException e) {
                                e.printStackTrace();
                            }

                            Bitmap blurred = null;
                            if (origin != null) {
                                // Downscaling by 5 before blurring cuts the blur cost; e.g. a
                                // 1000x800 preview becomes 200x160, then is blurred with radius 15
                                // and cached under the URL.
                                blurred = Bitmap.createScaledBitmap(origin, origin.getWidth() / 5, origin.getHeight() / 5, false);
                                blurred = BitmapBlur.blur(blurred, 15, true);
                                bitmapCache.put(key, blurred, true, true);
                            }
                            return blurred;
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            // Skips the backdrop update when the result is null or the user has
                            // moved to another page, but the cache entry stays for later visits.
                            if (bitmap != null && index == currentIndex) {
                                mBackGround.setImageBitmap(bitmap);
                            }
                            // Removing the key lets a later visit start a fresh task if the blur
                            // failed and nothing was cached.
                            loadingTasks.remove(key);
                        }
                    }.execute();
                    loadingTasks.put(imageUrl, task);
                }
            }
        }
    }

    /**
     * 根据当前页加载信息
     */
    private void refreshPageInfo() {
        // With no pages there is no item at currentIndex to read, so nothing is updated.
        if (pageItems.isEmpty()) {
            return;
        }
        // Refreshes the blurred backdrop for the newly selected page before updating its texts.
        onImageLoaded(currentIndex, pagerAdapter.isImageLoaded(currentIndex));
        Object item = pageItems.get(currentIndex);
        // Ad pages clear the pack texts and hide the action button with INVISIBLE, which keeps its
        // layout space so the content does not jump when paging back.
        if (item instanceof AdItemState) {
            mFilterTitle.setText("");
            mFilterAuthor.setText("");
            mFilterDesc.setText("");
            //下载 button visibility
            if (hasRewardAd) {
                mWatchADBtn.setVisibility(View.INVISIBLE);
            } else {
                mDownloadBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            StoreOnlineBean bean = ((StoreBannerItem) item).getBean();
            mFilterTitle.setText(moduleName);
            mFilterAuthor.setText(bean.getAuthor());
            mFilterDesc.setText(bean.getStory());

            // Non-ad pages bring the button back, except that the plain download button stays
            // hidden while a download is running and the progress ring is showing.
            if (hasRewardAd) {
                mWatchADBtn.setVisibility(View.VISIBLE);
            } else if (!isDownloading()) {
                mDownloadBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadModuleFromIntent() {
        // All extras are read from getIntent(), which onNewIntent updates before calling in.
        StoreOnlineBean bean = (StoreOnlineBean) getIntent().getSerializableExtra("EXTRA_STORE_ONLINE_BEAN");
        if (bean != null) {
            entrance = getIntent().getIntExtra("EXTRA_ENTRANCE", 0);
            fromType = getIntent().getIntExtra("bean_from", 1);
            pageItems = new ArrayList<>();// item list 包括了广告。
            // A type 2 bean is itself the pack: its children become the pages and the pager starts
            // on the first one.
            if (bean.getType() == 2) {
                currentIndex = 0;
                ArrayList<StoreOnlineBean> items = bean.getChildModules();
                if (items != null && items.size() > 0) {
                    for (StoreOnlineBean item : items) {
                        StoreBannerItem bItem = new StoreBannerItem(item);
                        pageItems.add(bItem);
                    }
                }
                moduleName = bean.getName();
                moduleBean = bean;
            } else if (bean.getType() == 3) {
                // A type 3 bean is a single item, so its parent pack is looked up (from a
                // different source when the entrance extra is 1) and its children become the
                // pages.
                if (entrance == 1) {
                    moduleBean = FilterTypeResolver.getInstance().findParent(bean);
                } else {
                    moduleBean = StoreDataManager.getInstance().findParent(bean);
                }
                if (moduleBean != null) {
                    ArrayList<StoreOnlineBean> items = moduleBean.getChildModules();
                    moduleName = moduleBean.getName();
                    if (items != null && items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            // Example: if the opened item is the third child, currentIndex becomes
                            // 2 so the pager opens on it; all children are still added.
                            if (items.get(i).getId().equals(bean.getId())) {
                                currentIndex = i;
                            }
                            StoreBannerItem bItem = new StoreBannerItem(items.get(i));
                            pageItems.add(bItem);
                        }
                    }
                }
            }
        }
    }

    @OnClick({R.id.tv_filter_author, R.id.btn_watch_ad, R.id.iv_category_details_back, R.id.iv_category_download, R.id.progress_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_filter_author:
                // Guards against an empty page list; ad pages are not StoreBannerItems, so tapping
                // the author on an ad page does nothing.
                Object item = pageItems.isEmpty() ? null : pageItems.get(currentIndex);
                if (item instanceof StoreBannerItem) {
                    String authorUrl = ((StoreBannerItem) item).getBean().getAuthorUrl();
                    linkOpener.open(authorUrl);
                }
                break;
            case R.id.iv_category_details_back:
                finish();
                break;
            case R.id.iv_category_download:
                onDownloadClick();
                break;
            case R.id.btn_watch_ad:
                //请求激励广告
                if (rewardAdHelper == null) {
                    // A missing reward helper is fatal only in debug or test mode; in release the
                    // tap is ignored.
                    if (DebugFlags.isDebug() || AdSwitch.config.isTestMode()) {
                        throw new RuntimeException("reward ad manager is null");
                    }
                } else {
                    rewardAdHelper.showRewardAd(moduleBean, view);
                }
                break;
            default:
                break;
        }
    }

    private void onDownloadClick() {
        if (!TextUtils.isEmpty(moduleName)) {
            // Once downloaded, the same button applies the background instead of downloading
            // again.
            if (isDownloaded(moduleName)) {
                applyBackground();
                Analytics.logApplyClick("background_" + moduleBean.getName());
                Analytics.logApply("background_" + moduleBean.getName());
            } else if (!isDownloading()) {
                startDownload(false);
                Analytics.logDownloadClick("background_" + moduleBean.getName());
                Analytics.logDownload("background_" + moduleBean.getName());
                // The count is raised before DailyPrompt.show, so the check sees this
                // download.
                AppPreferences.setDownloadCount(AppPreferences.getDownloadCount() + 1);
                AppPreferences.recordDownloadTime();
                DailyPrompt.show(BackgroundDetailActivity.this);
            }
        }
    }

    private void startDownload(boolean complete) {
        // The store download ad is queued only on the paths that still need an ad; a
        // reward-unlocked download skips it.
        if (needsAd) {
            startStoreDownload();
        }
        DownloadManager.getInstance().download(moduleBean, 4);
        // A normal tap fades the download button out first, and the progress ring appears when
        // that fade ends; the reward path shows the ring at once.
        if (!complete) {
            hideDownloadButton();
        } else {
            if (mProgressView != null) {
                mProgressView.setProgress(1);
                mProgressView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void applyBackground() {
        // Bounds are checked because the list can shrink when an ad page is removed.
        if (currentIndex >= 0 && currentIndex <= (pageItems.size() - 1)) {
            Object item = pageItems.get(currentIndex);
            if (item != null) {
                // An ad page cannot be applied, so the neighbour is used: the previous page, or
                // the next one when the ad is first; e.g. an ad at index 2 applies page 1, an ad
                // at index 0 of three pages applies page 1.
                if (item instanceof AdItemState) {
                    if (currentIndex > 0) {
                        item = pageItems.get(currentIndex - 1);
                    } else {
                        if ((currentIndex + 1) < pageItems.size()) {
                            item = pageItems.get(currentIndex + 1);
                        }
                    }
                }
                if (item instanceof StoreBannerItem) {
                    StoreOnlineBean bean = ((StoreBannerItem) item).getBean();
                    // Nothing happens when this app version cannot run the item's version code;
                    // the screen stays open.
                    boolean supported = VersionChecker.isSupported(this, 4, bean.getVersioncode());
                    if (supported) {
                        Class<?> target = ActivityRouter.getInstance().getTargetActivity(4);
                        // With no registered target screen, the gallery is opened to pick photos
                        // for a collage using this background.
                        if (target == null) {
                            GalleryActivity.startSelectForCollageWithBackground(BackgroundDetailActivity.this, moduleName, bean.getName());
                            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
                        } else {
                            BackgroundApplyInfo info = new BackgroundApplyInfo();
                            // The category id is filled in only when the category is known
                            // locally; the item name is always sent.
                            BackgroundCategoryBean categoryBean = CategoryStore.getInstance().findBackgroundCategory(moduleName);
                            if (categoryBean != null) {
                                info.categoryId = categoryBean.getId();
                            }
                            info.itemName = bean.getName();
                            EventBus.getDefault().post(info);
                            Toast.makeText(this, getResources().getString(R.string.filter_apply), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(this, target);
                            // CLEAR_TOP returns to an existing instance of the target screen
                            // instead of stacking a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        // Both apply paths close this screen.
                        finish();
                        overridePendingTransition(R.anim.activity_no_animation, R.anim.bottom_fade_out);
                    }
                }
            }
        }
    }

    private void onDownloadComplete(boolean success) {
        resetDownloadButtons(success);
    }

    private void showDownloadFailed() {
        // The failure UI waits 1000ms and is skipped if the screen is closing by then.
        runOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    //toast
                    Toast.makeText(BackgroundDetailActivity.this, getResources().getString(R.string.filter_download_failed), Toast.LENGTH_SHORT).show();
                    // Undoes the fade-out from hideDownloadButton, which left the button at zero
                    // alpha and scale.
                    mDownloadBtn.setAlpha(1f);
                    mDownloadBtn.setScaleX(1f);
                    mDownloadBtn.setScaleY(1f);
                    mBottomIcon.setImageResource(R.drawable.store_icon_download);
                    mProgressView.setVisibility(View.GONE);
                    mDownloadBtn.setVisibility(View.VISIBLE);
                }
            }
        }, 1000L);
    }

    private boolean isDownloading() {
        // States 2 and 3 count as downloading; any other state, including an unknown module,
        // counts as idle.
        int downloadState = DownloadManager.getInstance().getState(moduleName);
        // 状态 2、3 视为正在下载
        switch (downloadState) {
            case 2:
            case 3:
                return true;
        }
        return false;
    }

    private boolean isDownloaded(String moduleName) {
        // An empty module name counts as not downloaded.
        if (!TextUtils.isEmpty(moduleName)) {
            return CategoryStore.getInstance().isDownloaded(moduleName);
        }
        return false;
    }

    private void hideDownloadButton() {
        // Fades and shrinks the button from full to zero over 400ms, tying alpha and scale to one
        // value.
        fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeAnimator.setDuration(400);
        fadeAnimator.start();
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                if (mDownloadBtn != null) {
                    mDownloadBtn.setAlpha(alpha);
                    mDownloadBtn.setScaleX(alpha);
                    mDownloadBtn.setScaleY(alpha);
                }
            }
        });
        // The ring appears at 1 only after the fade ends, so the two controls are not shown at the
        // same time.
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mProgressView != null) {
                    mProgressView.setProgress(1);
                    mProgressView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setDownloadProgress(int progress) {
        // 0 draws as an empty ring, so it is shown as 1; a reported 100 then completes the
        // download.
        if (progress == 0) {
            progress = 1;// 0时进度圈是空 所以这里显示1
        }
        mProgressView.setProgress(progress);
        // Reaching exactly progressMax finishes the download UI; only success reaches here, as
        // failures go through showDownloadFailed.
        if (progress == progressMax) {
            onDownloadComplete(true);
        }
    }

    private void resetDownloadButtons(boolean complete) {
        // Clears the ring for the next download and hides the watch-ad button, re-enabling it for
        // later use.
        mProgressView.setProgress(0);
        mProgressView.setVisibility(View.GONE);
        mWatchADBtn.setVisibility(View.GONE);
        mWatchADBtn.setEnabled(true);
        // On an ad page the button is kept invisible so the layout keeps its space.
        Object item = pageItems.isEmpty() ? null : pageItems.get(currentIndex);
        if (item instanceof AdItemState) {
            //下载 button invisible
            mDownloadBtn.setVisibility(View.INVISIBLE);
        } else {
            mDownloadBtn.setVisibility(View.VISIBLE);
        }
        // complete selects the apply icon; otherwise the download icon is restored.
        if (complete) {
            mBottomIcon.setImageResource(R.drawable.store_icon_apply);
        } else {
            mBottomIcon.setImageResource(R.drawable.store_icon_download);
        }
        // Grows the button back from zero to full alpha and scale over 400ms, mirroring
        // hideDownloadButton.
        fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeAnimator.setDuration(400);
        fadeAnimator.start();
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                if (mDownloadBtn != null) {
                    mDownloadBtn.setAlpha(alpha);
                    mDownloadBtn.setScaleX(alpha);
                    mDownloadBtn.setScaleY(alpha);
                }
            }
        });
    }

    /**
     * Opens the screen for a result with request code 1002; the bean_from extra is not set here,
     * so fromType defaults to 1.
     */
    public static void start(Activity from, StoreOnlineBean bean, int entrance) {
        Intent intent = new Intent(from, BackgroundDetailActivity.class);
        intent.putExtra("EXTRA_STORE_ONLINE_BEAN", bean);
        intent.putExtra("EXTRA_ENTRANCE", entrance);
        from.startActivityForResult(intent, 1002);
        from.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including the back button and the apply paths, uses the same exit
        // animation.
        overridePendingTransition(R.anim.activity_close_exit, R.anim.activity_no_animation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The helper is destroyed before the ad loader and cache are released, and the download
        // listener is removed so DownloadManager no longer holds it.
        if (rewardAdHelper != null) {
            rewardAdHelper.destroy();
        }

        //释放广告资源
        releaseAdLoader();
        releaseAdCache();

        if (statsReporter != null) {
            statsReporter = null;
        }
        if (downloadListener != null) {
            DownloadManager.getInstance().removeListener(downloadListener);
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        // Cancelling with interrupt stops pending blur tasks; it does not stop a Glide fetch that
        // has already finished.
        for (String key : loadingTasks.keySet()) {
            AsyncTask task = loadingTasks.get(key);
            task.cancel(true);
        }
        loadingTasks.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 111 needs RESULT_OK to unlock, while 222 unlocks for any result and also
        // clears adShown; 4008 only posts a refresh event.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            enableWatchAd();
        } else if (requestCode == 222) {
            adShown = false;
            enableWatchAd();
        } else if (requestCode == 4008) {
            EventBus.getDefault().post(new RefreshEvent());
        }
    }

    /**
     * Queued by module bean and type so onDownloadFinish can later show the ad for this module.
     */
    private void startStoreDownload() {
        StoreDownloadAdManager.getInstance().enqueue(moduleBean, 4);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFinish(DownloadFinishEvent event) {
        final StoreOnlineBean bean = event.getBean();
        // Only the event for this screen's module is handled; others are logged in debug or test
        // mode.
        if (bean != null && bean.getName().equals(this.moduleName)) {
            // Reward-unlocked downloads skip the post-download ad and are not applied
            // automatically.
            if (!needsAd) {
                if (DebugFlags.isDebug() || AdSwitch.config.isTestMode()) {
                    RLog.v(getClass().getSimpleName(), "store_download, " + bean.getName() + " bean is not need ad");
                }
                return;
            }
            // The background is applied only after the ad is dismissed.
            StoreDownloadAdManager.getInstance().showAd(this, this.moduleName, new StoreDownloadAdManager.AdListenerAdapter() {
                @Override
                public void onDismissed() {
                    super.onDismissed();
                    applyBackground();
                }
            });
        } else {
            if (DebugFlags.isDebug() || AdSwitch.config.isTestMode()) {
                RLog.v(getClass().getSimpleName(), "store_download, " + bean.getName() + " bean not equals");
            }
        }
    }

    private void releaseAdCache() {
        //清空缓存
        AdCacheManager.getInstance().remove(adCacheKey);
        adCacheKey = null;
    }


    private void loadAd() {
        //如果正在加载广告，直接返回
        if (isLoadingAd) {
            return;
        } else {
            isLoadingAd = true;
        }

        String keywords = moduleBean.getName();
        Context context = AppContextHolder.getContext();

        // The loader is created once and reused on later calls and new intents; the module name
        // passed as the filter value is fixed at that first creation.
        if (adLoader == null) {
            //初始化BannerLoader，指定加载广告位ID
            adLoader = new AdLoader(listTag, "YOUR_AD_PLACEMENT_ID");
            //配置策略中需要配置的过滤字段，如需配置直接在此处添加
            adLoader.setExtras(new String[]{"name", keywords});
        }
        //配置广告缓存参数（广告尺寸），如需配置直接在此处添加
        AdCacheManager.Builder builder = new AdCacheManager.Builder()
                .setName("background_detail")
                .bannerSize(context, 300, 250)
                .defaultBannerSize(context)
                .nativeSize(context, 280, 350)
                .mediaViewSize(context, 280, 350)
                .defaultNativeSize(context)
                .defaultMediaViewSize(context)
                .defaultIconSize(context)
                .defaultCoverSize(context)
                .defaultChoicesSize(context);
        //开始加载广告

        adLoader.setListener(new AdLoader.FeedLoadListener() {


            @Override
            public void onAdLoaded(String key) {
                // Cleared first so another load can start even if the steps below return early.
                isLoadingAd = false;
                //获取缓存Adkey
                if (adLoader != null) {
                    String oldAdKey = lastAdKey;
                    boolean hasAddedAd;
                    //保留上次的广告信息
                    hasAddedAd = !TextUtils.isEmpty(lastAdKey);
                    lastAdKey = adLoader.getAdKey();
                    //这里实例化一个当前列表Item
                    AdItemState itemState = new AdItemState();
                    itemState.setAd((Ad) AdCacheManager.getInstance().getAd(lastAdKey));
                    itemState.setCacheKey(lastAdKey);
                    // A repeat load inserts only an ad not already in the adapter, then frees the
                    // previous key's cache entry, since lastAdKey now points to the new ad.
                    if (hasAddedAd) {
                        //广告需要去重，如果广告已经在pagerAdapter中，就不需要更新
                        if (!pagerAdapter.containsAd(itemState)) {
                            // The ad goes right after the visible page, so the next swipe shows
                            // it.
                            pagerAdapter.insertAd(currentIndex + 1, itemState);
                        }
                        //释放上一个广告缓存
                        AdCacheManager.getInstance().remove(oldAdKey);
                    } else {
                        //还没添加广告时,特殊处理
                        pagerAdapter.insertAd(currentIndex + 1, itemState);
                    }
                }
            }

            @Override
            public void onAdFailed(String errorTips) {
                isLoadingAd = false;
                //移除之前缓存的广告key
                if (!TextUtils.isEmpty(lastAdKey)) {
                    //从adapter中移除它占用的位置
                    pagerAdapter.removeAd();
                    AdCacheManager.getInstance().remove(lastAdKey);
                }
            }

            @Override
            public void onAdReload(String errorTips) {
                //重新加载
                loadAd();
            }

            @Override
            public void onAdClicked(String errorTips) {
                //暂时不用
            }
        });
        adLoader.load(builder);
    }

    /**
     * Destroys the loader and frees the newest ad still in the cache.
     */
    private void releaseAdLoader() {
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
        AdCacheManager.getInstance().remove(lastAdKey);

    }

    /**
     * Static, with only a weak reference, so DownloadManager holding this listener does not keep a
     * destroyed activity in memory.
     */
    public static class ActivityDownloadListener implements DownloadListener {
        private String moduleName;
        private String activityClassName;
        private WeakReference<BackgroundDetailActivity> activityRef;

        public ActivityDownloadListener(String moduleName, BackgroundDetailActivity activity) {
            this.moduleName = moduleName;
            this.activityRef = new WeakReference<>(activity);
            this.activityClassName = activity.getClass().getCanonicalName();
        }

        @Override
        public String getPkgName() {
            return moduleName;
        }

        @Override
        public void onProgress(final String moduleName, final int progress) {
            // Updates for other modules are ignored; a null or empty name also fails this check.
            if (!TextUtils.isEmpty(moduleName) && this.moduleName.equals(moduleName)) {
                if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                    // Progress can arrive off the main thread, so the view update is posted to the
                    // UI thread; the activity is fetched again inside run.
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activityRef.get().setDownloadProgress(progress);
                        }
                    });
                }
            }
        }

        @Override
        public void onFailed(final String moduleName) {
            if (!TextUtils.isEmpty(moduleName) && this.moduleName.equals(moduleName)) {
                // Reported only while the activity is alive and not finishing; showDownloadFailed
                // runs on the UI thread and resets the buttons after its delay.
                if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activityRef.get().showDownloadFailed();
                        }
                    });
                }
            }
        }
    }
}
