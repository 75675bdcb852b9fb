/*
 * A pager page that, on load, looks the key up in StoreDataManager and then in FilterTypeResolver,
 * gathers the matching StoreOnlineBean items, and posts the binding to the main thread. Binding
 * cuts the items into lines of two or three tiles, stores each as a StoreLineData in items, and
 * shows them through StoreItemContainer rows. A missing or empty result shows the error layout,
 * whose retry button asks the action listener to retry. After each successful bind a FeedLoader,
 * created once, loads ads that are put into items, and onDestroy clears items and releases the
 * loader.
 */
package com.melbera.camera.store.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.melbera.camera.R;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.view.item.StoreItemContainer;
import com.melbera.camera.widget.LoadingView;

import defaultpackage.AdLoader;
import defaultpackage.DensityUtil;
import defaultpackage.FeedLoader;
import defaultpackage.FilterTypeResolver;
import defaultpackage.ListItem;
import defaultpackage.StoreActionListener;
import defaultpackage.StoreDataManager;
import defaultpackage.StoreItemListener;
import defaultpackage.StoreLineData;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" page of one category: all its items as lines of store tiles, with native ads
 * between the lines. It shows either the children of the category with the current id, or, in
 * image-count mode, every template below the parent made for that many photos.
 */
public class StoreMorePage extends IStorePage {
    private final Activity activity;
    private final StoreItemListener launcher;
    private final StoreActionListener actionListener;
    private final String currentId;
    private final int imageCount;
    private final StoreListView listView;
    private final View errorLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ListItem> items = new ArrayList<>();
    private final LinesAdapter adapter = new LinesAdapter();
    private LoadingView loadingView;
    private FeedLoader feedLoader;
    /**
     * Tiles per line, read by bindLines and by LinesAdapter on create and bind, so it is set
     * before the adapter is notified.
     */
    private int columns = 3;

    /**
     * Image-count mode: there is no current id, and imageCount picks templates by their param.
     */
    public StoreMorePage(Activity activity, StoreItemListener launcher, StoreActionListener listener, int imageCount, int pageType) {
        this(activity, launcher, listener, null, imageCount, pageType);
    }

    /**
     * Category mode: imageCount is 0, so collect returns the children of the child whose id equals
     * currentId.
     */
    public StoreMorePage(Activity activity, StoreItemListener launcher, StoreActionListener listener, String currentId, int pageType) {
        this(activity, launcher, listener, currentId, 0, pageType);
    }

