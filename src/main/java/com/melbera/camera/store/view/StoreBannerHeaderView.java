/*
 * Shows store banners in a ViewPager backed by a looping BannerPagerAdapter, advances them every
 * five seconds, and logs exposure and click analytics per banner. setData hands the items to the
 * adapter and restarts autoScrollRunnable, which is posted on the pager. The page-change listener
 * re-posts it after each selection, pauses it while the user drags, and jumps back to the middle
 * when the pager nears either end. Window visibility changes start or stop the timer a second
 * later through BannerHandler. Drawing can be shaped by a curved mask (setMaskEnabled) or, before
 * Lollipop with rounded corners, clipped to a rounded rectangle made in onSizeChanged.
 */
package com.melbera.camera.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melbera.camera.R;
import com.melbera.camera.store.module.StoreOnlineBean;

import defaultpackage.Analytics;
import defaultpackage.BannerPagerAdapter;
import defaultpackage.ScreenSize;
import defaultpackage.DensityUtil;
import defaultpackage.FilterTypeResolver;
import defaultpackage.ListItem;
import defaultpackage.StoreBannerItem;
import defaultpackage.StoreDataManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StoreBannerHeaderView extends FrameLayout {

    /**
     * Milliseconds between a window visibility change and the start or stop it schedules.
     */
    private static final int AUTO_RESTART_DELAY = 1000;
    /**
     * Milliseconds before the next auto advance; every call to startAutoScroll restarts this
     * countdown.
     */
    private static final int AUTO_SCROLL_INTERVAL = 5000;
    private static final int MSG_AUTO_SCROLL = 0;
    private static final int MSG_STOP_SCROLL = 1;

    private BannerPagerAdapter bannerAdapter;
    private boolean hasMaskOverlay = false;
    private boolean isFromMainPage = false;
    private boolean roundedCorners = false;
    private Paint maskPaint;
    private Path maskPath;
    private Runnable autoScrollRunnable;
    private Handler handler;
    private LinearLayout indicatorLayout;
    private ViewPager bannerPager;
    private List<ListItem> bannerData;
    private OnBannerClickListener bannerClickListener;
    /**
     * Real index on screen when setData replaced a non-empty list; the next tick jumps just past
     * it and sets this back to -1.
     */
    private int pendingPosition = -1;
    /**
     * Index into bannerData of the selected page, -1 until known; set by onPageSelected.
     */
    private int currentRealPosition = -1;
    private View.OnClickListener itemClickListener;

    public StoreBannerHeaderView(Context context) {
        this(context, null);
    }

    public StoreBannerHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreBannerHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StoreBannerHeaderView);
            // Attribute index 0 of the styleable decides roundedCorners, which changes the pager
            // width and the drawing path.
            roundedCorners = typedArray.getBoolean(0, false);
            typedArray.recycle();
        }
        autoScrollRunnable = new AutoScrollRunnable(this);
        handler = new BannerHandler(this);
        initViews();
    }

    public void setIsFromMainPage(boolean fromMain) {
        this.isFromMainPage = fromMain;
    }

    public int getCurrentRealPosition() {
        // Filled lazily from the pager's current item only while still -1; after that it changes
        // only when a page is selected.
        if (currentRealPosition == -1 && bannerPager != null && bannerAdapter != null) {
            currentRealPosition = bannerAdapter.getRealPosition(bannerPager.getCurrentItem());
        }
        return currentRealPosition;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.store_banner_layout, this, true);
        bannerPager = (ViewPager) findViewById(R.id.store_banner_pager);
        ViewGroup.LayoutParams layoutParams = bannerPager.getLayoutParams();
        if (roundedCorners) {
            // Rounded banners are 48dp narrower than the screen.
            layoutParams.width = DensityUtil.getScreenWidth(getContext()) - DensityUtil.dpToPx(getContext(), 48.0F);
        } else {
            layoutParams.width = DensityUtil.getScreenWidth(getContext());
        }
        // Height keeps a 234:166 ratio; a 1080px width gives 1080 * 166 / 234 = 766px.
        layoutParams.height = (layoutParams.width * 166) / 234;

        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // lastPosition is the last adapter position selected, -1 before any; isResetting is
            // true during the silent jump back.
            private int lastPosition = -1;
            private boolean isResetting = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With no data the adapter position maps to nothing, so selections are ignored.
                if (bannerData.size() != 0) {
                    currentRealPosition = bannerAdapter.getRealPosition(position);
                    lastPosition = position;
                    if (!isResetting) {
                        // Re-posting here is what keeps the loop going, since the runnable never
                        // re-posts itself; exposure is logged for each real selection.
                        startAutoScroll();
                        reportBannerAt(currentRealPosition);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 (dragging) cancels the pending tick so the drag isn't overridden; state
                // 0 (idle) restarts it; settling does nothing.
                if (state == 1) {
                    bannerPager.removeCallbacks(autoScrollRunnable);
                } else if (state == 0) {
                    startAutoScroll();
                    // near either end of the looping adapter, jump silently back to the same item in the middle
                    if (lastPosition != -1 && (lastPosition <= 2 || lastPosition >= bannerAdapter.getCount() - 3)) {
                        // The real index is placed again relative to the adapter's start position,
                        // giving the same banner away from the ends.
                        int realPosition = bannerAdapter.getRealPosition(lastPosition) + bannerAdapter.getStartPosition();
                        isResetting = true;
                        // Stepping through realPosition - 1 makes the pager move even if the
                        // target equals its current item; isResetting keeps both selections from
                        // restarting the timer or logging exposure, while positions still update.
                        bannerPager.setCurrentItem(realPosition - 1, false);
                        bannerPager.setCurrentItem(realPosition, false);
                        isResetting = false;
                    }
                }
            }
        });

        indicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout);
        bannerData = new ArrayList();
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only views tagged with a StoreBannerItem count; the listener runs before
                // analytics, and types other than 1 and 3 log an empty event name.
                if (bannerClickListener != null && (v.getTag() instanceof StoreBannerItem)) {
                    StoreOnlineBean module = ((StoreBannerItem) v.getTag()).getBean();
                    bannerClickListener.onBannerClick(module);
                    String eventName = "";
                    if (getBannerType(module) == 1) {
                        eventName = "filter_banner_" + module.getName();
                    }
                    if (getBannerType(module) == 3) {
                        String stickerName = module.getName();
                        // A sticker banner with no banner field is named after a child: the first
                        // child's first child from the main page, else the first child.
                        if (TextUtils.isEmpty(module.getBanner())) {
                            ArrayList<StoreOnlineBean> childModules = module.getChildModules();
                            if (childModules != null && childModules.size() > 0) {
                                StoreOnlineBean firstChild = childModules.get(0);
                                if (isFromMainPage) {
                                    ArrayList<StoreOnlineBean> subChildModules = firstChild.getChildModules();
                                    if (subChildModules != null && subChildModules.size() > 0) {
                                        StoreOnlineBean subModule = subChildModules.get(0);
                                        if (subModule != null) {
                                            stickerName = subModule.getName();
                                        }
                                    }
                                } else if (firstChild != null) {
                                    stickerName = firstChild.getName();
                                }
                            }
                        }
                        eventName = "sticker_banner_" + stickerName;
                    }
                    if (isFromMainPage) {
                        Analytics.logMainBannerClick(eventName);
                    } else {
                        Analytics.logStoreBannerClick(eventName);
                    }
                }
            }
        };
    }

    /**
     * After a data swap the tick jumps without animation, e.g. start position 100 and
     * pendingPosition 2 give item 103; otherwise it animates one item forward.
     */
    private void autoScrollNext() {
        int nextItem;
        int currentPosition;
        if (pendingPosition != -1) {
            nextItem = bannerAdapter.getStartPosition() + pendingPosition + 1;
            bannerPager.setCurrentItem(nextItem, false);
            pendingPosition = -1;
            return;
        }
        currentPosition = bannerPager.getCurrentItem();
        nextItem = currentPosition + 1;
        bannerPager.setCurrentItem(nextItem, true);
    }

    public void setData(List<ListItem> data) {
        // The previous real position is remembered only if the old list had items; a -1 value
        // leaves the normal advance in place.
        if (bannerData != null && bannerData.size() > 0) {
            pendingPosition = currentRealPosition;
        }
        // The incoming list is copied, so later changes to the caller's list don't reach the
        // adapter without another setData.
        bannerData = new ArrayList(data);
        int margin = getResources().getDimensionPixelSize(R.dimen.store_indicator_margin);
        int count = bannerData.size();
        if (count > 1) {
            indicatorLayout.removeAllViews();
            // The indicators are built for more than one item, yet the row stays hidden either way.
            indicatorLayout.setVisibility(View.GONE);
            for (int i = 0; i < count; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                ImageView indicator = new ImageView(getContext());
                indicator.setScaleType(ImageView.ScaleType.CENTER);
                // Margins go between indicators only, not after the last one.
                if (i != (count - 1)) {
                    params.rightMargin = margin;
                }
                indicatorLayout.addView(indicator, params);
            }
        } else {
            indicatorLayout.setVisibility(View.GONE);
        }
        // The pending tick is cancelled before the adapter changes, then startAutoScroll posts a
        // fresh one.
        bannerPager.removeCallbacks(autoScrollRunnable);
        if (bannerAdapter == null) {
            // The adapter is created only once and starts at its start position so both directions
            // can be scrolled; later calls pass the new list to updateData.
            bannerAdapter = new BannerPagerAdapter(getContext(), bannerData, itemClickListener);
            bannerPager.setAdapter(bannerAdapter);
            if (bannerData.size() > 0) {
                int startPosition = bannerAdapter.getStartPosition();
                bannerPager.setCurrentItem(startPosition);
            }
        } else {
            bannerAdapter.updateData(bannerData);
        }
        startAutoScroll();
    }

    private void startAutoScroll() {
        // Nothing is posted for zero or one banner; removing first keeps at most one tick pending,
        // so repeated calls reset the countdown.
        if (bannerPager != null && bannerData != null && bannerData.size() > 1) {
            bannerPager.removeCallbacks(autoScrollRunnable);
            bannerPager.postDelayed(autoScrollRunnable, AUTO_SCROLL_INTERVAL);
        }
    }

    private void reportBannerAt(int position) {
        // Exposure counts only while the window has focus and the index is within bannerData.
        if (hasWindowFocus() && position >= 0 && position < bannerData.size()) {
            reportBannerClick(bannerData.get(position));
        }
    }

    private void reportBannerClick(ListItem data) {
        // Builds the same event name as the click handler but logs an exposure, to the main or the
        // store tracker.
        if (data instanceof StoreBannerItem) {
            StoreOnlineBean module = ((StoreBannerItem) data).getBean();
            String eventName = "";
            if (getBannerType(module) == 1) {
                eventName = "filter_banner_" + module.getName();
            } else if (getBannerType(module) == 3) {
                String stickerName = module.getName();
                if (TextUtils.isEmpty(module.getBanner())) {
                    ArrayList<StoreOnlineBean> childModules = module.getChildModules();
                    if (childModules != null && childModules.size() > 0) {
                        StoreOnlineBean firstChild = childModules.get(0);
                        if (isFromMainPage) {
                            ArrayList<StoreOnlineBean> subChildModules = firstChild.getChildModules();
                            if (subChildModules != null && subChildModules.size() > 0) {
                                StoreOnlineBean subModule = subChildModules.get(0);
                                if (subModule != null) {
                                    stickerName = subModule.getName();
                                }
                            }
                        } else if (firstChild != null) {
                            stickerName = firstChild.getName();
                        }
                    }
                }
                eventName = "sticker_banner_" + stickerName;
            }
            if (isFromMainPage) {
                Analytics.logMainBannerExposure(eventName);
            } else {
                Analytics.logStoreBannerExposure(eventName);
            }
        }
    }

    public int getBannerType(StoreOnlineBean item) {
        // The same bean can get a different type depending on which resolver the page origin
        // selects.
        return this.isFromMainPage ? FilterTypeResolver.getInstance().getType(item) : StoreDataManager.getInstance().getType(item);
    }

    public void setBannerClickListener(OnBannerClickListener listener) {
        this.bannerClickListener = listener;
    }

    /**
     * Cancels both the pager tick and queued handler messages; a later setData or visibility
     * change can start scrolling again.
     */
    public void release() {
        bannerPager.removeCallbacks(autoScrollRunnable);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Width follows the same rule as initViews but uses ScreenSize.width; the given height
     * replaces the aspect-ratio height.
     */
    public void setBannerHeight(int height) {
        ViewGroup.LayoutParams params = bannerPager.getLayoutParams();
        if (roundedCorners) {
            params.width = ScreenSize.width - DensityUtil.dpToPx(getContext(), 48.0F);
        } else {
            params.width = ScreenSize.width;
        }
        params.height = height;
    }

    /**
     * Call after the pager has a positive width and height, or applyOutline builds no path;
     * disabling stops the mask drawing but keeps any outline provider.
     */
    public void setMaskEnabled(boolean enable, int maskHeight) {
        hasMaskOverlay = enable;
        if (hasMaskOverlay) {
            maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
            maskPaint.setColor(-1);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            applyOutline(maskHeight);
            setDrawingCacheEnabled(true);
        }
    }

    private void applyOutline(final int maskHeight) {
        int height = bannerPager.getLayoutParams().height;
        // Negative layout values such as MATCH_PARENT or WRAP_CONTENT fail this check, so only
        // explicit pixel sizes build a mask.
        if (bannerPager.getLayoutParams().width > 0 && height > 0) {
            maskPath = createMaskPath(maskHeight);
            // Outline providers exist only from API 21, so older devices rely on dispatchDraw
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setConvexPath(maskPath);
                    }
                });
            }
        }
    }

    /**
     * The sides end maskHeight above the bottom and the curve dips back to it: width 1000, height
     * 700, maskHeight 40 give sides ending at y 660 and a control point at (500, 740), so the
     * curve's midpoint lands at y 700.
     */
    private Path createMaskPath(int maskHeight) {
        int height = bannerPager.getLayoutParams().height;
        int width = bannerPager.getLayoutParams().width;
        Path path = new Path();
        path.moveTo(0.0f, 0.0f);
        path.lineTo(0.0f, height - maskHeight);
        path.quadTo(width / 2, height + maskHeight, width, height - maskHeight);
        path.lineTo(width, 0.0f);
        path.close();
        return path;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (hasMaskOverlay && maskPath != null) {
            // The layer keeps the multiply blend to this view's children before it is composited
            // on restore.
            int layer = canvas.saveLayer(0.0f, 0.0f, getWidth(), getHeight(), null, 31);
            super.dispatchDraw(canvas);
            canvas.drawPath(maskPath, maskPaint);
            canvas.restoreToCount(layer);
        } else if (roundedCorners && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && maskPath != null) {
            canvas.clipPath(maskPath);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            super.dispatchDraw(canvas);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (roundedCorners) {
            // With rounded corners every size change replaces maskPath, including a curve built by
            // setMaskEnabled.
            maskPath = new Path();
            int radius = DensityUtil.dpToPx(getContext(), 5.5f);
            // Eight values give an x and y radius for each of the four corners, all 5.5dp.
            float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            RectF rect = new RectF(0.0f, 0.0f, w, h);
            maskPath.addRoundRect(rect, radii, Path.Direction.CW);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Queued messages are cleared so only the latest visibility change acts; INVISIBLE just
        // cancels them and leaves a running tick alone.
        handler.removeMessages(MSG_AUTO_SCROLL);
        handler.removeMessages(MSG_STOP_SCROLL);
        if (visibility == View.VISIBLE) {
            handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_RESTART_DELAY);
        } else if (visibility == View.GONE) {
            handler.sendEmptyMessageDelayed(MSG_STOP_SCROLL, AUTO_RESTART_DELAY);
        }
    }

    public interface OnBannerClickListener {
        void onBannerClick(StoreOnlineBean module);
    }

    /**
     * Holds the view weakly so a posted tick doesn't keep a detached view alive; it does nothing
     * once the view is collected.
     */
    static class AutoScrollRunnable implements Runnable {
        WeakReference<StoreBannerHeaderView> viewRef;

        public AutoScrollRunnable(StoreBannerHeaderView view) {
            this.viewRef = new WeakReference(view);
        }

        @Override
        public void run() {
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().autoScrollNext();
            }
        }
    }

    static class BannerHandler extends Handler {
        WeakReference<StoreBannerHeaderView> viewRef;

        public BannerHandler(StoreBannerHeaderView view) {
            // Bound to the main looper, so messages run on the UI thread whichever thread built
            // the view.
            super(Looper.getMainLooper());
            this.viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            StoreBannerHeaderView view = viewRef.get();
            if (view != null) {
                switch (msg.what) {
                    case MSG_AUTO_SCROLL:
                        view.startAutoScroll();
                        return;
                    case MSG_STOP_SCROLL:
                        if (view.bannerPager != null) {
                            view.bannerPager.removeCallbacks(view.autoScrollRunnable);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
