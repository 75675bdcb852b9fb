/*
 * Builds ViewPager pages for a pack's items, keeping each built page in a SparseArray by position
 * and each finished preview URL in a set. A store item gets a RenderingView with a placeholder,
 * whose preview is then loaded either from the plugin package's resources on a worker thread or by
 * Glide from the URL; an ad item gets an inflated native ad view. Because getItemPosition returns
 * POSITION_NONE, each notifyDataSetChanged after an ad is inserted or removed makes the pager
 * rebuild every page. When a load finishes, the view is looked up in the page map to report its
 * current position to the listener.
 */
package defaultpackage;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melbera.camera.R;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.view.RenderingView;
import com.ox.component.utils.thread.ThreadPool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The preview pages of a filter or background pack on its detail screen: one RenderingView per
 * item, showing the first of its '#'-separated previews (from the plugin package's assets when the
 * pack came with a plugin), and a native ad page where one has been inserted. The list is the
 * screen's own, so inserted ads are seen there too. The listener hears when a page's picture is in.
 */
public class BackgroundPagerAdapter extends PagerAdapter {

    /**
     * The position is the page's index when the picture arrives. This class only ever calls it
     * with loaded set to true.
     */
    public interface PageListener {
        void onImageLoaded(int position, boolean loaded);
    }

    private final Activity activity;
    private final ArrayList<ListItem> items;
    /**
     * When true, previews are read from the resources of package pkgName before falling back to
     * the URL.
     */
    private final boolean fromPlugin;
    private final String pkgName;
    /**
     * Created lazily by pluginResources() and kept after the first success.
     */
    private Resources pluginResources;
    /**
     * instantiateItem stores each page here, and destroyItem removes it only while the same view
     * is still stored under that position.
     */
    private final SparseArray<View> pages = new SparseArray<>();
    /**
     * Keyed by URL, not position, so after pages are rebuilt or shifted by an ad the same preview
     * still counts as loaded.
     */
    private final Set<String> loadedUrls = new HashSet<>();
    private PageListener listener;

    public BackgroundPagerAdapter(Activity activity, ArrayList<ListItem> items, boolean fromPlugin, String pkgName) {
        this.activity = activity;
        this.items = items;
        this.fromPlugin = fromPlugin;
        this.pkgName = pkgName;
    }

    public void setPageListener(PageListener listener) {
        this.listener = listener;
    }

    /** The page's picture view, or null while the page is not built or is an ad. */
    public ImageView getImageView(int position) {
        View page = pages.get(position);
        // Ad pages are not ImageViews, so the check yields null for them.
        return page instanceof ImageView ? (ImageView) page : null;
    }

    public boolean isImageLoaded(int position) {
        String url = urlAt(position);
        // An ad page or a position out of range has no URL, so it is never counted as loaded.
        return url != null && loadedUrls.contains(url);
    }

    public boolean containsAd(AdItemState ad) {
        for (ListItem item : items) {
            if (item instanceof AdItemState && ((AdItemState) item).isSameAd(ad)) {
                return true;
            }
        }
        return false;
    }

    public void insertAd(int position, AdItemState ad) {
        // The position is clamped to the list: -3 becomes 0, and 10 with 6 items appends at index
        // 6.
        items.add(Math.max(0, Math.min(position, items.size())), ad);
        notifyDataSetChanged();
    }

    /** Takes every ad page out. */
    public void removeAd() {
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // from the list inside a for-each loop would throw.
        for (Iterator<ListItem> it = items.iterator(); it.hasNext(); ) {
            if (it.next() instanceof AdItemState) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces the pager to destroy and rebuild every page on each change, so pages after an
        // inserted or removed ad show the right item.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity is the
        // match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ListItem item = items.get(position);
        View page;
        if (item instanceof AdItemState) {
            AdDownloadView adView = AdDownloadView.create(LayoutInflater.from(activity), R.layout.ad_store_view, container);
            adView.getNativeAdView().bindAd(((AdItemState) item).getAd());
            page = adView.getView();
        } else {
            RenderingView view = new RenderingView(activity);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder stays until a load succeeds; a failed load never replaces it.
            view.setImageResource(R.drawable.default_image);
            load(view, ((StoreBannerItem) item).getBean(), urlAt(position));
            page = view;
        }
        container.addView(page);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // After a rebuild a new page may already sit at this position; the check keeps the new one
        // in the map.
        if (pages.get(position) == object) {
            pages.remove(position);
        }
    }

    private String urlAt(int position) {
        // Ad items, and positions outside the list after ads change, yield no URL.
        if (position < 0 || position >= items.size() || !(items.get(position) instanceof StoreBannerItem)) {
            return null;
        }
        String preview = ((StoreBannerItem) items.get(position)).getBean().getPreview();
        // "a.jpg#b.jpg" gives "a.jpg"; a preview without '#' is used whole.
        return preview == null ? null : preview.split("#")[0];
    }

    private void load(final ImageView view, StoreOnlineBean bean, final String url) {
        if (url == null) {
            return;
        }
        Resources resources = fromPlugin ? pluginResources() : null;
        if (resources != null) {
            // Trace: url "base/dir/1.png?x" with root "base" gives "dir/1.png" (root length 4 plus
            // the slash). Without a root only the file name "1.png" is kept.
            String path = StoreOnlineBean.removeQueryString(url);
            String root = StoreOnlineBean.removeQueryString(bean.getRootUrl());
            final RemoteImageRequest request = RemoteImageRequest.with(resources)
                    .load(root != null ? path.substring(root.length() + 1) : path.substring(path.lastIndexOf('/') + 1));
            // The bitmap is decoded off the UI thread and set on the UI thread. A null bitmap
            // leaves the placeholder and reports nothing.
            ThreadPool.runOnNonUIThread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = request.asBitmap();
                    ThreadPool.runUITask(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                view.setImageBitmap(bitmap);
                                onLoaded(view, url);
                            }
                        }
                    });
                }
            });
            return;
        }
        Glide.with(activity).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide hand the failure on to the view target in its usual
                // way.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                view.setImageDrawable(resource);
                onLoaded(view, url);
                // Returning true tells Glide not to set the resource on the target itself, which
                // is why the drawable is set by hand above.
                return true;
            }
        }).into(view);
    }

    private void onLoaded(View view, String url) {
        loadedUrls.add(url);
        // SparseArray.indexOfValue matches by identity. A page destroyed before its picture
        // arrived is not found, so no callback runs, but its URL is still recorded.
        int position = pages.indexOfValue(view);
        if (listener != null && position >= 0) {
            listener.onImageLoaded(pages.keyAt(position), true);
        }
    }

    private Resources pluginResources() {
        if (pluginResources == null) {
            try {
                // An exception here leaves pluginResources unset, so the next load tries again.
                pluginResources = activity.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY).getResources();
            } catch (PackageManager.NameNotFoundException e) {
                // Returning null makes load fall back to Glide with the preview URL.
                return null;
            }
        }
        return pluginResources;
    }
}
