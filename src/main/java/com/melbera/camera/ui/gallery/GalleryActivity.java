/*
 * Hosts a two-page media browser, an album grid at index 0 and a folder list at index 1, which can
 * also act as a picker that collects media for collage, template, screen-lock and editing flows.
 * parseIntent turns the intent action into launchType, which the is*Mode predicates and
 * getPickMode read; bindViews depends on it already being set. Fragments report selection through
 * itemCheckListener and ask for reloads through pageRefreshListener, while currentTab, selectMode
 * and the selectedBitmaps/selectedItems pair are state shared across the handlers. Picked media
 * become removable chips in a scrolling strip. The next button passes selectedBitmaps to
 * CollageActivity, and this activity finishes when that returns RESULT_OK.
 */
package com.melbera.camera.ui.gallery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.ui.widget.ripple.RippleTextView;
import com.melbera.camera.R;
import com.melbera.camera.app.XActivity;
import com.melbera.camera.gallery.common.GalleryItem;
import com.melbera.camera.model.BitmapBean;
import com.melbera.camera.model.ThumbnailBean;
import com.melbera.camera.ui.collage.CollageActivity;
import com.melbera.camera.ui.main.MainActivity;

import defaultpackage.AlbumFragment;
import defaultpackage.AppContextHolder;
import defaultpackage.AppPreferences;
import defaultpackage.Analytics;
import defaultpackage.BaseFragment;
import defaultpackage.CacheManager;
import defaultpackage.CalendarDate;
import defaultpackage.FolderFragment;
import defaultpackage.GalleryPagerAdapter;
import defaultpackage.GuideDialog;
import defaultpackage.MediaThumbnailLoader;
import defaultpackage.IntentActions;
import defaultpackage.MimeTypeUtils;
import defaultpackage.OnItemCheckListener;
import defaultpackage.OverlayPermissionHelper;
import defaultpackage.PageRefreshListener;
import defaultpackage.PopupDialog;
import defaultpackage.ScreenSize;
import defaultpackage.SectionHeaderItem;
import defaultpackage.FontUtils;
import defaultpackage.ZoomTransitionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pages are stored in a fixed order, AlbumFragment at 0 and FolderFragment at 1. Many methods cast
 * pages.get(0) and pages.get(1) to those types, so reordering the list in bindViews breaks them.
 */
public class GalleryActivity extends XActivity {
  // 当前页的索引
  private int currentTab = 0;
  // 最多可选的数量
  public int maxCount = 15;
  // 最多可选的视频数量
  public int maxVideoCount = 4;
  // 分组标题
  private String todayLabel = todayText;
  private String yesterdayLabel = yesterdayText;
  private String thisMonthLabel = thisMonthText;
  //选择模式
  private boolean selectMode = false;
  // 启动GalleryActivity的类型
  private int launchType = 0;
  // 选择的媒体类型。
  private String mimeType = null;

  /**
   * Set by fragments through onPositionChanged and subtracted from checkedCount in
   * getCheckedCount.
   */
  private int scrollOffset = 0;
  // 当前已经选中事件数
  private int checkedCount = 0;
  // 是否需要获取存储权限，没有权限时，弹框获取存储权限
  private boolean needStoragePermission = false;
  // 创建几个Fragment显示界面
  private ArrayList<BaseFragment> pages;
  // 当前的PageAdapter
  private GalleryPagerAdapter pagerAdapter;
  // 带有拖动效果的分页容器
  private GalleryViewPager viewPager;
  /**
   * Kept as a field so switchTab can call scrollToPage and move the tab indicator directly.
   */
  private PageChangeListener pageListener;
  // 标题
  private TextView titleText;
  // 返回按钮
  private ImageView backButton;
  // 创建界面默认状态的topPanel
  private View topPanel;
  // 拍照按钮
  private ImageView photoButton;
  // 选择图片时的顶部横幅
  private View selectBanner;
  // 选择图片时显示的顶部排列
  private View checkedTopPanel;
  // 取消按钮
  private ImageView cancelButton;
  // 包含“已选”标题的view
  private View numLayout;
  // "已选"的数目
  private TextView numText;
  // 上标，显示在num之后
  private ImageView superscriptView;
  // 分享按钮
  private ImageView shareButton;
  // 删除按钮
  private ImageView deleteButton;
  // 选择图片
  private LinearLayout selectLayout;
  // 选择图片行下的界面line
  private View bottomLine;
  // 显示已选图片的滚动组件
  private HorizontalScrollView thumbnailScroll;
  // 滚动组件中的内部线性界面
  private LinearLayout thumbnailLayout;
  // "请选择..."提示标签
  private TextView selectTipsText;
  // 下一步按钮
  private RippleTextView selectNextButton;
  // 删除全部按钮
  private RippleTextView deleteAllButton;
  // 手机相册文字
  private TextView myAlbumText;
  // 其他相册文字
  private TextView otherAlbumText;
  // 滑动效果的横线
  private View lineLayout;
  // 顶部的分割线
  private View bannerLine;
  // 已选择的图片
  private ArrayList<BitmapBean> selectedBitmaps;
  // "包容"一切的RelativeLayout
  private RelativeLayout contentLayout;
  // onStart时若仍在显示则关闭的对话框
  private PopupDialog dialog;
  /**
   * Like dialog, dismissed in onStart if it is still showing.
   */
  private PopupDialog secondaryDialog;
  // 首次进入拼图选择时显示的引导对话框
  private GuideDialog guideDialog;
  /**
   * True only when the launch intent carries with_data and a non-null data extra; bindViews then
   * puts that one item into initialThumbnails.
   */
  private boolean hasData;
  private ArrayList<ThumbnailBean> initialThumbnails;

  /**
   * Label colours for the active and the inactive tab, read once in bindViews and applied by
   * updateTitleForTab.
   */
  private int selectedTextColor;
  private int textColor;
  /**
   * Set only for collage launches. A non-null category makes the next button open CollageActivity
   * with this background.
   */
  private String backgroundCategory;
  private String backgroundItemName;
  /**
   * templatePackage and imageNum come from template launches. An empty package sends the selection
   * down the plain collage path; otherwise the selection is padded to imageNum before the template
   * opens.
   */
  private String templatePackage;
  private int imageNum;
  /**
   * The sticker and filter extras are only stored here and handed out through their getters.
   */
  private String stickerPackage;
  private String gifTitle;
  private String filterPackage;
  private String filterCategoryId;

  /**
   * Created on the first startItemTransition and reused after that.
   */
  private ZoomTransitionHelper zoomHelper;

