/*
 * Shows one store entry as a square icon with a clickable overlay, a name and a download button
 * with a progress bar. bind records the bean, the store type and the line index, then loads the
 * icon with Glide. Attaching to a window registers the tile with EventBus and with a
 * DownloadManager listener and sets the first download state; detaching removes both. Download
 * progress, package events and failures all end up in updateDownloadState. That method maps a
 * progress value to the button's look: a negative value means not yet downloaded, 0 to 99 shows a
 * percentage and 100 or more shows apply. Clicks on the icon and on the button go to the
 * StoreItemListener passed in at construction.
 */
package com.melbera.camera.store.view.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbera.camera.R;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.ui.collage.ShapeImageView;

import defaultpackage.AppContextHolder;
import defaultpackage.Analytics;
import defaultpackage.DensityUtil;
import defaultpackage.DownloadListener;
import defaultpackage.DownloadManager;
import org.greenrobot.eventbus.EventBus;
import defaultpackage.FilterTypeResolver;
import com.bumptech.glide.Glide;
import defaultpackage.ItemDownloadCheck;
import defaultpackage.PackageStateEvent;
import defaultpackage.RewardAdHelper;
import defaultpackage.StoreDataManager;
import defaultpackage.StoreEvent;
import defaultpackage.StoreItemListener;
import org.greenrobot.eventbus.Subscribe;
import defaultpackage.FontUtils;

import org.greenrobot.eventbus.ThreadMode;

public class StoreItem extends LinearLayout {

    private static final String TAG = StoreItem.class.getName();

    /**
     * The bean is null until bind is called. The click handlers and the download listener read it
     * without a null check.
     */
    private StoreOnlineBean bean;
    private int lineIndex = 0;
    /**
     * The store type decides which analytics names are used and, on attach, whether the download
     * controls show (types 3 and 7).
     */
    private int type = 1;
    private ShapeImageView iconView;
    private ShapeImageView iconSelectorView;
    private TextView nameView;
    private View downloadLayout;
    private TextView downloadView;
    private ProgressBar progressBar;

    /**
     * The constructor casts its Context to Activity, so this view must be built with an Activity
     * context.
     */
    private Activity activity;
    private StoreItemListener clickListener;


    /**
     * There is at most one registered listener per tile at a time. It is swapped on package events
     * and removed on detach.
     */
    private DownloadListener downloadListener;

    public StoreItem(Context context, int listItemWidth, int listItemHeight, StoreItemListener listener) {
        super(context);
        this.activity = (Activity) context;
        this.clickListener = listener;
        initViews(listItemWidth, listItemHeight);
    }

    private void initViews(int listItemWidth, int listItemHeight) {
        // The layout is inflated straight into this LinearLayout, so the ids below are looked up
        // on this view.
        LayoutInflater.from(getContext()).inflate(R.layout.store_item, this, true);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setBackgroundResource(R.color.transpant);
        setOrientation(VERTICAL);
        iconView = (ShapeImageView) findViewById(R.id.store_icon);
        // Both the width and the height of the icon are set to listItemWidth, which makes it
        // square.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.width = listItemWidth;
        layoutParams.height = listItemWidth;
        iconView.setLayoutParams(layoutParams);

        iconSelectorView = (ShapeImageView) findViewById(R.id.store_icon_selector);
        RelativeLayout.LayoutParams selectorParams = (RelativeLayout.LayoutParams) iconSelectorView.getLayoutParams();
        selectorParams.width = listItemWidth;
        selectorParams.height = listItemWidth;
        iconSelectorView.setLayoutParams(selectorParams);

        nameView = (TextView) findViewById(R.id.store_name);
        downloadLayout = findViewById(R.id.store_download_layout);
        downloadView = (TextView) findViewById(R.id.store_download);
        progressBar = (ProgressBar) findViewById(R.id.store_progressBar);
        // The click is handled on the selector overlay, not on the icon. It reports the bean bound
        // at the time of the click and logs that bean's name and line index.
        iconSelectorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemImageBound(bean, iconView, 0, false);
                }

