/*
 * Shows a two-column staggered grid of GIF stickers for the title passed in the launching intent.
 * The list comes from GifCache when present, or else from a GifLoader search. While the list is
 * loading, the loading layout hides the grid and the download button; showContent swaps them back
 * and builds the adapter. Tapping a GIF opens one StickerPopup at a time, guarded by popupShowing.
 * The download button either opens the routed sticker editor or a gallery picker, and logs
 * analytics that depend on the "from" extra.
 */
package com.melbera.camera.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melbera.camera.R;
import com.melbera.camera.app.XActivity;
import com.melbera.camera.gif.bean.TenorResult;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.rey.material.widget.ProgressView;

import defaultpackage.ActivityRouter;
import defaultpackage.AppContextHolder;
import defaultpackage.AppPreferences;
import defaultpackage.Analytics;
import defaultpackage.DensityUtil;
import org.greenrobot.eventbus.EventBus;
import defaultpackage.FontUtils;
import defaultpackage.GifAdapter;
import defaultpackage.GifCache;
import defaultpackage.GifLoadResult;
import defaultpackage.GifLoader;
import defaultpackage.GifResult;
import defaultpackage.GridSpacingItemDecoration;
import defaultpackage.OverlayPermissionHelper;
import defaultpackage.PackageStateEvent;
import defaultpackage.RefreshEvent;
import defaultpackage.StickerPopup;

import java.util.ArrayList;
import java.util.List;

public class GifMoreActivity extends XActivity implements View.OnClickListener {
    private View contentLayout;
    private ImageView backButton;
    private View downloadButton;
    private View loadingLayout;
    private RecyclerView gifRecyclerView;
    private TextView titleView;
    private ProgressView loadingProgress;

    /**
     * Title from "EXTRA_GIF_TITLE". It is the GifCache key, the search query (outside the hot
     * tab), the prefix of the screen title and the suffix of every analytics event name.
     */
    private String gifTitle;
    /**
     * Selects the analytics set in onClick: 0 logs three apply events, 1 logs two click events and
     * one apply event, and any other value logs nothing.
     */
    private int fromType;
    private int storeEntrance;

    private String previewName;
    private StickerPopup stickerPopup;
    private GifAdapter gifAdapter;