  /**
   * Callbacks that fragments use to request reloads. Index 1 is the folder page, which is why
   * refreshPage casts it to FolderFragment.
   */
  private PageRefreshListener pageRefreshListener = new PageRefreshListener() {
    @Override
    public void onTabRefresh(int position) {
      // Only the visible tab is rebuilt; requests for a hidden tab are ignored.
      if (position == currentTab) {
        switchTab(currentTab);
      }
    }

    @Override
    public void refreshPage(int position) {
      // In folder view mode 1 the folder page reloads its folders with a true flag. Otherwise, as
      // with the album page, the page is only made selectable again.
      if (position == 1) {
        FolderFragment page = (FolderFragment) pages.get(1);
        if (page.getViewMode() == 1) {
          page.reloadFolders(true);
        } else {
          page.setSelectable(true);
        }
      } else {
        pages.get(position).setSelectable(true);
      }
    }
  };

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Both calls share one try block, so a throw from clearCache skips the unregister.
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
    // and the catch keeps either failure out of onDestroy.
    try {
      CacheManager.getInstance().clearCache();
      unregisterReceiver(refreshReceiver);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    ButterKnife.unbind(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passing null instead of savedInstanceState means the framework restores no saved fragment or
    // view state. After a recreation, bindViews builds the pages fresh.
    super.onCreate(null);
    setContentView(R.layout.activity_gallery);
    ButterKnife.bind(this);

    // Order matters. parseIntent sets launchType, maxCount and selectedBitmaps, which bindViews
    // reads. loadIntentUris needs the views and the list that bindViews prepares before it adds
    // chips.
    parseIntent();
    bindViews();
    loadIntentUris();
    // The receiver listens for both actions, but only action_refresh_gallery leads to a reload.
    IntentFilter filter = new IntentFilter();
    filter.addAction(IntentActions.ACTION_BROADCAST);
    filter.addAction("action_refresh_gallery");
    registerReceiver(refreshReceiver, filter);

    // The collage guide shows once, tracked in AppPreferences. The flag is saved before the dialog
    // appears, so the guide will not return even if it is dismissed at once.
    if (isCollageSelectMode()) {
      if (!AppPreferences.isCollageGuideShown()) {
        AppPreferences.setCollageGuideShown(true);
        guideDialog = new GuideDialog(GalleryActivity.this, R.string.guide_collage_title,
            R.string.guide_collage_content, R.string.got_it, R.drawable.guide_collage,
            "104", null);
        guideDialog.show();
      }
    }
    // Runs after the pages exist, since a later grant in onRequestPermissionsResult refreshes
    // every page.
    checkStoragePermission();
  }

  private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The combined test reduces to the action being action_refresh_gallery. In that case both
      // pages are refreshed through pageRefreshListener.
      if (!intent.getAction().equals(IntentActions.ACTION_BROADCAST)
          && intent.getAction().equals("action_refresh_gallery")) {
        pageRefreshListener.refreshPage(0);
        pageRefreshListener.refreshPage(1);
      }
    }
  };

  /**
   * Only screen-lock launches preload the URI_ARRAY extra as selected chips.
   */
  private void loadIntentUris() {
    if (isScreenLockMode()) { //锁屏背景模式下，加载传入的图片
      Intent intent = getIntent();
      final ArrayList<Uri> uris = intent.getParcelableArrayListExtra("com.melbera.camera.extra.URI_ARRAY");
      if (uris != null && uris.size() > 0) {
        // Each URI is converted to a BitmapBean on a background thread. Non-null results are
        // posted one by one to the UI thread, because addSelectedThumbnail touches views. They
        // pass through canAddSelection like manual picks, and filter false skips the duplicate
        // check.
        Thread thread = new Thread() {
          @Override
          public void run() {
            super.run();
            for (Uri uri : uris) {
              final BitmapBean bean = ScreenSize.getBitmapBean(AppContextHolder.getContext(), uri);
              if (bean != null) {
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    addSelectedThumbnail(new ThumbnailBean(bean.thumbnailPath, bean.originalPath, true, bean.path,
                        bean.duration, bean.type), false, currentTab);
                  }
                });
              }
            }

          }
        };
        thread.start();
      }
    }
  }

  public String getPickMode() {
    String pickMode = "0";
    if (isAnyPickMode()) {
      if (isPipEditMode()) {
        pickMode = "1";
      } else if (isChangeCollageMode()) {
        pickMode = "4";
      } else if (isPickToEditMode() || isPublishMode()) {
        pickMode = Build.VERSION.SDK_INT < 18 ? "1" : "3";
      } else if (isBeautyEditMode()) {
        pickMode = "1";
      } else if (isCollageSelectMode()) {
        pickMode = "0";
      } else if (isTemplateSelectMode()) {
        pickMode = "1";
      } else {
        //其他情况根据mimeType来判断
        String mimeType = getMimeType();
        if (!TextUtils.isEmpty(mimeType)) {
          // Wildcard types are matched case-insensitively. A concrete type is tested through its
          // extension, so image/jpeg yields "1" if MimeTypeUtils maps it to an image extension.
          if (mimeType.equalsIgnoreCase("image/*") || MimeTypeUtils.isImageExtension(MimeTypeUtils.toExtension(mimeType))) {
            pickMode = "1";
          } else if (mimeType.equalsIgnoreCase("video/*") || MimeTypeUtils.isVideoExtension(MimeTypeUtils.toExtension
              (mimeType))) {
            pickMode = "2";
          }
        }
      }
    }
    return pickMode;
  }

  public String getMimeType() {
    return mimeType;
  }

  /**
   * 是否以选择模式进入。
   */
  public boolean isAnyPickMode() {
    // Covers every launch type from 1 to 13; only type 0, which is set for unknown actions, counts
    // as plain browsing.
    return ((launchType == 2) ||
        (launchType == 1) ||
        (launchType == 3) ||
        (launchType == 4) ||
        (launchType == 5) ||
        (launchType == 6) ||
        (launchType == 7) ||
        (launchType == 8) ||
        (launchType == 9) ||
        (launchType == 12) ||
        (launchType == 10) ||
        (launchType == 11) ||
        (launchType == 13));
  }

  public boolean isEditAndShareMode() {
    return (launchType == 3);
  }

  public boolean isPickToEditMode() {
    return launchType == 6;
  }

  public boolean isPipEditMode() {
    return launchType == 10;
  }

  public boolean isBeautyEditMode() {
    return launchType == 11;
  }

  public boolean isPublishMode() {
    return launchType == 7;
  }

  public boolean isCollageSelectMode() {
    return (launchType == 4);
  }

  public boolean isTemplateSelectMode() {
    return (launchType == 13);
  }

  public boolean isChangeCollageMode() {
    return (launchType == 5);
  }

  public boolean isScreenLockMode() {
    return launchType == 8;
  }

  public boolean isStickerMode() {
    return launchType == 9;
  }

  public boolean isFilterMode() {
    return launchType == 12;
  }

  /**
   * Each recognised action fixes launchType, and only some branches copy the intent type. Only
   * collage, template and screen-lock launches create selectedBitmaps, the list that the selection
   * strip and the next button work on.
   */
  private void parseIntent() {
    Intent intent = getIntent();
    String action = intent.getAction();
    if (Intent.ACTION_GET_CONTENT.equals(action)) {
      launchType = 2;
      mimeType = intent.getType();
      getPickMode();
    } else if (Intent.ACTION_PICK.equals(action)) {
      launchType = 1;
      mimeType = intent.getType();
      getPickMode();
    } else if ("com.melbera.camera.action.IMAGE_PICK_TO_EDIT_AND_SHARE".equals(action)) {
      launchType = 3;
      mimeType = intent.getType();
      getPickMode();
    } else if ("com.melbera.camera.action.SELECT_IMAGE_TO_COLLAGE".equals(action)) {
      launchType = 4;
      backgroundCategory = intent.getStringExtra("com.melbera.camera.extra.EXTRA_BACKGROUND_CATEGORY_NAME");
      backgroundItemName = intent.getStringExtra("com.melbera.camera.extra.EXTRA_BACKGROUND_ITEM_NAME");
      mimeType = intent.getType();
      selectedBitmaps = new ArrayList<BitmapBean>();
    } else if ("com.melbera.camera.action.SELECT_IMAGE_TO_TEMPLATE".equals(action)) {
      launchType = 13;
      mimeType = intent.getType();
      templatePackage = intent.getStringExtra("com.melbera.camera.extra.PACKAGE_NAME");
      imageNum = intent.getIntExtra("com.melbera.camera.extra.IMAGE_NUM", 0);
      // A missing or zero IMAGE_NUM keeps the defaults of 15 items and 4 videos. For example,
      // IMAGE_NUM 3 limits both the total and the videos to 3.
      if (imageNum > 0) {
        maxCount = imageNum;
        maxVideoCount = imageNum;
      }
      selectedBitmaps = new ArrayList<BitmapBean>();
    } else if ("com.melbera.camera.action.SELECT_SCREEN_LOCK_BG".equals(action)) {
      launchType = 8;
      mimeType = intent.getType();
      selectedBitmaps = new ArrayList<BitmapBean>();
    } else if ("com.melbera.camera.action.CHANGE_IMAGE_TO_COLLAGE".equals(action)) {
      launchType = 5;
      mimeType = intent.getType();
    } else if ("com.melbera.camera.action.PICK_TO_EDIT".equals(action)) {
      launchType = 6;
    } else if ("com.melbera.camera.action.PICK_TO_EDIT_AND_PUBLISH".equals(action)) {
      launchType = 7;
    } else if ("com.melbera.camera.action.PICK_TO_ADD_STICKER_EDIT".equals(action)) {
      launchType = 9;
      mimeType = intent.getType();
      stickerPackage = intent.getStringExtra("com.melbera.camera.extra.PACKAGE_NAME");
      gifTitle = intent.getStringExtra("com.melbera.camera.extra.GIF_TITLE");
    } else if ("com.melbera.camera.action.PICK_TO_APPLY_FILTER".equals(action)) {
      launchType = 12;
      mimeType = intent.getType();
      filterPackage = intent.getStringExtra("com.melbera.camera.extra.PACKAGE_NAME");
      filterCategoryId = intent.getStringExtra("com.melbera.camera.extra.CATEGORY_ID");
    } else if ("com.melbera.camera.action.PICK_TO_PIP_EDIT".equals(action)) {
      launchType = 10;
    } else if ("com.melbera.camera.action.PICK_TO_BEAUTY_EDIT".equals(action)) {
      launchType = 11;
    } else {
      // Unknown actions, including a null action, fall back to plain browsing with no type filter.
      launchType = 0;
      mimeType = null;
    }
  }

  private void bindViews() {
    contentLayout = (RelativeLayout) findViewById(R.id.content);

    viewPager = (GalleryViewPager) findViewById(R.id.viewpager);

    titleText = (TextView) findViewById(R.id.title);

    backButton = (ImageView) findViewById(R.id.back);

    topPanel = findViewById(R.id.top_panel);

    photoButton = (ImageView) findViewById(R.id.photo_bt);
    // The camera shortcut is shown only for plain browsing, launchType 0.
    if (launchType != 0) {
      photoButton.setVisibility(View.INVISIBLE);
    }

    selectBanner = findViewById(R.id.select_banner);

    checkedTopPanel = findViewById(R.id.checked_top_panel);

    cancelButton = (ImageView) findViewById(R.id.cancel);

    numLayout = findViewById(R.id.num_layout);

    numText = (TextView) findViewById(R.id.num);

    superscriptView = (ImageView) findViewById(R.id.superscript);

    // 分享按钮
    shareButton = (ImageView) findViewById(R.id.share);

    // 删除按钮
    deleteButton = (ImageView) findViewById(R.id.delete);

    //选择图片布局
    selectLayout = (LinearLayout) findViewById(R.id.select_layout);

    //界面分隔线
    bottomLine = findViewById(R.id.line_bottom);

    //滚动界面
    thumbnailScroll = (HorizontalScrollView) findViewById(R.id.scrollView);

    //滚动界面中的布局
    thumbnailLayout = (LinearLayout) findViewById(R.id.scrollView_layout);

    //请选择..提示
    selectTipsText = (TextView) findViewById(R.id.select_tips);

    //下一步按钮
    selectNextButton = (RippleTextView) findViewById(R.id.select_next);
    FontUtils.applyBoldFont(selectNextButton);

    // Only these three modes show the selection strip. The tip is filled with maxCount and 0
    // picked, and the singular string is used when only one item is allowed.
    if (isCollageSelectMode() || isScreenLockMode() || isTemplateSelectMode()) {
      selectLayout.setVisibility(View.VISIBLE);
      bottomLine.setVisibility(View.VISIBLE);
      if (maxCount == 1) {
        selectTipsText.setText(getString(R.string.select_bitmap_one,
            maxCount, 0));
      } else {
        selectTipsText.setText(getString(R.string.select_bitmap,
            maxCount, 0));
      }
      if (isScreenLockMode()) {
        selectNextButton.setText(R.string.set_custom_lock_background);
      }
    }

    deleteAllButton = (RippleTextView) findViewById(R.id.select_delete_all);
    FontUtils.applyBoldFont(deleteAllButton);

    myAlbumText = (TextView) findViewById(R.id.my_album);
    otherAlbumText = (TextView) findViewById(R.id.other_album);
    lineLayout = findViewById(R.id.line_layout);
    bannerLine = findViewById(R.id.gallery_baner_line);

    // Created while currentTab is still 0, so the listener's initial page, direction and
    // lastOffset follow tab 0 regardless of the type extra read below.
    pageListener = new PageChangeListener();
    viewPager.setOnPageChangeListener(pageListener);
    selectedTextColor = getResources().getColor(R.color.gallery_select_banner_selected_text_color);
    textColor = getResources().getColor(R.color.gallery_select_banner_text_color);

    pages = new ArrayList<BaseFragment>();
    pages.add(new AlbumFragment(itemCheckListener, pageRefreshListener));
    pages.add(new FolderFragment(itemCheckListener, pageRefreshListener));
    pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), pages);
    // Keeps every page alive: with two pages the limit is 1, so neither fragment is destroyed
    // while the other is shown.
    viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setCanScroll(true);

    Intent intent = getIntent();
    // The starting tab comes from the type extra, but the pager itself is not moved here;
    // refreshTitle below only updates the title and tab colours for it.
    currentTab = intent.getIntExtra("type", 0);
    hasData = intent.getBooleanExtra("with_data", false);
    if (hasData) {
      initialThumbnails = new ArrayList<ThumbnailBean>(1);
      BitmapBean bean = intent.getParcelableExtra("data");
      if (bean != null) {
        ThumbnailBean thumbnailBean = new ThumbnailBean();

        thumbnailBean.setPath(bean.path);
        thumbnailBean.setType(bean.type);
        thumbnailBean.setOriginalPath(bean.originalPath);
        thumbnailBean.setDuration(bean.duration);
        thumbnailBean.setThumbnailPath(bean.thumbnailPath);
        initialThumbnails.add(thumbnailBean);
      } else {
        // A with_data launch without a data bean is treated as having no data.
        hasData = false;
        initialThumbnails = null;
      }
    }
    FontUtils.applyTitleFont(myAlbumText, otherAlbumText, titleText);
    FontUtils.applyFont(numText, selectTipsText);
    refreshTitle();
  }

  @Override
  protected void onNewIntent(final Intent intent) {
    super.onNewIntent(intent);
  }

  /**
   * Toggles select-all on the current page. Selections on both pages are cleared first, then
   * setCurrentSelectMode applies the flipped flag.
   */
  @OnClick(R.id.num_layout)
  void onNumLayoutClicked() {
    resetAllCheckState();
    selectMode = !selectMode;
    setCurrentSelectMode(selectMode);
  }

  @OnClick(R.id.back)
  void onBackBtnClicked() {
    // The page gets the first chance to handle back; the activity closes only when the page
    // returns false.
    if (!pages.get(currentTab).onBackClicked(backButton)) {
      finish();
    }
  }

  @OnClick(R.id.cancel)
  void onCancelBtnClicked() {
    pages.get(currentTab).onCancelClicked(cancelButton);
  }

  @OnClick(R.id.share)
  void onShareBtnClicked() {
    pages.get(currentTab).onShareClicked(shareButton);
  }

  @OnClick(R.id.delete)
  void onDeleteBtnClicked() {
    // Selection state on both pages is cleared before the current page handles the delete.
    resetAllCheckState();
    pages.get(currentTab).onDeleteClicked(deleteButton);
  }

  @OnClick(R.id.my_album)
  void onAlbumBtnClicked() {
    if (currentTab != 0) {
      switchTab(0);
    }
  }

  /**
   * Opens the camera page of MainActivity, reusing an existing instance through CLEAR_TOP and
   * SINGLE_TOP. Both pages are then marked for reload through refreshPage.
   */
  @OnClick(R.id.photo_bt)
  void onPhotoBtnClicked() {
    Intent intent = new Intent(this, MainActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
        | Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("com.melbera.camera.extra.PAGE", 0);
    startActivity(intent);
    pageRefreshListener.refreshPage(0);
    pageRefreshListener.refreshPage(1);
    overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
  }

  @OnClick(R.id.other_album)
  void onOtherAlbumBtnClicked() {
    if (currentTab != 1) {
      resetAllCheckState();
      switchTab(1);
    }
  }

  @OnClick(R.id.select_next)
  void onSelectNextBtnClicked() {
    // At least one pick is required. The template branch is checked before the single-video rule,
    // so a template may start from a single video.
    if (selectedBitmaps.size() > 0) {
      //模板模式：选择数量不足时用最后一张补齐
      if (isTemplateSelectMode()) {
        if (TextUtils.isEmpty(templatePackage)) {
          CollageActivity.startForResult(GalleryActivity.this, selectedBitmaps, 108);
        } else {
          if (selectedBitmaps.size() == imageNum) {
            CollageActivity.startWithTemplatePkg(GalleryActivity.this, selectedBitmaps, templatePackage, 108);
          } else {
            // Short template selections are padded by repeating the last pick: imageNum 4 with
            // picks [A, B] sends [A, B, B, B]. Request code 108 makes onActivityResult finish this
            // activity on RESULT_OK.
            BitmapBean lastBean = selectedBitmaps.get(selectedBitmaps.size() - 1);
            ArrayList<BitmapBean> fills = new ArrayList<BitmapBean>(imageNum);
            fills.addAll(selectedBitmaps);
            for (int i = selectedBitmaps.size(); i < imageNum; i++) {
              fills.add(lastBean);
            }
            CollageActivity.startWithTemplatePkg(GalleryActivity.this, fills, templatePackage, 108);
          }
        }
      } else if (selectedBitmaps.size() == 1 && (selectedBitmaps.get(0).type == 4
          || selectedBitmaps.get(0).type == 1)) {
        Toast.makeText(GalleryActivity.this, R.string.at_least_two_video, Toast.LENGTH_SHORT).show();
        return;
      } else {
        // Collage results use request code 106. The background variant is used only when the
        // launch supplied a category.
        if (backgroundCategory != null) {
          CollageActivity.startWithBackground(GalleryActivity.this, selectedBitmaps, backgroundCategory, backgroundItemName, 106);
        } else {
          CollageActivity.startForResult(GalleryActivity.this, selectedBitmaps, 106);
        }
      }
    } else {
      Toast.makeText(this, R.string.at_least_one, Toast.LENGTH_SHORT).show();
    }
  }

  @OnClick(R.id.select_delete_all)
  void onSelectDeleteAllBtnClick() {
    // Clears every chip and pick. selectedItems cannot be null here, because any entry in
    // selectedBitmaps was added by addSelectedThumbnail, which creates that list. Each recorded
    // thumbnail's select count is set to 0, and both page adapters redraw.
    if (selectedBitmaps.size() > 0) {
      selectedBitmaps.clear();
      thumbnailLayout.removeAllViews();
      if (maxCount == 1) {
        selectTipsText.setText(getString(R.string.select_bitmap_one,
            maxCount, selectedBitmaps.size()));
      } else {
        selectTipsText.setText(getString(R.string.select_bitmap,
            maxCount, selectedBitmaps.size()));
      }

      deleteAllButton.setVisibility(View.GONE);
      for (SelectedItem selectedItem : selectedItems) {
        selectedItem.thumbnail.setSelectCount(0);
      }

      if (pages != null && pages.get(0) != null && pages.get(0).getAdapter() != null) {
        pages.get(0).getAdapter().notifyDataSetChanged();
      }

      if (pages != null && pages.get(1) != null && pages.get(1).getAdapter() != null) {
        pages.get(1).getAdapter().notifyDataSetChanged();
      }
    }
  }

  /**
   * Relies on the fixed page order, and clears selection on both pages whichever tab is current.
   */
  private void resetAllCheckState() {
    ((AlbumFragment) pages.get(0)).resetSelection();
    ((FolderFragment) pages.get(1)).clearSelection();
  }

  /**
   * Scrolls the folder list back to its first row.
   */
  private void resetOtherAlbumScroll() {
    ((FolderFragment) pages.get(1)).folderList.setSelectionFromTop(0, -1);
  }

  /**
   * Leaves select mode both for the activity flag and for the given adapter; exitFolderSelectMode
   * does the same for a folder adapter.
   */
  public void exitListGridSelectMode(ListGridAdapter adapter) {
    selectMode = false;
    adapter.setSelectionMode(false);
  }

  public void exitFolderSelectMode(FolderListAdapter adapter) {
    selectMode = false;
    adapter.setSelectionMode(false);
  }

  /**
   * The folder page handles the mode itself. On the album page the flag is passed to the adapter's
   * selectAll.
   */
  private void setCurrentSelectMode(boolean isSelectMode) {
    if (currentTab == 1) {
      ((FolderFragment) pages.get(1)).setSelectMode(isSelectMode);
    } else {
      ListGridAdapter adapter = pages.get(currentTab).getAdapter();
      if (adapter != null) {
        adapter.selectAll(isSelectMode);
      }
    }
  }

  /**
   * 处理选中状态变化，刷新顶部面板和按钮状态。
   */
  private OnItemCheckListener itemCheckListener = new OnItemCheckListener() {
    @Override
    public void onCheckPanelToggle(boolean showCheckPanel) {
      // Swaps the normal title bar for the selection bar. The normal bar is hidden with INVISIBLE,
      // so it keeps its space, while the selection bar is removed with GONE.
      if (showCheckPanel) {
        topPanel.setVisibility(View.INVISIBLE);
        checkedTopPanel.setVisibility(View.VISIBLE);
      } else {
        topPanel.setVisibility(View.VISIBLE);
        checkedTopPanel.setVisibility(View.GONE);
      }
    }

    @Override
    public void onPositionChanged(boolean show, int position) {
      scrollOffset = position;
    }

    @Override
    public void onCheckedCountChanged(boolean show, int checkedCount) {
      GalleryActivity.this.checkedCount = checkedCount;
      // The counter shows picks over the page total, for example "3/120".
      numText.setText(checkedCount + "/" + pages.get(currentTab).getTotalCount());
      // On the album page, zero picks dims and disables share and delete and ends select mode. On
      // the folder page the rules depend on the view mode: in mode 1 both buttons follow the
      // count, in mode 0 only delete does, and zero picks resets the page's selection.
      if (currentTab == 0) {
        if (checkedCount == 0) {
          shareButton.setAlpha(0.6f);
          shareButton.setEnabled(false);
          deleteButton.setAlpha(0.6f);
          deleteButton.setEnabled(false);
          ListGridAdapter adapter = pages.get(currentTab).getAdapter();
          if (adapter != null) {
            exitListGridSelectMode(adapter);
          }
        } else {
          shareButton.setAlpha(1.0f);
          deleteButton.setAlpha(1.0f);
          shareButton.setEnabled(true);
          deleteButton.setEnabled(true);
        }
      } else if (currentTab == 1) {
        FolderFragment page = (FolderFragment) pages.get(currentTab);
        if (page.getViewMode() == 1) {
          if (checkedCount == 0) {
            shareButton.setAlpha(0.6f);
            shareButton.setEnabled(false);
            deleteButton.setAlpha(0.6f);
            deleteButton.setEnabled(false);
            page.resetSelection();
          } else {
            shareButton.setAlpha(1.0f);
            deleteButton.setAlpha(1.0f);
            shareButton.setEnabled(true);
            deleteButton.setEnabled(true);
          }
        } else {
          if (checkedCount == 0) {
            deleteButton.setAlpha(0.6f);
            deleteButton.setEnabled(false);
            page.resetSelection();
          } else {
            deleteButton.setAlpha(1.0f);
            deleteButton.setEnabled(true);
          }
        }
      }
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
      // Lets fragments keep selectMode in step, so the next num-layout toggle flips from the right
      // value.
      GalleryActivity.this.selectMode = selectMode;
    }
  };

  @Override
  protected void onStart() {
    super.onStart();
    // Labels are re-read from resources on every start. The static copies are updated too, because
    // groupThumbnailsByDate uses them as mapping keys and header text.
    todayLabel = getString(R.string.today);
    yesterdayLabel = getString(R.string.yesterday);
    thisMonthLabel = getString(R.string.this_month);
    todayText = todayLabel;
    yesterdayText = yesterdayLabel;
    thisMonthText = thisMonthLabel;
    // Only the visible page refreshes here; the stored dialogs are then dismissed if they are
    // still showing.
    pages.get(currentTab).refreshOnStart();

    if (dialog != null) {
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
    }
    if (secondaryDialog != null) {
      if (secondaryDialog.isShowing()) {
        secondaryDialog.dismiss();
      }
    }
  }

  /**
   * Request code 101 routes the result back to the current page in onActivityResult.
   */
  public void openThumbnail(ThumbnailBean thumbnail) {
    pages.get(currentTab).pickThumbnail(thumbnail, 101);
  }

  /**
   * Leaves select mode, resets the folder page and its scroll, and moves the indicator. It then
   * sets currentTab before setCurrentItem, so onPageSelected sees no change and does not repeat
   * the work. Positions other than 0 and 1 only run the reset steps.
   */
  public void switchTab(int position) {
    ListGridAdapter adapter = pages.get(currentTab).getAdapter();
    if (adapter != null) {
      exitListGridSelectMode(adapter);
    }
    ((FolderFragment) pages.get(1)).resetSelection();
    resetOtherAlbumScroll();
    pageListener.scrollToPage(position);
    if (position == 0) {
      currentTab = 0;
      viewPager.setCurrentItem(currentTab, false);
      pages.get(currentTab).refresh();
      updateTitleForTab(position);
    } else if (position == 1) {
      currentTab = 1;
      viewPager.setCurrentItem(currentTab, false);
      pages.get(currentTab).refresh();
      updateTitleForTab(position);
    }
  }

  /**
   * Variant used for swipes: the pager has already moved, so this skips setCurrentItem and
   * scrollToPage, and the indicator settles when scrolling goes idle.
   */
  private void selectTabWithoutPaging(int position) {
    ListGridAdapter adapter = pages.get(currentTab).getAdapter();
    if (adapter != null) {
      exitListGridSelectMode(adapter);
    }
    ((FolderFragment) pages.get(1)).resetSelection();
    resetOtherAlbumScroll();
    if (position == 0) {
      currentTab = 0;
      pages.get(currentTab).refresh();
      updateTitleForTab(position);
    } else if (position == 1) {
      currentTab = 1;
      pages.get(currentTab).refresh();
      updateTitleForTab(position);
    }
  }

  /**
   * Drives the underline in lineLayout during swipes. Each tab is half the screen wide, so the
   * indicator moves half of the pixel offset. At width 1080, a drag 540 pixels into the next page
   * scrolls it to -270, and scrollToPage puts it at 0 or -540 for tabs 0 and 1.
   */
  class PageChangeListener implements ViewPager.OnPageChangeListener {
    int page = currentTab;
    boolean dragging = false;
    boolean scrollingRight = currentTab == 0;
    /**
     * lastOffset -1 marks that scrollToPage has just placed the indicator. The next scroll event
     * only records the offset; it neither sets the direction nor moves the line.
     */
    int lastOffset = scrollingRight ? 0 : ScreenSize.width;

    @Override
    public void onPageSelected(int arg0) {
      // Ignored when currentTab already matches, which is the case after switchTab.
      if (arg0 != currentTab) {
        page = arg0;
        selectTabWithoutPaging(page);
      }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
      // 当前的拖动方向
      if (dragging) {
        // Direction is tracked only while the user drags, by comparing the new pixel offset with
        // the previous one.
        if (lastOffset != -1) {
          if (lastOffset > arg2) {
            scrollingRight = false;
          } else if (lastOffset < arg2) {
            scrollingRight = true;
          }
        }
      }

      // An offset of 0 means the pager rests exactly on a page, so the line stays where
      // scrollToPage put it.
      if (lastOffset != -1 && arg2 != 0) {
        if (page == 0) {
          // 从0开始增长
          lineLayout.scrollTo(-arg2 / 2, 0);
        } else if (page == 1) {
          if (scrollingRight) {
            if (arg0 == 0) {
              // 从0开始
              lineLayout.scrollTo(-arg2 / 2, 0);
            } else if (arg0 == 1) {
              // 从 -ScreenSize.width / 2开始增长
              lineLayout.scrollTo(-ScreenSize.width / 2 - arg2 / 2, 0);
            }
          } else {
            if (arg0 == 0) {
              // 从0开始
              lineLayout.scrollTo(-arg2 / 2, 0);
            } else if (arg0 == 1) {
              // 从 -ScreenSize.width / 2开始增长
              lineLayout.scrollTo(-ScreenSize.width / 2 - arg2 / 2, 0);
            }
          }
        } else if (page == 2) {
          // 从 -ScreenSize.width / 2开始增长
          lineLayout.scrollTo(-ScreenSize.width / 2 - arg2 / 2, 0);
        }
      }

      lastOffset = arg2;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
      // dragging is true only in the dragging state; settling counts as not dragging.
      if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
        dragging = true;
      } else {
        dragging = false;
      }
      // When scrolling stops, the indicator snaps to currentTab, which onPageSelected has already
      // updated.
      if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
        scrollToPage(currentTab);
      }
    }

    /**
     * The parameter shadows the outer currentTab; values other than 0 and 1 change nothing.
     */
    public void scrollToPage(int currentTab) {
      if (currentTab == 0) {
        page = 0;
        lineLayout.scrollTo(0, 0);
        lastOffset = -1;
      } else if (currentTab == 1) {
        page = 1;
        lineLayout.scrollTo(-ScreenSize.width / 2, 0);
        lastOffset = -1;
      }
    }
  }

  /**
   * In folder view mode 0 the folder list shows a fixed title and no share button. In mode 1 the
   * title is the open folder's name, and share is shown.
   */
  private void updateTitleForTab(int tabPosition) {
    if (tabPosition == 0) {
      titleText.setText(R.string.gallery);
      shareButton.setVisibility(View.VISIBLE);
      myAlbumText.setTextColor(selectedTextColor);
      otherAlbumText.setTextColor(textColor);
    } else if (tabPosition == 1) {
      FolderFragment folderPage = (FolderFragment) pages.get(1);
      if (folderPage.getViewMode() == 0) {
        titleText.setText(R.string.other_gallery);
        shareButton.setVisibility(View.GONE);
        myAlbumText.setTextColor(textColor);
        otherAlbumText.setTextColor(selectedTextColor);
      } else if (folderPage.getViewMode() == 1) {
        String filesTitle = folderPage.getFolderTitle(folderPage.getCurrentFolderIndex());
        titleText.setText(filesTitle);
        shareButton.setVisibility(View.VISIBLE);
        myAlbumText.setTextColor(textColor);
        otherAlbumText.setTextColor(selectedTextColor);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results for 101 belong to the page that opened the thumbnail, and handling ends there.
    // Results for 106 and 108 with RESULT_OK close the picker after a collage, and 107 with
    // RESULT_OK closes it as well.
    if (requestCode == 101) {
      pages.get(currentTab).onActivityResult(requestCode, resultCode, data);
      return;
    }
    if (requestCode == 106 && resultCode == RESULT_OK) {
      finish();
      return;
    }
    if (requestCode == 108 && resultCode == RESULT_OK) {
      finish();
    }
    if (requestCode == 107 && resultCode == RESULT_OK) {
      finish();
    }
    // Reached when requestPermission returned false in checkStoragePermission. It logs whether the
    // storage permission is now held and clears the flag, so this is logged once.
    if (requestCode == 4008 && needStoragePermission) {
      Analytics.logEvent("permission_gallery","storage_dlg_click", String.valueOf(
          !OverlayPermissionHelper.isDenied("android.permission.WRITE_EXTERNAL_STORAGE")));
      needStoragePermission = false;
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // The page consumes the key first; otherwise the default handling runs.
    if (!pages.get(currentTab).handleKeyUp(keyCode, event)) {
      return super.onKeyUp(keyCode, event);
    }
    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Refreshes the collage guide if it is still on screen when the activity resumes.
    if (guideDialog != null && guideDialog.isShowing()) {
      guideDialog.refresh();
    }
  }

  /**
   * tabIndex 0 shows the folder-list title and hides share. tabIndex 1 shows the name of the
   * folder at folderPosition, with share visible.
   */
  public void updateTitleForPosition(int tabIndex, int folderPosition) {
    if (tabIndex == 0) {
      titleText.setText(R.string.other_gallery);
      shareButton.setVisibility(View.GONE);
    } else if (tabIndex == 1) {
      shareButton.setVisibility(View.VISIBLE);
      FolderFragment page = (FolderFragment) pages.get(1);
      String folderName = page.getFolderTitle(folderPosition);
      titleText.setText(folderName);
    }
  }

  public int getCheckedCount() {
    // Checked count minus the offset reported through onPositionChanged: 5 checked with an offset
    // of 2 gives 3.
    return checkedCount - scrollOffset;
  }

  public int getScrollOffset() {
    return scrollOffset;
  }

  public void refreshTitle() {
    int childCount = thumbnailLayout.getChildCount();
    for (int i = 0; i < childCount; i++) {
    }
    updateTitleForTab(currentTab);
  }

  /**
   * Read through the application context when the class loads, so AppContextHolder must already
   * hold a context. The instance labels start from these values, and onStart overwrites both.
   */
  public static String todayText = AppContextHolder.getContext().getString(R.string.today);
  public static String yesterdayText = AppContextHolder.getContext().getString(R.string.yesterday);
  public static String thisMonthText = AppContextHolder.getContext().getString(R.string.this_month);

  /**
   * 按拍摄日期分组：objects 依次为分组标题和每行最多 numColumns 个缩略图的列表，
   * mappings 记录每个分组的图片数量。
   */
  public ArrayList<Object> groupThumbnailsByDate(ArrayList<ThumbnailBean> thumbnails, HashMap<String, Integer>
      mappings, CalendarDate today, int numColumns) {
    // The result alternates a SectionHeaderItem with one or more row lists. Phases run in a fixed
    // order: today, yesterday, days within the last seven, then whole months. Each phase resumes
    // from the index, count, column, current and sublist left by the previous one. Since a phase
    // never returns to an earlier one, grouping follows the dates only when thumbnails come newest
    // first. An empty list returns an empty result and leaves mappings untouched.
    ArrayList<Object> objects = new ArrayList<Object>();
    int size = thumbnails.size();
    if (size != 0) {
      ThumbnailBean thumbnail = thumbnails.get(0);
      CalendarDate firstDate = new CalendarDate(thumbnail.getDateTaken());
      // The caller's date value is discarded, and the object is reset to now; yesterdayDate is
      // exactly 24 hours earlier.
      today.setTimeInMillis(System.currentTimeMillis());
      CalendarDate yesterdayDate = new CalendarDate(today.getTimeInMillis() - 24 * 60 * 60 * 1000L);

      boolean isToday = false;
      boolean isYesterday = false;
      boolean isWithinWeek = false;
      boolean todayClosed = false;
      // The first thumbnail's date picks the opening header and sets isToday or isWithinWeek,
      // which decide the first phase. A date earlier in the current month gets the shared
      // this-month header; anything older gets its own month-year header.
      if (firstDate.isSameDay(today)) {
        objects.add(new SectionHeaderItem(todayLabel, todayText));
        isToday = true;
      } else if (firstDate.isWithinDays(today, 7)) {
        objects.add(new SectionHeaderItem(firstDate.getWeekLabel()));
        isWithinWeek = true;
      } else if (firstDate.isSameMonth(today)) {
        objects.add(new SectionHeaderItem(thisMonthLabel, thisMonthText));
      } else {
        objects.add(new SectionHeaderItem(firstDate.getMonthYearLabel()));
      }

      ArrayList<ThumbnailBean> sublist = new ArrayList<ThumbnailBean>();
      objects.add(sublist);
      sublist.add(thumbnail);

      // The first thumbnail is already in sublist, so the scan resumes at index 1 with a count of
      // 1 and one filled column.
      int index = 1;
      int count = 1;
      int column = 1;
      CalendarDate current = firstDate;

      // 今天
      if (isToday) {
        while (index < size) {
          CalendarDate date = new CalendarDate(thumbnails.get(index).getDateTaken());
          if (date.isSameDay(today)) {
            // Row wrapping: column counts the items in the current row. With numColumns 3 and four
            // photos from today, items one to three fill the first row. The fourth sees column 3,
            // opens a new row and resets column to 0, which the increment below makes 1. The
            // result is rows [a,b,c] and [d] and a today count of 4.
            if (column < numColumns) {
              sublist.add(thumbnails.get(index));
            } else {
              sublist = new ArrayList<ThumbnailBean>();
              column = 0;
              objects.add(sublist);
              sublist.add(thumbnails.get(index));
            }
            count++;
            index++;
            column++;
            continue;
          }
          // The first item not from today closes the today group with its count, opens the header
          // for its own date and starts a new row. The loop then breaks, so the matching later
          // phase continues from index.
          mappings.put(todayText, count);
          if (date.isSameDay(yesterdayDate)) {
            isYesterday = true;
            objects.add(new SectionHeaderItem(yesterdayLabel, yesterdayText));
          } else if (date.isWithinDays(today, 7)) {
            isWithinWeek = true;
            objects.add(new SectionHeaderItem(date.getWeekLabel()));
          } else if (date.isSameMonth(today)) {
            objects.add(new SectionHeaderItem(thisMonthLabel, thisMonthText));
          } else {
            objects.add(new SectionHeaderItem(date.getMonthYearLabel()));
          }
          sublist = new ArrayList<ThumbnailBean>();
          objects.add(sublist);
          sublist.add(thumbnails.get(index));
          count = 1;
          index++;
          column = 1;
          current = date;
          break;
        }
        // No entry means the loop ran out while still in today, so every thumbnail was taken
        // today. The count is stored here, and todayClosed stops the month phase from running.
        if (mappings.get(todayText) == null) {
          mappings.put(todayText, count);
          todayClosed = true;
          count = 0;
        }
      }

      // 昨天
      boolean yesterdayClosed = false;
      if (isYesterday) {
        while (index < size) {
          CalendarDate date = new CalendarDate(thumbnails.get(index).getDateTaken());
          if (date.isSameDay(yesterdayDate)) {
            if (column < numColumns) {
              sublist.add(thumbnails.get(index));
            } else {
              sublist = new ArrayList<ThumbnailBean>();
              column = 0;
              objects.add(sublist);
              sublist.add(thumbnails.get(index));
            }
            column++;
            count++;
            index++;
            continue;
          }
          // Same close-and-break pattern as the today phase; an item not from yesterday can only
          // open a week, this-month or month-year header here.
          mappings.put(yesterdayText, count);
          if (date.isWithinDays(today, 7)) {
            isWithinWeek = true;
            objects.add(new SectionHeaderItem(date.getWeekLabel()));
          } else if (date.isSameMonth(today)) {
            objects.add(new SectionHeaderItem(thisMonthLabel, thisMonthText));
          } else {
            objects.add(new SectionHeaderItem(date.getMonthYearLabel()));
          }
          sublist = new ArrayList<ThumbnailBean>();
          objects.add(sublist);
          sublist.add(thumbnails.get(index));
          count = 1;
          index++;
          column = 1;
          current = date;
          break;
        }
        // Running out of items inside yesterday stores its count and sets yesterdayClosed, which
        // skips both later phases.
        if (mappings.get(yesterdayText) == null) {
          mappings.put(yesterdayText, count);
          count = 0;
          yesterdayClosed = true;
        }
      }

      // 七天之内，按天分组
      boolean weekClosed = false;
      // Runs only when a week-range header is open and yesterday did not end the list. weekClosed
      // starts true and is cleared only when an item older than seven days breaks out, so true
      // after the loop means the list ended inside the week range.
      if (!yesterdayClosed && isWithinWeek) {
        weekClosed = true;
        while (index < size) {
          CalendarDate date = new CalendarDate(thumbnails.get(index).getDateTaken());
          if (date.isSameDay(current)) {
            if (column < numColumns) {
              sublist.add(thumbnails.get(index));
            } else {
              sublist = new ArrayList<ThumbnailBean>();
              column = 0;
              objects.add(sublist);
              sublist.add(thumbnails.get(index));
            }
            column++;
            count++;
            index++;
            continue;
          }
          // A change of day within the week stores the finished day's count under its week label.
          // The loop then continues with a fresh header and row, so each day in the last seven
          // gets its own group.
          mappings.put(current.getWeekLabel(), count);
          if (date.isWithinDays(today, 7)) {
            objects.add(new SectionHeaderItem(date.getWeekLabel()));
            sublist = new ArrayList<ThumbnailBean>();
            objects.add(sublist);
            sublist.add(thumbnails.get(index));
            column = 1;
            count = 1;
            current = date;
            index++;
            continue;
          }
          if (date.isSameMonth(today)) {
            objects.add(new SectionHeaderItem(thisMonthLabel, thisMonthText));
          } else {
            objects.add(new SectionHeaderItem(date.getMonthYearLabel()));
          }
          sublist = new ArrayList<ThumbnailBean>();
          objects.add(sublist);
          sublist.add(thumbnails.get(index));
          column = 1;
          index++;
          count = 1;
          current = date;
          weekClosed = false;
          break;
        }
        if (weekClosed) {
          mappings.put(current.getWeekLabel(), count);
          column = 0;
          count = 0;
        }
      }

      // 更早的图片按月分组
      if (!todayClosed && !yesterdayClosed && !weekClosed) {
        // Month phase, run unless an earlier phase consumed the whole list. Items in the same
        // month as current extend the rows. A new month stores the old month's count, under
        // thisMonthText when it is the present month, and opens a month-year header. Unlike the
        // other phases, this one advances index and current for every item.
        while (index < size) {
          CalendarDate date = new CalendarDate(thumbnails.get(index).getDateTaken());
          if (date.isSameMonth(current)) {
            if (column < numColumns) {
              sublist.add(thumbnails.get(index));
            } else {
              sublist = new ArrayList<ThumbnailBean>();
              objects.add(sublist);
              sublist.add(thumbnails.get(index));
              column = 0;
            }
            column++;
            count++;
          } else {
            if (current.isSameMonth(today)) {
              mappings.put(thisMonthText, count);
            } else {
              mappings.put(current.getMonthYearLabel(), count);
            }
            objects.add(new SectionHeaderItem(date.getMonthYearLabel()));
            sublist = new ArrayList<ThumbnailBean>();
            objects.add(sublist);
            sublist.add(thumbnails.get(index));
            column = 1;
            count = 1;
          }
          index++;
          current = date;
        }
        // The last open month's count is stored after the loop, because no later item triggers its
        // close.
        if (current.isSameMonth(today)) {
          mappings.put(thisMonthText, count);
        } else {
          mappings.put(current.getMonthYearLabel(), count);
        }
      }
    }
    return objects;
  }

  /**
   * Returns 0 when the extra or the intent is missing.
   */
  public int getTopicId() {
    Intent intent = getIntent();
    return intent != null ? intent.getIntExtra("com.melbera.camera.extra.TOPIC_ID", 0) : 0;
  }

  //选择的不能超过maxCount个
  public void addSelectedThumbnail(ThumbnailBean thumbnail, boolean filter, int page) {
    // canAddSelection refuses picks past maxCount or the video limit, with a toast. With filter
    // true, an equal BitmapBean already in the list is reported as a duplicate and not added.
    if (canAddSelection(thumbnail.getType())) {
      BitmapBean bitmap = new BitmapBean();
      bitmap.path = thumbnail.getPath();
      bitmap.type = thumbnail.getType();
      bitmap.thumbnailPath = thumbnail.getThumbnailPath();
      bitmap.duration = thumbnail.getDuration();
      if (filter && selectedBitmaps.contains(bitmap)) {
        Toast.makeText(AppContextHolder.getContext(), R.string.slecet_duplicate_picture,
            Toast.LENGTH_SHORT).show();
      } else {
        selectedBitmaps.add(bitmap);
        if (maxCount == 1) {
          selectTipsText.setText(getString(R.string.select_bitmap_one,
              maxCount, selectedBitmaps.size()));
        } else {
          selectTipsText.setText(getString(R.string.select_bitmap, maxCount, selectedBitmaps.size()));
        }

        // Each chip is a RelativeLayout tagged with its SelectedItem, so the shared click handler
        // can find what to remove from the view alone.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        if (selectedItems == null) {
          selectedItems = new ArrayList<SelectedItem>();
        }
        SelectedItem selectedItem = new SelectedItem(bitmap, thumbnail, page);
        selectedItems.add(selectedItem);
        relativeLayout.setTag(selectedItem);
        int size = getResources().getDimensionPixelSize(R.dimen.gallery_select_bitmap_size);
        int closeSize = getResources().getDimensionPixelSize(R.dimen.gallery_select_close_size);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(size, size);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is inset by half the close icon size, so the icon, pinned to the top-left,
        // overlaps its corner. A 24-pixel icon shifts the image 12 pixels right and down.
        imageParams.topMargin = closeSize / 2;
        imageParams.leftMargin = closeSize / 2;
        relativeLayout.addView(imageView, imageParams);
        MediaThumbnailLoader.getInstance().displayImage(bitmap.thumbnailPath, bitmap.duration, imageView, true);

        ImageView closeView = new ImageView(this);
        closeView.setTag("close");
        closeView.setImageResource(R.drawable.icon_collage_select_cancle);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        relativeLayout.addView(closeView, closeParams);

        // Tapping the image or the close icon removes the chip. The bean leaves selectedBitmaps,
        // the view leaves the strip and the tip is recounted. The source thumbnail's select count
        // then drops by one before the page it came from redraws.
        View.OnClickListener onClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            RelativeLayout parent = (RelativeLayout) v.getParent();
            SelectedItem selectedItem = (SelectedItem) parent.getTag();
            selectedBitmaps.remove(selectedItem.bitmap);
            thumbnailLayout.removeView(parent);
            if (maxCount == 1) {
              selectTipsText.setText(getString(R.string.select_bitmap_one,
                  maxCount, selectedBitmaps.size()));
            } else {
              selectTipsText.setText(getString(R.string.select_bitmap, maxCount, selectedBitmaps.size()));
            }

            // Delete-all is shown only with two or more picks and is hidden again below that.
            if (selectedBitmaps.size() < 2 && deleteAllButton.getVisibility() == View.VISIBLE) {
              deleteAllButton.setVisibility(View.GONE);
            }
            selectedItem.thumbnail.setSelectCount(selectedItem.thumbnail.getSelectCount() - 1);
            pages.get(selectedItem.position).getAdapter().notifyDataSetChanged();
          }
        };
        imageView.setOnClickListener(onClickListener);
        closeView.setOnClickListener(onClickListener);

        int width = getResources().getDimensionPixelSize(R.dimen.gallery_select_layout_width);
        int height = getResources().getDimensionPixelSize(R.dimen.gallery_select_layout_height);
        LinearLayout.LayoutParams inParams = new LinearLayout.LayoutParams(width, height);
        thumbnailLayout.addView(relativeLayout, inParams);
        // Posted so the scroll runs after the new chip is laid out, keeping the newest chip in
        // view.
        thumbnailLayout.post(new Runnable() {
          @Override
          public void run() {
            thumbnailScroll.fullScroll(View.FOCUS_RIGHT);
          }
        });
        if (selectedBitmaps.size() >= 2 && deleteAllButton.getVisibility() != View.VISIBLE) {
          deleteAllButton.setVisibility(View.VISIBLE);
        }
      }
    }

  }

  /**
   * The total limit is checked first, so a full list reports the total message even for a video.
   * Types 1 and 4 also count against maxVideoCount; for example, with the defaults a fifth video
   * is refused once four are picked.
   */
  public boolean canAddSelection(int mediaType) {
    if (selectedBitmaps.size() >= maxCount) {
      Toast.makeText(AppContextHolder.getContext(),
          getString(R.string.allready_select_nine_bitmap, maxCount), Toast.LENGTH_SHORT).show();
      return false;
    } else if (mediaType == 1 || mediaType == 4) {
      if (countVideos() >= maxVideoCount) {
        Toast.makeText(AppContextHolder.getContext(), R.string.collage_video_max_tip, Toast.LENGTH_SHORT).show();
        return false;
      }
    }
    return true;

  }

  public int countVideos() {
    int videos = 0;
    for (BitmapBean bitmapBean : selectedBitmaps) {
      if (bitmapBean.type == 4 || bitmapBean.type == 1) {
        videos++;
      }
    }
    return videos;
  }

  @Override
  public void finish() {
    super.finish();
  }

  // 已选图片、对应的缩略图及所在页
  class SelectedItem {
    /**
     * bitmap is the entry in selectedBitmaps, and thumbnail is the grid item whose select count is
     * adjusted. position is the page index whose adapter redraws after a removal.
     */
    BitmapBean bitmap;
    ThumbnailBean thumbnail;
    int position;

    public SelectedItem(BitmapBean bitmap, ThumbnailBean thumbnail, int position) {
      this.bitmap = bitmap;
      this.thumbnail = thumbnail;
      this.position = position;
    }
  }

  /**
   * Created on the first pick by addSelectedThumbnail and walked by delete-all to reset select
   * counts.
   */
  private List<SelectedItem> selectedItems;

  public String getStickerPackage() {
    return stickerPackage;
  }

  public String getGifTitle() {
    return gifTitle;
  }

  public String getFilterPackage() {
    return filterPackage;
  }

  public String getFilterCategoryId() {
    return filterCategoryId;
  }

  public static void startPickToEdit(Context context) {
    Intent intent = new Intent("com.melbera.camera.action.PICK_TO_EDIT");
    intent.setComponent(new ComponentName(context, GalleryActivity.class));
    intent.setType("image/*");
    context.startActivity(intent);
  }

  public static void startPickToBeautyEdit(Context context) {
    Intent intent = new Intent("com.melbera.camera.action.PICK_TO_BEAUTY_EDIT");
    intent.setComponent(new ComponentName(context, GalleryActivity.class));
    intent.setType("image/*");
    context.startActivity(intent);
  }

  public static void startSelectForCollage(Context context) {
    Intent intent = new Intent("com.melbera.camera.action.SELECT_IMAGE_TO_COLLAGE");
    intent.setComponent(new ComponentName(context, GalleryActivity.class));
    intent.setType("image/*");
    context.startActivity(intent);
  }

  public static void startSelectForCollageWithBackground(Context context, String category, String itemName) {
    Intent intent = new Intent("com.melbera.camera.action.SELECT_IMAGE_TO_COLLAGE");
    intent.setComponent(new ComponentName(context, GalleryActivity.class));
    intent.putExtra("com.melbera.camera.extra.EXTRA_BACKGROUND_CATEGORY_NAME", category);
    intent.putExtra("com.melbera.camera.extra.EXTRA_BACKGROUND_ITEM_NAME", itemName);
    intent.setType("image/*");
    context.startActivity(intent);
  }

  public static void startSelectForTemplate(Context context, String packageName, int imageNum) {
    Intent intent = new Intent("com.melbera.camera.action.SELECT_IMAGE_TO_TEMPLATE");
    intent.setComponent(new ComponentName(context, GalleryActivity.class));
    intent.putExtra("com.melbera.camera.extra.PACKAGE_NAME", packageName);
    intent.putExtra("com.melbera.camera.extra.IMAGE_NUM", imageNum);
    intent.setType("image/*");
    context.startActivity(intent);
  }

  public static void startPickToAddSticker(Context context, String packageName, String giftTile) {
    Intent intent = new Intent("com.melbera.camera.action.PICK_TO_ADD_STICKER_EDIT");
    intent.setComponent(new ComponentName(context, GalleryActivity.class));
    intent.putExtra("com.melbera.camera.extra.PACKAGE_NAME", packageName);
    intent.putExtra("com.melbera.camera.extra.GIF_TITLE", giftTile);
    intent.setType("image/*");
    context.startActivity(intent);
  }

  public static void startPickToApplyFilter(Context context, String categoryId, String pkgName) {
    Intent intent = new Intent("com.melbera.camera.action.PICK_TO_APPLY_FILTER");
    intent.setComponent(new ComponentName(context, GalleryActivity.class));
    intent.putExtra("com.melbera.camera.extra.CATEGORY_ID", categoryId);
    intent.putExtra("com.melbera.camera.extra.PACKAGE_NAME", pkgName);
    intent.setType("image/*");
    context.startActivity(intent);
  }

  public static void startChangeImageForCollage(Activity activity, int requestCode) {
    Intent intent = new Intent("com.melbera.camera.action.CHANGE_IMAGE_TO_COLLAGE");
    intent.setComponent(new ComponentName(activity, GalleryActivity.class));
    intent.setType("image/*");
    activity.startActivityForResult(intent, requestCode);
  }

  public static void startGetContent(Activity activity, int requestCode) {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setComponent(new ComponentName(activity, GalleryActivity.class));
    intent.setType("image/*");
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Acts only when storage write is denied. needStoragePermission is set when requestPermission
   * returns false, and onActivityResult checks it for request code 4008.
   */
  public void checkStoragePermission() {
    if (OverlayPermissionHelper.isDenied("android.permission.WRITE_EXTERNAL_STORAGE")) {
      Analytics.logEvent("permission_gallery", "storage_dlg_show", String.valueOf(true));
      needStoragePermission = !OverlayPermissionHelper.requestPermission(this, 4008,
          "android.permission.WRITE_EXTERNAL_STORAGE");
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The permission counts as granted if any returned entry grants WRITE_EXTERNAL_STORAGE; then
    // every page becomes selectable and refreshes. A denial closes the gallery.
    if (requestCode == 4008) {
      boolean hasPermission = false;
      for (int i = 0; i < permissions.length; i++) {
        if (grantResults[i] == PackageManager.PERMISSION_GRANTED &&
            permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
          hasPermission = true;
        }
      }
      Analytics.logEvent("permission_gallery", "storage_dlg_click", String.valueOf(hasPermission));
      if (hasPermission) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (pages != null) {
              for (BaseFragment fragment : pages) {
                fragment.setSelectable(true);
                fragment.refresh();
              }
            }
          }
        });
      } else {
        finish();
      }
    }
  }

  /**
   * During a zoom transition, the item's parent may not intercept touches and the pager cannot
   * page; endItemTransition restores both.
   */
  public void startItemTransition(ViewGroup container, GalleryItem image, ThumbnailBean thumbnail,
                                  RectF viewPosition, Bitmap bitmap) {
    if (zoomHelper == null) {
      zoomHelper = new ZoomTransitionHelper();
    }

    ViewParent parent = image.getParent();
    if (parent != null) {
      parent.requestDisallowInterceptTouchEvent(true);
    }

    viewPager.setCanScroll(false);
    zoomHelper.startTransition(this, container, image, thumbnail, viewPosition, bitmap, null, false);
  }

  public void endItemTransition(GalleryItem mImage) {
    ViewParent parent = mImage.getParent();
    if (parent != null) {
      parent.requestDisallowInterceptTouchEvent(false);
    }

    viewPager.setCanScroll(true);
    if (zoomHelper != null) {
      zoomHelper.endTransition();
    }
  }

}
