/*
 * Full-window popup that pages through images in a ViewPager, with a close button and an optional
 * ad banner that slides in from the top. Items are ImageItem objects; a list of URL strings is
 * first wrapped into fixed-size items. In full-screen mode each page loads its image through
 * SketchImageView with GIF decoding and a loading overlay sized from the item's aspect ratio;
 * otherwise pages are square and load either from another installed package's resources, when
 * those were obtained, or through UrlImageLoader. toggle() shows the popup together with the
 * banner for the current URL, or dismisses it, and dismiss() clears the banner so it can be shown
 * again.
 */
package defaultpackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melbera.camera.R;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.request.CancelCause;
import me.xiaopan.sketch.request.ErrorCause;
import me.xiaopan.sketch.request.ImageDisplayListener;
import me.xiaopan.sketch.request.ImageFrom;
import me.xiaopan.sketch.request.LoadInfo;

public class ImagePopup extends PopupWindow {

    /**
     * The popup's own copy of the caller's items; the adapter is handed this same list.
     */
    private List<ImageItem> items = new ArrayList<>();
    private ImagePagerAdapter adapter;
    private Context context;
    private ViewPager viewPager;
    private boolean fullScreen;
    private ImageView closeButton;
    /**
     * Height in pixels of every page image (156dp), also used as the width of square pages.
     */
    private static final int imageSize = DensityUtil.dpToPx(AppContextHolder.getContext(), 156.0F);
    private static final int pageMargin = DensityUtil.dpToPx(AppContextHolder.getContext(), 42.0F);
    /**
     * Widest a full-screen page image may be: screen width minus both pager margins and both
     * page-layout margins, e.g. at density 2 on a 1080px screen with a 20px layout margin, 1080 −
     * 168 − 40 = 872.
     */
    private static final int maxImageWidth = ScreenSize.width - pageMargin * 2 - AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_detail_page_layout_left_right_margin)*2;
    private RelativeLayout bannerContainer;
    private AdDownloadView bannerView;
    private String currentUrl;
    /**
     * Keeps showBanner from adding the banner twice while shown; reset by dismiss().
     */
    private boolean bannerShown = false;
    /**
     * Set only when remote is true and the package lookup succeeds; while null, pages load by URL.
     */
    private Resources remoteResources;
    private boolean remote;
    /**
     * Prefix URL without its query string; its length plus one is cut from each image path to get
     * the resource name inside the remote package.
     */
    private String remotePrefix;


    public ImagePopup(Context context, List<? extends ImageItem> items, int currentIndex, String url, boolean fullScreen, boolean remote, String remotePkg, String prefixUrl) {
        this.remote = remote;
        if (this.remote) {
            this.remotePrefix = prefixUrl;
            remotePrefix = StoreOnlineBean.removeQueryString(remotePrefix);
            try {
                // A context for the other package gives access to its resources; if the package is
                // not installed, remoteResources stays null.
                Context remoteContext = AppContextHolder.getContext().createPackageContext(remotePkg,
                        Context.CONTEXT_IGNORE_SECURITY);
                remoteResources = remoteContext.getResources();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        this.context = context;
        this.items.addAll(items);
        currentUrl = url;
        this.fullScreen = fullScreen;
        View view = LayoutInflater.from(this.context).inflate(R.layout.mainpage_pop_gif, null);
        bannerContainer = (RelativeLayout) view.findViewById(R.id.ad_view_layout);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A transparent ColorDrawable gives the popup a background while leaving it invisible.
        setBackgroundDrawable(new ColorDrawable(0));
        RelativeLayout rlPage = (RelativeLayout) view.findViewById(R.id.page_layout);
        // Touches anywhere on the page layout are forwarded to the pager, so swipes outside the
        // narrow pager still turn pages; pager exceptions are swallowed and the touch reported as
        // not handled.
        rlPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                try {
                    result = viewPager.onTouchEvent(event);
                } catch (Exception e) {
                    // ignored
                }
                return result;
            }
        });
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setPageMargin(context.getResources().getDimensionPixelSize(R.dimen.sticker_detail_page_margin));
        viewPager.setPageTransformer(true, new ScalePageTransformer(0.8974359F));
        // Keeps up to three pages on each side of the current one alive, so neighbouring images
        // are not inflated and loaded again while swiping.
        viewPager.setOffscreenPageLimit(3);
        if (this.fullScreen) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            // Full-screen mode uses pageMargin (42dp) on both sides of the pager.
            params.leftMargin = pageMargin;
            params.rightMargin = params.leftMargin;
            viewPager.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            int margin = context.getResources().getDimensionPixelSize(R.dimen.sticker_detail_page_layout_left_right_margin);
            // Centres a 156dp-wide pager inside the page layout, e.g. screen 1080px, layout margin
            // 20px and 156dp = 312px at density 2 give (1080 − 40 − 312) / 2 = 364px on each side.
            params.leftMargin = (ScreenSize.width - margin*2-DensityUtil.dpToPx(context, 156.0F)) / 2;
            params.rightMargin = params.leftMargin;
            viewPager.setLayoutParams(params);
        }
        adapter = new ImagePagerAdapter(this.context, this.items);
        viewPager.setAdapter(adapter);
        // Must follow setAdapter, since the pager has no pages before it; scrolls smoothly to the
        // requested index.
        viewPager.setCurrentItem(currentIndex, true);
        setAnimationStyle(R.style.stickerDetailStyle);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePopup.this.dismiss();
            }
        });
    }

    /**
     * URL-string variant: wraps each string in a square UrlImageItem and always uses
     * non-full-screen mode.
     */
    public ImagePopup(Context context, List<String> items, int currentIndex, String url, boolean remote, String remotePkg, String prefixUrl) {
        this(context, convertItems(items), currentIndex, url, false,remote, remotePkg, prefixUrl);
    }

    private static List<ImageItem> convertItems(List<String> items) {
        List<ImageItem> imageItems = new ArrayList<ImageItem>();
        // One size array is shared by all items created here.
        int[] size = {imageSize,imageSize};
        for (String item : items) {
            imageItems.add(new UrlImageItem(item,size));
        }
        return imageItems;
    }

    public ImagePopup(Context context, List<? extends ImageItem> items, int currentIndex, String url, boolean fullScreen) {
        // Local variant with no remote package, so pages load by URL.
        this(context, items, currentIndex, url, fullScreen,false,"","");
    }

    @Override
    public void dismiss() {
        // Banner views are removed and the flag cleared after the window closes, so the next
        // toggle() builds the banner again.
        super.dismiss();
        bannerContainer.removeAllViews();
        bannerShown = false;
    }

    public void showBanner(String url) {
        // Nothing happens if a banner is already shown or the ad cache reports no ad for this URL;
        // currentUrl changes only past this check.
        if (bannerShown || !AdCacheManager.getInstance().hasAd(url)) {
            return;
        }
        currentUrl = url;
        Object adItem = AdCacheManager.getInstance().getAd(currentUrl);
        // getAd may still return null, in which case no banner is shown and bannerShown stays
        // false.
        if (null != adItem) {
            bannerContainer.removeAllViews();
            bannerContainer.setVisibility(View.VISIBLE);
            Intent intent = AdIntentFactory.createIntent(currentUrl, adItem);
            // The banner view is created once and bound again for each ad.
            if (null == bannerView) {
                bannerView = AdDownloadView.create(LayoutInflater.from(context), R.layout.ad_sticker_preview_banner_view, null);
            }
            bannerView.bind(intent);
            bannerContainer.addView(bannerView.getView());
            // Slides the container from one full height above its place down into position over
            // 300 ms.
            TranslateAnimation animationSet = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f);
            animationSet.setDuration(300);
            animationSet.setInterpolator(new CubicBezierInterpolator(0.0, 1.06, 0.73, 1.0));
            bannerContainer.startAnimation(animationSet);
            bannerShown = true;
        }
    }

    public void toggle(View view, int gravity, int offsetX, int offsetY) {
        if (!isShowing()) {
            // The banner is set up before the window is shown, so it appears together with the
            // popup.
            showBanner(currentUrl);
            showAtLocation(view, gravity, offsetX, offsetY);
        } else {
            dismiss();
        }
    }
    /**
     * Each page is a freshly inflated view that also serves as its own key object, as
     * isViewFromObject checks, and is taken out of the container again in destroyItem.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private Context context;
        private List<ImageItem> items;

        public ImagePagerAdapter(Context context, List<ImageItem> images) {
            this.context = context;
            this.items = images;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.mainpage_pop_lv_item, null);
            SketchImageView imageView = (SketchImageView) view.findViewById(R.id.mainpage_pop_lv_item_img);
            String imageUrl = items.get(position).getUrl();

            if (fullScreen) {
                final ProgressView progressView = (ProgressView) view.findViewById(R.id.loading_progress);
                final View v = view.findViewById(R.id.loading_layout);
                v.setBackgroundColor(0x55000000);
                // Width follows the item's aspect ratio at the fixed height, capped at
                // maxImageWidth: a 400×200 item with imageSize 312 gives 624, then the smaller of
                // 624 and maxImageWidth.
                int [] size = items.get(position).getSize();
                float ratio = (size[0] * 1.0f / size[1]);
                int width = (int) (imageSize * ratio);
                width = width > maxImageWidth? maxImageWidth : width;
                // Overlay and image get the same size and the overlay is centred, so the dim layer
                // covers just the image.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                params.height = imageSize;
                params.width = width;
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params1.height = imageSize;
                params1.width = width;
                v.setVisibility(View.VISIBLE);
                progressView.start();
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setDisplayListener(new ImageDisplayListener() {
                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onCompleted(Drawable drawable, ImageFrom imageFrom, LoadInfo loadInfo) {
                        // Only a completed load hides the overlay and stops the spinner; the
                        // failure and cancel callbacks leave them as they are.
                        v.setVisibility(View.GONE);
                        progressView.stop();
                    }

                    @Override
                    public void onFailed(ErrorCause errorCause) {

                    }

                    @Override
                    public void onCancelled(CancelCause cancelCause) {

                    }
                });
                // GIF decoding is switched on before display so animated images are decoded as
                // GIFs.
                imageView.getOptions().setDecodeGifImage(true);

                imageView.displayImage(imageUrl);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.height = imageSize;
                params.width = imageSize;
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The placeholder stays until the loaded image replaces it.
                imageView.setImageResource(R.drawable.default_image);
                // Remote path: the query string is dropped, then the prefix and the one character
                // after it are cut off, e.g. prefix "base" and image "base/icon.png?v=1" give
                // "icon.png"; without a prefix the whole path is kept.
                if(ImagePopup.this.remote && remoteResources != null) {
                    String s = StoreOnlineBean.removeQueryString(imageUrl);
                    int index = remotePrefix == null ? 0 : remotePrefix.length()+1;
                    RemoteImageRequest.with(remoteResources).load(s.substring(index)).into(imageView);
                } else {
                    // Non-remote square pages load through UrlImageLoader, which receives the
                    // context cast to Activity.
                    UrlImageLoader.load((Activity) this.context, imageUrl, R.drawable.default_image, imageView);
                }
            }
            // The page is attached to the container and returned as its own key.
            container.addView(view);
            return view;
        }
    }
}
