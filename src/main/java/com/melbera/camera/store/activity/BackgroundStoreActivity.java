/*
 * Shows the background section of the store as a single content page keyed 5, with its one-tab
 * banner hidden and the title following the current tab. Selecting the tab loads the "301" store
 * data from the cached copy or by one request whose reply fills or unloads the page. Clicking a
 * downloaded item closes the store and posts a BackgroundApplyInfo with the chosen category and
 * item; other items go through a download counter and, when required, a reward ad before
 * downloading. Some results from pages opened on top close this store too.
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
import com.melbera.camera.db.BackgroundCategoryBean;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.view.StoreContentView;
import com.melbera.camera.store.view.StorePage;
import com.melbera.camera.store.view.StoreSelectBanner;

import defaultpackage.AdSwitch;
import defaultpackage.Analytics;
import defaultpackage.BackgroundApplyInfo;
import defaultpackage.CategoryStore;
import defaultpackage.DailyPrompt;
import defaultpackage.DebugFlags;
import defaultpackage.DownloadCounter;
import org.greenrobot.eventbus.EventBus;
import defaultpackage.FontUtils;
import defaultpackage.GiftBoxManager;
import defaultpackage.ItemDownloadCheck;
import defaultpackage.RewardAdHelper;
import defaultpackage.SessionTracker;
import defaultpackage.StoreDataManager;
import defaultpackage.AppPreferences;

import java.util.ArrayList;

public class BackgroundStoreActivity extends StoreBaseActivity implements View.OnClickListener {

	@Bind(R.id.filter_store_top_back)
	protected ImageView mBackBt;
	@Bind(R.id.filter_store_top_gift_box)
	protected ImageView mGiftBoxBt;
	@Bind(R.id.filter_store_top_my_filter)
	protected ImageView mLocalBt;
	@Bind(R.id.filter_store_top_name)
	protected TextView mTitle;
	@Bind(R.id.select_banner)
	protected StoreSelectBanner mSelectBanner;
	@Bind(R.id.content)
	protected StoreContentView mStoreContentView;
	@Bind(R.id.store_top_layout)
	protected View mTopPanel;

	private int entrance;
	private boolean loadRequested = false;
	private ItemDownloadCheck.ItemDownloadListener downloadListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_main);
		ButterKnife.bind(this);
		Intent intent = getIntent();
		// Entrance is -1 when the extra is absent and is forced to 9 whenever
		// "extra_is_wecloud_enter" is set, whatever the first extra held.
		entrance = intent.getIntExtra("extra_store_entrance", -1);
		if (intent.getBooleanExtra("extra_is_wecloud_enter", false)) {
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
		    mStoreContentView.resumePage(5);
        }
	
	}
	
	@Override
	public void onBannerReady() {
		mSelectBanner.selectTab(0);
	}
	
	private void initViews() {
		FontUtils.applyFont(mTitle);
		mGiftBoxBt.setBackgroundResource(R.drawable.gift_box_stars);
		mLocalBt.setImageResource(R.drawable.store_icon_downloaded_nowhitebg);
		mGiftBoxBt.setOnClickListener(this);
		mBackBt.setOnClickListener(this);
		mLocalBt.setVisibility(View.VISIBLE);
		mLocalBt.setOnClickListener(this);
		mStoreContentView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int i) {
				// Pager positions are translated to tab indexes before selecting, so the banner
				// and title follow swipes.
				int ti = mStoreContentView.getPositionOf(i);
				mSelectBanner.selectTab(ti);
				mTitle.setText(mSelectBanner.getCurrentTabText());
			}
			
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		mStoreContentView.addPage(5, new StorePage(this, itemListener, bannerListener, 5));
		// A limit of page count minus one keeps every added page alive while swiping.
		mStoreContentView.setOffscreenPageLimit(mStoreContentView.getPageCount() - 1);
		mSelectBanner.setOnItemClickListener(new StoreSelectBanner.OnTabSelectedListener() {
			
			@Override
			public void onTabSelected(int n) {
				mTitle.setText(mSelectBanner.getCurrentTabText());
				mStoreContentView.selectPage(5);
				loadBanner();
			}
		});
		mSelectBanner.addTab(0, R.drawable.icon_filiter_on, R.drawable.icon_filiter_on, R.string.store_background, true);
		mSelectBanner.selectTab(0);
		// With a single tab the banner is hidden; the tab only drives the title text and page
		// loading.
		mSelectBanner.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == mLocalBt) {
			openMyBackground(this);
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

	private void loadBanner() {
		StoreOnlineBean storePageData = StoreDataManager.getInstance().getBean("301");
		// Cached data is used when a request was already made or when the bean exists and has not
		// expired. Example: a first call with no cache sets loadRequested and requests; a second
		// call before the reply finds loadRequested true and a null bean, so it only refreshes the
		// page and sends no new request.
		if (loadRequested || (storePageData != null && !StoreDataManager.getInstance().isExpired())) {
			if (storePageData != null) {
				mStoreContentView.bindPageData(5, "301", 1, true);
			} else {
				mStoreContentView.refreshPage(5);
			}
			return;
		}
		// request the store data once and fill the page when it arrives
		loadRequested = true;
		mStoreContentView.refreshPage(5);
		// The success flag is ignored: after the reply the page is bound whenever getBean returns
		// data and unloaded otherwise.
		downloadListener = new ItemDownloadCheck.ItemDownloadListener() {
			@Override
			public void onStoreDataResult(boolean success) {
				StoreOnlineBean store = StoreDataManager.getInstance().getBean("301");
				if (store != null) {
					mStoreContentView.bindPageData(5, "301", 1, true);
				} else {
					mStoreContentView.unloadPage(5);
				}
			}
		};
		// The listener is kept in a field so onDestroy can unregister it from the singleton.
		StoreDataManager.getInstance().addListener(downloadListener);
		StoreDataManager.getInstance().requestData();
	}
	
	@Override
	public void onStoreItemClick(StoreOnlineBean storeOnlineBean, ImageView imgView, View animView) {
		boolean isCloudBean = false;
		StoreDataManager.getInstance();
		isCloudBean = StoreDataManager.isDownloaded(storeOnlineBean);
		int packageState = StoreDataManager.getInstance().getType(storeOnlineBean);
		// Downloaded items apply at once; others count toward the download prompt and may need a
		// reward ad first.
		if (isCloudBean) {
			openStoreItem(storeOnlineBean, packageState);
		} else {
			int x = DownloadCounter.getInstance().record(storeOnlineBean.getName());
			// A record result of 1 increments the stored download count and shows the daily
			// prompt; any other result skips both.
			if (1 == x) {
				AppPreferences.setDownloadCount(AppPreferences.getDownloadCount() + 1);
				DailyPrompt.show(BackgroundStoreActivity.this);
			}
			if (!RewardAdHelper.needsRewardAd(storeOnlineBean, packageState)) {
				handleDownload(storeOnlineBean, packageState);
			} else if (rewardAdManager == null) {
				// Without a reward ad manager the click throws only in debug or ad test mode; in
				// other builds it does nothing.
				if (DebugFlags.isDebug() || AdSwitch.config.isTestMode()) {
					throw new RuntimeException("reward ad manager is null");
				}
			} else {
				rewardAdManager.showRewardAd(storeOnlineBean,animView);
			}
		}
	}
	
	@Override
	protected void openStoreItem(StoreOnlineBean storeOnlineBean, int packageState) {
		// Result 123 goes back to the caller, and since finish only schedules the close, the event
		// below is still built and posted.
		setResult(123);
		finish();
		
		BackgroundApplyInfo info = new BackgroundApplyInfo();
		BackgroundCategoryBean bgCategory = CategoryStore.getInstance().findBackgroundCategory(storeOnlineBean.getName());
		if (bgCategory != null) {
			info.categoryId = bgCategory.getId();
		}
		ArrayList<StoreOnlineBean> children = storeOnlineBean.getChildModules();
		String childName = storeOnlineBean.getName();
		// The item name is the first child's package name, falling back to the bean's own name
		// when it has no children.
		if (children != null && children.size() > 0) {
			StoreOnlineBean bg = children.get(0);
			childName = bg.getPkgName();
		}
		info.itemName = childName;
		// Plain post, so only subscribers registered at this moment receive the choice.
		EventBus.getDefault().post(info);
		Analytics.logUse("background_" + storeOnlineBean.getName());
		Analytics.logUseEvent("background_" + storeOnlineBean.getName());
	}
	
	@Override
	public void onFilterItemClick(StoreOnlineBean storeOnlineBean, ImageView storeImgView, boolean isCloudBean) {
		BackgroundDetailActivity.start(this,storeOnlineBean, 0);
		Analytics.logDetail("background_" + storeOnlineBean.getName());
	    Analytics.logDetailEvent("background_" + storeOnlineBean.getName());
	}
	
	@Override
	public void onCategoryClick(StoreOnlineBean storeOnlineBean) {
		BackgroundDetailActivity.start(BackgroundStoreActivity.this,storeOnlineBean, 0);
	}
	
	@Override
	public void onGifClick(String url) {

	}
	
	@Override
	protected int[] getDownloadTypes() {
		// Type 4 is the same value ViewDetailActivity uses for background items.
		return new int[]{4};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The base class gets the first chance at every result; only results it leaves unhandled
		// reach the switch.
		if (onActivityHandled(requestCode, resultCode, data)) {
			return;
		}
		switch (requestCode) {
		case 1002:
			// For request codes 1002, 3001 and 3002, a result of 123 closes this store too with a
			// bottom fade-out, so a 123 from a page opened on top unwinds through here.
			if (resultCode == 123) {
				finish();
				overridePendingTransition(R.anim.activity_no_animation, R.anim.bottom_fade_out);
			}
			break;
		case 3001:
			if (resultCode == 123) {
				finish();
				overridePendingTransition(R.anim.activity_no_animation, R.anim.bottom_fade_out);
			}
			break;
		case 3002:
			if (resultCode == 123) {
				finish();
				overridePendingTransition(R.anim.activity_no_animation, R.anim.bottom_fade_out);
			}
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// downloadListener is still null if loadBanner never took the request path.
		StoreDataManager.getInstance().removeListener(downloadListener);
		mStoreContentView.resetAllPages();
		ButterKnife.unbind(this);
	}
	
	public static void openMyBackground(Activity current) {
		// Request code 0 falls outside the switch in onActivityResult, so its result is seen only
		// by onActivityHandled.
		current.startActivityForResult(new Intent(current, MyBackgroundActivity.class), 0);
	}
}
