/*
 * Shows the template store as a single page (key 6) inside a StoreContentView, with a one-tab
 * banner that is hidden. Selecting the tab loads templates through StoreDataManager. Fresh data is
 * fetched at most once per activity, and only when bean "401" is missing or the data has expired.
 * Tapping a stored item opens it, downloads it or first shows a reward ad; other taps open the
 * detail or "more" screens. Opening depends on the entrance: 22 goes to the gallery picker, and
 * any other value returns result 123 and posts a StoreEvent.
 */
package com.melbera.camera.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melbera.camera.R;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.view.StoreContentView;
import com.melbera.camera.store.view.StorePage;
import com.melbera.camera.store.view.StoreSelectBanner;
import com.melbera.camera.ui.gallery.GalleryActivity;

import defaultpackage.AdSwitch;
import defaultpackage.Analytics;
import defaultpackage.AppPreferences;
import defaultpackage.DailyPrompt;
import defaultpackage.DebugFlags;
import defaultpackage.DownloadManager;
import org.greenrobot.eventbus.EventBus;
import defaultpackage.GiftBoxManager;
import defaultpackage.ItemDownloadCheck;
import defaultpackage.RewardAdHelper;
import defaultpackage.SessionTracker;
import defaultpackage.StoreDataManager;
import defaultpackage.StoreEvent;
import defaultpackage.FontUtils;

public class TemplateStoreActivity extends StoreBaseActivity implements View.OnClickListener {
    @Bind(R.id.filter_store_top_back)
    protected ImageView mBackBt;
    @Bind(R.id.filter_store_top_name)
    protected TextView mTitle;
    @Bind(R.id.filter_store_top_my_filter)
    protected ImageView mLocalBt;
    @Bind(R.id.filter_store_top_gift_box)
    protected ImageView mGiftBoxBt;
    @Bind(R.id.select_banner)
    protected StoreSelectBanner mSelectBanner;
    @Bind(R.id.content)
    protected StoreContentView mStoreContentView;
    @Bind(R.id.store_top_layout)
    protected View mTopPanel;
    /**
     * Kept in a field so onDestroy can detach it from the StoreDataManager singleton.
     */
    private ItemDownloadCheck.ItemDownloadListener storeListener;
    private int entrance;

    /**
     * Request code 0 is not handled by the switch in onActivityResult.
     */
    public static void openMyTemplates(Activity activity) {
        activity.startActivityForResult(new Intent(activity, MyTemplateActivity.class),
                0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_main);
        ButterKnife.bind(this);

        Intent mIntent = getIntent();
        entrance = mIntent.getIntExtra("extra_store_entrance", -1);
        // The wecloud extra overrides any entrance extra and sets the entrance to 9.
        if (mIntent.getBooleanExtra("extra_is_wecloud_enter", false)) {
            entrance = 9;
        }
        initViews();
        GiftBoxManager.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionTracker.getInstance().track();
        if (mStoreContentView != null) {
            mStoreContentView.resumePage(6);
        }
    }

    @Override
    public void onBannerReady() {
        mSelectBanner.selectTab(0);
    }

    /**
     * Only download type 5 is reported to the base activity.
     */
    @Override
    protected int[] getDownloadTypes() {
        return new int[]{5};
    }

    /**
     * Once set, later tab selections use cached data even if it has expired, so each activity
     * instance makes at most one data request.
     */
    private boolean templatesRequested = false;

