/*
 * Shows a single store "more" page that lists the items under one parent store entry. It works in
 * one of two modes: for a specific child entry named by a current id, or for templates that match
 * an image count. readIntent checks the extras, then loadData resolves the beans, builds one
 * StoreMorePage into the content view and offers a reward ad. Item clicks either open an installed
 * item or start a download, which can be gated behind a reward ad. Download-finish events are
 * filtered before they reach the base class. Static launchers build the intent extras that
 * readIntent expects.
 */
package com.melbera.camera.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ox.component.log.DLog;
import com.melbera.camera.R;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.view.StoreContentView;
import com.melbera.camera.store.view.StoreMorePage;
import com.melbera.camera.ui.gallery.GalleryActivity;

import defaultpackage.AdSwitch;
import defaultpackage.ActivityRouter;
import defaultpackage.Analytics;
import defaultpackage.AppPreferences;
import defaultpackage.DailyPrompt;
import defaultpackage.DebugFlags;
import defaultpackage.DownloadFinishEvent;
import defaultpackage.DownloadManager;
import org.greenrobot.eventbus.EventBus;
import defaultpackage.FilterTypeResolver;
import defaultpackage.PackageStateEvent;
import defaultpackage.RewardAdHelper;
import defaultpackage.StoreDataManager;
import defaultpackage.StoreEvent;
import org.greenrobot.eventbus.Subscribe;
import defaultpackage.FontUtils;

import java.io.Serializable;
import java.util.Iterator;

import org.greenrobot.eventbus.ThreadMode;

public class StoreMoreActivity extends StoreBaseActivity implements View.OnClickListener {
    private View topPanel;
    private TextView titleView;
    private ImageView backButton;
    private StoreContentView contentView;
    protected LinearLayout failureView;