                if (type == 1) {
                    Analytics.logClick("filter_filter_" + bean.getName());
                    Analytics.logClick("filter_line_" + lineIndex);
                } else if (type == 3) {
                    Analytics.logClick("sticker_sticker_" + bean.getName());
                    Analytics.logClick("sticker_line_" + lineIndex);
                }
            }
        });

        // The button hands the listener both the icon and the text view, so the caller can change
        // the button text itself.
        downloadLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemViewAttached(bean, iconView, downloadView, 0);
                }
            }
        });
        FontUtils.applyFont(nameView, downloadView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshSticker(PackageStateEvent event) {
        // Events for other packages are ignored, and so are events that arrive before any bean is
        // bound.
        if (bean != null && TextUtils.equals(event.pkgName, bean.getPkgName())) {
            if (event.type == 3) {
                // Event type 3 puts the button back to its not-downloaded state. It then replaces
                // the listener, removing the old one first, so that only one listener per tile
                // stays registered with DownloadManager.
                updateDownloadState(-1);
                if (null == downloadListener) {
                    downloadListener = createDownloadListener();
                } else {
                    DownloadManager.getInstance().removeListener(downloadListener);
                    downloadListener = createDownloadListener();
                }
                DownloadManager.getInstance().addListener(downloadListener);
            } else if (event.type == 1) {
                // Event type 1 looks up the package again and shows either apply (100) or the
                // not-downloaded button (-1).
                if (ItemDownloadCheck.isDownloaded(bean.getPkgName())) {
                    updateDownloadState(100);
                } else {
                    updateDownloadState(-1);
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTemplate(StoreEvent event) {
        if (bean != null) {
            // This handles only type 3 events for the bound package, in the same way as
            // refreshSticker.
            if (event.type == 3 && TextUtils.equals(event.pkgName, bean.getPkgName())) {
                updateDownloadState(-1);
                if (null == downloadListener) {
                    downloadListener = createDownloadListener();
                } else {
                    DownloadManager.getInstance().removeListener(downloadListener);
                    downloadListener = createDownloadListener();
                }
                DownloadManager.getInstance().addListener(downloadListener);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This unregistering pairs with the registering in onAttachedToWindow. Without it, a
        // detached tile would keep receiving bus events and download callbacks.
        EventBus.getDefault().unregister(this);
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        if (bean != null) {
            // Any earlier listener is removed before a new one is created, so a tile that is
            // rebound and then attached again holds only one listener.
            DownloadManager.getInstance().removeListener(downloadListener);
            // Only types 3 and 7 show the name, button and progress bar and follow the download.
            // For every other type these views are hidden and no listener is added.
            if (type == 3 || type == 7) {
                downloadLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.VISIBLE);
                String pkg = bean.getPkgName();
                downloadListener = createDownloadListener();
                DownloadManager.getInstance().addListener(downloadListener);
                if (ItemDownloadCheck.isDownloaded(pkg)) {
                    updateDownloadState(100);
                } else {
                    // A DownloadManager state of 1 shows the not-downloaded button. Any other
                    // state shows the current progress, which updateDownloadState turns into a
                    // percentage or apply.
                    if (DownloadManager.getInstance().getState(pkg) == 1) {
                        updateDownloadState(-1);
                    } else {
                        int progress = DownloadManager.getInstance().getProgress(pkg);
                        updateDownloadState(progress);
                    }
                }
            } else {
                downloadLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binding does not touch the download listener; that is set up on attach. A null bean only
     * stores the index and type and leaves the views as they are.
     */
    public void bind(int storeType, StoreOnlineBean info, int index) {
        this.bean = info;
        this.lineIndex = index;
        this.type = storeType;
        if (info != null) {
            String url = info.getBanner();
            // The icon is tagged with the URL before loading, so loadIcon can check that the view
            // still belongs to this URL.
            iconView.setTag(R.id.store_icon, url);
            // Clearing cancels any Glide load still pending for this view, so that an image from
            // an earlier bean cannot land after the new bind.
            Glide.with((Activity) getContext()).clear(iconView);
            resetIcon();
            loadIcon(url, iconView);
            nameView.setText(info.getName());
            if (this.type == 1) {
                Analytics.logView("filter_filter_" + this.bean.getName());
            } else if (this.type == 3) {
                Analytics.logView("sticker_sticker_" + this.bean.getName());
                Analytics.logDetail("sticker__" + this.bean.getName());
                Analytics.logTrack("sticker__" + this.bean.getName());
            }
        }
    }

    /**
     * The placeholder is set first, and then setImageBitmap(null) replaces it. The view is left
     * with no drawable until Glide delivers the image.
     */
    public void resetIcon() {
        if (iconView != null) {
            iconView.setImageResource(R.drawable.default_image);
            iconView.setImageBitmap(null);
        }
    }

    private void loadIcon(String url, ShapeImageView iconView) {
        if (iconView != null) {
            Object tag = iconView.getTag(R.id.store_icon);
            // A null URL never matches the tag, so nothing is loaded for an entry without a
            // banner.
            if (tag != null && tag.equals(url)) {
                Glide.with(getContext()).asBitmap()
                        .load(url).into(iconView);
            }
        }
    }

    public StoreOnlineBean getData() {
        return bean;
    }
    
    public void setDownText(String text) {
        downloadView.setText(text);
    }

    public void setDownText(int textId) {
        downloadView.setText(textId);
    }

    /**
     * textColorId goes straight to setTextColor, so it is a color value and not a resource id. The
     * -1 passed for the apply state is 0xFFFFFFFF, which is opaque white.
     */
    public void setDownState(int textId, int layoutBgId, int textColorId) {
        downloadView.setText(textId);
        downloadView.setTextColor(textColorId);
        downloadLayout.setBackgroundResource(layoutBgId);
        // Clearing the compound drawables removes a Play Store icon that an earlier state may have
        // set.
        downloadView.setCompoundDrawables(null, null, null, null);
    }

    public void setDownStateWithText(String text, int layoutBgId, int textColorId) {
        downloadView.setText(text);
        downloadView.setTextColor(textColorId);
        downloadLayout.setBackgroundResource(layoutBgId);
        downloadView.setCompoundDrawables(null, null, null, null);
    }

    public void setDownStateWithIcon(String text, int layoutBgId, int textColorId, int iconResId) {
        setDownStateWithText(text, layoutBgId, textColorId);
        Drawable drawable = getResources().getDrawable(iconResId);
        // setCompoundDrawables uses the drawable's bounds as they are, so the bounds must be set
        // to its natural size or nothing is drawn.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        downloadView.setCompoundDrawables(drawable, null, null, null);
        // This leaves a 2 dp gap between the icon and the text.
        downloadView.setCompoundDrawablePadding(DensityUtil.dpToPx(AppContextHolder.getContext(), 2f));
    }

    /**
     * Like initViews, this makes the icon and the overlay squares of listItemWidth; listItemHeight
     * is not used for them.
     */
    public void resizeItems(int listItemWidth, int listItemHeight) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.width = listItemWidth;
        layoutParams.height = listItemWidth;
        iconView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams selectorParams = (RelativeLayout.LayoutParams) iconSelectorView.getLayoutParams();
        selectorParams.width = listItemWidth;
        selectorParams.height = listItemWidth;
        iconSelectorView.setLayoutParams(selectorParams);
    }

    private DownloadListener createDownloadListener(){
        // The listener reads the tile's bean field when each callback runs, so after a rebind it
        // follows the new bean.
        DownloadListener listener = new DownloadListener() {
            @Override
            public String getPkgName() {
                return bean.getPkgName();
            }

            @Override
            public void onProgress(final String pkgName, final int progress) {
                // Progress for other packages is ignored. The update moves to the UI thread, but
                // only while the activity is not finishing.
                if (!TextUtils.isEmpty(pkgName) && bean.getPkgName().equals(pkgName)) {
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateDownloadState(progress);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(final String pkgName) {
                // post runs on the view's UI thread. After the failure toast, the tile rebinds its
                // current bean and goes back to the not-downloaded state.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || activity.isFinishing()) return;
                        Toast.makeText(activity, getResources().getString(R.string.filter_download_failed), Toast.LENGTH_SHORT).show();
                        bind(type, bean, lineIndex);
                        updateDownloadState(-1);
                    }
                });
            }
        };
        return listener;
    }

    /**
     * Example traces: -1 shows free or get, depending on the reward check; 0 disables the text and
     * shows 0% in the primary color; 42 shows 42%; 100 or more sets the bar to 100, enables the
     * text and shows apply. The bean must be non-null for negative values, because it is used to
     * resolve the type.
     */
    public void updateDownloadState(int progress) {
        Resources res = getResources();
        if (progress < 0) {
            progressBar.setProgress(0);
            //parse filter type, get default type if filter type is 0
            int type = FilterTypeResolver.getInstance().getType(bean);
            if (type == 0) {
                type = StoreDataManager.getInstance().getType(bean);
            }

            // Items behind the reward video read get, the others free. A Play Store download
            // also gets the Play Store icon beside the text.
            if (!RewardAdHelper.needsRewardAd(bean, type)) {
                String free = res.getString(R.string.store_free);
                if (bean.isDownloadOnGP()) {
                    setDownStateWithIcon(free, R.drawable.goods_download_btn,
                            res.getColor(R.color.accent_color), R.drawable.gp_homepage);
                } else {
                    setDownStateWithText(free, R.drawable.goods_download_btn,
                            res.getColor(R.color.accent_color));
                }
            } else {
                String get = res.getString(R.string.store_get);
                if (bean.isDownloadOnGP()) {
                    setDownStateWithIcon(get, R.drawable.goods_download_btn,
                            res.getColor(R.color.accent_color), R.drawable.gp_homepage);
                } else {
                    setDownStateWithText(get, R.drawable.goods_download_btn,
                            res.getColor(R.color.accent_color));
                }
            }
        } else if (progress == 0) {
            // The button text is disabled at 0%. It is enabled again only when progress reaches
            // 100 or more.
            downloadView.setEnabled(false);
            progressBar.setProgress(progress);
            setDownStateWithText(progress + "%", R.drawable.goods_download_btn,
                    res.getColor(R.color.primary_color));
        } else if (progress >= 0 && progress < 100) {
            String showText = progress + "%";
            progressBar.setProgress(progress);
            setDownStateWithText(showText, R.drawable.goods_download_btn,
                    res.getColor(R.color.primary_color));
        } else if (progress >= 100) {
            progressBar.setProgress(100);
            downloadView.setEnabled(true);
            setDownState(R.string.store_apply, R.drawable.goods_download_progress_selector, -1);
        }
    }

    /**
     * This shows a drawable resource in the icon directly, without going through Glide or the URL
     * tag.
     */
    public void setImageResource(int resId) {
        if (iconView != null) {
            iconView.setImageResource(resId);
        }
    }
}
