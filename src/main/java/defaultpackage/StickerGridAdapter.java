/*
 * Supplies one fixed-size ImageView per sticker URL of the pack. When the pack came with a plugin
 * and its package is found, each picture is loaded from the plugin's resources by a path relative
 * to the pack's root URL; otherwise the URL goes to UrlImageLoader. Every cell created is
 * remembered so that release can clear its Glide load.
 */
package defaultpackage;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melbera.camera.R;
import com.melbera.camera.store.module.StoreOnlineBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker pack's stickers in the detail screen's grid, one square cell each, loaded from the
 * store or, for a pack that came with a plugin, from the plugin's assets.
 */
public class StickerGridAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<String> urls;
    private final int width;
    private final int height;
    private final String rootUrl;
    /**
     * Null when the pack is not from a plugin or its package is missing; getView then loads from
     * the URLs.
     */
    private Resources pluginResources;
    /**
     * Holds every cell made until release, including cells the grid is recycling.
     */
    private final List<ImageView> cells = new ArrayList<>();

    public StickerGridAdapter(Activity activity, StoreOnlineBean bean, int width, int height, boolean fromPlugin) {
        this.activity = activity;
        // A missing URL list becomes empty, so getCount returns 0.
        this.urls = bean.getStickerUrls() != null ? bean.getStickerUrls() : new ArrayList<String>();
        this.width = width;
        this.height = height;
        // The query is removed so the root can be cut from the front of each sticker path in
        // getView.
        this.rootUrl = StoreOnlineBean.removeQueryString(bean.getRootUrl());
        if (fromPlugin) {
            try {
                pluginResources = activity.createPackageContext(bean.getPkgName(), Context.CONTEXT_IGNORE_SECURITY).getResources();
            } catch (PackageManager.NameNotFoundException e) {
                // If the package is not installed, the adapter falls back to loading from the
                // URLs.
                pluginResources = null;
            }
        }
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only ImageViews are returned from here, so a recycled view can always be cast.
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            cell = new ImageView(activity);
            cell.setLayoutParams(new AbsListView.LayoutParams(width, height));
            cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cells.add(cell);
        }
        String url = urls.get(position);
        if (pluginResources != null) {
            // Shows the placeholder first so a recycled cell does not keep the previous sticker
            // while loading.
            cell.setImageResource(R.drawable.default_image);
            String path = StoreOnlineBean.removeQueryString(url);
            // Assumes each path starts with the root and one separator, e.g. root "a/b" and path
            // "a/b/c.png" give "c.png".
            RemoteImageRequest.with(pluginResources).load(rootUrl != null ? path.substring(rootUrl.length() + 1) : path).into(cell);
        } else {
            UrlImageLoader.load(activity, url, R.drawable.default_image, cell);
        }
        return cell;
    }

    /** Stops the cells' loads when the screen goes. */
    public void release() {
        // Clears through the application context so the clear does not depend on the activity
        // still being alive.
        for (ImageView cell : cells) {
            Glide.with(activity.getApplicationContext()).clear(cell);
        }
        cells.clear();
    }
}
