/*
 * Builds a store tab page: load looks up a module bean for a key and posts to a main-thread
 * handler, and bindData turns its recommends into a banner header and its type-2 child modules
 * into rows for a section adapter wrapped by a header/footer adapter. GIF sticker sections are
 * fetched through GifLoader and cached. The rows only reach the adapter through refreshList once
 * the module data and every GIF callback are in, tracked by dataLoaded, gifReady and a per-section
 * state map. Feed ads are inserted into the same items list after binding and updated when the
 * page is shown or hidden, and onDestroy tears the banner, list and ad loader down.
 */
package com.melbera.camera.store.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.ox.component.utils.thread.ThreadPool;
import com.melbera.camera.R;
import com.melbera.camera.gif.bean.TenorResult;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.ui.entrance.view.GifItemBean;
import com.melbera.camera.widget.LoadingView;
import com.rey.material.widget.ProgressView;

import defaultpackage.AdLoader;
import defaultpackage.AppContextHolder;
import defaultpackage.DensityUtil;
import defaultpackage.FeedLoader;
import defaultpackage.FilterTypeResolver;
import defaultpackage.GifCache;
import defaultpackage.GifLoadResult;
import defaultpackage.GifLoader;
import defaultpackage.GifResult;
import defaultpackage.GoodsItem;
import defaultpackage.HeaderAdapter;
import defaultpackage.ListItem;
import defaultpackage.NetworkUtil;
import defaultpackage.SpaceItem;
import defaultpackage.StoreActionListener;
import defaultpackage.StoreBannerItem;
import defaultpackage.StoreDataManager;
import defaultpackage.StoreItemListener;
import defaultpackage.StoreSectionAdapter;
import defaultpackage.FontUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Also serves as the GIF loader callback, so results for every section it requests come back
 * through onResult or onGifFailed.
 */
public class StorePage extends IStorePage implements GifLoader.GifLoadListener {
    protected Activity activity;

    protected StoreItemListener launcher;
    protected StoreActionListener actionListener;

    protected StoreListView listView;
    protected StoreBannerHeaderView bannerHeader;
    protected StoreBannerHeaderView.OnBannerClickListener bannerListener;

    protected ArrayList<ListItem> items;
    protected HeaderAdapter adapter;
    protected StoreSectionAdapter listAdapter;

    protected ViewGroup errorLayout;

    protected LoadingView loadingView;
    protected ProgressView footerProgressBar;
    protected StoreOnlineBean pageData;

    protected int type;
    /**
     * Page counters read only by the guard in load; initList sets both to 0.
     */
    protected int currentPage;
    protected final int defaultMode = 0;