    private StoreMorePage(Activity activity, StoreItemListener launcher, StoreActionListener listener,
                          String currentId, int imageCount, int pageType) {
        super(activity);
        this.activity = activity;
        this.launcher = launcher;
        this.actionListener = listener;
        this.currentId = currentId;
        this.imageCount = imageCount;
        // The views below are looked up in the just-inflated layout; the loading stub is left for
        // showLoading to inflate.
        LayoutInflater.from(activity).inflate(R.layout.store_page_layout, this, true);
        listView = (StoreListView) findViewById(R.id.list_view);
        errorLayout = findViewById(R.id.error_layout);
        findViewById(R.id.retry_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onRetry();
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.setAdapter(adapter);
    }

    @Override
    public void load(String key, int tabId, boolean refresh) {
        // The loader is shown before the lookup; bindLines hides it whatever the outcome.
        showLoading();
        StoreOnlineBean parent = StoreDataManager.getInstance().getBean(key);
        if (parent == null) {
            // Fallback lookup used when StoreDataManager has no bean for the key.
            parent = FilterTypeResolver.getInstance().getBean(key);
        }
        // A null parent leaves beans null, which bindLines handles like an empty list by showing
        // the error.
        final List<StoreOnlineBean> beans = parent == null ? null : collect(parent);
        final int type = parent == null ? 0 : StoreDataManager.getInstance().getType(parent);
        // The lookup runs at once on the calling thread; only the binding is posted, so items and
        // the views change on the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bindLines(beans, type);
            }
        });
    }

    private List<StoreOnlineBean> collect(StoreOnlineBean parent) {
        List<StoreOnlineBean> found = new ArrayList<>();
        for (StoreOnlineBean child : children(parent)) {
            // Image-count mode walks every child: a child with children contributes those, a
            // childless child counts as its own leaf, and only leaves whose param equals the count
            // as text are kept. Example: imageCount 2 keeps leaves with param "2".
            if (imageCount > 0) {
                List<StoreOnlineBean> leaves = children(child).isEmpty() ? list(child) : children(child);
                for (StoreOnlineBean leaf : leaves) {
                    if (String.valueOf(imageCount).equals(leaf.getParam())) {
                        found.add(leaf);
                    }
                }
            } else if (TextUtils.equals(currentId, child.getId())) {
                // Category mode stops at the first child whose id matches and returns its
                // children; with no match, the empty found list leads to the error view.
                return children(child);
            }
        }
        return found;
    }

    private static List<StoreOnlineBean> children(StoreOnlineBean bean) {
        // A null child list reads as an empty one, so callers loop without null checks.
        return bean.getChildModules() != null ? bean.getChildModules() : new ArrayList<StoreOnlineBean>();
    }

    private static List<StoreOnlineBean> list(StoreOnlineBean bean) {
        List<StoreOnlineBean> one = new ArrayList<>();
        one.add(bean);
        return one;
    }

    /** Sticker tiles go three to a line, template tiles (store type 7) two. */
    private void bindLines(List<StoreOnlineBean> beans, int moduleType) {
        hideLoading();
        items.clear();
        if (beans == null || beans.isEmpty()) {
            showError();
            return;
        }
        // Image-count mode and store type 5 both turn into line type 7, which makes two-column
        // lines.
        int lineType = imageCount > 0 || moduleType == 5 ? 7 : moduleType;
        columns = lineType == 7 ? 2 : 3;
        int gap = DensityUtil.dpToPx(activity, 8f);
        // Example: a 1080 px screen with an 8 dp gap of 24 px and 3 columns gives (1080 - 96) / 3
        // = 328 px square tiles.
        int width = (getResources().getDisplayMetrics().widthPixels - gap * (columns + 1)) / columns;
        // Each line takes columns items and the last takes the rest: 7 beans in 3 columns make
        // lines of 3, 3 and 1.
        for (int start = 0, line = 0; start < beans.size(); start += columns, line++) {
            List<StoreOnlineBean> lineBeans = beans.subList(start, Math.min(start + columns, beans.size()));
            // The subList is copied, so each line holds its own list instead of a view backed by
            // beans.
            items.add(new StoreLineData(new ArrayList<>(lineBeans), line, lineType, width, width));
        }
        errorLayout.setVisibility(GONE);
        listView.setVisibility(VISIBLE);
        adapter.notifyDataSetChanged();
        // Ads are requested only after a successful bind, and every bind calls load again on the
        // same loader.
        loadFeedAd();
    }

    private void loadFeedAd() {
        if (feedLoader == null) {
            // Created on the first bind and kept until onDestroy sets it back to null.
            feedLoader = FeedLoader.create("page_more", "AD_UNIT_ID_PLACEHOLDER", 22);
            feedLoader.setListener(new AdLoader.FeedLoadListener() {
                @Override
                public void onAdFailed(String placementId) {
                }

                @Override
                public void onAdLoaded(String placementId) {
                    // insertAds changes items in place, and the list is redrawn only when it
                    // reports a change; the null check covers a callback that arrives after
                    // onDestroy has cleared the field.
                    if (feedLoader != null && feedLoader.insertAds(items)) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onAdClicked(String placementId) {
                }

                @Override
                public void onAdClosed(String placementId) {
                }
            });
        }
        feedLoader.load();
    }

    @Override
    public void showError() {
        // Hides the loader as well, so no error path leaves the spinner showing.
        hideLoading();
        listView.setVisibility(GONE);
        errorLayout.setVisibility(VISIBLE);
    }

    @Override
    public void showErrorOnly() {
        showError();
    }

    @Override
    public void showLoading() {
        // A ViewStub inflates only once, so the inflated view is kept and reused on later calls.
        if (loadingView == null) {
            loadingView = (LoadingView) ((ViewStub) findViewById(R.id.loading_stub)).inflate();
        }
        loadingView.show();
    }

    private void hideLoading() {
        // Before the first showLoading there is no loader to hide.
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    @Override
    public void onShow() {
        // Lets the loader refresh the ad rows when the page becomes visible; the list is redrawn
        // only if items changed.
        if (feedLoader != null && feedLoader.updateAds(items)) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onDestroy() {
        items.clear();
        // The listener is detached before destroying, so no late ad callback touches items; the
        // next bind creates a new loader.
        if (feedLoader != null) {
            feedLoader.setListener(null);
            feedLoader.destroy();
            feedLoader = null;
        }
    }

    @Override
    public void onLoadStateChanged(String name, boolean installed) {
        // Rebinds every row so the tiles can show the new installed state; the name and flag are
        // not used here.
        adapter.notifyDataSetChanged();
    }

    /** One row per line of tiles, spacer or ad; StoreItemContainer shows each kind. */
    private class LinesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows get the current columns at creation and again on each bind, so a reused row
            // follows a change in the column count.
            StoreItemContainer row = new StoreItemContainer(activity, columns, launcher);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((StoreItemContainer) holder.itemView).bindData(items.get(position), columns);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
