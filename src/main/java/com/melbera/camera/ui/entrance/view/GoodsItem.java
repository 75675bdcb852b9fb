/*
 * Shows one store item in a row: an icon loaded with Glide and, unless compact, a name and a
 * download button whose label and style follow the download state. bind() stores the item, reloads
 * the icon and logs analytics, while taps on the icon overlay and on the download area go to the
 * StoreItemListener. While a non-compact item is attached, it subscribes to EventBus and keeps one
 * progress listener registered with DownloadManager, replacing it rather than adding another.
 * Progress and failure callbacks are moved onto the UI thread and fed into updateProgress, which
 * turns negative, zero, partial and complete values into button styles. Detaching unsubscribes and
 * removes the listener.
 */
package com.melbera.camera.ui.entrance.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbera.camera.R;
import com.melbera.camera.store.module.StoreOnlineBean;

import defaultpackage.AppContextHolder;
import defaultpackage.DownloadListener;
import defaultpackage.DownloadManager;
import defaultpackage.DensityUtil;
import org.greenrobot.eventbus.EventBus;
import defaultpackage.FilterTypeResolver;
import com.bumptech.glide.Glide;
import defaultpackage.ItemDownloadCheck;
import defaultpackage.Analytics;
import defaultpackage.PackageStateEvent;
import defaultpackage.RewardAdHelper;
import defaultpackage.StoreDataManager;
import defaultpackage.StoreEvent;
import defaultpackage.StoreItemListener;
import org.greenrobot.eventbus.Subscribe;
import defaultpackage.FontUtils;

import org.greenrobot.eventbus.ThreadMode;

public class GoodsItem extends LinearLayout {

    private static final String TAG = GoodsItem.class.getName();

    /**
     * Row position set by bind; it is appended to the "_line_" click events and passed back to
     * bind when a download fails.
     */
    private int lineIndex = 0;
    private ImageView storeIcon;
    private ImageView selectorIcon;
    private TextView nameText;
    private TextView downText;
    /**
     * Item currently shown; it stays null until bind is called, and the event handlers and attach
     * logic skip their work while it is null.
     */
    private StoreOnlineBean storeBean;
    private ProgressBar progressBar;
    private StoreItemListener clickListener;
    private Activity activity;
    /**
     * Starts as the constructor's type and is replaced by the item's own type in bind whenever an
     * item is given.
     */
    private int storeType;
    /**
     * True when the name is hidden; then the name, download layout, download text and progress bar
     * are never looked up and stay null, and attaching registers nothing with EventBus or
     * DownloadManager.
     */
    private boolean compact;
    private View downloadLayout;
    private int nameTopMargin;
    /**
     * In bind, 0 selects the show-side analytics calls and 1 the click-side ones; any other value
     * logs nothing.
     */
    private int sourceType;

    /**
     * The single listener this view keeps in DownloadManager; each re-registration removes the
     * previous instance first, so progress is not delivered twice.
     */
    private DownloadListener progressListener;

    /**
     * The context must be an Activity, because it is cast here and later used for runOnUiThread,
     * the finishing check and Glide; the icon size applies to the icon, the selector overlay and
     * the name width.
     */
    public GoodsItem(Context context, int iconWidth, int iconHeigh, int type, StoreItemListener clickListener,
                     boolean showStoreName, int nameTopMargin) {
        super(context);
        activity = (Activity) context;
        this.clickListener = clickListener;
        storeType = type;
        compact = !showStoreName;
        this.nameTopMargin = nameTopMargin;
        init(iconWidth, iconHeigh);
    }

    private void init(int iconWidth, int iconHeigh) {
        // Inflating with attach set to true makes the layout's views children of this
        // LinearLayout, and blocking descendant focus keeps them from taking focus.
        LayoutInflater.from(getContext()).inflate(R.layout.goods_item, this, true);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOrientation(VERTICAL);

        storeIcon = (ImageView) findViewById(R.id.store_icon);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) storeIcon.getLayoutParams();
        params.width = iconWidth;
        params.height = iconHeigh;
        // Horizontal padding is 24dp on the left and 12dp on the right, converted to pixels.
        setPadding(DensityUtil.dpToPx(getContext(), 24f), 0, DensityUtil.dpToPx(getContext(), 12f), 0);
        storeIcon.setLayoutParams(params);