    protected int pageCount;
    protected boolean loading = false;
    protected boolean refreshing = false;
    protected final int pageType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The context must be an Activity, since it is cast directly. initViews has to run before
     * initList because the list setup uses the list view it finds.
     */
    public StorePage(Context context, StoreItemListener launcher, StoreActionListener listener, int pageType) {
        super(context);
        activity = (Activity) getContext();
        this.launcher = launcher;
        this.actionListener = listener;
        this.pageType = pageType;
        initViews();
        initList();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.store_page_layout, this, true);
        listView = (StoreListView) findViewById(R.id.list_view);
        footerProgressBar = (ProgressView) findViewById(R.id.footer_progress_bar);
        errorLayout = (ViewGroup) findViewById(R.id.error_layout);
        TextView prompt = (TextView) findViewById(R.id.error);
        TextView reason = (TextView) findViewById(R.id.tv_message);
        TextView retry = (TextView) findViewById(R.id.retry_btn);
        FontUtils.applyFont(prompt, reason, retry);
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onRetry();
            }
        });
        listView.setOnLoadListener(new StoreListView.OnLoadListener() {
        });
    }

    public void initList() {
        currentPage = 0;
        pageCount = 0;
        items = new ArrayList<>();

        bannerListener = new StoreBannerHeaderView.OnBannerClickListener() {

            @Override
            public void onBannerClick(StoreOnlineBean storeOnlineBean) {
                if (storeOnlineBean != null) {
                    openBanner(storeOnlineBean);
                }
            }
        };

        listAdapter = new StoreSectionAdapter(launcher, 1);
        listAdapter.setAnimationSuppressed(false);
        listAdapter.setItems(new ArrayList());
        listAdapter.attachRecyclerView(listView);

        // The section adapter is wrapped so the banner header and end footer sit around its rows;
        // wrapper positions are offset by the header count.
        adapter = new HeaderAdapter(listAdapter);

        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.VERTICAL);

        listView.setLayoutManager(lm);
        listView.setAdapter(adapter);
        listView.setClipChildren(false);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stop.
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Item animation is on only while scrolling down (dy > 0).
                super.onScrolled(recyclerView, dx, dy);
                // When scrolling.
                listAdapter.setAnimateEnabled(dy > 0);

                // The visible range is translated to section adapter positions by subtracting the
                // header count; start is clamped to 0 but end is not, so with one header and only
                // it visible (last position 0) end becomes -1.
                RecyclerView.LayoutManager rlm = recyclerView.getLayoutManager();
                if (recyclerView.getAdapter() == adapter && rlm instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) rlm;
                    int endActual = llm.findLastVisibleItemPosition();
                    int startActual = llm.findFirstVisibleItemPosition();

                    int count = adapter.getHeaderCount();
                    int start = Math.max(startActual - count, 0);
                    int end = endActual - count;

                    listAdapter.setAnimationStart(start);
                    listAdapter.setAnimationEnd(end);
                }
            }
        });
    }

    /**
     * refreshing is recorded even when the guard rejects the call, and later decides which loading
     * indicator refreshList hides. The guard needs no load in flight, tabId above currentPage, and
     * tabId within pageCount or a refresh; with both counters at their initial 0, tabId 1 passes
     * only when refresh is true.
     */
    @Override
    public void load(String key, int tabId, boolean refresh) {
        this.refreshing = refresh;
        if (!loading && currentPage < tabId && (tabId <= pageCount || refresh)) {
            if (refresh) {
                this.showLoading();
            } else {
                this.showFooterLoading();
            }
            loading = true;
            // StoreDataManager is asked first and FilterTypeResolver is the fallback; a null from
            // both makes bindData show the error view.
            pageData = StoreDataManager.getInstance().getBean(key);
            if (pageData == null) {
                pageData = FilterTypeResolver.getInstance().getBean(key);
            }
            // Binding is posted rather than called, so it runs on the main looper after load has
            // returned.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Message 0 is the only one handled; it runs bindData on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                bindData();
            }
        }
    };

    ReentrantLock lock = new ReentrantLock();

    protected void bindData() {
        // Cleared first so a later load can start, even when this bind ends in the error view.
        loading = false;
        if (pageData == null) {
            showError();
        } else {
            ArrayList<StoreOnlineBean> banners = pageData.getRecommends();
            if (banners != null && banners.size() > 0) {
                ArrayList<ListItem> list = new ArrayList<>(banners.size());
                // The banner header is inflated once per page and later binds only replace its
                // data. The adapter is detached and reattached around addHeader so the
                // RecyclerView rebinds with the new header offset.
                if (bannerHeader == null) {
                    View header = LayoutInflater.from(getContext()).inflate(R.layout.store_list_header, this, false);
                    bannerHeader = (StoreBannerHeaderView) header.findViewById(R.id.banner);
                    bannerHeader.setBannerClickListener(bannerListener);

                    listView.setAdapter(null);
                    adapter.addHeader(header);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                for (StoreOnlineBean item : banners) {
                    StoreBannerItem banner = new StoreBannerItem(item);
                    list.add(banner);
                }
                bannerHeader.setData(list);
            }

            ArrayList<StoreOnlineBean> data = pageData.getChildModules();
            ArrayList<ListItem> list = new ArrayList<>();
            // Resets GIF tracking for this bind: nothing pending, no callbacks counted yet.
            dataLoaded = false;
            allGifsLoaded = true;
            if (gifLoadStates != null) {
                gifLoadStates.clear();
            }
            finishedGifCount = 0;
            if (data != null && data.size() > 0) {
                DensityUtil.dpToPx(8f);
                for (StoreOnlineBean item : data) {
                    final int itemType = item.getType();
                    // Only modules of type 2 become rows; any other type is skipped.
                    if (itemType == 2) {
                        String pkg = item.getPkgName();
                        // GIF sticker sections become a GifItemBean plus a 76dp spacer instead of
                        // a goods row. Cached results are shown at once and marked false, so a
                        // later result only refreshes the cache; a miss is marked true and clears
                        // allGifsLoaded, holding back refreshList. Every named section is
                        // requested either way, and a section with an empty name adds nothing.
                        if ("com.melbera.photoeditor.sticker.gif".equals(pkg)) {
                            gifReady = false;
                            if (gifLoadStates == null) {
                                gifLoadStates = new HashMap<>();
                            }
                            if (gifLoader == null) {
                                gifLoader = GifLoader.getInstance();
                            }
                            String name = item.getName();
                            if (!TextUtils.isEmpty(name)) {
                                List<TenorResult> cache = GifCache.get(name);
                                GifItemBean bean = new GifItemBean(name);
                                if (cache != null) {
                                    bean.setResults(cache);
                                    gifLoadStates.put(name, false);
                                } else {
                                    gifLoadStates.put(name, true);
                                    allGifsLoaded = false;
                                }

                                list.add(bean);
                                list.add(new SpaceItem(DensityUtil.dpToPx(AppContextHolder.getContext(), 76f)));

                                // The section whose lower-cased name equals the gif_tab_hot string
                                // is requested with an empty string in place of its name.
                                if (getResources().getString(R.string.gif_tab_hot).equals(name.toLowerCase())) {//热门
                                    gifLoader.load("", name, this);
                                } else {
                                    gifLoader.load(name, name, 32, this);
                                }
                            }
                            continue;
                        }
                        // Default grid is layout 1 with 2 rows. Style "1" with a param such as
                        // "3x2" gives layout 3 and rows 2; a param that does not split into
                        // exactly two parts keeps the defaults, and a non-numeric part makes
                        // Integer.parseInt throw NumberFormatException.
                        int layout = 1;
                        int rows = 2;
                        String style = item.getStyle();
                        String param = item.getParam();
                        if (TextUtils.equals(style, "1") && !TextUtils.isEmpty(param)) {
                            String[] grid = param.split("x");
                            if (grid.length == 2) {
                                layout = Integer.parseInt(grid[0]);
                                rows = Integer.parseInt(grid[1]);
                            }
                        }
                        final ArrayList<StoreOnlineBean> children = item.getChildModules();
                        if (children.size() / rows < layout && children.size() / rows == 0) {
                        }

                        GoodsItem bean = new GoodsItem(item);
                        bean.setLayoutType(1);
                        // Maps the manager's type to a view type: 1 stays 1, 3 stays 3, 5 becomes
                        // 7, anything else falls back to 1.
                        if (StoreDataManager.getInstance().getType(item) == 1) {
                            bean.setViewType(1);
                        } else if (StoreDataManager.getInstance().getType(item) == 3) {
                            bean.setViewType(3);
                        } else if (StoreDataManager.getInstance().getType(item) == 5) {
                            bean.setViewType(7);
                        } else {
                            bean.setViewType(1);
                        }
                        bean.setRowCount(rows);
                        list.add(bean);


                        // Spacer height follows the row count: 69dp for 1 row, 76dp for 2, 75dp
                        // for 3; any other count gets no spacer.
                        SpaceItem spaceItem = null;
                        if (rows == 1) {
                            spaceItem = new SpaceItem(DensityUtil.dpToPx(getContext(), 69f));
                        } else if (rows == 2) {
                            spaceItem = new SpaceItem(DensityUtil.dpToPx(getContext(), 76f));
                        } else if (rows == 3) {
                            spaceItem = new SpaceItem(DensityUtil.dpToPx(getContext(), 75f));
                        }
                        if (spaceItem != null) {
                            list.add(spaceItem);
                        }

                    }
                }
            }
            items = list;
            // Drops a trailing spacer so the list does not end in a gap, which leaves the last
            // section with no spacer after it.
            if (items.size() > 0) {
                if (items.get(items.size() - 1) instanceof SpaceItem) {
                    items.remove(items.size() - 1);
                }
            }
            dataLoaded = true;

            // With no uncached GIF sections the list is shown right away; otherwise gifReady stays
            // false until checkGifsDone has seen every callback.
            if (allGifsLoaded) {
                gifReady = true;
            }

            refreshList();

            // Ads are requested after the rows exist, since the ad loader inserts into this same
            // items list.
            loadFeedAd();
        }
    }

    /**
     * Does nothing until both the module data and all GIF callbacks are in, so bindData,
     * checkGifsDone and the ad callbacks can call it in any order and the last of them pushes the
     * list.
     */
    private void refreshList() {

        if (dataLoaded && gifReady) {
            // Hides the full-page indicator after a refresh and the footer one otherwise, matching
            // what load showed.
            if (refreshing) {
                this.hideLoading();
            } else {
                this.hideFooterLoading();
            }
            // Drop GIF sections without results together with the spacer that follows them
            Iterator<ListItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                ListItem item = iterator.next();
                if (item instanceof GifItemBean) {
                    GifItemBean bean = (GifItemBean) item;
                    if (bean.getResults() == null || bean.getResults().size() == 0) {
                        iterator.remove();
                        // The hasNext check covers a GIF section at the very end, whose spacer
                        // bindData already removed.
                        if (iterator.hasNext()) {
                            iterator.next();
                            iterator.remove();
                        }
                    }
                }
            }
            listAdapter.setItems(items);
            adapter.notifyDataSetChanged();
            // With every section removed the page falls back to the error view.
            if (items.size() == 0) {
                showErrorView();
            } else {
                this.showList();
                // The end footer is added once; later refreshes see a footer count above 0 and
                // skip it.
                if (adapter.getFooterCount() == 0) {
                    ViewGroup footer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.entrance_list_foot, this, false);
                    FontUtils.applyFont((TextView) footer.findViewById(R.id.text));
                    adapter.addFooter(footer);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void showError() {
        this.showErrorView();
    }

    @Override
    public void showErrorOnly() {
        this.showErrorView();
    }

    /**
     * GIF sticker banners open the sticker group named by the banner; any other banner goes to
     * onItemImageBound with a null view, 0 and true.
     */
    public void openBanner(StoreOnlineBean data) {
        String pkg = data.getPkgName();
        if ("com.melbera.photoeditor.sticker.gif".equals(pkg)) {
            String tag = data.getName();
            launcher.onGroupSelected(tag);
        } else {
            launcher.onItemImageBound(data, null, 0, true);
        }
    }

    public void showErrorView() {
        // hideLoading makes the list visible again, so the list has to be hidden after it, not
        // before.
        this.hideLoading();
        listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    public void showList() {
        listView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * The ViewStub can be inflated only once, so the inflated loading view is kept and reused.
     */
    @Override
    public void showLoading() {
        if (loadingView == null) {
            loadingView = (LoadingView) ((ViewStub) findViewById(R.id.loading_stub)).inflate();
        }
        listView.setVisibility(View.GONE);
        loadingView.show();
    }

    public void hideLoading() {
        // If showLoading never ran there is no loading view and the list visibility is left as it
        // is.
        if (loadingView != null) {
            loadingView.hide();
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void showFooterLoading() {
        footerProgressBar.setVisibility(View.VISIBLE);
        footerProgressBar.start();
    }

    public void hideFooterLoading() {
        footerProgressBar.setVisibility(View.GONE);
        footerProgressBar.stop();
    }

    /**
     * Showing and hiding the page both let the ad loader update the ads already in items.
     */
    @Override
    public void onShow() {
        refreshFeedAd();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onLoadStateChanged(String type, boolean start) {
    }

    private FeedLoader feedLoader;

    private GifLoader gifLoader;
    /**
     * Maps each GIF section name to whether a fetched result must be written into its bean: true
     * when the section had no cached results.
     */
    private Map<String, Boolean> gifLoadStates;
    /**
     * Counts GIF callbacks since the last bind, successful or failed, against the size of
     * gifLoadStates.
     */
    private int finishedGifCount = 0;
    /**
     * gifReady and dataLoaded together gate refreshList; allGifsLoaded stays true only when every
     * GIF section in the bind had cached results.
     */
    private boolean gifReady = true;
    private boolean dataLoaded = false;
    private boolean allGifsLoaded = true;


    /**
     * Runs only with a network connection. The loader is created once per page with a placement
     * chosen by pageType: 2 filter, 1 sticker, 4 pip, 5 background, 6 template, 10 more, anything
     * else store_page; later binds reuse it and only call load again.
     */
    private void loadFeedAd() {
        boolean connected = NetworkUtil.isNetworkAvailable(AppContextHolder.getContext());
        if (connected) {
            if (feedLoader == null) {
                String placement = "store_page";
                if (pageType == 2) {
                    placement = "page_filter";
                } else if (pageType == 1) {
                    placement = "page_sticker";
                } else if (pageType == 4) {
                    placement = "page_pip";
                } else if (pageType == 5) {
                    placement = "page_background";
                } else if (pageType == 6) {
                    placement = "page_template";
                } else if (pageType == 10) {
                    placement = "page_more";
                }
                feedLoader = FeedLoader.create(placement, "AD_UNIT_ID_PLACEHOLDER", 22);
                feedLoader.setListener(new AdLoader.FeedLoadListener() {

                    @Override
                    public void onAdFailed(String placementId) {

                    }

                    @Override
                    public void onAdLoaded(String placementId) {
                        // The null check covers a callback arriving after onDestroy cleared the
                        // loader; the list is refreshed only when insertAds reports that items
                        // changed.
                        if (feedLoader != null) {
                            if (feedLoader.insertAds(items)) {
                                refreshList();
                            }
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
    }

    /**
     * A no-op before the first ad load or after onDestroy; refreshes only when updateAds reports a
     * change.
     */
    private void refreshFeedAd() {
        if (feedLoader != null) {
            if (feedLoader.updateAds(items)) {
                refreshList();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (bannerHeader != null) {
            bannerHeader.release();
        }

        if (items != null) {
            items.clear();
        }

        // The listener is removed before destroy so no ad callback can refresh the cleared list,
        // and nulling the loader makes later refreshFeedAd calls no-ops.
        if (feedLoader != null) {
            feedLoader.setListener(null);
            feedLoader.destroy();
            feedLoader = null;
        }
    }

    @Override
    public void onHide() {
        refreshFeedAd();
    }

    /**
     * A failure still counts toward finishedGifCount, so one failed section does not keep the page
     * waiting.
     */
    @Override
    public void onGifFailed(Throwable t) {
        checkGifsDone();
    }

    /**
     * A null result or null result list is handled as a failure. A key that is not a tracked
     * section name is ignored and not counted. For an uncached section the matching bean gets the
     * results at the same index; every tracked result is then written to GifCache off the UI
     * thread and counted.
     */
    @Override
    public synchronized void onResult(GifLoadResult d) {
        if (d == null || ((GifResult) d).getResults() == null) {
            onGifFailed(null);
        } else {
            final String key = d.getKey();

            if (gifLoadStates.containsKey(key)) {
                boolean refresh = gifLoadStates.get(key);
                final List<TenorResult> data = ((GifResult) d).getResults();
                if (refresh) {
                    for (int i = 0; i < items.size(); i++) {
                        ListItem bean = items.get(i);
                        if (bean instanceof GifItemBean
                                && key.equals(((GifItemBean) bean).getGifId())) {
                            items.remove(i);
                            ((GifItemBean) bean).setResults(data);
                            items.add(i, bean);
                        }
                    }
                }

                ThreadPool.runOnNonUIThread(new Runnable() {
                    @Override
                    public void run() {
                        GifCache.put(key, data);
                    }
                });
                checkGifsDone();
            }
        }
    }

    @Override
    public void onGifStateChanged(String group, boolean loading) {

    }


    /**
     * Refreshes once, when the count reaches the number of tracked sections while gifReady is
     * still false. With two sections, one cached, both are requested, and the second callback
     * brings the count to 2 and shows the list. With both cached, gifReady is already true and the
     * callbacks only update the cache.
     */
    private void checkGifsDone() {
        finishedGifCount += 1;

        if (finishedGifCount == gifLoadStates.size()
                && !gifReady) {
            gifReady = true;

            refreshList();
        }
    }
}
