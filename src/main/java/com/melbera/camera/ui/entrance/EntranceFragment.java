/*
 * Drives the home entrance screen: a vertical store list whose header holds a banner carousel, a
 * store button and a horizontal row of shortcuts. loadData asks the resolver and store manager for
 * data and rebuilds from what is cached. reloadStoreData, also run when onStoreDataResult reports
 * success, rebuilds the banner (keeping any ad entries) and calls buildItems to turn store modules
 * into list rows. GIF rows load asynchronously, and the list is bound only once itemsBuilt and
 * dataReady are both true, the latter after onGifTaskDone has counted every GIF load. Binding is
 * deferred while uiVisible is false, through the delayedRefresh and refreshTask pair on the UI
 * thread, and taps open store, gallery and detail screens, with reward and download ads gating
 * some downloads.
 */
package com.melbera.camera.ui.entrance;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.log.RLog;
import com.ox.component.utils.thread.ThreadPool;
import com.melbera.camera.R;
import com.melbera.camera.gif.bean.TenorResult;
import com.melbera.camera.store.activity.BackgroundDetailActivity;
import com.melbera.camera.store.activity.CategoryDetailActivity;
import com.melbera.camera.store.activity.GifMoreActivity;
import com.melbera.camera.store.activity.StickerDetailActivity;
import com.melbera.camera.store.activity.StoreActivity;
import com.melbera.camera.store.activity.StoreMoreActivity;
import com.melbera.camera.store.activity.TemplateDetailActivity;
import com.melbera.camera.store.activity.TemplateStoreActivity;
import com.melbera.camera.store.module.PackageReceiver;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.view.StoreBannerHeaderView;
import com.melbera.camera.ui.entrance.view.GifItemBean;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.ui.main.MainActivity;
import com.melbera.camera.ui.settings.FirstSettingsActivity;
import com.melbera.camera.widget.HRecyclerView;

import defaultpackage.GoodsItem;
import org.greenrobot.eventbus.Subscribe;
import defaultpackage.SpaceItem;
import defaultpackage.ShortcutItem;
import defaultpackage.DebugFlags;
import defaultpackage.UrlImageLoader;
import defaultpackage.PermissionPromptItem;
import defaultpackage.GifLoader;
import defaultpackage.RefreshEvent;
import defaultpackage.AdLoader;
import defaultpackage.OverlayPermissionHelper;
import defaultpackage.AppContextHolder;
import defaultpackage.CategoryStore;
import defaultpackage.HeaderAdapter;
import defaultpackage.SessionTracker;
import defaultpackage.FeedLoader;
import defaultpackage.ItemClickHelper;
import defaultpackage.StoreDataManager;
import defaultpackage.DownloadManager;
import defaultpackage.VersionChecker;
import defaultpackage.AdSwitch;
import defaultpackage.BaseFragment;
import defaultpackage.GifResult;
import defaultpackage.TitleTintHelper;
import defaultpackage.AppPreferences;
import defaultpackage.StoreItemListener;
import defaultpackage.GifCache;
import defaultpackage.DensityUtil;
import defaultpackage.PreloadManager;
import org.greenrobot.eventbus.EventBus;
import defaultpackage.NetworkUtil;
import com.bumptech.glide.Glide;
import defaultpackage.GuideConfig;
import defaultpackage.ItemDownloadCheck;
import defaultpackage.StoreBannerItem;
import defaultpackage.PackageUtil;
import defaultpackage.Analytics;
import defaultpackage.BrowserLauncher;
import defaultpackage.DailyPrompt;
import defaultpackage.StoreDownloadAdManager;
import defaultpackage.AdItemState;
import defaultpackage.StoreSectionAdapter;
import defaultpackage.GifLoadResult;
import defaultpackage.FontUtils;
import defaultpackage.DownloadFinishEvent;
import defaultpackage.ListItem;
import defaultpackage.FilterTypeResolver;
import defaultpackage.RewardAdHelper;
import defaultpackage.ShortcutItemAnimator;
import defaultpackage.ShortcutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements several callback interfaces so the click helpers, GIF loader, resolver and reward ad
 * helper can all call back into this one instance.
 */