        selectorIcon = (ImageView) findViewById(R.id.store_icon_selector);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) selectorIcon.getLayoutParams();
        param.width = iconWidth;
        param.height = iconHeigh;
        selectorIcon.setLayoutParams(param);
        // The overlay has the icon's size and takes its taps; the listener is told first, then
        // kinds 1 and 3 log the item name and the row index, and other kinds log nothing.
        selectorIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int kind = getKind(storeBean);
                if (clickListener != null) {
                    clickListener.onItemImageBound(storeBean, storeIcon, kind, false);
                }
                if (kind == 1) {
                    Analytics.logEvent("filter_filter_" + storeBean.getName());
                    Analytics.logEvent("filter_line_" + lineIndex);
                } else if (getKind(storeBean) == 3) {
                    Analytics.logEvent("sticker_sticker_" + storeBean.getName());
                    Analytics.logEvent("sticker_line_" + lineIndex);
                }
            }
        });

        // Only non-compact items look up and show the name and the download button, so every
        // download-related field depends on this branch.
        if (!compact) {
            nameText = (TextView) findViewById(R.id.store_name);
            LayoutParams nameParams = (LayoutParams) nameText.getLayoutParams();
            nameParams.width = iconWidth;
            nameParams.topMargin = nameTopMargin;
            nameText.setLayoutParams(nameParams);
            nameText.setVisibility(VISIBLE);

            downloadLayout = findViewById(R.id.store_download_layout);
            downloadLayout.setVisibility(VISIBLE);
            downText = (TextView) findViewById(R.id.store_download);
            progressBar = (ProgressBar) findViewById(R.id.store_progressBar);
            progressBar.setVisibility(VISIBLE);

            // The download text view is passed along so the listener can act on the label of this
            // exact item.
            downloadLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemViewAttached(storeBean, storeIcon, downText, getKind(storeBean));
                    }
                }
            });

            // 更新TextView 的字体
            FontUtils.applyFont(nameText, downText);

        }

    }

    /**
     * Delegates to the FilterTypeResolver singleton; this class compares the result with 1, 3, 4
     * and 5, and updateProgress treats 0 as unresolved.
     */
    public int getKind(StoreOnlineBean storeOnlineBean) {
        return FilterTypeResolver.getInstance().getType(storeOnlineBean);
    }

    /**
     * The pending Glide request is cleared and the placeholder restored before the icon is tagged
     * with the new path, so an image requested for an earlier item cannot replace this one.
     */
    public void bind(StoreOnlineBean data, int selectedPosition, int sourceType) {
        storeBean = data;
        lineIndex = selectedPosition;
        storeType = storeBean != null ? storeBean.getType() : storeType;
        this.sourceType = sourceType;
        if (storeBean != null) {
            String imagePath = storeBean.getBanner();
            Glide.with((Activity) getContext()).clear(storeIcon);
            clearImage();
            storeIcon.setTag(R.id.store_icon, imagePath);

            loadBanner(imagePath, storeIcon);
            if (!compact) {
                nameText.setText(storeBean.getName());
            }
            // Each pair of sourceType and kind picks one branch; for example sourceType 1, kind 3
            // and name "x" gives logClickPrepare("sticker__x"), logStart("sticker__x") and
            // logClick("sticker_sticker_x").
            if (this.sourceType == 0 && getKind(data) == 1) { // 滤镜
                Analytics.logShow("filter_filter_" + data.getName());
            } else if (this.sourceType == 0 && getKind(data) == 3) { // 贴图
                Analytics.logPrepare("sticker__" + data.getName());
                Analytics.logStart("sticker__" + data.getName());
                Analytics.logShow("sticker_sticker_" + data.getName());
            } else if (this.sourceType == 0 && getKind(data) == 4) {
                Analytics.logShow("background__" + data.getName());
            } else if (this.sourceType == 0 && getKind(data) == 5) {
                Analytics.logPrepare("template__" + data.getName());
                Analytics.logStart("template__" + data.getName());
                Analytics.logShow("template_show_" + data.getName());
            } else if (1 == this.sourceType  && getKind(data) == 1) {
                Analytics.logClick("filter_filter_" + data.getName());
            } else if (1 == this.sourceType  && getKind(data) == 3) {
                Analytics.logClickPrepare("sticker__" + data.getName());
                Analytics.logStart("sticker__" + data.getName());
                Analytics.logClick("sticker_sticker_" + data.getName());
            } else if (1 == this.sourceType  && getKind(data) == 4) {
                Analytics.logClick("background__" + data.getName());
            } else if (1 == this.sourceType  && getKind(data) == 5) {
                Analytics.logClickStart("template__" + data.getName());
                Analytics.logStart("template__" + data.getName());
                Analytics.logClick("template_show_" + data.getName());
            }
        }
    }

    /**
     * Puts back the placeholder background and drops the bitmap so the background shows until a
     * new image arrives.
     */
    public void clearImage() {
        if (storeIcon != null) {
            storeIcon.setBackgroundResource(R.drawable.default_image);
            storeIcon.setImageBitmap(null);
        }
    }

    /**
     * @Title: loadBanner
     * @Description: 加载贴纸预览图
     */
    private void loadBanner(String imagePath, ImageView imageView) {
        // A load starts only when the icon's tag equals the path; bind sets that tag just before
        // calling, so a null banner path leaves a null tag and keeps the placeholder, and any
        // exception thrown by Glide also leaves the placeholder.
        if (imageView != null && (imageView.getTag(R.id.store_icon) != null &&
                imageView.getTag(R.id.store_icon).equals(imagePath))) {
            try {
                Glide.with((Activity) getContext())
                        .asBitmap()
                        .load(imagePath).into(imageView);
            } catch (Exception e) {
            }
        }
    }

    public StoreOnlineBean getData() {
        return storeBean;
    }

    /**
     * downText exists only on non-compact items, so these setters are meant for those.
     */
    public void setDownText(String text) {
        downText.setText(text);
    }

    public void setDownText(int textResource) {
        downText.setText(textResource);
    }

    /**
     * Removing the compound drawables clears an icon left over from setDownStyleWithIcon.
     */
    public void setDownStyle(int textResource, int drawable, int textColor) {
        downText.setText(textResource);
        downText.setTextColor(textColor);
        downloadLayout.setBackgroundResource(drawable);
        downText.setCompoundDrawables(null, null, null, null);
    }

    public void setDownStyleText(String text, int drawable, int textColor) {
        downText.setText(text);
        downText.setTextColor(textColor);
        downloadLayout.setBackgroundResource(drawable);
        downText.setCompoundDrawables(null, null, null, null);
    }

    /**
     * setCompoundDrawables draws with the drawable's current bounds, so they are first set to its
     * minimum size; the icon sits left of the text with 2dp between them.
     */
    public void setDownStyleWithIcon(String string, int downloadViewBackgroundOn,
                                     int textColor, int gpLogo) {
        setDownStyleText(string, downloadViewBackgroundOn, textColor);
        Drawable drawable = getResources().getDrawable(gpLogo);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        downText.setCompoundDrawables(drawable, null, null, null);
        downText.setCompoundDrawablePadding(DensityUtil.dpToPx(AppContextHolder.getContext(), 2f));
    }

    /**
     * The listener reads storeBean when each callback runs, not when it is created, so it follows
     * rebinding; onProgress ignores empty or foreign package names and skips updates once the
     * activity is finishing.
     */
    private DownloadListener createProgressListener() {
        return new DownloadListener() {

            @Override
            public String getPkgName() {
                return storeBean.getPkgName();
            }

            @Override
            public void onProgress(final String pkgname, final int progress) {
                if (!TextUtils.isEmpty(pkgname) && storeBean.getPkgName().equals(pkgname)) {
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                updateProgress(progress);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(String pkgname) {
                // Posted through this view so it runs on the UI thread; bind restores the icon and
                // name, which also repeats bind's analytics, and updateProgress(-1) puts back the
                // get or free label.
                GoodsItem.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && !activity.isFinishing()) {
                            Toast.makeText(activity,
                                    getResources().getString(R.string.filter_download_failed), Toast.LENGTH_SHORT)
                                    .show();
                            bind(storeBean, lineIndex, sourceType);
                            updateProgress(-1);
                        }
                    }
                });
            }
        };
    }

    /**
     * Only events for the bound package count: type 3 resets the button and re-registers the
     * progress listener, while type 1 shows the apply state if the package is downloaded and the
     * reset state if not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshSticker(PackageStateEvent event) {
        if (storeBean != null && TextUtils.equals(event.pkgName, storeBean.getPkgName())) {
            if (event.type == 3) {
                updateProgress(-1);
                if (progressListener == null) {
                    progressListener = createProgressListener();
                } else {
                    DownloadManager.getInstance().removeListener(progressListener);
                    progressListener = createProgressListener();
                }
                DownloadManager.getInstance().addListener(progressListener);
            } else if (event.type == 1) {
                if (ItemDownloadCheck.isDownloaded(storeBean.getPkgName())) {
                    updateProgress(100);
                } else {
                    updateProgress(-1);
                }
            }
        }
    }

    /**
     * Handles only type 3 events for the bound package, with the same reset and re-registration as
     * refreshSticker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTemplate(StoreEvent event) {
        if (storeBean != null && event.type == 3
                && TextUtils.equals(event.pkgName, storeBean.getPkgName())) {
            updateProgress(-1);
            if (progressListener == null) {
                progressListener = createProgressListener();
            } else {
                DownloadManager.getInstance().removeListener(progressListener);
                progressListener = createProgressListener();
            }
            DownloadManager.getInstance().addListener(progressListener);
        }
    }

    /**
     * Negative values reset the button, 0 shows "0%", 1 to 99 show the percentage, and 100 or more
     * show the apply label; for example 42 sets the bar to 42 and the text to "42%" in the primary
     * color.
     */
    public void updateProgress(int progress) {
        Resources resources = getResources();
        if (progress < 0) {
            // 下载失败或者还没有下载
            progressBar.setProgress(0);
            String text;
            // A kind of 0 from FilterTypeResolver falls back to StoreDataManager's type before the
            // reward-ad check.
            int type = FilterTypeResolver.getInstance().getType(storeBean);
            if (type == 0) {
                type = StoreDataManager.getInstance().getType(storeBean);
            }
            // Items behind the reward video read store_get, the others store_free.
            text = RewardAdHelper.needsRewardAd(storeBean, type) ? resources.getString(R.string.store_get)
                    : resources.getString(R.string.store_free);
            // These items get the download label plus a leading icon; the others get text only.
            if (storeBean.isDownloadOnGP()) {
                setDownStyleWithIcon(text, R.drawable.goods_download_btn,
                        resources.getColor(R.color.accent_color), R.drawable.gp_homepage);
            } else {
                setDownStyleText(text, R.drawable.goods_download_btn, resources.getColor(R.color.accent_color));
            }
        } else if (progress == 0) {
            progressBar.setProgress(progress);
            setDownStyleText(String.valueOf(progress) + "%",
                    R.drawable.goods_download_btn, resources.getColor(R.color.primary_color));
        } else if (progress >= 0 && progress < 100) {
            String text = String.valueOf(progress) + "%";
            progressBar.setProgress(progress);
            setDownStyleText(text, R.drawable.goods_download_btn, resources.getColor(R.color.primary_color));
        } else if (progress >= 100) {
            // Completion re-enables the text and switches to the progress selector background with
            // white text.
            downText.setEnabled(true);
            progressBar.setProgress(100);
            setDownStyle(R.string.store_apply, R.drawable.goods_download_progress_selector, Color.WHITE);
        }
    }

    public void setImageResource(int res) {
        if (storeIcon != null) {
            storeIcon.setImageResource(res);
        }
    }

    /**
     * Registers on every attach, because detaching removes the listener; the starting state is
     * apply when downloaded, reset when the manager reports state 1, and the manager's stored
     * progress otherwise.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!compact) {
            EventBus.getDefault().register(this);
            if (storeBean != null) {
                String packageName = storeBean.getPkgName();
                if (progressListener == null) {
                    progressListener = createProgressListener();
                } else {
                    DownloadManager.getInstance().removeListener(progressListener);
                    progressListener = createProgressListener();
                }
                DownloadManager.getInstance().addListener(progressListener);
                if (ItemDownloadCheck.isDownloaded(packageName)) {
                    updateProgress(100);
                } else if (DownloadManager.getInstance().getState(packageName) == 1) {
                    updateProgress(-1);
                } else {
                    updateProgress(DownloadManager.getInstance().getProgress(packageName));
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!compact) {
            EventBus.getDefault().unregister(this);
        }
        // The listener removal runs for compact items too, outside the compact check, unlike the
        // EventBus unregistration.
        DownloadManager.getInstance().removeListener(progressListener);
    }

}
