/*
 * Shows one store filter category as a set of swipeable preview pages with a blurred background, a
 * details block, and a bottom control that downloads the filter, unlocks it through a reward ad,
 * or applies it. Every incoming intent goes through readIntent, which loads the bean and page list
 * from the extras and builds the views. It then starts the in-list ad load, matches the bottom
 * buttons to the download state and may preload a reward ad. Progress and failures come from a
 * DownloadCallback registered with the DownloadManager, and finish and apply events come over
 * EventBus, only between onResume and onPause. The shared fields currentBean, categoryId,
 * currentPage, adRequired and adPending decide whether the download button, the progress view or
 * the watch-ad button is visible.
 */
package com.melbera.camera.store.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import com.ox.component.utils.thread.ThreadPool;
import com.melbera.camera.R;
import com.melbera.camera.app.XActivity;
import com.melbera.camera.store.module.PackageReceiver;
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
import defaultpackage.AppContextHolder;
import defaultpackage.AppPreferences;
import defaultpackage.Analytics;
import defaultpackage.BackgroundPagerAdapter;
import defaultpackage.BitmapBlur;
import defaultpackage.ImageCache;
import defaultpackage.BrowserLauncher;
import defaultpackage.CategoryStore;
import defaultpackage.DailyPrompt;
import defaultpackage.DebugFlags;
import defaultpackage.DensityUtil;
import defaultpackage.DownloadDialogFragment;
import defaultpackage.DownloadFinishEvent;
import defaultpackage.DownloadListener;
import defaultpackage.DownloadManager;
import org.greenrobot.eventbus.EventBus;
import defaultpackage.EventTracker;
import defaultpackage.FilterApplyEvent;
import defaultpackage.FilterTypeResolver;
import com.bumptech.glide.Glide;
import defaultpackage.LinkOpener;
import defaultpackage.LowVersionUpdateDialog;
import defaultpackage.OverlayPermissionHelper;
import defaultpackage.PackageUtil;
import defaultpackage.RefreshEvent;
import defaultpackage.RemoteImageRequest;
import defaultpackage.RewardAdHelper;
import defaultpackage.StoreBannerItem;
import defaultpackage.StoreDataManager;
import defaultpackage.StoreDownloadAdManager;
import org.greenrobot.eventbus.Subscribe;
import defaultpackage.FontUtils;
import defaultpackage.ListItem;
import defaultpackage.VersionChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to its own scroll view, to image readiness reports from the pager adapter, and to reward
 * results from RewardAdHelper.
 */