public class EntranceFragment extends BaseFragment implements View.OnClickListener, GifLoader.GifLoadListener, ItemClickHelper.ItemClickListener, ItemDownloadCheck.ItemDownloadListener, RewardAdHelper.RewardAdListener {
    @Bind(R.id.list_view)
    RecyclerView mListView;
    @Bind(R.id.tv_head_text)
    TextView mHeadTextView;
    @Bind(R.id.titlebar)
    View mTitleBar;
    @Bind(R.id.iv_setting)
    View mSettingView;
    @Bind(R.id.iv_setting_white)
    View mWhiteSettingView;
    @Bind(R.id.divider)
    View mTitleBarDivider;
    @Bind(R.id.error_layout)
    View mErrorLayout;
    /**
     * Wraps contentAdapter with the header (banner, store button, shortcut row) and, once rows
     * exist, a footer; list positions are offset by its header count.
     */
    private HeaderAdapter listAdapter;
    /**
     * Created only by playScrollHint and never reset, so the scroll hint plays at most once per
     * fragment instance.
     */
    private ValueAnimator scrollAnimator;
    /**
     * Last animated value applied, so each frame scrolls by the difference rather than the
     * absolute value.
     */
    private int lastScrollOffset;
    private StoreSectionAdapter contentAdapter;
    private StoreBannerHeaderView bannerView;
    private HRecyclerView shortcutList;
    private ShortcutAdapter shortcutAdapter;
    private ViewGroup headerView;
    private int counter = 0;
    /**
     * Backs the banner carousel: StoreBannerItem entries from the home module or one placeholder,
     * plus any AdItemState entries merged in by insertItem.
     */
    private List<ListItem> bannerItems = new ArrayList<>();
    /**
     * Rows of the vertical list: GoodsItem, SpaceItem, GifItemBean, ad and permission prompt rows,
     * handed to contentAdapter by refreshFeedItems.
     */
    private List<ListItem> listItems = new ArrayList<>();
    /**
     * Ad rows saved from the previous build so storeFlow can put them back into the rebuilt list.
     */
    private List<AdItemState> previousItems;
    private FeedLoader storeFlow;
    private AdLoader flowLoader;
    /**
     * GIF loads finished, whether they succeeded or failed, since the last buildItems; compared
     * against gifLoadStates.size().
     */
    private int completedCount = 0;
    /**
     * Keyed by GIF row name; true means no cached results existed, so a load result must be
     * written into the row, and false means the row already shows cached results.
     */
    private Map<String, Boolean> gifLoadStates;
    private GifLoader gifManager;
    /**
     * False while a GIF group's loads are outstanding; together with itemsBuilt it gates
     * refreshFeedItems.
     */
    private boolean dataReady = true;
    private boolean itemsBuilt = false;
    /**
     * Stays true only if every GIF row in the current build was served from GifCache.
     */
    private boolean allGifLoaded = true;
    /**
     * Read in onResume to rerun the storage and overlay checks; this class only ever clears it.
     */
    private boolean pendingStorageRefresh = false;
    private boolean requestedStoragePermission = false;
    private boolean floatPermissionPending = false;
    private boolean waitingPermissionResult = false;
    private boolean fromResDetail = false;
    /**
     * Main-looper handler; a message with what 0 runs refreshData.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 0) {
                EntranceFragment.this.refreshData();
            }
        }
    };
    /**
     * Becomes true once the header is no longer the first child at a scroll state change, and
     * nothing clears it again.
     */
    private boolean userScrolled = false;
    private boolean paused = false;
    /**
     * When false, refreshData and refreshFeedItems do not touch the adapters; they set
     * refreshPending and post refreshTask instead.
     */
    private boolean uiVisible = true;
    /**
     * Set when a refresh was skipped because the UI was not visible; cleared by refreshTask.
     */
    private boolean refreshPending = false;
    /**
     * Set before refreshTask is posted, so the three posting sites do not post it again.
     */
    private boolean refreshScheduled = false;
    /**
     * Makes loadData send fresh requests only once until onStoreDataResult reports back and clears
     * it.
     */
    private boolean initDone = false;
    /**
     * Debounced through scheduleRefresh, which cancels and reposts it, so it runs only after the
     * delay passes with no further call. If a refresh is pending and none is scheduled, it sets
     * uiVisible false and posts refreshTask 3600 ms later.
     */
    private Runnable delayedRefresh = new Runnable() {
        public void run() {
            if (EntranceFragment.this.refreshPending && !EntranceFragment.this.refreshScheduled) {
                EntranceFragment.this.refreshScheduled = true;
                EntranceFragment.this.uiVisible = false;
                ThreadPool.runUITask(EntranceFragment.this.refreshTask, 3600);
            }
        }
    };
    /**
     * Ends a deferral by marking the UI visible and clearing the pending flag before rebinding.
     * refreshData reschedules delayedRefresh, but with refreshPending already false that later run
     * does nothing.
     */
    private Runnable refreshTask = new Runnable() {
        public void run() {
            EntranceFragment.this.uiVisible = true;
            EntranceFragment.this.refreshPending = false;
            EntranceFragment.this.refreshData();
            EntranceFragment.this.refreshFeedItems();
        }
    };
    /**
     * Callbacks from StoreSectionAdapter rows. storeEntrance is the resource kind: 1, 3, 4 and 5
     * select the filter, sticker, background and template screens and analytics prefixes below.
     */
    protected StoreItemListener itemClickListener = new StoreItemListener() {
        // For a sticker (3) or template (5), an installed item opens the gallery to use it.
        // Otherwise a started download is logged and the item is either downloaded directly or
        // gated behind a reward ad. Other kinds and null beans do nothing.
        public void onItemViewAttached(StoreOnlineBean bean, ImageView template, View rootView, int storeEntrance) {
            if (null != bean) {
                boolean pkgInstalled = FilterTypeResolver.isDownloaded(bean);
                if (storeEntrance == 3) {
                    if (pkgInstalled) {
                        GalleryActivity.startPickToAddSticker(EntranceFragment.this.getActivity(), bean.getPkgName(), "");
                        Analytics.logResourceUse("sticker_" + bean.getName());
                        Analytics.logResourceApply("sticker_" + bean.getName());
                    } else {
                        // Only a DownloadManager state of 1 triggers the download analytics, the
                        // download counter and the daily prompt.
                        if (!pkgInstalled && 1 == DownloadManager.getInstance().getState(bean.getPkgName())) {
                            Analytics.logEvent("sticker_download_" + bean.getName());
                            Analytics.logDownload("sticker_" + bean.getName());
                            Analytics.logDownloadStart("sticker_" + bean.getName());
                            // Only the sticker branch records the download time; the template
                            // branch below only bumps the count.
                            AppPreferences.recordDownloadTime();
                            AppPreferences.setDownloadCount(AppPreferences.getDownloadCount() + 1);
                            DailyPrompt.show(EntranceFragment.this.getContext());
                        }

                        // Items needing no reward ad go straight to handleStoreItem; otherwise the
                        // ad is shown and onRewardClaimed later calls handleStoreItem.
                        if (!RewardAdHelper.needsRewardAd(bean, 3)) {
                            EntranceFragment.this.handleStoreItem(bean, 3);
                        } else {
                            if (!pkgInstalled) {
                                if (EntranceFragment.this.rewardAdManager == null) {
                                    // With no reward ad manager, debug builds fail with an
                                    // exception while release builds skip the item.
                                    if (DebugFlags.isDebug() || AdSwitch.config.isDebugMode()) {
                                        throw new RuntimeException("reward ad manager is null");
                                    }
                                } else {
                                    EntranceFragment.this.rewardAdManager.showRewardAd(bean, rootView);
                                }
                            }

                        }
                    }
                } else if (storeEntrance == 5) {
                    if (pkgInstalled) {
                        // The template id is parsed from the bean's param string, so a non-numeric
                        // param throws NumberFormatException here.
                        int templateId = Integer.valueOf(bean.getParam()).intValue();
                        GalleryActivity.startSelectForTemplate(EntranceFragment.this.getActivity(), bean.getPkgName(), templateId);
                        Analytics.logResourceUse("template_" + bean.getName());
                        Analytics.logResourceApply("template_" + bean.getName());
                    } else {
                        if (!pkgInstalled && 1 == DownloadManager.getInstance().getState(bean.getPkgName())) {
                            Analytics.logEvent("template_download_" + bean.getName());
                            Analytics.logDownload("template_" + bean.getName());
                            Analytics.logDownloadStart("template_" + bean.getName());
                            AppPreferences.setDownloadCount(AppPreferences.getDownloadCount() + 1);
                            DailyPrompt.show(EntranceFragment.this.getContext());
                        }

                        if (!RewardAdHelper.needsRewardAd(bean, 5)) {
                            EntranceFragment.this.handleStoreItem(bean, 5);
                        } else {
                            if (!pkgInstalled) {
                                if (EntranceFragment.this.rewardAdManager == null) {
                                    if (DebugFlags.isDebug() || AdSwitch.config.isDebugMode()) {
                                        throw new RuntimeException("reward ad manager is null");
                                    }
                                } else {
                                    EntranceFragment.this.rewardAdManager.showRewardAd(bean, rootView);
                                }
                            }
                        }
                    }
                }

            }
        }

        // Opens the detail screen for the item's kind and logs a detail-open and a detail-show
        // event. Stickers get a transition from the tapped image; unknown kinds and null beans do
        // nothing.
        public void onItemImageBound(StoreOnlineBean bean, ImageView template, int storeEntrance, boolean hasMore) {
            if (null != bean) {
                if (storeEntrance == 1) {
                    CategoryDetailActivity.launch(EntranceFragment.this.getActivity(), bean, 1, 1);
                    Analytics.logDetailOpen("filter_" + bean.getName());
                    Analytics.logDetailShow("filter_" + bean.getName());
                } else if (storeEntrance == 3) {
                    StickerDetailActivity.startWithTransition(EntranceFragment.this.getActivity(), bean, 1, template);
                    Analytics.logDetailOpen("sticker_" + bean.getName());
                    Analytics.logDetailShow("sticker_" + bean.getName());
                } else if (storeEntrance == 5) {
                    // 22 is the same store entrance code used for the template store shortcut and
                    // for the feed loader.
                    TemplateDetailActivity.start(EntranceFragment.this.getActivity(), bean, 22);
                    Analytics.logDetailOpen("template_" + bean.getName());
                    Analytics.logDetailShow("template_" + bean.getName());
                } else if (storeEntrance == 4) {
                    BackgroundDetailActivity.start(EntranceFragment.this.getActivity(), bean, 1);
                    Analytics.logDetailOpen("background_" + bean.getName());
                    Analytics.logDetailShow("background_" + bean.getName());
                }
            }
        }

        // Handles a tap on a category. Filters and backgrounds open their detail screens, and
        // sticker beans of type 3 open sticker detail. Other stickers and all templates open the
        // parent's "more" screen focused on this child, and do nothing when findParent returns
        // null.
        public void onItemSelected(StoreOnlineBean bean, int storeEntrance) {
            if (bean != null) {
                if (storeEntrance == 1) {
                    CategoryDetailActivity.launch(EntranceFragment.this.getActivity(), bean, 1, 1);
                    Analytics.logEvent("filter_category_" + bean.getName());
                } else if (storeEntrance == 3) {
                    Analytics.logEvent("sticker_category_" + bean.getName());
                    if (bean.getType() == 3) {
                        StickerDetailActivity.start(EntranceFragment.this.getActivity(), bean, 1);
                    } else {
                        StoreOnlineBean parentBean = FilterTypeResolver.getInstance().findParent(bean);
                        if (parentBean != null) {
                            StoreMoreActivity.launch(EntranceFragment.this.getActivity(), parentBean.getId(), bean.getId());
                        }
                    }
                } else if (storeEntrance == 5) {
                    StoreOnlineBean parentBean = FilterTypeResolver.getInstance().findParent(bean);
                    if (parentBean != null) {
                        StoreMoreActivity.launchWithSubEntrance(EntranceFragment.this.getActivity(), parentBean.getId(), bean.getId());
                    }
                } else if (storeEntrance == 4) {
                    BackgroundDetailActivity.start(EntranceFragment.this.getActivity(), bean, 1);
                }
            }
        }

        // Opens the GIF list for a keyword; banner clicks of kind 6 reuse it with the first
        // child's name.
        public void onGroupSelected(String keyword) {
            GifMoreActivity.start(EntranceFragment.this.getActivity(), keyword, 1, 0);
            Analytics.logEvent("sticker_gif_click_" + keyword);
            Analytics.logGifClick("sticker_gif_click_" + keyword);
            Analytics.logDetailOpen("sticker_gif_click_" + keyword);
            Analytics.logDetailShow("sticker_gif_click_" + keyword);
        }
    };
    /**
     * True when onAttach created the helper itself; only then does onDetach destroy it, since a
     * helper obtained from EntranceActivity is left to the activity.
     */
    private boolean ownsRewardAdManager = false;
    /**
     * Posted after returning from a permission screen: removes the overlay prompt row once
     * overlays are allowed and logs the result when a request was pending. It acts only on API 23
     * and above, where Settings.canDrawOverlays exists; below that both flags stay set.
     */
    private Runnable floatPermissionCheck = new Runnable() {
        public void run() {
            if (Build.VERSION.SDK_INT >= 23) {
                boolean hasPermission = Settings.canDrawOverlays(EntranceFragment.this.getContext());
                if (hasPermission) {
                    EntranceFragment.this.removeCompletedPermissionItem();
                }

                if (EntranceFragment.this.floatPermissionPending) {
                    // fromResDetail is set when the check came from a RefreshEvent, so the result
                    // is attributed to the resource detail page rather than the main page.
                    String prefix = EntranceFragment.this.fromResDetail ? "permission_res_detail" : "permission_mainpage";
                    Analytics.logValue(prefix, "float_req_result", String.valueOf(hasPermission));
                }

                EntranceFragment.this.floatPermissionPending = false;
                EntranceFragment.this.fromResDetail = false;
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_entrance, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding here, before onActivityCreated, ensures the @Bind fields are set before
        // initTitleStyle and setupRecyclerViews use them.
        ButterKnife.bind(this, view);
    }

    /**
     * Order matters: createHeaderView must run before setupRecyclerViews, which adds headerView to
     * the adapter and configures shortcutList from it. The resolver listener is also registered
     * before loadData requests data.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleStyle();
        createHeaderView();
        setupRecyclerViews();
        FilterTypeResolver.getInstance().addListener(this);
        loadData();
        initExtras();
        requestStoragePermission();
        Analytics.logMainPage("frequency");
        // The one-time scroll hint waits 1100 ms so the shortcut row has been laid out and has a
        // scroll range; the preference is cleared only when the hint runs.
        if (AppPreferences.isScrollHintPending()) {
            ThreadPool.runUITask(new Runnable() {
                public void run() {
                    AppPreferences.setScrollHintPending(false);
                    EntranceFragment.this.playScrollHint();
                }
            }, 1100);
        }

    }

    /**
     * Nudges the shortcut row right and back once. The animator runs from 0 to half the overflow:
     * a 1500 px range on a 1080 px screen scrolls 210 px, then reverses to 0 (REVERSE with repeat
     * count 1), 400 ms each way.
     */
    private void playScrollHint() {
        if (null != getActivity() && null == scrollAnimator) {
            if (getActivity().isFinishing())
                return;

            int scrollRange = getRecyclerView().computeHorizontalScrollRange();
            // No hint when the whole row already fits on screen.
            if (scrollRange < DensityUtil.getScreenWidth(getContext())) {
                return;
            }

            lastScrollOffset = 0;
            scrollAnimator = ValueAnimator.ofInt(0, (scrollRange - DensityUtil.getScreenWidth(getContext())) / 2);
            scrollAnimator.setRepeatMode(ValueAnimator.REVERSE);
            scrollAnimator.setRepeatCount(1);
            scrollAnimator.setInterpolator(new AccelerateInterpolator(0.6F));
            scrollAnimator.setDuration(400L);
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (null != EntranceFragment.this.getRecyclerView()) {
                        int animatedValue = ((Integer) animation.getAnimatedValue()).intValue();
                        // scrollBy is relative, so each frame applies only the change since the
                        // previous animated value.
                        EntranceFragment.this.getRecyclerView().scrollBy(animatedValue - lastScrollOffset, 0);
                        lastScrollOffset = animatedValue;
                    }
                }
            });
            scrollAnimator.start();
        }

    }

    /**
     * Preloads a reward ad only when some list row needs one, so screens without locked items
     * request none.
     */
    private void loadRewardAd() {
        if (hasRewardItem() && null != rewardAdManager) {
            rewardAdManager.preload();
        }

    }

    /**
     * Prefers the reward ad helper held by EntranceActivity and falls back to a private one;
     * either way this fragment becomes its listener. On a first attach listItems is still empty,
     * so loadRewardAd preloads nothing until reloadStoreData calls it again.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof EntranceActivity) {
            rewardAdManager = ((EntranceActivity) activity).getPromoController();
        }

        if (rewardAdManager == null) {
            rewardAdManager = new RewardAdHelper(activity);
            ownsRewardAdManager = true;
        } else {
            ownsRewardAdManager = false;
        }

        rewardAdManager.setListener(this);
        loadRewardAd();
    }

    /**
     * Removes itself as listener so the helper cannot call a detached fragment, and destroys the
     * helper only if this fragment created it.
     */
    public void onDetach() {
        super.onDetach();
        if (null != rewardAdManager) {
            rewardAdManager.setListener((RewardAdHelper.RewardAdListener) null);
            if (ownsRewardAdManager) {
                rewardAdManager.destroy();
            }

            rewardAdManager = null;
        }

    }

    public void onDestroy() {
        super.onDestroy();
        // Matches the addListener in onActivityCreated.
        FilterTypeResolver.getInstance().removeListener(this);
    }

    /**
     * If a data request is still outstanding, initDone stays true and a retry only reruns the
     * local rebuild and the feed load.
     */
    @OnClick({R.id.retry_btn})
    void onRetryBtnClick(View view) {
        loadData();
    }

    /**
     * Sends the remote requests at most once per outstanding round, then rebuilds from whatever is
     * cached and starts the ad feed; fresh data arrives later through onStoreDataResult.
     */
    private void loadData() {
        if (!initDone) {
            initDone = true;
            FilterTypeResolver.getInstance().requestData();
            StoreDataManager.getInstance().requestData();
        }

        reloadStoreData();
        initStoreFlow();
    }

    /**
     * Subscribes to events only while resumed, because onPause unregisters, so non-sticky
     * download-finish and refresh events posted in the background are not delivered.
     */
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Lets the ad feed swap stale ads; the list is rebound only if something changed and data
        // is ready.
        checkFlowUpdate();
        SessionTracker.getInstance().track();
        if (null != rewardAdManager) {
            rewardAdManager.onResume();
        }

        // Rebinds both adapters so changes made on other screens show up. When the list is at its
        // top and no first-run hint is pending, the shortcut hint animation plays and a refresh is
        // scheduled, both after 1200 ms.
        if (null != shortcutAdapter) {
            shortcutAdapter.notifyDataSetChanged();
            listAdapter.notifyDataSetChanged();
            if (!mListView.canScrollVertically(-1) && !AppPreferences.isScrollHintPending()) {
                this.scheduleRefresh(1200);
                ThreadPool.runUITask(new Runnable() {
                    public void run() {
                        shortcutAdapter.playHintAnimation();
                    }
                }, 1200);
            }
        }

        // After returning from permission settings, rechecks storage and reposts the overlay check
        // 500 ms later, cancelling an earlier post.
        if (pendingStorageRefresh) {
            checkStoragePermission();
            ThreadPool.removeUITaskCallbacks(floatPermissionCheck);
            ThreadPool.runUITask(floatPermissionCheck, 500);
        }

    }

    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (null != rewardAdManager) {
            rewardAdManager.onPause();
        }

    }

    public void onStop() {
        super.onStop();
        GuideConfig.getInstance().release();
    }

    /**
     * Bound by the generated binder to the settings row; opens the first settings screen.
     */
    @OnClick(R.id.rl_setting)
    void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.rl_setting:
                Intent intent = new Intent(getContext(), FirstSettingsActivity.class);
                getContext().startActivity(intent);
                Analytics.logMainPage("settings_click");
                break;
        }

    }

    /**
     * Result of the data request. Clearing initDone lets the next loadData request again. Success
     * rebuilds on the UI thread and only logs exceptions; failure shows the error layout only when
     * there is no cached store data and no network.
     */
    public void onStoreDataResult(boolean Sstatus) {
        initDone = false;
        if (Sstatus) {
            runOnUiSafely(new Runnable() {
                public void run() {
                    try {
                        EntranceFragment.this.reloadStoreData();
                    } catch (Exception e) {
                        RLog.v(EntranceFragment.class.getSimpleName(), "reloadStoreData error: " + e);
                    }

                }
            });
        } else {
            runOnUiSafely(new Runnable() {
                public void run() {
                    List<StoreOnlineBean> mData = FilterTypeResolver.getInstance().getStoreModules();
                    // Reads as (cached data present) or (network available): an empty cache with
                    // the network up keeps the error hidden, and an empty cache offline shows it.
                    if (mData != null && mData.size() != 0 || NetworkUtil.isNetworkAvailable(EntranceFragment.this.getContext())) {
                        EntranceFragment.this.mErrorLayout.setVisibility(View.GONE);
                    } else {
                        EntranceFragment.this.mErrorLayout.setVisibility(View.VISIBLE);
                    }

                }
            });
        }

    }

    /**
     * Always restarts the 500 ms delayedRefresh debounce first. It then rebinds the banner and
     * header when the UI is visible, or else marks a refresh pending and posts refreshTask 3600 ms
     * out.
     */
    private synchronized void refreshData() {
        scheduleRefresh(500);
        if (null != bannerView && uiVisible) {
            bannerView.setData(bannerItems);
            if (null != listAdapter) {
                listAdapter.notifyDataSetChanged();
            }
        } else {
            if (!refreshScheduled) {
                refreshScheduled = true;
                ThreadPool.runUITask(refreshTask, 3600);
            }

            refreshPending = true;
        }

    }

    /**
     * Ads are pulled out of the banner list first, the list is refilled from the home module's
     * recommends or a placeholder, and each ad is reinserted. Afterwards the banner is refreshed,
     * the error layout is hidden when store modules exist, the list rows are rebuilt, and the
     * preview and reward ad are warmed.
     */
    private void reloadStoreData() {
        StoreOnlineBean modules = FilterTypeResolver.getInstance().getHomeModule();
        List<AdItemState> temp = null;
        Iterator iterator = bannerItems.iterator();

        ListItem it;
        while (iterator.hasNext()) {
            it = (ListItem) iterator.next();
            if (null != it && it instanceof AdItemState) {
                if (null == temp) {
                    temp = new ArrayList();
                }

                temp.add((AdItemState) it);
            }
        }

        bannerItems.clear();
        if (modules != null) {
            ArrayList<StoreOnlineBean> type = modules.getRecommends();
            if (type != null && type.size() > 0) {
                for (StoreOnlineBean i : type) {
                    bannerItems.add(new StoreBannerItem(i));
                }
            } else {
                // An empty recommend list and a missing home module both fall back to the built-in
                // banner image.
                addBannerPlaceholder();
            }
        } else {
            addBannerPlaceholder();
        }

        if (null != temp) {
            for (Iterator<AdItemState> stateIterator = temp.iterator(); stateIterator.hasNext(); ) {
                AdItemState state = stateIterator.next();
                // insertItem refuses a duplicate ad or any ad before bannerView exists; a refused
                // ad has its cache entry released.
                if (!insertItem(state)) {
                    state.removeFromCache();
                }
            }
        }

        this.refreshData();
        List<StoreOnlineBean> storeModules = FilterTypeResolver.getInstance().getStoreModules();
        if (storeModules != null && storeModules.size() > 0) {
            this.mErrorLayout.setVisibility(View.GONE);
        }

        // buildItems accepts null and then produces an empty list.
        this.buildItems(storeModules);
        preloadPreview();
        this.loadRewardAd();
    }

    /**
     * Warms the image cache for the first preview of the first grandchild module. Previews are
     * '#'-separated, and only the first is loaded, on a background thread after 100 ms (Glide takes
     * a submit from any thread; its preload asserts the main thread).
     */
    private void preloadPreview() {
        StoreOnlineBean result = FilterTypeResolver.getInstance().getHomeModule();
        if (result != null && result.getChildModules() != null && result.getChildModules().size() > 0) {
            StoreOnlineBean father = result.getChildModules().get(0);
            if (father.getChildModules() != null && father.getChildModules().size() > 0) {
                StoreOnlineBean sub = father.getChildModules().get(0);
                // split drops trailing empty strings, so a preview made only of '#' characters
                // yields an empty array and nothing is preloaded.
                final String[] previews = sub.getPreview().split("#");
                if (previews.length > 0) {
                    final String firstPreview = previews[0];
                    ThreadPool.runOnNonUIThread(new Runnable() {
                        public void run() {
                            // Integer.MIN_VALUE for both dimensions is Glide's marker for the
                            // original image size.
                            Glide.with(AppContextHolder.getContext()).load(firstPreview)
                                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
                        }
                    }, 100);
                }
            }
        }

    }

    /**
     * Sets the fonts and the title's starting look: a 30% black shadow (alpha 77 of 255) and a
     * tint helper running from RGB FFFFFF to 363636 as the title bar fades in.
     */
    private void initTitleStyle() {
        FontUtils.applyTitleFont(mHeadTextView);
        // These error-layout views are looked up through the activity, so the fragment's view must
        // already be attached, as it is by onActivityCreated.
        FontUtils.applyTitleFont((TextView) this.getActivity().findViewById(R.id.error),
                (TextView) this.getActivity().findViewById(R.id.tv_message),
                (TextView) this.getActivity().findViewById(R.id.retry_btn));
        mHeadTextView.setShadowLayer(10F, 0, DensityUtil.dpToPx(getContext(), 1F), Color.argb(77, 0, 0, 0));
        titleTintHelper = new TitleTintHelper();
        titleTintHelper.setStartColor(0xFFFFFF);
        titleTintHelper.setEndColor(0x363636);
    }

    /**
     * Builds the vertical list (the content adapter wrapped with the header) and the horizontal
     * shortcut row inside the header. Both use the same ItemClickHelper listener, and onItemClick
     * tells them apart by parent.
     */
    private void setupRecyclerViews() {
        contentAdapter = new StoreSectionAdapter(itemClickListener, 0);
        contentAdapter.setItems(new ArrayList<>());
        contentAdapter.attachRecyclerView(mListView);
        listAdapter = new HeaderAdapter(contentAdapter);
        listAdapter.addHeader(headerView);
        LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(getContext());
        stickerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(stickerLayoutManager);
        mListView.setAdapter(listAdapter);
        ItemClickHelper clickHelper = new ItemClickHelper(mListView, contentAdapter);
        clickHelper.setListener(this);
        contentAdapter.setClickHelper(clickHelper);
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The shortcut hint replays when a user scroll settles back at the top of the
                // list.
                if (userScrolled && newState == RecyclerView.SCROLL_STATE_IDLE && !mListView.canScrollVertically(-1) && !AppPreferences.isScrollHintPending()) {
                    EntranceFragment.this.shortcutAdapter.playHintAnimation();
                }

                if (recyclerView.getChildAt(0) != EntranceFragment.this.headerView) {
                    userScrolled = true;
                }

            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Row entrance animations run only while scrolling down (dy > 0).
                EntranceFragment.this.contentAdapter.setAnimateEnabled(dy > 0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    // Visible positions include header rows, so they are shifted by the header
                    // count. With one header and positions 0 to 4 visible, content rows 0 to 3
                    // animate, the start clamped at 0.
                    firstItemPosition = Math.max(firstItemPosition - EntranceFragment.this.listAdapter.getHeaderCount(), 0);
                    EntranceFragment.this.contentAdapter.setAnimationStart(firstItemPosition);
                    EntranceFragment.this.contentAdapter.setAnimationEnd(lastItemPosition - EntranceFragment.this.listAdapter.getHeaderCount());
                }

                EntranceFragment.this.updateTitleAlpha(recyclerView);
            }
        });

        shortcutAdapter = new ShortcutAdapter();
        int shortcutMargin = DensityUtil.dpToPx(getContext(), 7);
        shortcutList.setSpacing(shortcutMargin);
        shortcutAdapter.setItems(new ArrayList<ShortcutItem>());
        shortcutList.setAdapter(shortcutAdapter);
        shortcutList.setItemAnimator(new ShortcutItemAnimator());
        ((ViewGroup) shortcutList.getParent()).setClipChildren(false);
        mListView.setClipChildren(false);
        ItemClickHelper shortcutItemTouchListener = new ItemClickHelper(shortcutList, shortcutAdapter);
        shortcutItemTouchListener.setListener(this);
        ArrayList shortcutItems = this.createShortcutItems();
        shortcutAdapter.setItems(shortcutItems);
        shortcutAdapter.setClickHelper(shortcutItemTouchListener);
        // Ends with the first debounced refresh check 500 ms after setup.
        PreloadManager.start();
        this.scheduleRefresh(500);
    }

    /**
     * The first argument of each item matches the ids handled in onItemClick, from 1 for camera to
     * 7 for template; the collage entry passes 0 as its drawable.
     */
    private ArrayList<ShortcutItem> createShortcutItems() {
        ArrayList shortcutItems = new ArrayList();
        shortcutItems.add(new ShortcutItem(3, R.string.entrance_beauty, R.drawable.main_beauty));
        shortcutItems.add(new ShortcutItem(4, R.string.entrance_collage, 0));
        shortcutItems.add(new ShortcutItem(2, R.string.entrance_edit, R.drawable.main_edit));
        shortcutItems.add(new ShortcutItem(7, R.string.entrance_template, R.drawable.main_template));
        shortcutItems.add(new ShortcutItem(1, R.string.entrance_camera, R.drawable.main_selfile));
        shortcutItems.add(new ShortcutItem(5, R.string.entrance_gallery, R.drawable.main_gallery));
        return shortcutItems;
    }

    /**
     * Inflates the list header holding the banner, the store button and the shortcut row. The
     * banner keeps a 166:234 height-to-width ratio: a 1080 px wide screen gives 1080 * 166 / 234 =
     * 766 px after integer division.
     */
    private void createHeaderView() {
        ViewGroup headerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.entrance_list_header, (ViewGroup) this.getView(), false);
        this.bannerView = (StoreBannerHeaderView) headerView.findViewById(R.id.banner);
        bannerView.setIsFromMainPage(true);
        int bannerHeight = DensityUtil.getScreenWidth(getContext()) * 166 / 234;
        bannerView.setBannerHeight(bannerHeight);
        // Dispatches on the bean's resource kind. Kinds 1 and 4 open their first child, and kinds
        // 3 and 5 need exactly one child, then open detail for a single grandchild or the "more"
        // screen for several. Kind 6 opens the GIF list for the first child's name, and any other
        // kind opens its link URL.
        this.bannerView.setBannerClickListener(new StoreBannerHeaderView.OnBannerClickListener() {
            public void onBannerClick(StoreOnlineBean onlineBean) {
                if (onlineBean != null) {
                    int storeEntrance = FilterTypeResolver.getInstance().getType(onlineBean);
                    if (storeEntrance == 1) {
                        List children = onlineBean.getChildModules();
                        if (children != null && children.size() > 0) {
                            StoreOnlineBean parent = onlineBean.getChildModules().get(0);
                            CategoryDetailActivity.launch(EntranceFragment.this.getActivity(), parent, 1, 1);
                        }
                    } else if (storeEntrance == 3) {
                        if ((onlineBean.getChildModules() == null ? 0 : onlineBean.getChildModules().size()) == 1) {
                            StoreOnlineBean child = onlineBean.getChildModules().get(0);
                            int size = child.getChildModules() == null ? 0 : child.getChildModules().size();
                            if (size == 1) {
                                StickerDetailActivity.start(EntranceFragment.this.getActivity(), child.getChildModules().get(0), 1);
                            } else if (size > 1 && FilterTypeResolver.getInstance().findParent(onlineBean) != null) {
                                StoreMoreActivity.launch(EntranceFragment.this.getActivity(), onlineBean.getId(), child.getId());
                            }
                        }
                    } else if (storeEntrance == 4) {
                        List children = onlineBean.getChildModules();
                        if (children != null && children.size() > 0) {
                            StoreOnlineBean parent = onlineBean.getChildModules().get(0);
                            BackgroundDetailActivity.start(EntranceFragment.this.getActivity(), parent, 1);
                        }
                    } else if (storeEntrance == 5) {
                        if ((onlineBean.getChildModules() == null ? 0 : onlineBean.getChildModules().size()) == 1) {
                            StoreOnlineBean child = onlineBean.getChildModules().get(0);
                            int size = child.getChildModules() == null ? 0 : child.getChildModules().size();
                            if (size == 1) {
                                TemplateDetailActivity.start(EntranceFragment.this.getActivity(), child.getChildModules().get(0), 22);
                            } else if (size > 1 && FilterTypeResolver.getInstance().findParent(onlineBean) != null) {
                                StoreMoreActivity.launch(EntranceFragment.this.getActivity(), onlineBean.getId(), child.getId());
                            }
                        }
                    } else if (storeEntrance == 6) {
                        if (onlineBean.getChildModules() != null && onlineBean.getChildModules().size() > 0) {
                            EntranceFragment.this.itemClickListener.onGroupSelected(onlineBean.getChildModules().get(0).getName());
                        }
                    } else {
                        String url = FilterTypeResolver.getInstance().getLinkUrl(onlineBean);
                        if (null != url) {
                            // ACTION_VIEW lets the system pick a handler for the URL;
                            // startActivity throws ActivityNotFoundException when none exists.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            EntranceFragment.this.startActivity(intent);
                        }
                    }

                }
            }
        });
        bannerView.setMaskEnabled(true, DensityUtil.dpToPx(getContext(), 28));
        headerView.findViewById(R.id.store_btn).setOnClickListener(this);
        FontUtils.applyFont((TextView) headerView.findViewById(R.id.tv_store));
        this.shortcutList = (HRecyclerView) headerView.findViewById(R.id.entrance_list);
        // Kept in a field because setupRecyclerViews adds it to the list adapter and the scroll
        // listener compares against it.
        this.headerView = headerView;
    }

    /**
     * Type -1 marks the placeholder, so hasPlaceholderHeader can recognize it and insertItem can
     * drop it when a real ad arrives.
     */
    private void addBannerPlaceholder() {
        StoreOnlineBean banner = new StoreOnlineBean();
        banner.setType(-1);
        banner.setBanner(UrlImageLoader.getDrawableUri(getContext(), R.drawable.bannershow));
        this.bannerItems.add(new StoreBannerItem(banner));
        bannerView.setData(bannerItems);
    }

    /**
     * Kind 6 modules become GIF rows whose content loads asynchronously; other modules add one
     * GoodsItem, plus a spacer, for each child of type 2. Existing ad rows are saved first and
     * restored by storeFlow, and the list reaches the adapter only when no GIF load is
     * outstanding.
     */
    private void buildItems(List<StoreOnlineBean> mData) {
        // previousItems is reused across builds, so it is cleared before collecting the current ad
        // rows.
        if (previousItems != null) {
            previousItems.clear();
        }

        for (ListItem it : listItems) {
            if (null != it && it instanceof AdItemState) {
                if (null == previousItems) {
                    previousItems = new ArrayList<>();
                }
                previousItems.add((AdItemState) it);
            }
        }

        // Starts a new GIF round; a round with no uncached GIF row keeps allGifLoaded true.
        itemsBuilt = false;
        allGifLoaded = true;
        if (null != gifLoadStates) {
            gifLoadStates.clear();
        }
        completedCount = 0;
        listItems.clear();
        if (mData != null) {
            for (StoreOnlineBean bean : mData) {
                int entrance = FilterTypeResolver.getInstance().getType(bean);
                if (entrance != 6) {
                    for (StoreOnlineBean child : bean.getChildModules()) {
                        if (child.getType() == 2) {
                            int count = 2;
                            int rowCount = 1;
                            // Style "1" lets param set the grid as rows x columns: "2x3" gives
                            // rowCount 2 and count 3. A param that does not split into two parts
                            // keeps one row of two, and a non-numeric part throws
                            // NumberFormatException.
                            if (TextUtils.equals(child.getStyle(), "1")) {
                                String param = child.getParam();
                                if (!TextUtils.isEmpty(param)) {
                                    String[] rowColumn = param.split("x");
                                    if (rowColumn.length == 2) {
                                        rowCount = Integer.parseInt(rowColumn[0]);
                                        count = Integer.parseInt(rowColumn[1]);
                                    }
                                }
                            }

                            ArrayList<StoreOnlineBean> storeItems = child.getChildModules();
                            if (storeItems.size() / count < rowCount && storeItems.size() / count == 0) {
                            }

                            GoodsItem goodsItem = new GoodsItem(child);
                            goodsItem.setLayoutType(1);
                            // Maps resolver kind to view type: 1 to 1, 3 to 3, 5 to 7, 4 to 8,
                            // anything else to 1.
                            goodsItem.setViewType((FilterTypeResolver.getInstance().getType(child) == 1
                                    ? 1 : (FilterTypeResolver.getInstance().getType(child) == 3
                                    ? 3 : (FilterTypeResolver.getInstance().getType(child) == 5
                                    ? 7 : (FilterTypeResolver.getInstance().getType(child) == 4
                                    ? 8 : 1)))));

                            // setRowCount receives count, the per-row column value parsed above,
                            // not rowCount.
                            goodsItem.setRowCount(count);
                            listItems.add(goodsItem);
                            SpaceItem spaceItem = null;
                            // Spacer height follows the column count: 69 dp for one, 76 for two,
                            // 75 for three; other counts add no spacer.
                            if (count == 1) {
                                spaceItem = new SpaceItem(DensityUtil.dpToPx(AppContextHolder.getContext(), 69.0F));
                            } else if (count == 2) {
                                spaceItem = new SpaceItem(DensityUtil.dpToPx(AppContextHolder.getContext(), 76.0F));
                            } else if (count == 3) {
                                spaceItem = new SpaceItem(DensityUtil.dpToPx(AppContextHolder.getContext(), 75.0F));
                            }

                            if (spaceItem != null) {
                                listItems.add(spaceItem);
                            }
                        }
                    }
                } else {
                    // A GIF module makes the list wait. dataReady is set again by onGifTaskDone,
                    // or further down when every row came from the cache.
                    this.dataReady = false;
                    Iterator<StoreOnlineBean> it = bean.getChildModules().iterator();
                    while (it.hasNext()) {
                        StoreOnlineBean child = it.next();
                        if (gifLoadStates == null) {
                            gifLoadStates = new HashMap<>();
                        }
                        if (gifManager == null) {
                            gifManager = GifLoader.getInstance();
                        }

                        String keySource = child.getName();
                        if (!TextUtils.isEmpty(keySource)) {
                            // Cached results are shown at once and flagged false; uncached rows
                            // start empty, are flagged true and clear allGifLoaded.
                            List<TenorResult> results = GifCache.get(keySource);
                            GifItemBean gifItemBean = new GifItemBean(keySource);
                            if (null != results) {
                                gifItemBean.setResults(results);
                                gifLoadStates.put(keySource, Boolean.valueOf(false));
                            } else {
                                gifLoadStates.put(keySource, Boolean.valueOf(true));
                                this.allGifLoaded = false;
                            }

                            listItems.add(gifItemBean);
                            listItems.add(new SpaceItem(DensityUtil.dpToPx(AppContextHolder.getContext(), 76F)));
                            // Only the key is lower-cased, so this matches only if the localized
                            // hot-tab label is itself lower case. Matching rows load with an empty
                            // query and others with their name; cached rows load too, so every row
                            // reports back to onResult.
                            if (getResources().getString(R.string.gif_tab_hot).equals(keySource.toLowerCase())) {
                                gifManager.load("", keySource, this);
                            } else {
                                gifManager.load(keySource, keySource, 32, this);
                            }
                        }
                    }
                }
            }
        }

        // Drops the trailing spacer so the list does not end in blank space.
        if (listItems.size() > 0 && listItems.get(listItems.size() - 1) instanceof SpaceItem) {
            listItems.remove(listItems.size() - 1);
        }

        // Ads from the previous build are restored only when a feed loader exists.
        if (null != previousItems && null != storeFlow) {
            storeFlow.restoreAds(listItems, previousItems);
        }

        itemsBuilt = true;
        if (allGifLoaded) {
            dataReady = true;
        }

        // With GIF loads pending this does nothing; onGifTaskDone calls it after the last one.
        refreshIfReady();
        checkPackageDownloads();
    }

    /**
     * Handles items that are separate apps (isDownloadOnGP) which are installed but not yet
     * recorded as downloaded: the matching install task runs off the UI thread. Filters are
     * checked by category id, and stickers per child by package name.
     */
    private void checkPackageDownloads() {
        if (!listItems.isEmpty()) {
            Iterator iterator = listItems.iterator();

            while (iterator.hasNext()) {
                ListItem item = (ListItem) iterator.next();
                if (item instanceof GoodsItem) {
                    StoreOnlineBean onlineBean = ((GoodsItem) item).getData();
                    Iterator childIterator;
                    // Kinds other than 1 and 3 fall through the switch with no action.
                    switch (FilterTypeResolver.getInstance().getType(onlineBean)) {
                        case 1:
                            if (onlineBean.isDownloadOnGP() && PackageUtil.isInstalled(AppContextHolder.getContext(), onlineBean.getPkgName()) && !CategoryStore.getInstance().isDownloaded(onlineBean.getId())) {
                                ThreadPool.runOnNonUIThread(new PackageReceiver.FilterInstallTask(onlineBean.getPkgName(), 1));
                            }
                            break;
                        case 3:
                            childIterator = onlineBean.getChildModules().iterator();

                            while (childIterator.hasNext()) {
                                StoreOnlineBean child = (StoreOnlineBean) childIterator.next();
                                if (child.isDownloadOnGP() && PackageUtil.isInstalled(AppContextHolder.getContext(), child.getPkgName()) && !CategoryStore.getInstance().isDownloaded(child.getPkgName())) {
                                    ThreadPool.runOnNonUIThread(new PackageReceiver.StickerInstallTask(child.getPkgName(), 1));
                                }
                            }
                    }
                }
            }
        }

    }

    private void refreshIfReady() {
        if (this.isDataReady()) {
            this.refreshFeedItems();
        }

    }

    /**
     * Both conditions are needed: the rows must be built and every GIF load of the round must have
     * reported.
     */
    private boolean isDataReady() {
        return itemsBuilt && dataReady;
    }

    /**
     * Returns true at the first GoodsItem of a kind other than 1 or 4 that needs a reward ad;
     * filter and background items are never counted.
     */
    private boolean hasRewardItem() {
        boolean state = false;
        if (null != listItems) {
            Iterator iterator = listItems.iterator();

            while (iterator.hasNext()) {
                ListItem item = (ListItem) iterator.next();
                if (item instanceof GoodsItem) {
                    StoreOnlineBean bean = ((GoodsItem) item).getData();
                    int entrance = FilterTypeResolver.getInstance().getType(bean);
                    if (1 != entrance && 4 != entrance && RewardAdHelper.needsRewardAd(bean, entrance)) {
                        return true;
                    }
                }
            }
        }

        return state;
    }

    /**
     * Drops GIF rows that ended with no results. It then binds listItems when the UI is visible,
     * or defers through refreshTask. A footer is added the first time the list has rows.
     */
    private void refreshFeedItems() {
        Iterator<ListItem> iterator = listItems.iterator();

        while (iterator.hasNext()) {
            ListItem result = iterator.next();
            if (result instanceof GifItemBean && (((GifItemBean) result).getResults() == null || ((GifItemBean) result).getResults().size() == 0)) {
                iterator.remove();
                // also drop the spacer that follows an empty GIF row
                if (iterator.hasNext()) {
                    // Where the GIF row was last, its spacer was already trimmed by buildItems and
                    // hasNext is false, so nothing more is removed.
                    iterator.next();
                    iterator.remove();
                }
            }
        }

        this.scheduleRefresh(500);
        if (!uiVisible) {
            refreshPending = true;
            if (!refreshScheduled) {
                refreshScheduled = true;
                ThreadPool.runUITask(refreshTask, 3600);
            }
        } else {
            contentAdapter.setItems(listItems);
            listAdapter.notifyDataSetChanged();
            // A footer count of 0 means none has been added yet, so the footer is inflated once
            // per adapter.
            if (null != listItems && listItems.size() > 0 && listAdapter.getFooterCount() == 0) {
                ViewGroup item2 = (ViewGroup) LayoutInflater.from(getContext())
                        .inflate(R.layout.entrance_list_foot, (ViewGroup) getView(), false);
                FontUtils.applyFont((TextView) item2.findViewById(R.id.text));
                listAdapter.addFooter(item2);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removing before posting keeps at most one pending run: calls 100 ms apart with a 500 ms
     * delay fire once, 500 ms after the last call.
     */
    private void scheduleRefresh(long delayMillis) {
        ThreadPool.removeUITaskCallbacks(delayedRefresh);
        ThreadPool.runUITask(delayedRefresh, delayMillis);
    }

    /**
     * Fades the title bar in while the header scrolls away. With the header first, ratio = -top /
     * (banner height - title bar height), capped at 1: banner 766 px, bar 166 px and top -300 give
     * 0.5, background alpha 127 and shadow alpha 38. When another row is first, the bar is fully
     * opaque.
     */
    private void updateTitleAlpha(RecyclerView recyclerView) {
        View firstView = recyclerView.getChildAt(0);
        if (firstView != null) {
            int firstPosition = recyclerView.getChildAdapterPosition(firstView);
            int scrollY = firstView.getTop();
            int alphaValue = 255;
            float transitionRatio = 1.0F;
            if (firstPosition == 0) {
                transitionRatio = Math.min((float) (-scrollY) / (float) (bannerView.getHeight() - mTitleBar.getHeight()), 1.0F);
                alphaValue = (int) (255.0F * transitionRatio);
            }

            mTitleBar.setBackgroundColor(Color.argb(alphaValue, 255, 255, 255));
            // The two settings icons cross-fade with opposite alphas.
            mSettingView.setAlpha(1.0F - transitionRatio);
            mWhiteSettingView.setAlpha(transitionRatio);
            titleTintHelper.setProgress(transitionRatio);
            mHeadTextView.setTextColor(titleTintHelper.getColor());
            mTitleBarDivider.setBackgroundColor(Color.argb(alphaValue, 229, 229, 229));
            mHeadTextView.setShadowLayer(10F, 0, DensityUtil.dpToPx(getContext(), 1F),
                    Color.argb((int) (77.0F * (1.0F - transitionRatio)), 0, 0, 0));
        }

    }

    /**
     * Created in initTitleStyle; updateTitleAlpha reads its colour for the current scroll
     * progress.
     */
    private TitleTintHelper titleTintHelper;

    /**
     * Handles the store button in the list header, registered in createHeaderView.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.store_btn:
                openStore();
                Analytics.logEvent("effect_click");
                Analytics.logStoreClick("effect_click");
            default:
        }
    }

    /**
     * Shared by the content list and the shortcut row; only shortcut taps act, keyed by the
     * adapter's item id.
     */
    public void onItemClick(RecyclerView parent, View child, int position, long id) {
        if (parent == this.mListView) {

        } else if (parent == this.shortcutList) {
            int itemId = (int) parent.getAdapter().getItemId(position);
            switch (itemId) {
                case 1://拍照
                    startActivity(new Intent(getContext(), MainActivity.class));
                    Analytics.logEvent("selfie_click");
                    Analytics.logSelfieClick("selfie_click");
                    break;
                case 2://编辑
                    GalleryActivity.startPickToEdit(getContext());
                    //启动相册编辑
                    Analytics.logEvent("edit_click");
                    Analytics.logEditClick("edit_click");
                    break;
                case 3://美化
                    GalleryActivity.startPickToBeautyEdit(getContext());

                    Analytics.logEvent("beauty_click");
                    Analytics.logBeautyClick("beauty_click");
                    break;
                case 4://拼图
                    GalleryActivity.startSelectForCollage(getContext());

                    Analytics.logEvent("collage_click");
                    Analytics.logCollageClick("collage_click");
                    break;
                case 5://相册
                    startActivity(new Intent(getContext(), GalleryActivity.class));
                    Analytics.logEvent("gallery_click");
                    Analytics.logGalleryClick("gallery_click");
                    break;
                case 6://商店
                    openStore();
                    Analytics.logEvent("effect_click");
                    Analytics.logStoreClick("effect_click");
                    break;
                case 7://模板
                    Intent intent = new Intent(getContext(), TemplateStoreActivity.class);
                    // 22 is the same store entrance code passed to the template detail screen.
                    intent.putExtra("extra_store_entrance", 22);
                    getContext().startActivity(intent);
                    ((Activity) getContext()).overridePendingTransition(R.anim.activity_open_enter,
                            R.anim.activity_no_animation);
                    Analytics.logEvent("template_click");
                    break;
            }

        }
    }

    /**
     * Opens the store with entrance code 1, using the open animation for the new screen and no
     * animation for this one.
     */
    private void openStore() {
        Intent intent = new Intent(getContext(), StoreActivity.class);
        intent.putExtra("extra_store_entrance", 1);
        getContext().startActivity(intent);
        ((Activity) getContext()).overridePendingTransition(R.anim.activity_open_enter,
                R.anim.activity_no_animation);
    }

    /**
     * Cancels the posted refresh and overlay-check tasks and handler messages so they do not run
     * against the destroyed view. It also releases the banner and both ad sources and empties the
     * lists; the reward helper is kept until onDetach.
     */
    public void onDestroyView() {
        super.onDestroyView();
        ThreadPool.removeUITaskCallbacks(floatPermissionCheck);
        handler.removeMessages(0);
        handler.removeCallbacks(null);
        this.bannerView.release();
        this.releaseData();
        bannerItems.clear();
        this.releaseStoreFlow();
        listItems.clear();
        ThreadPool.removeUITaskCallbacks(delayedRefresh);
        ThreadPool.removeUITaskCallbacks(refreshTask);
    }

    /**
     * True only when the first banner entry is the type -1 placeholder from addBannerPlaceholder.
     */
    private boolean hasPlaceholderHeader() {
        if (this.bannerItems.size() != 0) {
            ListItem bannerItem = this.bannerItems.get(0);
            if (bannerItem instanceof StoreBannerItem) {
                StoreOnlineBean onlineBean = ((StoreBannerItem) bannerItem).getBean();
                return onlineBean != null && onlineBean.getType() == -1;
            }
        }

        return false;
    }

    // Inserts the ad after the first non-ad banner from the current position; skips duplicates.
    private synchronized boolean insertItem(AdItemState item) {
        if (this.bannerView == null) {
            return false;
        } else if (null == item) {
            return false;
        } else {
            // A real ad takes the placeholder's place.
            if (this.hasPlaceholderHeader()) {
                bannerItems.remove(0);
            }

            boolean ret = false;
            // With [B0, B1, A, B2] from position 0, B0 sets index 1 and B1 stops the scan, so the
            // ad goes between B0 and B1. From position 2, A sets index 3 and B2 sets index 4, so
            // the ad is appended.
            int startPosition = this.bannerView.getCurrentRealPosition();
            if (this.bannerItems.size() > 0 && startPosition >= 0) {
                int insertIndex = 0;
                boolean firstAd = false;

                for (int i = startPosition; i < this.bannerItems.size(); ++i) {
                    ListItem it = this.bannerItems.get(i);
                    if (it instanceof AdItemState) {
                        firstAd = false;
                        insertIndex = i + 1;
                        if (item.isSameAd((AdItemState) it)) {
                            return ret;
                        }
                    } else if (!firstAd) {
                        firstAd = true;
                        insertIndex = i + 1;
                    } else {
                        insertIndex = i;
                        break;
                    }
                }

                // firstAd is false when the scan ended on an ad or never ran because the position
                // was past the end; the new ad then goes to the front.
                if (firstAd) {
                    this.bannerItems.add(insertIndex, item);
                } else {
                    this.bannerItems.add(0, item);
                }
            } else {
                // An empty banner list or a negative current position simply appends the ad.
                bannerItems.add(item);
            }

            ret = true;
            return ret;
        }
    }

    private void initExtras() {
    }

    /**
     * Releases the cache entry of every ad in the banner and tears down flowLoader if one is set.
     */
    private void releaseData() {
        for (ListItem it : bannerItems) {
            if (it instanceof AdItemState) {
                ((AdItemState) it).removeFromCache();
            }
        }

        if (null != flowLoader) {
            flowLoader.setListener((AdLoader.FeedLoadListener) null);
            flowLoader.destroy();
            flowLoader = null;
        }
    }

    /**
     * Runs only while the network is up. It creates the feed ad loader once and asks it to load;
     * each loaded ad is inserted into listItems and shown at once if the list is ready, otherwise
     * with the next refreshFeedItems.
     */
    private void initStoreFlow() {
        if (NetworkUtil.isNetworkAvailable(AppContextHolder.getContext())) {
            if (null == storeFlow) {
                storeFlow = FeedLoader.create("store_flow", "YOUR_PLACEMENT_ID", 22);
                storeFlow.setListener(new AdLoader.FeedLoadListener() {
                    public void onAdLoaded(String type) {
                        // storeFlow is null after releaseStoreFlow, so a callback arriving
                        // afterwards does nothing.
                        if (null != storeFlow) {
                            storeFlow.insertAds(EntranceFragment.this.listItems);
                            if (isDataReady()) {
                                refreshFeedItems();
                            }
                        }
                    }

                    public void onAdFailed(String type) {
                    }

                    public void onFeedCancelled(String type) {
                    }

                    public void onFeedDone(String type) {
                    }
                });
            }

            storeFlow.load();
        }
    }

    /**
     * Releases cache entries of ad rows, then detaches the loader's listener before destroying it.
     */
    private void releaseStoreFlow() {
        for (ListItem it : listItems) {
            if (it instanceof AdItemState) {
                ((AdItemState) it).removeFromCache();
            }
        }

        if (null != storeFlow) {
            storeFlow.setListener((AdLoader.FeedLoadListener) null);
            storeFlow.destroy();
            storeFlow = null;
        }
    }

    /**
     * updateAds reports whether it changed listItems; only then, and only when data is ready, is
     * the list rebound.
     */
    private void checkFlowUpdate() {
        if (storeFlow != null && storeFlow.updateAds(listItems) && isDataReady()) {
            refreshFeedItems();
        }
    }

    /**
     * Set in onAttach and cleared in onDetach; may be obtained from EntranceActivity, as tracked
     * by ownsRewardAdManager.
     */
    private RewardAdHelper rewardAdManager;

    /**
     * After a reward ad is claimed, hands the item to handleStoreItem and preloads another reward
     * ad if a row still needs one.
     */
    public void onRewardClaimed(StoreOnlineBean bean) {
        this.handleStoreItem(bean, FilterTypeResolver.getInstance().getType(bean));
        this.loadRewardAd();
    }

    /**
     * Separate-app items show an upgrade dialog when the item needs a newer version code, compared
     * with getLatestVersionCode for filters and getAppVersionCode for stickers; otherwise they
     * open the Play Store page. Other items are queued for a post-download ad when not yet
     * downloaded and not reward-gated, then given to the download manager.
     */
    protected void handleStoreItem(StoreOnlineBean bean, int entrance) {
        if (bean.isDownloadOnGP()) {
            if (entrance == 1 && bean.getVersioncode() > VersionChecker.getLatestVersionCode()) {
                (new VersionChecker.UpgradeDialog(this.getActivity())).show();
            } else if (entrance == 3 && bean.getVersioncode() > VersionChecker.getAppVersionCode()) {
                (new VersionChecker.UpgradeDialog(this.getActivity())).show();
            } else {
                String url = "https://play.google.com/store/apps/details?id=" + bean.getPkgName();
                BrowserLauncher.open(AppContextHolder.getContext(), url);
            }
        } else {
            if (!ItemDownloadCheck.isDownloaded(bean) && !RewardAdHelper.needsRewardAd(bean, entrance)) {
                StoreDownloadAdManager.getInstance().enqueue(bean, entrance);
            }

            DownloadManager.getInstance().download(bean, entrance);
        }

    }

    /**
     * For items with no reward ad, shows a download ad and opens the gallery to use the resource
     * when the ad is dismissed; reward-gated items only log in debug builds.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onDownloadFinish(DownloadFinishEvent event) {
        final StoreOnlineBean bean = event.getBean();
        final int type = event.getType();
        if (RewardAdHelper.needsRewardAd(bean, type)) {
            if (DebugFlags.isDebug() || AdSwitch.config.isDebugMode()) {
                RLog.v(this.getClass().getSimpleName(), "store_download, " + bean.getName() + " bean is not need ad");
            }

        } else {
            StoreDownloadAdManager.getInstance().showAd(this.getActivity(), bean.getName(), new StoreDownloadAdManager.AdListenerAdapter() {
                public void onDismissed() {
                    super.onDismissed();
                    ArrayList items = bean.getChildModules();
                    if (type == 3) {
                        GalleryActivity.startPickToAddSticker(EntranceFragment.this.getActivity(), bean.getPkgName(), "");
                        Analytics.logResourceUse("sticker_" + bean.getName());
                        Analytics.logResourceApply("sticker_" + bean.getName());
                    } else if (type == 5) {
                        int templateId = Integer.valueOf(bean.getParam()).intValue();
                        GalleryActivity.startSelectForTemplate(EntranceFragment.this.getActivity(), bean.getPkgName(), templateId);
                        Analytics.logResourceUse("template_" + bean.getName());
                        Analytics.logResourceApply("template_" + bean.getName());
                    } else if (type == 1) {
                        // For filters and backgrounds the package name defaults to the bean's name
                        // and is replaced by the first child's package when children exist.
                        String pkgName = bean.getName();
                        if (items != null && items.size() > 0) {
                            pkgName = ((StoreOnlineBean) items.get(0)).getPkgName();
                        }

                        GalleryActivity.startPickToApplyFilter(EntranceFragment.this.getActivity(), bean.getId(), pkgName);
                        Analytics.logResourceUse("filter_" + bean.getName());
                        Analytics.logResourceApply("filter_" + bean.getName());
                    } else if (type == 4) {
                        String pkgName = bean.getName();
                        if (items != null && items.size() > 0) {
                            pkgName = ((StoreOnlineBean) items.get(0)).getPkgName();
                        }

                        GalleryActivity.startSelectForCollageWithBackground(EntranceFragment.this.getActivity(), bean.getName(), pkgName);
                        Analytics.logResourceUse("background_" + bean.getName());
                        Analytics.logResourceApply("background_" + bean.getName());
                    }

                }
            });
        }
    }


    /**
     * Returns the horizontal shortcut row, not the vertical list; playScrollHint scrolls this row.
     */
    public RecyclerView getRecyclerView() {
        return shortcutList;
    }

    /**
     * Writes results for a key of the current round into the matching uncached row, stores them in
     * GifCache off the UI thread and counts the load as done. Null results count as a failure, and
     * an unknown key is ignored and not counted.
     */
    public synchronized void onResult(GifLoadResult loadResult) {
        if (loadResult != null && ((GifResult) loadResult).getResults() != null) {
            final String key = loadResult.getKey();
            if (gifLoadStates.containsKey(key)) {
                boolean isSub = gifLoadStates.get(key).booleanValue();
                final List results = ((GifResult) loadResult).getResults();
                if (isSub) {
                    for (int i = 0; i < listItems.size(); ++i) {
                        ListItem listItem = listItems.get(i);
                        if (listItem instanceof GifItemBean && key.equals(((GifItemBean) listItem).getGifId())) {
                            listItems.remove(i);
                            ((GifItemBean) listItem).setResults(results);
                            listItems.add(i, listItem);
                        }
                    }
                }

                ThreadPool.runOnNonUIThread(new Runnable() {
                    public void run() {
                        GifCache.put(key, results);
                    }
                });
                onGifTaskDone();
            }
        } else {
            onGifFailed((Throwable) null);
        }

    }

    public void onGifFailed(Throwable throwable) {
        onGifTaskDone();
    }

    /**
     * Counts finished loads and, when the count reaches the number of GIF rows and the list is
     * still waiting, marks the data ready and binds. With three GIF rows, two cached and one not,
     * the list is bound after the third callback.
     */
    private void onGifTaskDone() {
        ++completedCount;
        if (completedCount == gifLoadStates.size() && !dataReady) {
            dataReady = true;
            refreshIfReady();
        }

    }

    /**
     * The preference is cleared before the request, so this method asks for storage access at most
     * once.
     */
    public void requestStoragePermission() {
        if (AppPreferences.shouldAskStorage() && OverlayPermissionHelper.isDenied("android.permission.WRITE_EXTERNAL_STORAGE")) {
            AppPreferences.setShouldAskStorage(false);
            OverlayPermissionHelper.requestPermission(this, 4008, "android.permission.WRITE_EXTERNAL_STORAGE");
            Analytics.logValue("permission_mainpage", "storage_dlg_show", "true");
        }

    }

    /**
     * Code 4008 matches requestStoragePermission, and a grant result of 0 is
     * PackageManager.PERMISSION_GRANTED; on a grant the storage prompt row is removed.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4008) {
            boolean Ystatus = false;

            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] == 0 && permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Ystatus = true;
                }
            }

            if (Ystatus) {
                this.checkStoragePermission();
                if (!requestedStoragePermission) {
                    pendingStorageRefresh = false;
                }
            }

            Analytics.logValue("permission_mainpage", "storage_req_result", String.valueOf(Ystatus));
            requestedStoragePermission = false;
        }

    }

    /**
     * A result for code 4008 marks an overlay request as pending; unless waitingPermissionResult
     * is set, the overlay check runs 1500 ms later, replacing any pending run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4008) {
            floatPermissionPending = true;
            if (waitingPermissionResult) {
                // checkStoragePermission returns true while access is still denied, so the logged
                // value is true when it was granted.
                Analytics.logValue("permission_mainpage", "storage_req_result", String.valueOf(!this.checkStoragePermission()));
                waitingPermissionResult = false;
            } else {
                ThreadPool.removeUITaskCallbacks(floatPermissionCheck);
                ThreadPool.runUITask(floatPermissionCheck, 1500);
            }
        }

    }

    /**
     * Removes the first prompt row of type 2, the one cleared once overlays are allowed, and
     * rebinds if the list is ready.
     */
    private void removeCompletedPermissionItem() {
        if (null != listItems) {
            boolean refresh = false;
            Iterator iterator = listItems.iterator();

            while (iterator.hasNext()) {
                ListItem item = (ListItem) iterator.next();
                if (item instanceof PermissionPromptItem && ((PermissionPromptItem) item).getType() == 2) {
                    iterator.remove();
                    refresh = true;
                    break;
                }
            }

            if (refresh && this.isDataReady()) {
                this.refreshFeedItems();
            }

        }
    }

    /**
     * Returns whether storage write access is still denied; when it is granted, the first type 1
     * prompt row is removed and the list rebinds if ready.
     */
    private boolean checkStoragePermission() {
        if (null == this.listItems) {
            return false;
        } else {
            boolean denied = OverlayPermissionHelper.isDenied("android.permission.WRITE_EXTERNAL_STORAGE");
            if (!denied) {
                boolean refresh = false;
                Iterator iterator = listItems.iterator();

                while (iterator.hasNext()) {
                    ListItem item = (ListItem) iterator.next();
                    if (item instanceof PermissionPromptItem && ((PermissionPromptItem) item).getType() == 1) {
                        iterator.remove();
                        refresh = true;
                        break;
                    }
                }

                if (refresh && this.isDataReady()) {
                    this.refreshFeedItems();
                }
            }

            return denied;
        }
    }


    /**
     * A RefreshEvent, delivered on the main thread while resumed, schedules the overlay check in
     * 1000 ms and attributes its result to the resource detail page.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void checkFloatWindowPermission(RefreshEvent event) {
        floatPermissionPending = true;
        fromResDetail = true;
        ThreadPool.removeUITaskCallbacks(floatPermissionCheck);
        ThreadPool.runUITask(floatPermissionCheck, 1000L);
    }




}
