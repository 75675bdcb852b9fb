/*
 * Shows a two-tab store whose banner tabs and swipeable pages are kept in step: swiping a page
 * selects its tab, and picking a tab switches the page and loads that tab's data through
 * StoreDataManager. Launch extras and the entrance code choose the first tab, and sticker-only
 * mode locks both paging and tab clicks. Item, category and gif clicks arrive through the base
 * class's listeners and lead to a download, a detail screen or opening an installed item. Opening
 * an item either finishes with result 123 and posts a sticky EventBus event, or starts the gallery
 * picker. Plugin installs and removals are passed to every page.
 */
package com.melbera.camera.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melbera.camera.R;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.view.StoreContentView;
import com.melbera.camera.store.view.StorePage;
import com.melbera.camera.store.view.StoreSelectBanner;
import com.melbera.camera.ui.gallery.GalleryActivity;

import defaultpackage.AdSwitch;
import defaultpackage.AppPreferences;
import defaultpackage.DailyPrompt;
import defaultpackage.DebugFlags;
import defaultpackage.DownloadManager;
import defaultpackage.Analytics;
import defaultpackage.FilterApplyEvent;
import defaultpackage.FontUtils;
import defaultpackage.GiftBoxManager;
import defaultpackage.ItemDownloadCheck;
import defaultpackage.PackageStateEvent;
import defaultpackage.RewardAdHelper;
import defaultpackage.SessionTracker;
import defaultpackage.StoreDataManager;
import defaultpackage.StoreNavigator;
import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreActivity extends StoreBaseActivity implements View.OnClickListener {

    @Bind(R.id.select_banner)
    protected StoreSelectBanner mSelectBanner;
    @Bind(R.id.filter_store_top_name)
    protected TextView mTitle;
    @Bind(R.id.content)
    protected StoreContentView mStoreContentView;

    @Bind(R.id.store_top_layout)
    protected View mTopPanel;
    @Bind(R.id.filter_store_top_back)
    protected ImageView mBackBt;

    @Bind(R.id.filter_store_top_my_filter)
    protected ImageView mLocalBt;
    @Bind(R.id.filter_store_top_gift_box)
    protected ImageView mGiftBoxBt;

    /**
     * Listener for the store data request in flight. It is replaced on each new request and
     * removed in onDestroy so a finished screen gets no callback.
     */
    private ItemDownloadCheck.ItemDownloadListener downloadListener;

    /**
     * When set, only tab 1 (stickers) can be chosen, and both paging and tab clicks are disabled
     * in setupViews.
     */
    private boolean onlyStickerMode;

    //current page
    private int currentPage = 0;

    /**
     * Entrance code from the launch extras, -1 when absent. It picks the start tab, is passed on
     * to every detail screen, and in openStoreItem decides between finishing with a result (any
     * value but 1) and opening the gallery (exactly 1).
     */
    private int entrance;
    /**
     * Set when a data request starts and cleared only when the request returns without the page's
     * bean. This allows at most one request at a time and still lets a failed request be retried
     * on the next tab selection.
     */
    private boolean dataRequested = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_main);
        ButterKnife.bind(this);

        Intent oldIntent = getIntent();
        onlyStickerMode = oldIntent.getBooleanExtra("EXTRA_ONLY_STICKER", false);
        currentPage = oldIntent.getIntExtra("extra_first_page", 0);
        // Limits the requested first page to 0..4; a value such as 7 or -1 falls back to 0.
        if (currentPage < 0 || currentPage > 4) {
            currentPage = 0;
        }
        entrance = oldIntent.getIntExtra("extra_store_entrance", -1);
        boolean isWeCloudEnter = oldIntent.getBooleanExtra("extra_is_wecloud_enter", false);
        // Inside this branch the flag is true, so entrance is set to 9.
        if (isWeCloudEnter){
            entrance = isWeCloudEnter ? 9 : 18;
        }
        setupViews();
        checkDamagedFile();
        GiftBoxManager.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionTracker.getInstance().track();
        // Re-activates the shown page each time the screen comes back to the front.
        if (mStoreContentView != null) {
            mStoreContentView.resumePage(currentPage);
        }
    }

    @Override
    public void onBannerReady() {
        // Reached through the pages' retry callback; reselecting the current tab reloads its
        // content.
        mSelectBanner.selectTab(currentPage);
    }

    private void setupViews() {
        FontUtils.applyFont(mTitle);

        mGiftBoxBt.setBackgroundResource(R.drawable.gift_box_stars);
        mLocalBt.setImageResource(R.drawable.store_icon_downloaded_nowhitebg);
        mGiftBoxBt.setOnClickListener(this);
        mBackBt.setOnClickListener(this);
        mLocalBt.setVisibility(View.VISIBLE);
        mLocalBt.setOnClickListener(this);

        // Keeps the tab and title in step with swipes. The pager position is first mapped to a tab
        // index, because page keys and pager positions need not match.
        mStoreContentView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                int tabIndex = mStoreContentView.getPositionOf(position);
                mSelectBanner.selectTab(tabIndex);
                mTitle.setText(mSelectBanner.getCurrentTabText());
            }

            @Override
            public void onPageScrolled(final int arg0, final float arg1, final int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(final int arg0) {

            }
        });

        // Page keys match the tab ids added below: 1 is the sticker page and 2 the filter page.
        mStoreContentView.addPage(1,
                new StorePage(this, itemListener, bannerListener, 1));
        mStoreContentView.addPage(2,
                new StorePage(this, itemListener, bannerListener, 2));
        //preload pages
        mStoreContentView.setOffscreenPageLimit(
                mStoreContentView.getPageCount() - 1);

        mSelectBanner.setOnItemClickListener(new StoreSelectBanner.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // In sticker-only mode, taps on any tab other than stickers leave the current page
                // and title untouched.
                if (onlyStickerMode && position != 1) {
                    return;
                }
                currentPage = position;
                mTitle.setText(mSelectBanner.getCurrentTabText());
                mStoreContentView.selectPage(currentPage);
                // Data is loaded after the page switch, so loadStoreData binds or refreshes the
                // page that is now shown.
                loadStoreData(currentPage);
            }
        });

        mSelectBanner
                .addTab(1, R.drawable.emoji_icon,
                        R.drawable.emoji_icon, R.string.store_sticker, true);
        mSelectBanner
                .addTab(2, R.drawable.icon_filiter_on,
                        R.drawable.icon_filiter_on, R.string.store_filter, true);
        // Entrances 2, 3, 10 and 20 open on the filter tab unless sticker-only mode is set; every
        // other case opens on stickers. For example, entrance 3 gives page 2, and entrance 3 in
        // sticker-only mode gives page 1.
        if (!onlyStickerMode && (entrance == 2 ||
                entrance == 3 ||
                entrance == 20 ||
                entrance == 10)) {
            currentPage = 2;
        } else {
            currentPage = 1;
        }
        mSelectBanner.selectTab(currentPage);

        if (onlyStickerMode) {
            mStoreContentView.setCanScroll(false);
            mSelectBanner.setCanClick(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v == mLocalBt) {
            // The finder's tabs start at zero: page 2 maps to tab 1, page 1 to tab 0, and 0 stays
            // 0. Request code 3001 is handled in onActivityResult.
            int tab = currentPage == 0 ? 0 : currentPage - 1;
            StoreNavigator
                    .openFinder(this, tab, entrance, 3001);
            Analytics.logEvent("store_finder");
        } else if (v == mBackBt) {
            Analytics.logEvent("store_cancel");
            finish();
        } else if (v == mGiftBoxBt) {
            GiftBoxManager.show(this);
            Analytics.logEvent("store_giftbox");
        }
    }


    @Override
    public void onBackPressed() {
        // While a gift is pending, back shows the gift box instead of leaving the store.
        if (GiftBoxManager.hasGift()) {
            GiftBoxManager.show(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Super is not called, so nothing from this screen is written to outState for recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // do nothing
    }


    /**
     * Maps a page to its StoreDataManager key: page 1 gives "201", and page 2 or any other value
     * gives "101".
     */
    private static String pageTagOf(int page) {
        String pageTag = "101";
        if (page == 2) {
            pageTag = "101";
        } else if (page == 1) {
            pageTag = "201";
        }
        return pageTag;
    }

    private void loadStoreData(int page) {
        String pageTag = pageTagOf(page);
        StoreOnlineBean store = StoreDataManager.getInstance().getBean(pageTag);
        // A new request is made only when none is pending and the page's bean is missing or the
        // cached data has expired. For example, the first open of tab 2 with an empty cache sets
        // dataRequested, shows the refresh state and fires the request.
        if (!dataRequested && (store == null || StoreDataManager
                .getInstance().isExpired())) {
            dataRequested = true;
            mStoreContentView.refreshPage(currentPage);
            // The previous listener is removed before it is replaced, so only one listener of this
            // screen stays registered.
            StoreDataManager.getInstance().removeListener(downloadListener);
            downloadListener = new ItemDownloadCheck.ItemDownloadListener() {
                @Override
                public void onStoreDataResult(final boolean result) {
                    // The result flag is not used; success is judged only by whether the bean is
                    // now present. The tab may have changed meanwhile, so the shown page's own
                    // bean is bound.
                    String key = pageTagOf(currentPage);
                    if(StoreDataManager.getInstance().getBean(key) != null){
                        mStoreContentView.bindPageData(currentPage, key, 1, true);
                    }else {
                        dataRequested = false;
                        mStoreContentView.unloadPage(currentPage);
                    }
                    showRewardAdIfNeeded();
                }
            };
            StoreDataManager.getInstance().addListener(downloadListener);
            StoreDataManager.getInstance().requestData();
        } else {
            // With cached, unexpired data the bean is bound at once. With no bean but a request
            // running, the page shows its refresh state until the listener above binds or unloads
            // it.
            if (store != null) {
                mStoreContentView.bindPageData(currentPage, pageTag, 1, true);
            } else if(dataRequested){
                mStoreContentView.refreshPage(currentPage);
            } else {
                mStoreContentView.loadPage(currentPage);
            }
            showRewardAdIfNeeded();
        }
    }

    @Override
    protected boolean shouldShowAd() {
        StoreOnlineBean bean = StoreDataManager.getInstance()
                .getBean("201");
        if (RewardAdHelper.needsRewardAd(bean, 3)) {
            return true;
        }
        return false;
    }

    @Override
    public void onPluginInstalled(String packageName) {
        super.onPluginInstalled(packageName);
        //check whole page
        mStoreContentView.updateAllPagesByTag(packageName, false);
    }

    @Override
    public void onPluginRemoved(String packageName) {
        super.onPluginRemoved(packageName);
        mStoreContentView.updateAllPagesByKey(packageName, false);
    }

    @Override
    protected int[] getDownloadTypes() {
        // The filter page accepts download-finish events of type 1, and every other page accepts
        // type 3. The base class drops events of any other type.
        if (currentPage == 2) {
            return new int[]{1};
        }
        return new int[]{3};

    }

    @Override
    public void onStoreItemClick(StoreOnlineBean store, ImageView iv, View temp) {
        final StoreDataManager sdm = StoreDataManager.getInstance();
        // Installed items open at once. Otherwise the download state and the reward rule decide
        // between a direct download and a reward ad.
        boolean isInstalledStore = StoreDataManager.isDownloaded(store);
        int type = sdm.getType(store);
        if (isInstalledStore) {
            openStoreItem(store, type);
        } else {
            int downloadStatus = DownloadManager.getInstance().getState(store.getPkgName());
            // For download state 1, sticker downloads are logged and, for any type, the download
            // count is raised by one, the time is recorded and the daily prompt is shown, before
            // the reward check below.
            if (1 == downloadStatus) {
                if (type == 3) {
                    Analytics.logEvent(
                            "sticker_download_" + store.getName());
                    Analytics.logStickerDownload(
                            "sticker_" + store.getName());
                    Analytics.logStickerDownloadDone(
                            "sticker_" + store.getName());
                }

                AppPreferences.setDownloadCount(AppPreferences.getDownloadCount() + 1);
                AppPreferences.recordDownloadTime();
                DailyPrompt.show(this);
            }
            // If the item needs no reward it downloads at once. If no reward helper exists yet,
            // debug or ad-enabled runs throw, and other runs ignore the click.
            if (!RewardAdHelper.needsRewardAd(store, type)) {
                handleDownload((Serializable) store, type);
            } else {
                if (rewardAdManager == null) {
                    if (DebugFlags.isDebug() || AdSwitch.config.isEnabled()) {
                        throw new RuntimeException("reward ad manager is null");
                    }
                } else {
                    rewardAdManager.showRewardAd(store, temp);
                }
            }
        }
    }

    @Override
    protected void openStoreItem(StoreOnlineBean bean, int type) {
        ArrayList<StoreOnlineBean> childBeans = bean.getChildModules();
        // For any entrance other than 1, the caller gets result 123 and this screen finishes. The
        // sticky event is kept by EventBus for subscribers that register after this screen is
        // gone.
        if (entrance != 1) {
            setResult(123);
            finish();
            if (type == 3) {
                // type = sticker
                EventBus.getDefault()
                        .postSticky(new PackageStateEvent(2,
                                bean.getPkgName()));
            } else if (type == 1) {
                // type = filter
                FilterApplyEvent re = new FilterApplyEvent();
                re.categoryId = bean.getId();
                String pkg = bean.getName();
                // A filter is applied through its first child module's package when it has
                // children; otherwise the bean's name is sent as the package.
                if (childBeans != null && childBeans.size() > 0) {
                    pkg = childBeans.get(0).getPkgName();
                }

                re.pkgName = pkg;

                EventBus.getDefault().postSticky(re);
            }
        } else {
            // Entrance 1 stays in the app flow and opens the gallery picker, for a sticker or a
            // filter category.
            if (type == 3) {
                GalleryActivity
                        .startPickToAddSticker(this, bean.getPkgName(), "");
            } else if (type == 1) {
                String catePkg = bean.getName();
                if (childBeans != null && childBeans.size() > 0) {
                    catePkg = childBeans.get(0).getPkgName();
                }
                GalleryActivity
                        .startPickToApplyFilter(this, bean.getId(), catePkg);
            }
        }

        //logs

        Analytics.logStickerOpen("sticker_" + bean.getName());
        Analytics.logStickerClose("sticker_" + bean.getName());
    }

    @Override
    public void onFilterItemClick(StoreOnlineBean bean, ImageView iv, boolean result) {
        // Type 1 opens the category detail. For type 3, a bean that is itself type 3 opens the
        // sticker detail with a shared-image transition; any other bean opens the "more" list of
        // its parent category, and nothing happens when no parent is found.
        int type = StoreDataManager.getInstance().getType(bean);
        if (type == 1) {
            CategoryDetailActivity
                    .launch(this, bean, 0, entrance);

            Analytics.logFilterOpen("filter_" + bean.getName());
            Analytics.logFilterClose("filter_" + bean.getName());
        } else if (type == 3) {
            if (bean.getType() == 3) {
                StickerDetailActivity
                        .startWithTransition(this, bean, entrance, iv);
            } else {
                StoreOnlineBean categoryBean = StoreDataManager.getInstance()
                        .findParent(bean);
                if (categoryBean == null) {
                    return;
                }
                StoreMoreActivity
                        .launchForResult(this, categoryBean.getId(),
                                bean.getId(), entrance);
                overridePendingTransition(R.anim.activity_open_enter,
                        R.anim.activity_no_animation);
            }

            Analytics.logFilterClick("filter_" + bean.getName());
            Analytics.logFilterDone("filter_" + bean.getName());
        }
    }

    @Override
    public void onCategoryClick(StoreOnlineBean bean) {
        // Type 1 opens the category detail at index 0. Type 3 opens its parent's "more" list and
        // is logged only when a parent exists; other types do nothing.
        int type = StoreDataManager.getInstance().getType(bean);

        if (type == 1) {
            CategoryDetailActivity.launch(this, bean, 0, entrance);
        } else if (type == 3) {
            StoreOnlineBean categoryBean = StoreDataManager.getInstance().findParent(bean);
            if (categoryBean != null) {
                StoreMoreActivity.launchForResult(this, categoryBean.getId(), bean.getId(),
                        entrance);
                Analytics.logEvent("sticker_category_" + bean.getName());
            }
        }
    }

    @Override
    public void onGifClick(String groupId) {
        GifMoreActivity
                .start(this, groupId, entrance, 1);

        Analytics.logEvent("sticker_gif_click_" + groupId);
        Analytics.logGifClick(
                "sticker_gif_click_" + groupId);
        Analytics.logFilterDone(
                "sticker_gif_click_" + groupId);
        Analytics.logFilterClose(
                "sticker_gif_click_" + groupId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base hook gets the first chance at the result. Otherwise, result 123 from the finder
        // (3001) or from the other listed request codes finishes this screen too, so one finish
        // runs back through the whole store flow.
        boolean result = onActivityHandled(requestCode, resultCode, data);
        if (!result) {
            if (requestCode == 1002 || requestCode == 3001 || requestCode == 3002) {
                if (resultCode == 123) {
                    finish();
                    overridePendingTransition(R.anim.activity_no_animation,
                            R.anim.bottom_fade_out);
                }
            }
        }
    }

    private void checkDamagedFile() {
        // The toast is wrapped so a failure while showing it does not stop the screen from
        // opening.
        if (StoreNavigator.Checker.INSTANCE.isFileDamaged(entrance)) {
            try {
                Toast.makeText(this, R.string.filter_store_file_damaged, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A missing extra keeps the current page; this value is not range-checked as in
            // onCreate.
            currentPage = intent.getIntExtra("extra_first_page", currentPage);
            mSelectBanner.selectTab(currentPage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The data listener is removed before the pages are reset and the views unbound, so a late
        // data result cannot reach pages that were already reset.
        StoreDataManager.getInstance().removeListener(downloadListener);
        mStoreContentView.resetAllPages();
        ButterKnife.unbind(this);
    }

}