public class CategoryDetailActivity extends XActivity implements ObservableVerticalScrollView.OnScrollChangedListener,
    BackgroundPagerAdapter.PageListener, RewardAdHelper.RewardAdListener{

  @Bind(R.id.scroll_view)
  ObservableVerticalScrollView mScrollView;
  //背景
  @Bind(R.id.category_detail_bg)
  ImageView mBackGround;
  //头部栏
  @Bind(R.id.iv_category_details_back)
  ImageView mBackBtn;
  @Bind(R.id.tv_category_title)
  TextView mCategoryTitle;
  //滤镜详情
  @Bind(R.id.tv_filter_title)
  TextView mFilterTitle;
  @Bind(R.id.tv_filter_author)
  TextView mFilterAuthor;
  @Bind(R.id.tv_filter_desc)
  TextView mFilterDesc;
  @Bind(R.id.vp_category_detail)
  ViewPager mViewPager;
  //下载与进度
  @Bind(R.id.iv_category_download)
  RelativeLayout mDownloadBtn;
  @Bind(R.id.progress_view)
  CircleFillProgressView mProgressView;
  @Bind(R.id.iv_download)
  ImageView mBottomIcon;
  @Bind(R.id.btn_watch_ad)
  ChangeableRectButton mWatchADBtn;
  //当前显示的条目
  private ArrayList<ListItem> pageItems;
  private BackgroundPagerAdapter pagerAdapter;
  private ImageCache bitmapCache;
  private EventTracker statsTracker;
  private int pendingIndex = 0;
  private float scaleRatio = 1.5f;
  private LinkOpener linkOpener;
  //总分类
  private String categoryId;
  private StoreOnlineBean currentBean;
  private DownloadListener downloadListener;
  //下载按钮动画Animator
  private ValueAnimator animator;
  /**
   * Progress value at which updateProgress treats the download as finished and brings the bottom
   * button back.
   */
  private static int maxProgress = 100;
  private AdLoader adLoader;
  //page
  private int currentPage = 0;
  /**
   * Background blur tasks keyed by preview URL. An entry exists only while its task runs, which
   * stops a second load of the same URL, and onDestroy cancels any left.
   */
  private HashMap<String, AsyncTask> loadingTasks = new HashMap<>();
  private int storeEntrance;
  private int entrance;
  private int beanFrom;
  //激励广告
  private boolean adPending = true;
  private boolean adShown = false;
  private RewardAdHelper rewardController;
  private boolean ready = false;
  /**
   * Whether the watch-ad button takes the place of the download button; checkDownloadState sets it
   * and setupWatchAdButton clears it.
   */
  private boolean adRequired = false;
  /**
   * Cache key of the ad currently placed in the pager, used to swap or remove that ad.
   */
  private String adId;
  private final String listName = "detail_list";
  boolean showEnabled = true;
  private String adKey;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_category_detail);
    ButterKnife.bind(this);
    // Called after ButterKnife.bind because readIntent builds the views.
    readIntent(getIntent());

    // 没有悬浮窗权限时提示一次
    boolean needOverlayPermission = false;
    // Before API 23 there is no runtime overlay check, so the flag stays false there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!Settings.canDrawOverlays(this)) {
        needOverlayPermission = true;
      }
    }
    // The preference is cleared before the request, so the prompt appears once even if the
    // permission is still missing afterwards.
    if (needOverlayPermission && AppPreferences.shouldRequestOverlayPermission()) {
      AppPreferences.setShouldRequestOverlayPermission(false);
      OverlayPermissionHelper.requestPermission(this);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // loadBean reads getIntent(), so the new intent must be stored first, or the old bean would be
    // loaded again.
    setIntent(intent);
    // Any download dialog still open for the previous bean is closed before the screen is rebuilt.
    Fragment dialogFragment = getFragmentManager().findFragmentByTag("download_dialog");
    if(dialogFragment instanceof DownloadDialogFragment) {
      ((DownloadDialogFragment) dialogFragment).dismiss();
    }
    readIntent(intent);
  }

  /**
   * Runs on create and for every new intent. Missing extras default to -1, 1 and 0. entrance is
   * read before loadBean because loadBean uses it to pick the parent resolver. If no bean
   * resolves, the activity finishes before touching any view. checkDownloadState must run before
   * maybeShowRewardAd, because it computes the adRequired flag that maybeShowRewardAd reads.
   */
  private void readIntent(Intent intent) {
    if (intent != null) {
      storeEntrance = intent.getIntExtra("extra_store_entrance", -1);
      beanFrom = intent.getIntExtra("bean_from", 1);
      entrance = intent.getIntExtra("mEntrance", 0);
    }
    // Reset for each bean, so a new download is queued for the post-download ad unless a reward
    // step clears it.
    adPending = true;
    loadBean();
    if (currentBean == null) {
      finish();
    } else {
      bitmapCache = new ImageCache(this);
      linkOpener = new LinkOpener(this);
      initViews();
      loadAd();
      checkDownloadState();
      maybeShowRewardAd();
    }
  }

  /**
   * Any previous helper is destroyed before the new one is created, so only one helper keeps this
   * activity as its listener.
   */
  private void initRewardController() {
    if (rewardController != null) {
      rewardController.destroy();
    }
    rewardController = new RewardAdHelper(this);
    rewardController.setListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Events posted while the activity is paused are not delivered to it.
    EventBus.getDefault().register(this);
    if (rewardController != null) {
      rewardController.onResume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
    if (rewardController != null) {
      rewardController.onPause();
    }
  }

  /**
   * Needs currentBean and pageItems from loadBean. The pager height is 4/3 of the width left after
   * taking off 60dp. On a 1080px screen at density 3 that is (1080 − 180) × 4 / 3 = 1200px. The
   * method ends with updatePageInfo so the details and background match currentPage.
   */
  private void initViews() {
    statsTracker = new EventTracker(getApplicationContext(), 23);
    //通用字体设置
    FontUtils.applyFont(mFilterDesc);
    FontUtils.applyFont(mCategoryTitle, mFilterTitle);
    mFilterAuthor.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    mScrollView.setOnScrollChangedListener(this);
    mCategoryTitle.setText(currentBean.getName());
    //page view initialize
    pagerAdapter = new BackgroundPagerAdapter(this, pageItems, beanFrom == 2, currentBean.getPkgName());
    pagerAdapter.setPageListener(this);
    mViewPager.setAdapter(pagerAdapter);
    ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    //先设置高宽
    int width = (int) ((DensityUtil.getScreenWidth(this) - DensityUtil.dpToPx(this, 60)) * 4.0f / 3.0f);
    params.height = width;
    mViewPager.setLayoutParams(params);
    mViewPager.setPageMargin(DensityUtil.dpToPx(this, 16));
    // ViewPager raises a limit below 1 up to 1, so the neighbouring pages are still kept.
    mViewPager.setOffscreenPageLimit(0);
    mViewPager.setCurrentItem(currentPage);
    // The guard skips a report for the page already shown. A real change updates the details and
    // background, and for banner pages also records a view event.
    mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(final int position) {
        if (currentPage != position) {
          currentPage = position;
          updatePageInfo();
          ListItem listItem = pageItems.get(currentPage);
          if (listItem instanceof StoreBannerItem) {
            Analytics
                .trackView("filter_category_view_" + ((StoreBannerItem) listItem).getBean()
                    .getName());
          }
        }
      }

      // When a drag starts, the current page's RenderingView is rendered if its progress is still
      // 0, the same rule onScrollChanged uses for vertical scrolls.
      @Override
      public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
          View pageView = pagerAdapter.getImageView(currentPage);
          if (pageView != null) {
            if (pageView instanceof RenderingView) {
              RenderingView renderingView = (RenderingView) pageView;
              if (renderingView.getProgress() == 0) {
                renderingView.render();
              }
            }
          }
        }
      }
    });

    updatePageInfo();
  }

  /**
   * Does nothing when categoryId is empty. It replaces any earlier listener so only this bean's
   * callback stays registered, then computes adRequired. The bean counts as installed if either
   * the category store has the category or the package is on the device. After that it shows the
   * apply state, the progress view, or whatever updateDownloadButtons picks.
   */
  private void checkDownloadState() {
    if (!TextUtils.isEmpty(categoryId)) {
      if (downloadListener != null) {
        DownloadManager.getInstance().removeListener(downloadListener);
      }
      downloadListener = new DownloadCallback(categoryId, this);
      DownloadManager.getInstance().addListener(downloadListener);
      adRequired = RewardAdHelper.needsRewardAd(currentBean, 1);
      boolean categoryInstall = isInstalled(categoryId);
      boolean installed = PackageUtil.isInstalled(AppContextHolder.getContext(), currentBean.getPkgName());
      currentBean.setInstall(categoryInstall || installed);
      if (categoryInstall) {
        showApplyState();
        // The two mismatch cases start a FilterInstallTask off the UI thread: code 3 when the
        // category is recorded but the package is absent, and code 1 below when the package is
        // present but the category is not recorded.
        if (currentBean.isDownloadOnGP() && !installed) {
          ThreadPool.runOnNonUIThread(new PackageReceiver.FilterInstallTask(currentBean.getPkgName(), 3));
        }
      } else if (isDownloading()) {
        mDownloadBtn.setVisibility(View.GONE);
        int progress = DownloadManager.getInstance().getProgress(categoryId);
        // The same mapping of 0 to 1 that updateProgress uses.
        mProgressView.setProgress(progress == 0 ? 1 : progress);
        mProgressView.setVisibility(View.VISIBLE);
        mWatchADBtn.setVisibility(View.GONE);
      } else {
        updateDownloadButtons();
        if (currentBean.isDownloadOnGP() && installed) {
          ThreadPool.runOnNonUIThread(new PackageReceiver.FilterInstallTask(currentBean.getPkgName(), 1));
        }
      }
    }
  }

  /**
   * Runs only for a bean whose category is not yet in the store and for which checkDownloadState
   * set adRequired. Clearing adPending here means a download started after the reward skips the
   * queued download ad.
   */
  private void maybeShowRewardAd() {
    if (currentBean != null) {
      if (!isInstalled(categoryId)) {
        if (adRequired) {
          adPending = false;
          initRewardController();
          rewardController.preload();
        }
      }
    }
  }

  /**
   * This runs once the reward step is done, either from onRewardClaimed or from an activity result.
   * Play-hosted filters open the upgrade dialog when the bean's version is newer than the latest
   * known one, or the Play Store page otherwise. Other filters start the download from the
   * button's callback. adRequired is cleared so later layouts show the normal buttons.
   */
  private void setupWatchAdButton() {
    adPending = false;
    if (currentBean.isDownloadOnGP()) {
      if (currentBean.getVersioncode() > VersionChecker.getLatestVersionCode()) {
        VersionChecker.UpgradeDialog dialog = new VersionChecker.UpgradeDialog(this);
        dialog.show();
      } else {
        BrowserLauncher.open(AppContextHolder.getContext(), "https://play.google.com/store/apps/details?id=" + currentBean.getPkgName());
      }
      mWatchADBtn.resetState();
      mWatchADBtn.setVisibility(View.VISIBLE);
      mDownloadBtn.setVisibility(View.GONE);
      mProgressView.setVisibility(View.GONE);
    } else {
      // The button is disabled while its change animation runs. The download starts with immediate
      // = true only when that animation ends, so the progress view appears without the hide
      // animation.
      mWatchADBtn.setEnabled(false);
      mWatchADBtn.startChange(new ChangeableRectButton.OnChangeEndListener() {
        @Override
        public void onChangeEnd() {
          mWatchADBtn.setVisibility(View.GONE);
          startDownload(true);
        }
      });
    }
    adRequired = false;
  }

  /**
   * Rendering starts lazily on a vertical scroll, and only for a RenderingView whose progress is
   * still 0.
   */
  @Override
  public void onScrollChanged(ScrollView v, int l, int t, int oldl, int oldt) {
    View pageView = pagerAdapter.getImageView(currentPage);
    if (pageView != null) {
      if (pageView instanceof RenderingView) {
        RenderingView renderingView = (RenderingView) pageView;
        if (renderingView.getProgress() == 0) {
          renderingView.render();
        }
      }
    }
  }

  @Override
  public void onRewardClaimed(StoreOnlineBean bean) {
    setupWatchAdButton();
  }

  /**
   * Maps 0 to 1, so a report of 0 still draws a started ring. When the value equals maxProgress
   * (100), the progress view is swapped for the bottom button with the apply icon.
   */
  private void updateProgress(int progress) {
    progress = progress == 0 ? 1 : progress;
    mProgressView.setProgress(progress);
    if (progress == maxProgress) {
      refreshBottomButton(true);
    }
  }

  /**
   * After 1000 ms, unless the activity is finishing, shows the failure toast. It also restores the
   * download button to full alpha and scale, undoing hideDownloadButton's shrink, and sets the
   * download icon.
   */
  private void showDownloadFailedToast() {
    runOnUiDelayed(new Runnable() {
      @Override
      public void run() {
        if (!isFinishing()) {
          Toast.makeText(CategoryDetailActivity.this,
              getResources().getString(R.string.filter_download_failed), Toast.LENGTH_SHORT).show();
          mDownloadBtn.setAlpha(1.0f);
          mDownloadBtn.setScaleX(1.0f);
          mDownloadBtn.setScaleY(1.0f);
          mBottomIcon.setImageResource(R.drawable.store_icon_download);
          mProgressView.setVisibility(View.GONE);
          mDownloadBtn.setVisibility(View.VISIBLE);
        }
      }
    }, 1000);
  }

  /**
   * Updates the blurred background only for the current page once its image is ready; reports for
   * other pages are ignored. Ad pages return without touching the background. The preview URL is
   * cut at the first '#', so "p.jpg#x" becomes "p.jpg", and that string is both the cache key and
   * the task key.
   */
  @Override
  public void onImageLoaded(int page, boolean isReady) {
    if (page == currentPage && isReady) {
      ListItem listItem = pageItems.get(currentPage);
      String url = null;
      if (listItem instanceof StoreBannerItem) {
        url = ((StoreBannerItem) listItem).getBean().getPreview();
        String[] split = url.split("#");
        url = split.length > 1 ? split[0] : url;
      } else if (listItem instanceof AdItemState) {
        return;
      }
      Bitmap bitmap = bitmapCache.get(url);
      if (bitmap == null) {
        // No second task starts for a URL that is already loading; the running task updates the
        // background when it completes.
        if (!loadingTasks.containsKey(url)) {
          // Captured so that a result arriving after the user has swiped away is not shown.
          final int pageAtStart = currentPage;
          final String previewUrl = url;
          AsyncTask<Object, Object, Bitmap> backgroundTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
              return loadBitmapInBackground(params);
            }

            @Override
            protected void onPostExecute(Object o) {
              applyResult((Bitmap) o);
            }

            // Runs off the UI thread. With beanFrom == 2 the image is read from the filter
            // package's resources. Both URLs lose their query strings, then the root plus one
            // separator character is cut off: a 20-character root drops the first 21 characters.
            // If the package is missing, or for other sources, Glide loads the full URL at
            // original size (Integer.MIN_VALUE is Target.SIZE_ORIGINAL) and blocks until it is
            // done.
            protected Bitmap loadBitmapInBackground(Object... params) {
              Bitmap sourceBmp = null;
              if (beanFrom == 2) {
                try {
                  Context pkgCtx = AppContextHolder.getContext().createPackageContext(currentBean.getPkgName(), Context.CONTEXT_IGNORE_SECURITY);
                  String rootUrl = StoreOnlineBean.removeQueryString(currentBean.getRootUrl());
                  String relativeUrl = StoreOnlineBean.removeQueryString(previewUrl);
                  int rootLen = rootUrl == null ? 0 : rootUrl.length() + 1;
                  relativeUrl = relativeUrl.substring(rootLen);
                  sourceBmp = RemoteImageRequest.with(pkgCtx.getResources()).load(relativeUrl).asBitmap();
                } catch (PackageManager.NameNotFoundException e) {
                  e.printStackTrace();
                  try {
                    sourceBmp = Glide.with(CategoryDetailActivity.this).asBitmap().load(previewUrl).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                  } catch (InterruptedException | ExecutionException e1) {
                    e1.printStackTrace();
                  }
                }
              } else {
                try {
                  sourceBmp = Glide.with(CategoryDetailActivity.this).asBitmap().load(previewUrl).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                } catch (InterruptedException | ExecutionException e) {
                  e.printStackTrace();
                }
              }

              //缩小后模糊作为背景
              Bitmap blurBitmap = null;
              if (sourceBmp != null) {
                int width = sourceBmp.getWidth();
                int height = sourceBmp.getHeight();
                // A zero dimension returns null, because createScaledBitmap rejects a width or
                // height of 0.
                if (width == 0 || height == 0) {
                  return blurBitmap;
                }
                // The preview is shrunk to a fifth before blurring, so 1000×750 becomes 200×150,
                // then blurred with radius 15. The result is cached under the preview URL so later
                // visits skip the load.
                Bitmap smallResBitmap = Bitmap.createScaledBitmap(sourceBmp, width / 5, height / 5, false);
                blurBitmap = BitmapBlur.blur(smallResBitmap, 15, true);
                bitmapCache.put(previewUrl, blurBitmap, true, true);
              }

              return blurBitmap;
            }

            // Runs on the UI thread. The URL is removed from loadingTasks even when the result is
            // null, so a failed load can be tried again on a later visit.
            protected void  applyResult(Bitmap result) {
              if (result != null && pageAtStart == currentPage) {
                mBackGround.setImageBitmap(result);
              }
              loadingTasks.remove(previewUrl);
            }
          };
          backgroundTask.execute();
          // applyResult's remove runs on the UI thread after this method returns, so this put
          // always comes first.
          loadingTasks.put(url, backgroundTask);
        }
      } else {
        mBackGround.setImageBitmap(bitmap);
      }
    }
  }

  /**
   * Returns early when there are no pages. An ad page clears the details and makes the bottom
   * control INVISIBLE, which keeps its space. A banner page fills in the bean's name, author and
   * story and shows the control, but leaves the download button alone while a download runs.
   */
  private void updatePageInfo() {
    if (pageItems.isEmpty()) {
      return;
    }
    onImageLoaded(currentPage, pagerAdapter.isImageLoaded(currentPage));
    ListItem item = pageItems.get(currentPage);
    if (item instanceof AdItemState) {
      mFilterTitle.setText("");
      mFilterAuthor.setText("");
      mFilterDesc.setText("");
      if (adRequired) {
        mWatchADBtn.setVisibility(View.INVISIBLE);
      } else {
        mDownloadBtn.setVisibility(View.INVISIBLE);
      }
    } else {
      StoreOnlineBean bean = ((StoreBannerItem) item).getBean();
      mFilterTitle.setText(bean.getName());
      mFilterAuthor.setText(bean.getAuthor());
      mFilterDesc.setText(bean.getStory());
      if (adRequired) {
        mWatchADBtn.setVisibility(View.VISIBLE);
      } else if (!isDownloading()) {
        mDownloadBtn.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Reads the bean from the current intent. A type 2 bean becomes the category itself: its
   * children become the pages, starting at page 0. For a type 3 bean the parent is resolved,
   * through FilterTypeResolver when entrance is 1 and StoreDataManager otherwise. The parent's
   * children become the pages, currentPage is set to the child with the matching id, and
   * categoryId comes from the first child. A missing parent leaves currentBean null, which makes
   * readIntent finish.
   */
  private void loadBean() {
    StoreOnlineBean findBean = (StoreOnlineBean) getIntent().getSerializableExtra("EXTRA_STORE_ONLINE_BEAN");
    if (findBean != null) {
      pageItems = new ArrayList<>();
      if (findBean.getType() == 2) {
        currentPage = 0;
        ArrayList<StoreOnlineBean> beans = findBean.getChildModules();
        if (beans != null && beans.size() > 0) {
          for (StoreOnlineBean bean : beans) {
            StoreBannerItem storeBannerItem = new StoreBannerItem(bean);
            pageItems.add(storeBannerItem);
          }
        }
        categoryId = findBean.getId();
        currentBean = findBean;
      } else if (findBean.getType() == 3) {
        if (entrance == 1) {
          currentBean = FilterTypeResolver.getInstance().findParent(findBean);
        } else {
          currentBean = StoreDataManager.getInstance().findParent(findBean);
        }
        if (currentBean == null) {
          return;
        }
        ArrayList<StoreOnlineBean> beans = currentBean.getChildModules();
        if (beans != null && beans.size() > 0) {
          categoryId = beans.get(0).getCategoryId();
          for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).getId().equals(findBean.getId())) {
              currentPage = i;
            }
            StoreBannerItem storeBannerItem = new StoreBannerItem(beans.get(i));
            pageItems.add(storeBannerItem);
          }
        }
      }
      Analytics.trackView("filter_category_page_" + findBean.getName());
    }
  }

  /**
   * The author link uses the current page's bean, not the category bean.
   */
  @OnClick({R.id.iv_category_details_back, R.id.iv_category_download, R.id.tv_filter_author, R.id.btn_watch_ad, R.id.progress_view})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.iv_category_details_back:
        finish();
        break;
      case R.id.iv_category_download:
        onDownloadClick();
        break;
      case R.id.tv_filter_author:
        ListItem item = pageItems.isEmpty() ? null : pageItems.get(currentPage);
        if (item instanceof StoreBannerItem) {
          StoreOnlineBean bean = ((StoreBannerItem) item).getBean();
          linkOpener.open(bean.getAuthorUrl());
        }
        break;
      case R.id.btn_watch_ad:
        // Button type 2 opens the upgrade dialog or the store page, and only for Play-hosted
        // filters. Type 1 shows the reward ad; if the helper is missing, it throws in debug or
        // when the ad switch is on, and otherwise does nothing.
        if (mWatchADBtn.getType() == 2) {
          if (currentBean.isDownloadOnGP()) {
            if (currentBean.getVersioncode() > VersionChecker.getLatestVersionCode()) {
              VersionChecker.UpgradeDialog dialog = new VersionChecker.UpgradeDialog(this);
              dialog.show();
            } else {
              BrowserLauncher.open(AppContextHolder.getContext(), "https://play.google.com/store/apps/details?id=" + currentBean.getPkgName());
            }
          }
        } else if (mWatchADBtn.getType() == 1) {
          if (rewardController == null) {
            if (DebugFlags.isDebug() || AdSwitch.config.isEnabled()) {
              throw new RuntimeException("reward ad manager is null");
            }
          } else {
            rewardController.showRewardAd(currentBean, view);
          }
          Analytics.trackClick("filter_category_showad_" + currentBean.getName());
        }
        break;
      default:
        break;
    }
  }

  /**
   * Applies the filter when the category is already in the store and ignores taps while a download
   * runs. Otherwise, a Play-hosted filter that is installed but has a version above the latest
   * known one gets the upgrade dialog. Anything else starts the download, increments the stored
   * download count and records the time.
   */
  private void onDownloadClick() {
    if (!TextUtils.isEmpty(categoryId)) {
      if (isInstalled(categoryId)) {
        applyFilter();
        Analytics.trackApply("filter_" + currentBean.getName());
        Analytics.trackApplied("filter_" + currentBean.getName());
      } else if (!isDownloading()) {
        if (currentBean.isDownloadOnGP() && currentBean.isInstall()
            && currentBean.getVersioncode() > VersionChecker.getLatestVersionCode()) {
          VersionChecker.UpgradeDialog dialog = new VersionChecker.UpgradeDialog(this);
          dialog.show();
        } else {
          startDownload(false);
          Analytics.trackClick("filter_category_download_" + currentBean.getName());
          Analytics.trackDownload("filter_" + currentBean.getName());
          Analytics.trackInstall("filter_" + currentBean.getName());
          int filterApplyCount = AppPreferences.getDownloadCount();
          AppPreferences.setDownloadCount(filterApplyCount + 1);
          AppPreferences.recordDownloadTime();
          DailyPrompt.show(this);
        }
      }
    }
  }

  /**
   * With immediate = true (after the watch-ad animation) the progress view shows 1 at once. With
   * false the download button fades out first, and the progress view appears when that 400 ms
   * animation ends.
   */
  private void startDownload(boolean immediate) {
    if (adPending) {
      prepareAdUnlock();
    }
    DownloadManager.getInstance().download(currentBean, 1);
    if (!immediate) {
      hideDownloadButton();
    } else {
      if (mProgressView != null) {
        mProgressView.setProgress(1);
        mProgressView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Reads FILTER_VERSION_CODE from this app's manifest meta-data, defaulting to 1. A bean version
   * above it, for example bean 3 against app 2, shows the low-version dialog and stops. A bean
   * version of 0 or less skips the check. An exception while reading it is logged and the apply
   * goes on.
   */
  private void applyFilter() {
    try {
      ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
      int versionCode = applicationInfo.metaData.getInt("FILTER_VERSION_CODE", 1);
      int beanVersionCode = currentBean.getVersioncode();
      // 滤镜版本与当前应用不匹配时提示升级
      if (beanVersionCode > 0 && beanVersionCode > versionCode) {
        LowVersionUpdateDialog dialog = new LowVersionUpdateDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return;
      }
    } catch(Exception ex) {
      ex.printStackTrace();
    }

    //filter_apply
    ListItem item = pageItems.isEmpty() ? null : pageItems.get(currentPage);
    if (item instanceof AdItemState) {
      if (currentPage > 0) {
        item = pageItems.get(currentPage - 1);
      } else if (currentPage + 1 < pageItems.size()){
        item = pageItems.get(currentPage + 1);
      }
    }

    // If no banner is found, nothing happens and the screen stays open.
    if (item instanceof StoreBannerItem) {
      StoreOnlineBean bean = ((StoreBannerItem) item).getBean();
      Class<?> routeClass = ActivityRouter.getInstance().getTargetActivity(1);
      // With no routed target, the gallery picker opens. Otherwise a sticky FilterApplyEvent
      // carries the category and package to the target, which CLEAR_TOP brings to the front by
      // closing any activities above it. In both cases this screen then finishes.
      if (routeClass == null) {
        GalleryActivity.startPickToApplyFilter(this, categoryId, bean.getPkgName());
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
      } else {
        FilterApplyEvent event = new FilterApplyEvent();
        event.categoryId = categoryId;
        event.pkgName = bean.getPkgName();
        EventBus.getDefault().postSticky(event);
        Toast.makeText(this, getResources().getString(R.string.filter_apply),
            Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, routeClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
      finish();
      // This call comes after finish(), so it replaces the slide-out transition that finish() set.
      overridePendingTransition(R.anim.activity_no_animation, R.anim.bottom_fade_out);
    }
  }

  private void refreshBottomButton(boolean showProgress) {
    showBottomButton(showProgress);
  }

  /**
   * True only for DownloadManager states 2 and 3; every other state counts as not downloading.
   */
  private boolean isDownloading() {
    int state = DownloadManager.getInstance().getState(categoryId);
    return state == 2 || state == 3;
  }

  /**
   * A null or empty id is never installed; otherwise the category store's downloaded flag decides.
   * The parameter hides the field of the same name.
   */
  private boolean isInstalled(String categoryId) {
    if (!TextUtils.isEmpty(categoryId)) {
      return CategoryStore.getInstance().isDownloaded(categoryId);
    }
    return false;
  }

  /**
   * Animates the button's alpha and scale from 1 to 0 over 400 ms, then shows the progress view at
   * 1. The animator is kept in the field so onDestroy can cancel it.
   */
  private void hideDownloadButton() {
    animator = ValueAnimator.ofFloat(1.0f, 0f);
    animator.setDuration(400);
    animator.start();
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        if (mDownloadBtn != null) {
          mDownloadBtn.setAlpha(value);
          mDownloadBtn.setScaleX(value);
          mDownloadBtn.setScaleY(value);
        }
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        if (mProgressView != null) {
          mProgressView.setProgress(1);
          mProgressView.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * Resets and hides the progress view and the watch-ad button, and shows the download button
   * unless the current page is an ad. It picks the apply or the download icon, then grows the
   * button from 0 back to 1 over 400 ms, the reverse of hideDownloadButton.
   */
  private void showBottomButton(boolean canApply) {
    mProgressView.setProgress(0);
    mProgressView.setVisibility(View.GONE);
    mWatchADBtn.setVisibility(View.GONE);
    mWatchADBtn.setEnabled(true);
    ListItem item = pageItems.isEmpty() ? null : pageItems.get(currentPage);
    if (item instanceof AdItemState) {
      mDownloadBtn.setVisibility(View.INVISIBLE);
    } else {
      mDownloadBtn.setVisibility(View.VISIBLE);
    }
    if (canApply) {
      mBottomIcon.setImageResource(R.drawable.store_icon_apply);
    } else {
      mBottomIcon.setImageResource(R.drawable.store_icon_download);
    }
    animator = ValueAnimator.ofFloat(0f, 1.0f);
    animator.setDuration(400);
    animator.start();
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        if (mDownloadBtn != null) {
          mDownloadBtn.setAlpha(value);
          mDownloadBtn.setScaleX(value);
          mDownloadBtn.setScaleY(value);
        }
      }
    });
  }

  /**
   * Every finish, including the ones from readIntent and onClick, slides the screen out to the
   * right.
   */
  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(R.anim.activity_no_animation, R.anim.right_out);
  }

  /**
   * Releases the reward helper and the ad loader, removes cached ads and the download listener,
   * stops the button animator and cancels each pending blur task.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (rewardController != null) {
      rewardController.destroy();
    }
    releaseAdLoader();
    clearAdCache();

    if (statsTracker != null) {
      statsTracker = null;
    }
    if (downloadListener != null) {
      DownloadManager.getInstance().removeListener(downloadListener);
    }
    if (animator != null) {
      animator.cancel();
    }
    Iterator key = loadingTasks.keySet().iterator();
    while (key.hasNext()) {
      AsyncTask task = loadingTasks.get(key.next());
      task.cancel(true);
    }
    loadingTasks.clear();
  }

  /**
   * Starts the screen for a result with request code 1002; the bean travels as a Serializable
   * extra, which loadBean reads back. bean_from is not set here, so readIntent's default of 1
   * applies.
   */
  public static void launch(Activity activity, StoreOnlineBean bean, int entrance, int storeEntrance) {
    Intent intent = new Intent(activity, CategoryDetailActivity.class);
    intent.putExtra("EXTRA_STORE_ONLINE_BEAN", bean);
    intent.putExtra("mEntrance", entrance);
    intent.putExtra("extra_store_entrance", storeEntrance);
    activity.startActivityForResult(intent, 1002);
    activity.overridePendingTransition(R.anim.left_in, R.anim.activity_no_animation);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Code 111 with RESULT_OK, and any result for code 222, complete the reward step through
    // setupWatchAdButton; code 4008 posts a RefreshEvent.
    if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
      setupWatchAdButton();
    } else if (requestCode == 222) {
      adShown = false;
      setupWatchAdButton();
    } else if (requestCode == 4008) {
      EventBus.getDefault().post(new RefreshEvent());
    }
  }

  /**
   * Queues the bean so that onDownloadFinish can show an ad for it.
   */
  private void prepareAdUnlock() {
    StoreDownloadAdManager.getInstance().enqueue(currentBean, 1);
  }

  /**
   * Runs on the main thread and reacts only to the event for this category. While adPending is
   * still set, it shows the download ad and applies the filter when the ad is dismissed; otherwise
   * it only logs in debug or when the ad switch is on.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownloadFinish(DownloadFinishEvent event) {
    StoreOnlineBean bean = event.getBean();
    if (bean != null && bean.getId().equals(categoryId)) {
      if(adPending){
        StoreDownloadAdManager.getInstance().showAd(this, bean.getName(), new StoreDownloadAdManager.AdListenerAdapter() {
          @Override
          public void onDismissed() {
            super.onDismissed();
            applyFilter();
          }
        });
      } else {
        if (DebugFlags.isDebug() || AdSwitch.config.isEnabled()) {
          RLog.v(getClass().getSimpleName(), "store_download, " + bean.getName()+" bean is not need ad");
        }
      }
    } else {
      if (DebugFlags.isDebug() || AdSwitch.config.isEnabled()) {
        RLog.v(getClass().getSimpleName(), "store_download, " + bean.getName()+" bean not equals");
      }
    }
  }

  private void clearAdCache() {
    AdCacheManager.getInstance().remove(adKey);
    adKey = null;
  }

  /**
   * Stops loadAd from starting a second load while one is running; both the loaded and the failed
   * callbacks reset it.
   */
  private boolean loadingCategory = false;

  /**
   * The loader and its name extra are set up only on the first call; later calls reuse them with a
   * fresh listener and builder.
   */
  private void loadAd() {
    if (loadingCategory) {
      return;
    }

    loadingCategory = true;
    String name = currentBean.getName();
    Context context = AppContextHolder.getContext();
    if (adLoader == null) {
      adLoader = new AdLoader(listName, "YOUR_AD_PLACEMENT_ID");
      adLoader.setExtras(new String[]{"name", name});
    }
    AdCacheManager.Builder builder = new AdCacheManager.Builder()
            .setName("category_detail")
            .addBanner(context, 300, 250)
            .addInterstitial(context)
            .addSquare(context, 280, 350)
            .addRect(context, 280, 350)
            .addReward(context)
            .addNativeAd(context)
            .addFullScreen(context)
            .addFeed(context)
            .addVideo(context);
    adLoader.setListener(new AdLoader.FeedLoadListener() {
      @Override
      public void onAdLoaded(String s) {
        // Inserts the new ad right after the current page. If an earlier ad exists, the new one is
        // inserted only when the adapter does not already hold it, and the old key is removed from
        // the cache. adId always takes the loader's new key.
        loadingCategory = false;
        if (adLoader != null) {
          String oldId = adId;
          boolean hasOldId = !TextUtils.isEmpty(oldId) ? true : false;
          adId = adLoader.getAdKey();
          AdItemState adItemState = new AdItemState();
          adItemState.setAd((Ad) AdCacheManager.getInstance().getAd(adId));
          adItemState.setCacheKey(adId);
          if (hasOldId) {
            if (!pagerAdapter.containsAd(adItemState)) {
              pagerAdapter.insertAd(currentPage + 1, adItemState);
            }
            AdCacheManager.getInstance().remove(oldId);
          } else {
            pagerAdapter.insertAd(currentPage + 1, adItemState);
          }
        }
      }

      @Override
      public void onAdFailed(String s) {
        // Removes the adapter's ad and its cache entry only if an ad was placed before; adId
        // itself is kept.
        loadingCategory = false;
        if (!TextUtils.isEmpty(adId)) {
          pagerAdapter.removeAd();
          AdCacheManager.getInstance().remove(adId);
        }
      }

      @Override
      public void onAdClicked(String s) {

      }

      @Override
      public void onAdClosed(String s) {

      }
    });
    adLoader.load(builder);
  }

  /**
   * Destroys the loader and removes the current ad's cache entry.
   */
  private void releaseAdLoader() {
    if (adLoader != null) {
      adLoader.destroy();
      adLoader = null;
    }
    AdCacheManager.getInstance().remove(adId);
  }

  /**
   * Received on the main thread while the activity is resumed. An event naming this category marks
   * the bean not installed and redraws the download controls. Any other event checks the category
   * store again and switches to the apply state if the store now holds this category.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void refreshFilterCategory(FilterApplyEvent event) {
    if (currentBean != null) {
      if (!TextUtils.isEmpty(event.filterCategoryId) && categoryId.equals(event.filterCategoryId)) {
        currentBean.setInstall(false);
        updateDownloadButtons();
      } else if (isInstalled(categoryId)) {
        currentBean.setInstall(true);
        showApplyState();
      }
    }
  }

  private void showApplyState() {
    mBottomIcon.setImageResource(R.drawable.store_icon_apply);
    mDownloadBtn.setVisibility(View.VISIBLE);
    mProgressView.setVisibility(View.GONE);
    mWatchADBtn.setVisibility(View.GONE);
  }

  /**
   * When adRequired is set, shows the watch-ad button styled by whether the filter is Play-hosted.
   * For a Play-hosted filter, shows the apply state if it is installed, otherwise the reset
   * watch-ad button. For any other filter, shows the download button with the download icon.
   */
  private void updateDownloadButtons() {
    if (adRequired) {
      mWatchADBtn.setVideoADType(currentBean.isDownloadOnGP());
      mWatchADBtn.setVisibility(View.VISIBLE);
      mDownloadBtn.setVisibility(View.GONE);
      mProgressView.setVisibility(View.GONE);
    } else {
      if (currentBean.isDownloadOnGP()) {
        if (currentBean.isInstall()) {
          showApplyState();
        } else {
          mWatchADBtn.resetState();
          mWatchADBtn.setVisibility(View.VISIBLE);
          mDownloadBtn.setVisibility(View.GONE);
          mProgressView.setVisibility(View.GONE);
        }
      } else {
        mBottomIcon.setImageResource(R.drawable.store_icon_download);
        mDownloadBtn.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);
        mWatchADBtn.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Static, with a weak reference to the activity, so the DownloadManager's listener does not keep
   * a closed screen alive. getPkgName returns the category id, not a package name.
   */
  public static class DownloadCallback implements DownloadListener {
    private String categoryId;
    private WeakReference<CategoryDetailActivity> activityRef;
    private String activityClassName;

    public DownloadCallback(String categoryId, CategoryDetailActivity activity) {
      this.categoryId = categoryId;
      this.activityRef = new WeakReference<>(activity);
      this.activityClassName = activity.getClass().getCanonicalName();
    }

    @Override
    public String getPkgName() {
      return categoryId;
    }

    @Override
    public void onProgress(final String categoryId, final int progress) {
      // Ignores other categories and a finished or collected activity, then moves to the UI thread
      // to call updateProgress.
      if (!TextUtils.isEmpty(categoryId) && this.categoryId.equals(categoryId)) {
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
          activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              activityRef.get().updateProgress(progress);
            }
          });
        }
      }
    }

    @Override
    public void onFailed(String categoryId) {
      // Same checks as onProgress, then shows the failure toast on the UI thread.
      if (!TextUtils.isEmpty(categoryId)
          && this.categoryId.equals(categoryId)) {
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
          activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              activityRef.get().showDownloadFailedToast();
            }
          });
        }
      }
    }
  }
}
