/*
 * Adapts store list items into a RecyclerView, mapping each item to a view type (goods styles
 * below 7, spacer 7, gif 8, ad 9) and building and binding a matching holder. refreshPending is a
 * one-shot flag: once cleared through setAnimationSuppressed(true), the next gif or module bind
 * hides its view and schedules a 50 ms UI task that reveals child 1 of the attached RecyclerView
 * and fills it from the first item, or falls back to notifyDataSetChanged, and the flag is
 * re-armed immediately. A scroll listener registered by attachRecyclerView records the scroll
 * state, and views attached while scrolling slide up or play their gif animation unless their
 * position falls inside the start–end range. Module binds also wire the "more" button to the click
 * listener and log show events chosen by mode and bean category.
 */
package defaultpackage;

import android.content.pm.PackageManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ox.component.utils.thread.ThreadPool;
import com.melbera.camera.R;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.view.StoreGifItem;
import com.melbera.camera.ui.entrance.view.EntranceAdView;
import com.melbera.camera.ui.entrance.view.GifItemBean;
import com.melbera.camera.widget.HRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class StoreSectionAdapter extends BaseRecyclerAdapter<ListItem> {
    /**
     * Distance in pixels, 140 dp, that attached views start below their final position before
     * sliding up.
     */
    public static final int SLIDE_OFFSET = DensityUtil.dpToPx(AppContextHolder.getContext(), 140.0f);
    private RecyclerView recyclerView;
    private int itemSpacing = DensityUtil.dpToPx(AppContextHolder.getContext(), 8.0f);
    private boolean animateEnabled = true;
    private Interpolator interpolator = new DecelerateInterpolator();
    private StoreItemListener clickListener;
    private ScrollStateListener scrollListener;
    /**
     * True means gif and module binds show content immediately; false makes the next such bind
     * defer its content to a scheduled task.
     */
    private boolean refreshPending = true;
    private int mode;
    /**
     * Positions from start to end inclusive are excluded from the attach animation.
     */
    private int animStartPosition = 0;
    private int animEndPosition = 0;

    public StoreSectionAdapter(StoreItemListener storeItemListener, int mode) {
        this.clickListener = storeItemListener;
        this.mode = mode;
        this.scrollListener = new ScrollStateListener();
    }

    public void setAnimationSuppressed(boolean suppressed) {
        // Inverted: suppressing animation clears the flag so the next bind takes the deferred
        // path.
        this.refreshPending = !suppressed;
    }

    public void setAnimateEnabled(boolean enabled) {
        this.animateEnabled = enabled;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {

            switch (viewType) {
                case 7:
                    // Spacer is a FrameLayout with a 1×1 child; bind adds bottom padding of height
                    // − 1, so a SpaceItem of height 20 gives 19 + 1 = 20 pixels.
                    FrameLayout frameLayout = new FrameLayout(parent.getContext());
                    View view = new View(parent.getContext());
                    frameLayout.addView(view, 1, 1);
                    return new SpacerViewHolder(frameLayout);
                case 8:
                    StoreGifItem storeGifItem = new StoreGifItem(parent.getContext(), this.clickListener);
                    return new GifViewHolder(storeGifItem);
                case 9:
                    EntranceAdView entranceAdView = new EntranceAdView(parent.getContext());
                    return new AdViewHolder(entranceAdView);
                default:
                    // Goods types fold into size types 1–3: type 5 (style 2 of a filter or
                    // template) gives 5 % 3 = 2, sized 168×168 dp with the filter flag set because
                    // 5 > 3; type 3 gives 0, which becomes size type 3 at 110×110 dp.
                    int sizeType = viewType % 3;
                    if (sizeType == 0) {
                        sizeType = 3;
                    }
                    int[] itemSizes = computeItemSizes(sizeType);

                    return new ModuleViewHolder((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.landscape_list_item, parent, false), itemSizes[0], itemSizes[1], viewType > 3, sizeType);
            }

    }

    @Override
    protected void bindItemHolder(RecyclerView.ViewHolder holder, int position) throws PackageManager.NameNotFoundException {
        int itemViewType = getItemViewType(position);
        ListItem item = getItems().get(position);
        switch (itemViewType) {
            case 7:
                // Padding rather than a height is used because the holder's content is the fixed
                // 1×1 child.
                holder.itemView.setPadding(0, 0, 0, ((SpaceItem) item).getHeight() - 1);
                return;
            case 8:
                GifViewHolder gifViewHolder = (GifViewHolder) holder;
                if (this.refreshPending) {
                    holder.itemView.setVisibility(View.VISIBLE);
                    gifViewHolder.gifItem.bind((GifItemBean) item, this.mode);
                    return;
                }
                holder.itemView.setVisibility(View.INVISIBLE);
                // Deferred task looks at the first item and the child at index 1, not at the
                // position being bound.
                ThreadPool.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        if (StoreSectionAdapter.this.getItems().size() > 0) {
                            ListItem listItem = getItems().get(0);
                            // Without an attached RecyclerView or with fewer than two children the
                            // task falls back to a full refresh.
                            if (StoreSectionAdapter.this.recyclerView == null || StoreSectionAdapter.this.recyclerView.getChildCount() <= 1) {
                                StoreSectionAdapter.this.notifyDataSetChanged();
                                return;
                            }


                            View view = recyclerView.getChildAt(1);
                            view.setVisibility(View.VISIBLE);
                            if ((view instanceof StoreGifItem) && (listItem instanceof GifItemBean)) {
                                ((StoreGifItem) view).bind((GifItemBean)listItem, mode);
                                ((StoreGifItem) view).playAnimation();
                                return;
                            }
                            StoreSectionAdapter.this.notifyDataSetChanged();
                        }
                    }
                }, 50);
                // Re-armed at once so only this single bind takes the deferred path.
                this.refreshPending = true;
                return;
            case 9:
                ((AdViewHolder) holder).bindAd((AdItemState) item);
                // Ad binds re-arm the flag without deferring anything; both branches end the same
                // way.
                if (!this.refreshPending) {
                    this.refreshPending = true;
                    return;
                }
                return;
            default:
                ModuleViewHolder moduleViewHolder = (ModuleViewHolder) holder;
                LandscapeAdapter landscapeAdapter = (LandscapeAdapter) moduleViewHolder.listView.getAdapter();
                StoreOnlineBean storeOnlineBean = (StoreOnlineBean) item.getData();
                // Items of type 8 get " Backgrounds" appended to the bean name in the title.
                if (item.getItemType() == 8) {
                    moduleViewHolder.titleView.setText(String.format("%s Backgrounds", storeOnlineBean.getName()));
                } else {
                    moduleViewHolder.titleView.setText(storeOnlineBean.getName());
                }

                if (!this.refreshPending) {
                    // The inner list is emptied and the row hidden so nothing shows until the
                    // deferred task refills child 1.
                    landscapeAdapter.setModules(new ArrayList());
                    holder.itemView.setVisibility(View.INVISIBLE);
                    ThreadPool.runUITask(new Runnable() {
                        @Override
                        public void run() {
                            if (StoreSectionAdapter.this.getItems().size() > 0) {
                                ListItem sectionItem = getItems().get(0);
                                if (StoreSectionAdapter.this.recyclerView == null || StoreSectionAdapter.this.recyclerView.getChildCount() <= 1) {
                                    StoreSectionAdapter.this.notifyDataSetChanged();
                                    return;
                                }
                                View childView = recyclerView.getChildAt(1);
                                childView.setVisibility(View.VISIBLE);
                                // Refills the inner adapter of child 1 with the first item's child
                                // modules when that child has the list view and the first item
                                // carries a StoreOnlineBean.
                                if (childView.findViewById(R.id.list_view) != null && (sectionItem.getData() instanceof StoreOnlineBean)) {
                                    ((LandscapeAdapter) ((RecyclerView) childView.findViewById(R.id.list_view)).getAdapter()).updateModules(((StoreOnlineBean) sectionItem.getData() ).getChildModules());
                                    return;
                                }
                                StoreSectionAdapter.this.notifyDataSetChanged();
                            }
                        }
                    }, 50);
                    this.refreshPending = true;
                } else {
                    holder.itemView.setVisibility(View.VISIBLE);
                    landscapeAdapter.setModules(storeOnlineBean.getChildModules());
                }

                // The bean travels in the tag, so the click handler reports whichever bean this
                // recycled holder was last bound to.
                moduleViewHolder.moreView.setTag(storeOnlineBean);
                moduleViewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StoreSectionAdapter.this.clickListener != null) {
                            StoreOnlineBean storeOnlineBean = (StoreOnlineBean) v.getTag();
                            StoreSectionAdapter.this.clickListener.onItemSelected(storeOnlineBean, classifyBean(storeOnlineBean));
                        }
                    }
                });
                // Mode 0 logs a store-show event and mode 1 a category-specific one; categories 1,
                // 4 and 5 map to filter, background and template prefixes, and any other category
                // or mode logs nothing.
                if (this.mode == 0) {
                    if (classifyBean(storeOnlineBean) == 1) {
                        Analytics.logStoreShow("filter__" + storeOnlineBean.getName());
                        Analytics.logItemShow("filter__" + storeOnlineBean.getName());
                        return;
                    } else if (classifyBean(storeOnlineBean) == 4) {
                        Analytics.logStoreShow("background__" + storeOnlineBean.getName());
                        Analytics.logItemShow("background__" + storeOnlineBean.getName());
                        return;
                    } else if (classifyBean(storeOnlineBean) == 5) {
                        Analytics.logStoreShow("template__" + storeOnlineBean.getName());
                        Analytics.logItemShow("template__" + storeOnlineBean.getName());
                        return;
                    } else {
                        return;
                    }
                } else if (this.mode == 1) {
                    if (classifyBean(storeOnlineBean) == 1) {
                        Analytics.logFilterShow("filter__" + storeOnlineBean.getName());
                        Analytics.logItemShow("filter__"+storeOnlineBean.getName());
                        return;
                    } else if (classifyBean(storeOnlineBean) == 4) {
                        Analytics.logBackgroundShow("background__" + storeOnlineBean.getName());
                        Analytics.logItemShow("background__" +storeOnlineBean.getName());
                        return;
                    } else if (classifyBean(storeOnlineBean) == 5) {
                        Analytics.logTemplateShow("template__" + storeOnlineBean.getName());
                        Analytics.logItemShow("template__" +storeOnlineBean.getName());
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
        }
    }

    private void animateViewHolder(RecyclerView.ViewHolder viewHolder) {
        if (this.animateEnabled) {
            int position = viewHolder.getAdapterPosition();
            // Position 0 is never animated.
            if (position <= getItemCount() && position != 0) {
                // Positions inside the start–end range and spacer rows are not animated.
                if ((position < this.animStartPosition || position > this.animEndPosition) && !(viewHolder instanceof SpacerViewHolder)) {
                    if (viewHolder instanceof ModuleViewHolder) {
                        animateModuleHolder((ModuleViewHolder) viewHolder);
                    } else if (viewHolder instanceof AdViewHolder) {
                        ViewCompat.setTranslationY(viewHolder.itemView, (float) SLIDE_OFFSET);
                        viewHolder.itemView.animate().translationY(0.0f).setDuration(400).start();
                    } else if (viewHolder instanceof GifViewHolder) {
                        ((GifViewHolder) viewHolder).gifItem.playAnimation();
                    }
                }
            }
        }
    }

    private void animateModuleHolder(ModuleViewHolder moduleViewHolder) {
        ViewCompat.setTranslationY(moduleViewHolder.titleView, (float) SLIDE_OFFSET);
        ViewCompat.setTranslationY(moduleViewHolder.moreView, (float) SLIDE_OFFSET);
        ViewCompat.setTranslationY(moduleViewHolder.listView, (float) SLIDE_OFFSET);
        moduleViewHolder.titleView.animate().translationY(0.0f).setDuration(400).start();
        moduleViewHolder.moreView.animate().translationY(0.0f).setDuration(400).start();
        // The inner list starts 80 ms after the title and "more" views, giving a staggered 400 ms
        // slide-up.
        moduleViewHolder.listView.animate().translationY(0.0f).setDuration(400).setStartDelay(80).start();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);
        // Animates only while the list is not idle (state 0), so views laid out without scrolling
        // appear without animation.
        if (this.scrollListener.scrollState != 0) {
            animateViewHolder(viewHolder);
        }
    }

    @Override
    public long getStableItemId(int position) {
        // Ids equal positions, so an item that moves gets a different id.
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // Gif beans map to 8, spacers to 7, ads to 9 and other items to 0; goods use their style,
        // plus 3 for filter or template items, so style 1 of a filter becomes type 4.
        ListItem listItem = getItems().get(position);
        if (listItem instanceof GifItemBean) {
            return 8;
        }
        if (listItem instanceof GoodsItem) {
            int style = ((GoodsItem) listItem).getStyle();
            if (isFilterOrTemplate(listItem)) {
                return style + 3;
            }
            return style;
        } else if (listItem instanceof SpaceItem) {
            return 7;
        } else {
            if (listItem instanceof AdItemState) {
                return 9;
            }
            return 0;
        }
    }

    private boolean isFilterOrTemplate(ListItem listItem) {
        // Item types 3 and 7 count as filter or template here.
        return listItem.getItemType() == 3 || listItem.getItemType() == 7;
    }

    public void setAnimationStart(int position) {
        this.animStartPosition = position;
    }

    public void setAnimationEnd(int position) {
        this.animEndPosition = position;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Needed for both scroll-triggered animations and deferred refills; without it the scroll
        // state stays 0 and deferred tasks only call notifyDataSetChanged.
        recyclerView.addOnScrollListener(scrollListener);
    }

    private int[] computeItemSizes(int sizeType) {
        // Size types outside 1–3 leave both sizes at 0; createItemHolder only passes 1–3.
        int[] sizes = new int[2];
        if (sizeType == 1) {
            sizes[0] = DensityUtil.dpToPx(AppContextHolder.getContext(), 209.0f);
            sizes[1] = DensityUtil.dpToPx(AppContextHolder.getContext(), 148.0f);
        } else if (sizeType == 2) {
            sizes[0] = DensityUtil.dpToPx(AppContextHolder.getContext(), 168.0f);
            sizes[1] = DensityUtil.dpToPx(AppContextHolder.getContext(), 168.0f);
        } else if (sizeType == 3) {
            sizes[0] = DensityUtil.dpToPx(AppContextHolder.getContext(), 110.0f);
            sizes[1] = DensityUtil.dpToPx(AppContextHolder.getContext(), 110.0f);
        }
        return sizes;
    }

    public int classifyBean(StoreOnlineBean storeOnlineBean) {
        return FilterTypeResolver.getInstance().getType(storeOnlineBean);
    }

    @Override
    public void setItems(List<ListItem> list) {
        // Passes a copy, so the list the caller keeps is not the one handed to the base class.
        super.setItems(new ArrayList(list));
    }

    class ScrollStateListener extends RecyclerView.OnScrollListener {
        private int scrollState;

        private ScrollStateListener() {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);


            // Read by onViewAttachedToWindow to decide whether to animate.
            this.scrollState = newState;
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        AdItemState adData;

        public AdViewHolder(View itemView) {
            super(itemView);
        }

        public void bindAd(AdItemState adItemState) {
            this.adData = adItemState;


            // An ad that is not cached clears the holder's views; a cached one is bound into the
            // EntranceAdView.
            if (!adData.isCached()) {
                ((ViewGroup) itemView).removeAllViews();
            } else if (itemView instanceof EntranceAdView) {
                ((EntranceAdView) itemView).bindAd(adItemState);
            }
        }
    }

    public class GifViewHolder extends RecyclerView.ViewHolder {
        StoreGifItem gifItem;

        public GifViewHolder(View itemView) {
            super(itemView);
            gifItem = (StoreGifItem) itemView;
        }
    }

    public class ModuleViewHolder extends RecyclerView.ViewHolder {
        HRecyclerView listView;
        View moreView;
        TextView titleView;

        public ModuleViewHolder(View view, int itemWidth, int itemHeight, boolean filterOrTemplate, int sizeType) {
            super(view);
            listView = (HRecyclerView) view.findViewById(R.id.list_view);
            titleView = (TextView) view.findViewById(R.id.title_name);
            moreView = view.findViewById(R.id.title_more);
            // Each module row owns its own horizontal adapter built with this row's item size,
            // filter flag and the adapter's mode, and shares sharedState with it.
            LandscapeAdapter landscapeAdapter = new LandscapeAdapter(clickListener, itemWidth, itemHeight, filterOrTemplate, mode);
            listView.setAdapter(landscapeAdapter);
            listView.setItemAnimator(new ListItemAnimator());
            landscapeAdapter.setSharedState(sharedState);
            // Negative spacing of −24 dp makes neighbouring cards overlap.
            int spacing = DensityUtil.dpToPx(view.getContext(), -24.0f);
            listView.setSpacing(spacing);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.title_layout).getLayoutParams();
            // Title bottom margin grows with the size type (19, 20 and 24 dp) while edge padding
            // stays 18 dp for all three.
            if (sizeType == 1) {
                layoutParams.bottomMargin = DensityUtil.dpToPx(view.getContext(), 19.0f);
                landscapeAdapter.setEdgePadding(DensityUtil.dpToPx(view.getContext(), 18.0f));
            } else if (sizeType == 2) {
                layoutParams.bottomMargin = DensityUtil.dpToPx(view.getContext(), 20.0f);
                landscapeAdapter.setEdgePadding(DensityUtil.dpToPx(view.getContext(), 18.0f));
            } else if (sizeType == 3) {
                layoutParams.bottomMargin = DensityUtil.dpToPx(view.getContext(), 24.0f);
                landscapeAdapter.setEdgePadding(DensityUtil.dpToPx(view.getContext(), 18.0f));
            }
            FontUtils.applyTitleFont(titleView);
            FontUtils.applyFont((TextView) moreView);
        }
    }

    public class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }

}