    private List<TenorResult> gifList = new ArrayList<>();
    /**
     * True from a GIF tap until the popup's dismiss listener runs, so repeated taps while a popup
     * is up are ignored.
     */
    private boolean popupShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_more);
        gifTitle = getIntent().getStringExtra("EXTRA_GIF_TITLE");
        fromType = getIntent().getIntExtra("from", 0);
        storeEntrance = getIntent().getIntExtra("extra_store_entrance", -1);

        contentLayout = findViewById(R.id.content_layout);
        backButton = (ImageView) findViewById(R.id.filter_store_top_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.filter_store_top_name);
        titleView.setText(gifTitle + getResources().getString(R.string.gif_stickers));
        FontUtils.applyFont(titleView);

        loadingLayout = findViewById(R.id.loading_layout);
        loadingProgress = (ProgressView) findViewById(R.id.loading_progress);

        gifRecyclerView = (RecyclerView) findViewById(R.id.rv_gif);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                2, StaggeredGridLayoutManager.VERTICAL);
        gifRecyclerView.setLayoutManager(layoutManager);
        gifRecyclerView.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dpToPx(
                AppContextHolder.getContext(), 3.0F), layoutManager));
        downloadButton = findViewById(R.id.iv_category_download);
        downloadButton.setOnClickListener(this);

        // Shown before the cache lookup, so that a cache hit goes through showContent and
        // hideLoading like a network result does.
        showLoading();
        List<TenorResult> cacheList = GifCache.get(gifTitle);
        if (cacheList == null) {
            // nothing cached for this title, request it from the loader
            if (getResources().getString(R.string.gif_tab_hot).equals(gifTitle.toLowerCase())) {
                GifLoader.getInstance().load("", "search", new GifLoader.GifLoadListener() {
                    @Override
                    public void onResult(GifLoadResult result) {
                        // Only results of type "search" are cast to GifResult. A null or empty
                        // list calls neither showContent nor showLoadFailed, so the loading layout
                        // stays up.
                        if (result != null && "search".equals(result.getType())) {
                            gifList = ((GifResult) result).getResults();
                            if (gifList != null && !gifList.isEmpty()) {
                                showContent();
                            }
                        }
                    }

                    @Override
                    public void onGifFailed(Throwable throwable) {
                        showLoadFailed();
                    }
                });
            } else {
                GifLoader.getInstance().load(this.gifTitle, "search", 32, new GifLoader.GifLoadListener() {
                    @Override
                    public void onResult(GifLoadResult result) {
                        if (result != null && "search".equals(result.getType())) {
                            gifList = ((GifResult) result).getResults();
                            if (gifList != null && !gifList.isEmpty()) {
                                showContent();
                            }
                        }
                    }

                    @Override
                    public void onGifFailed(Throwable throwable) {
                        showLoadFailed();
                    }
                });
            }
        } else {
            this.gifList = cacheList;
            showContent();
        }

        // Overlay permission is only checked on API 23 and later, because older releases have no
        // runtime check for it.
        boolean needOverlayPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            needOverlayPermission = true;
        }

        if (needOverlayPermission) {
            if (AppPreferences.shouldRequestOverlayPermission()) {
                // The preference is cleared before the request is made, so the prompt appears at
                // most once while the flag stays false, whatever the user answers.
                AppPreferences.setShouldRequestOverlayPermission(false);
                OverlayPermissionHelper.requestPermission(this);
            }
        }
    }

    private void showContent() {
        // hideLoading restores the grid and the download button before the adapter is attached.
        // Each call creates a new adapter bound to the current gifList.
        hideLoading();

        gifAdapter = new GifAdapter();
        gifAdapter.setAutoPlay(false);
        gifAdapter.setData(gifList);
        gifAdapter.setSelectable(true);
        gifAdapter.setOnGifClickListener(new GifAdapter.OnGifClickListener() {
            @Override
            public void onGifClick(int position) {
                if (!popupShowing) {
                    popupShowing = true;
                    if (stickerPopup == null) {
                        // The popup gets the whole list and the tapped position, so it can start
                        // at that GIF. It is created only when no popup instance is currently
                        // held.
                        stickerPopup = new StickerPopup(GifMoreActivity.this,
                                gifList,
                                position,
                                previewName,
                                true);
                        stickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Resetting both fields lets the next tap build a fresh popup at
                                // the newly tapped position.
                                popupShowing = false;
                                stickerPopup = null;
                            }
                        });
                    }
                    stickerPopup.toggle(contentLayout, Gravity.CENTER, 0, 0);
                }
            }
        });
        gifRecyclerView.setAdapter(gifAdapter);
    }

    private void showLoading() {
        // The visibility check makes repeated calls harmless and keeps start() from being called
        // on the progress view again while it is already running.
        if (loadingLayout != null && loadingLayout.getVisibility() != View.VISIBLE) {
            loadingLayout.setVisibility(View.VISIBLE);
            gifRecyclerView.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            loadingProgress.start();
        }
    }

    private void hideLoading() {
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
            gifRecyclerView.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            loadingProgress.stop();
        }
    }

    private void showLoadFailed() {
        // Unlike hideLoading, this leaves the grid and the download button hidden, so after a
        // failure only the toast and the empty screen remain. The toast appears even if the
        // loading layout was already gone.
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
            loadingProgress.stop();
        }
        Toast.makeText(this, R.string.store_check_network, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.filter_store_top_back) {
            finish();
        } else if (view.getId() == R.id.iv_category_download) {
            openSticker();
            if (fromType == 0) {
                // With gifTitle "cats", each of these calls receives "sticker_gif_apply_cats".
                Analytics.logApplyFirst("sticker_gif_apply_" + gifTitle);
                Analytics.logApplySecond("sticker_gif_apply_" + gifTitle);
                Analytics.logApplyThird("sticker_gif_apply_" + gifTitle);
            } else if (fromType == 1) {
                Analytics.logClickFirst("sticker_gif_apply_" + gifTitle);
                Analytics.logClickSecond("sticker_gif_apply_" + gifTitle);
                Analytics.logApplyThird("sticker_gif_apply_" + gifTitle);
            }
        }
    }

    private void openSticker() {
        // A null target for route 6 falls back to the gallery picker, which receives the same
        // package name and title as the event does.
        Class<?> activityClass = ActivityRouter.getInstance().getTargetActivity(6);
        if (activityClass == null) {
            GalleryActivity.startPickToAddSticker(this, "com.melbera.photoeditor.sticker.gif", gifTitle);
        } else {
            // The event is posted sticky so the target activity can still receive it after it
            // starts. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target and clears
            // the activities above it.
            EventBus.getDefault().postSticky(new PackageStateEvent(2,
                    "com.melbera.photoeditor.sticker.gif", gifTitle));
            Intent intent = new Intent(this, activityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup that is still showing is dismissed here, so its window is not left attached to a
        // destroyed activity.
        if (stickerPopup != null && stickerPopup.isShowing()) {
            stickerPopup.dismiss();
            stickerPopup = null;
        }
    }

    /**
     * Puts the three extras that onCreate reads into the intent and starts this activity for a
     * result with request code 3002.
     */
    public static void start(Activity activity, String title, int storeEntrance, int from) {
        Intent intent = new Intent(activity, GifMoreActivity.class);
        intent.putExtra("EXTRA_GIF_TITLE", title);
        intent.putExtra("from", from);
        intent.putExtra("extra_store_entrance", storeEntrance);
        activity.startActivityForResult(intent, 3002);
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Any result for request 4008 posts a RefreshEvent, whatever its result code or data.
        // Other requests are ignored and super is not called.
        if (request == 4008) {
            EventBus.getDefault().post(new RefreshEvent());
        }
    }

}