    /**
     * Stays 0 in this class, because only initViews and this initializer assign it, so every page
     * call targets the single page added in loadData.
     */
    private int currentTab = 0;
    /**
     * Read from the intent with a default of -1 and passed unchanged to the sticker and template
     * detail screens.
     */
    private int storeEntrance;
    private String parentId;
    private String currentId;
    /**
     * Chooses the bean source in loadData: 0 uses StoreDataManager, and any other value uses
     * FilterTypeResolver.
     */
    private int entranceType;
    private boolean hasRequested = false;
    private StoreOnlineBean parentBean;
    private StoreOnlineBean currentBean;
    // 3: sticker, 5: template
    private int moduleType;
    /**
     * A value above 0 selects image-count mode, in which currentId is neither required nor looked
     * up. The default of -1 selects current-id mode.
     */
    private int imageCount;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.store_more);
        initViews();
        // Runs after initViews because loadData writes to titleView and contentView, which must
        // already be found.
        readIntent();
    }

    public void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            storeEntrance = intent.getIntExtra("extra_store_entrance",-1);
            parentId = intent.getStringExtra("EXTRA_PARENT_ID");
            currentId = intent.getStringExtra("EXTRA_CURRENT_ID");
            entranceType = intent.getIntExtra("EXTRA_ENTRANCE",0);
            imageCount = intent.getIntExtra("EXTRA_IMG_NUM",-1);
            // The parent id is always required, and the current id is required only without a
            // positive image count. For example, parentId "a", currentId null and EXTRA_IMG_NUM 0
            // closes the screen, while the same extras with an image count of 4 load the page.
            if (parentId == null || (currentId == null && imageCount <= 0)) {
                finish();
            } else {
                loadData(parentId);
            }
        }
    }

    @Override
    public void onBannerReady() {
        // Also serves as the retry path from the failure view, which reloads with the same
        // parentId.
        loadData(parentId);
    }

    @Override
    protected boolean shouldShowAd() {
        // Uses the same bean condition as loadData's success branch, so an ad is considered only
        // once the page could load.
        return parentBean != null && (currentBean != null || imageCount > 0) &&
                RewardAdHelper.needsRewardAd(parentBean,moduleType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the refresh when loadData failed and no page was ever added.
        if (contentView != null && contentView.getPageCount() > 0) {
            contentView.refreshPage(currentTab);
        }
    }

    @Override
    protected boolean shouldCheckAd() {
        return false;
    }

    private void initViews() {
        topPanel = findViewById(R.id.top_panel);
        backButton = findViewById(R.id.filter_store_top_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.filter_store_top_name);
        FontUtils.applyTitleFont(titleView);
        contentView = findViewById(R.id.content);
        failureView = findViewById(R.id.filter_store_loading_failure);
        // A tap on the failure view retries the whole load.
        failureView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                onBannerReady();
            }
        });
        currentTab = 0;
    }

    public void showFailure() {
        ((ImageView) failureView.findViewById(R.id.filter_store_loading_failure_img)).setImageResource(R.drawable.filter_store_no_network);
        contentView.setVisibility(View.GONE);
        failureView.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        failureView.setVisibility(View.GONE);
    }

    private void loadData(String parentId) {
        if (entranceType == 0) {
            parentBean = StoreDataManager.getInstance().getBean(parentId);
            // In image-count mode currentBean is not looked up here.
            if (imageCount <= 0){
                currentBean = StoreDataManager.getInstance().getBean(currentId);
            }

        } else {
            parentBean = FilterTypeResolver.getInstance().getBean(parentId);
            if (imageCount <= 0){
                currentBean = FilterTypeResolver.getInstance().getBean(currentId);
            }

        }
        // Reset first so that a failed lookup leaves moduleType at 0. getDownloadTypes and the
        // click handlers then match no sticker or template branch.
        moduleType = 0;
        if (parentBean != null && (currentBean != null || imageCount > 0)) {
            if (entranceType == 0) {
                moduleType = StoreDataManager.getInstance().getType(parentBean);
            } else {
                moduleType = FilterTypeResolver.getInstance().getType(parentBean);
            }
            showContent();
            StoreMorePage item;
            // Image-count mode titles the page with the count and builds the page from that count.
            // Otherwise the page uses the child bean's name and its id.
            if (imageCount > 0) {
                titleView.setText(getString(R.string.more_store_title_for_tempale,imageCount));
                item = new StoreMorePage(this, itemListener, bannerListener, imageCount,
                        10);
            } else {
                titleView.setText(currentBean.getName());
                item = new StoreMorePage(this, itemListener, bannerListener, currentId, 10);
            }
            // loadData can run again through retry or onBannerReady, so this check stops a second
            // page from being stacked. The freshly built item is dropped in that case.
            if (contentView.getPageCount() == 0) {
                contentView.addPage(0, item);
            }
            contentView.bindPageData(currentTab, this.parentId, 1, true);
            contentView.selectPage(currentTab);
            // Runs after the page is bound, so the ad check in shouldShowAd sees the resolved
            // beans.
            showRewardAdIfNeeded();
        } else {
            showFailure();
        }
    }

    @Override
    public void onStoreItemClick(StoreOnlineBean bean, ImageView statusIcon, View adHost) {
        boolean isDownloaded = StoreDataManager.getInstance().isDownloaded(bean);
        int moduleType = this.moduleType;
        // An installed item opens at once. Otherwise the download bookkeeping and the ad gate
        // below apply.
        if (isDownloaded) {
            openStoreItem(bean, moduleType);
        } else {
            // Analytics, the download counter and the daily prompt run only when DownloadManager
            // reports state 1 for this package. They run before the ad check, so they count even
            // if an ad must be watched first.
            if (DownloadManager.getInstance().getState(bean.getPkgName()) == 1) {
                if (moduleType == 3) {
                    Analytics.logEvent("sticker_download_" + bean.getName());
                    Analytics.setProperty("sticker_" + bean.getName());
                    Analytics.logView("sticker_" + bean.getName());
                } else if (moduleType == 5) {
                    Analytics.logEvent("template_download_" + bean.getName());
                    Analytics.setProperty("template_" + bean.getName());
                    Analytics.logView("template_" + bean.getName());
                }
                AppPreferences.setDownloadCount(AppPreferences.getDownloadCount() + 1);
                AppPreferences.recordDownloadTime();
                DailyPrompt.show(this);
            }
            // A bean that needs no reward ad downloads directly. Otherwise the ad manager shows an
            // ad, and the download starts later in onRewardClaimed.
            if (!RewardAdHelper.needsRewardAd(bean, moduleType)) {
                handleDownload((Serializable) bean,moduleType);
            } else if (rewardAdManager == null) {
                // A missing ad manager fails loudly in debug builds or when ads are enabled by
                // config. In every other case the click is ignored.
                if (DebugFlags.isDebug() || AdSwitch.config.isEnabled()) {
                    throw new RuntimeException("reward ad manager is null");
                }
            } else {
                rewardAdManager.showRewardAd(bean, adHost);
            }
        }

    }

    @Override
    protected void openStoreItem(StoreOnlineBean bean, int moduleType) {
        // Branches on the moduleType field rather than on the parameter. Without a routed target
        // activity, both types fall back to a gallery picker.
        Class targetActivity = ActivityRouter.getInstance().getTargetActivity(this.moduleType);
        if (this.moduleType == 3) {
            if (targetActivity == null) {
                GalleryActivity.startPickToAddSticker(this, bean.getPkgName(), "");
            } else {
                EventBus.getDefault().post(new PackageStateEvent(2, bean.getPkgName()));
                startTargetActivity(targetActivity);
            }
            Analytics.recordOpen("sticker_" + bean.getName());
            Analytics.recordClose("sticker_" + bean.getName());
        } else if (this.moduleType == 5) {
            if (targetActivity == null) {
                // The bean's param is parsed as an int and throws NumberFormatException if it is
                // not numeric.
                GalleryActivity.startSelectForTemplate(this, bean.getPkgName(), Integer.valueOf(bean.getParam()).intValue());
            } else {
                EventBus.getDefault().post(new StoreEvent(2, bean.getPkgName()));
                startTargetActivity(targetActivity);
            }
            Analytics.recordOpen("template_" + bean.getName());
            Analytics.recordClose("template_" + bean.getName());
        }
    }

    private void startTargetActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        intent.setFlags(67108864);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes result 123 back to this screen's caller and closes, so the result travels up a
        // chain of screens.
        if (resultCode == 123) {
            setResult(123);
            finish();
        }
    }

    @Override
    public void onFilterItemClick(StoreOnlineBean bean, ImageView adIcon, boolean isFrommall) {
        // Type 1 and any unlisted type, including 0 after a failed load, do nothing.
        switch (moduleType) {
            case 1:
                break;
            case 3:
                StickerDetailActivity.startWithTransition(this, bean, storeEntrance, adIcon);
                break;
            case 5:
                TemplateDetailActivity.start(this, bean, storeEntrance);
                break;
        }
    }

    @Override
    public void onGifClick(String str) {
    }

    @Override
    public void onCategoryClick(StoreOnlineBean bean) {
    }

    @Override
    protected int[] getDownloadTypes() {
        // Returns a single type, which is 0 until loadData resolves a parent bean.
        return new int[]{this.moduleType};
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFinish(DownloadFinishEvent event) {
        boolean matched = false;
        StoreOnlineBean bean = event.getBean();
        // In current-id mode, only downloads whose package name matches a child module of
        // currentBean reach the base handler. Any other event is logged and dropped. In
        // image-count mode every event reaches the base handler.
        if (currentBean != null && currentBean.getChildModules() != null) {
            Iterator it = currentBean.getChildModules().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                if (bean.getPkgName().equals(((StoreOnlineBean) it.next()).getPkgName())) {
                    matched = true;
                    break;
                }
            }
        }
        // With image count 3, an event passes even when nothing matched. With image count -1 and
        // no matching child, it is only logged.
        if (!matched && imageCount <= 0) {
            DLog.v("store_download", "bean not equals");
        } else {
            super.onDownloadFinish(event);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        }
    }

    /**
     * Uses entrance type 1, so beans come from FilterTypeResolver, with store entrance 1.
     * launchWithSubEntrance differs only in using store entrance 22.
     */
    public static void launch(Activity activity, String parentId, String currentId) {
        if (activity != null) {
            Intent intent = new Intent(activity, StoreMoreActivity.class);
            intent.putExtra("EXTRA_PARENT_ID", parentId);
            intent.putExtra("EXTRA_CURRENT_ID", currentId);
            intent.putExtra("EXTRA_ENTRANCE", 1);
            intent.putExtra("extra_store_entrance", 1);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
        }
    }

    public static void launchWithSubEntrance(Activity activity, String parentId, String currentId) {
        if (activity != null) {
            Intent intent = new Intent(activity, StoreMoreActivity.class);
            intent.putExtra("EXTRA_PARENT_ID", parentId);
            intent.putExtra("EXTRA_CURRENT_ID", currentId);
            intent.putExtra("EXTRA_ENTRANCE", 1);
            intent.putExtra("extra_store_entrance", 22);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
        }
    }


    /**
     * Sends no current id, so readIntent accepts the intent only if imagesCount is above 0.
     * Entrance type 0 makes beans come from StoreDataManager.
     */
    public static void launchWithImageCount(Activity activity, String parentId,int imagesCount) {
        if (activity != null) {
            Intent intent = new Intent(activity, StoreMoreActivity.class);
            intent.putExtra("EXTRA_PARENT_ID", parentId);
            intent.putExtra("EXTRA_IMG_NUM", imagesCount);
            intent.putExtra("EXTRA_ENTRANCE", 0);
            intent.putExtra("extra_store_entrance", 23);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
        }
    }

    /**
     * Started for request 3002 with the caller's store entrance, so the caller receives the result
     * that onActivityResult forwards.
     */
    public static void launchForResult(Activity activity, String parentId, String currentId, int storeEntrance) {
        if (activity != null) {
            Intent intent = new Intent(activity, StoreMoreActivity.class);
            intent.putExtra("EXTRA_PARENT_ID", parentId);
            intent.putExtra("EXTRA_CURRENT_ID", currentId);
            intent.putExtra("EXTRA_ENTRANCE", 0);
            intent.putExtra("extra_store_entrance", storeEntrance);
            activity.startActivityForResult(intent, 3002);
            activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pages after the base teardown so no page data outlives the activity.
        contentView.resetAllPages();
    }

    @Override
    public void onRewardClaimed(StoreOnlineBean bean) {
        // Starts the download that the ad gated, then checks again whether another ad is due.
        handleDownload((Serializable) bean,moduleType);
        showRewardAdIfNeeded();
    }
}