    private void initViews() {
        FontUtils.applyTitleFont(mTitle);
        mGiftBoxBt.setBackgroundResource(R.drawable.gift_box_stars);
        mLocalBt.setImageResource(R.drawable.store_icon_downloaded_nowhitebg);
        mGiftBoxBt.setOnClickListener(this);
        mBackBt.setOnClickListener(this);
        mLocalBt.setVisibility(View.VISIBLE);
        mLocalBt.setOnClickListener(this);
        mStoreContentView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // The pager position is mapped back to a tab index so the banner selection and the
                // title follow a swipe.
                int selectTab = mStoreContentView.getPositionOf(position);
                mSelectBanner.selectTab(selectTab);
                mTitle.setText(mSelectBanner.getCurrentTabText());
            }
        });
        mStoreContentView.addPage(6,
                new StorePage(this, itemListener, bannerListener, 6));
        // The limit is page count minus one, so every page stays alive. With the single page here
        // that gives 0, which ViewPager raises to its minimum of 1.
        mStoreContentView
                .setOffscreenPageLimit(mStoreContentView.getPageCount() - 1);
        mSelectBanner.setOnItemClickListener(new StoreSelectBanner.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                mTitle.setText(mSelectBanner.getCurrentTabText());
                mStoreContentView.selectPage(6);
                refreshTemplates();
            }
        });

        mSelectBanner.addTab(0,
                R.drawable.icon_filiter_on,
                R.drawable.icon_filiter_on,
                R.string.store_template, true);
        mSelectBanner.selectTab(0);
        // There is only one tab, so the banner is hidden; it still holds the selected tab whose
        // text becomes the title.
        mSelectBanner.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == mLocalBt) {
            openMyTemplates(this);
        } else if (v == mBackBt) {
            finish();
        } else if (v == mGiftBoxBt) {
            GiftBoxManager.show(this);
        }
    }

    @Override
    public void onBackPressed() {
        if (GiftBoxManager.isShowing()) {
            GiftBoxManager.dismiss(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * On the first call with no "401" bean or with expired data, the page is shown in its
     * refreshing state and a data request is made. The listener then binds "401" or unloads the
     * page if the bean is still absent. Any later call binds the cached bean when present, or
     * leaves the page refreshing when it is not. Both paths end by checking whether a reward ad
     * should be shown.
     */
    private void refreshTemplates() {
        StoreOnlineBean beanByID = StoreDataManager.getInstance().getBean("401");
        if (!templatesRequested && (beanByID == null || StoreDataManager.getInstance().isExpired())) {
            templatesRequested = true;
            mStoreContentView.refreshPage(6);
            storeListener = new ItemDownloadCheck.ItemDownloadListener() {
                @Override
                public void onStoreDataResult(boolean success) {
                    if (StoreDataManager.getInstance().getBean("401") != null) {
                        mStoreContentView.bindPageData(6, "401",
                                1, true);
                    } else {
                        mStoreContentView.unloadPage(6);
                    }
                    showRewardAdIfNeeded();
                }
            };
            StoreDataManager.getInstance().addListener(storeListener);
            StoreDataManager.getInstance().requestData();
        } else {
            if (beanByID != null) {
                mStoreContentView.bindPageData(6, "401", 1, true);
            } else {
                mStoreContentView.refreshPage(6);
            }
            showRewardAdIfNeeded();
        }
    }

    @Override
    protected boolean shouldShowAd() {
        // The ad decision depends only on the "401" bean, which may be null here.
        StoreOnlineBean firstBean = StoreDataManager.getInstance().getBean("401");
        return RewardAdHelper.needsRewardAd(firstBean, 5);
    }

    @Override
    public void onStoreItemClick(final StoreOnlineBean itemBean,
                                 ImageView iconView,
                                 View adView) {
        final boolean isDownloaded = StoreDataManager.isDownloaded(itemBean);
        final int currTab = StoreDataManager.getInstance().getType(itemBean);
        if (isDownloaded) {
            openStoreItem(itemBean, currTab);
        } else {
            // Download state is looked up by item name. State 1 counts this tap as a new download
            // for the stored count, the daily prompt and the three analytics logs.
            if (1 == DownloadManager.getInstance()
                    .getState(itemBean.getName())) {
                int important = AppPreferences.getDownloadCount() + 1;
                AppPreferences.setDownloadCount(important);
                DailyPrompt.show(this);
                Analytics.logDownloadClick("template_download_" + itemBean.getName());
                Analytics.logDownloadEvent("template_" + itemBean.getName());
                Analytics.logDownloadStat("template_" + itemBean.getName());
            }
            // Items that need no reward ad go straight to handleDownload. Otherwise the base
            // class's reward manager shows the ad; if it is missing, debug builds throw and other
            // builds do nothing.
            boolean showAd = RewardAdHelper.needsRewardAd(itemBean, 5);
            if (!showAd) {
                handleDownload(itemBean, currTab);
            } else {
                if (rewardAdManager == null) {
                    if (DebugFlags.isDebug() || AdSwitch.config.isDebugMode()) {
                        throw new RuntimeException("reward ad manager is null");
                    }
                } else {
                    rewardAdManager.showRewardAd(itemBean, adView);
                }
            }
        }

    }

    @Override
    protected void openStoreItem(StoreOnlineBean itemBean, int type) {
        // Entrance 22 stays in the store and opens the gallery picker with param parsed as an
        // integer. Any other entrance returns result 123 and closes the store. The StoreEvent is
        // posted after finish(), which only schedules the close, so the post still runs.
        if (entrance == 22) {
            GalleryActivity.startSelectForTemplate(this, itemBean.getPkgName(), Integer.valueOf(itemBean.getParam()));
        } else {
            setResult(123);
            finish();
            EventBus.getDefault().post(new StoreEvent(2, itemBean.getPkgName()));
        }
        Analytics.logApplyEvent("template_" + itemBean.getName());
        Analytics.logApplyStat("template_" + itemBean.getName());
    }

    @Override
    public void onFilterItemClick(final StoreOnlineBean itemBean,
                                  ImageView iconView, boolean more) {
        Analytics.logClickEvent("template_" + itemBean.getName());
        Analytics.logClickStat("template_" + itemBean.getName());
        // The "more" link opens the parent category's list positioned at this item; a plain tap
        // opens the detail screen.
        if (more) {
            StoreMoreActivity.launchForResult(this, StoreDataManager.getInstance()
                    .findParent(itemBean).getId(), itemBean.getId(), entrance);
        } else {
            TemplateDetailActivity.start(this, itemBean, entrance);
        }
    }

    @Override
    public void onCategoryClick(StoreOnlineBean categoryBean) {
        StoreMoreActivity.launchForResult(this, StoreDataManager.getInstance()
                .findParent(categoryBean).getId(), categoryBean.getId(), entrance);
    }

    @Override
    public void onGifClick(String categoryName) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class gets the result first; if it handles it, nothing else happens.
        if (onActivityHandled(requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            case 1002:
            case 3001:
            case 3002:
                // Result 123 from the detail screen (1002) or from requests 3001 and 3002 means an
                // item was applied, so the store closes with a fade-out.
                if (resultCode == 123) {
                    finish();
                    overridePendingTransition(R.anim.activity_no_animation, R.anim.bottom_fade_out);
                }
                break;
            default:
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the data listener before resetting the pages and unbinding the views, so a late
        // data result cannot reach views that are being torn down.
        StoreDataManager.getInstance().removeListener(storeListener);
        mStoreContentView.resetAllPages();
        ButterKnife.unbind(this);
    }
}
