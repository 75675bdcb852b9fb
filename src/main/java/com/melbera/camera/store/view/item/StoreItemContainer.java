/*
 * Serves as one list cell that shows one of three things, chosen by the kind of ListItem bound: a
 * row of store tiles, a spacer, or an ad. Each child is created on first use and cached, and the
 * frame swaps children only when the kind changes. For store rows, the type argument is the number
 * of tiles. When it differs from the last count, the row is laid out again; when it is the same,
 * the row is only resized. The row is then filled with the line's data.
 */
package com.melbera.camera.store.view.item;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melbera.camera.R;
import com.melbera.camera.store.module.StoreOnlineBean;

import defaultpackage.AdDownloadView;
import defaultpackage.AdIntentFactory;
import defaultpackage.AdItemState;
import defaultpackage.DensityUtil;
import defaultpackage.ListItem;
import defaultpackage.SpaceItem;
import defaultpackage.StoreItemListener;
import defaultpackage.StoreLineData;

import java.util.List;

public class StoreItemContainer extends FrameLayout {

    private StoreItemListener clickListener;
    private StoreContentItem contentItem;
    private AdDownloadView adView;
    private View spacerView;
    /**
     * This holds the tile count the row was last laid out with. It is compared with each bind's
     * type to choose between a full relayout and a resize.
     */
    private int lineType;
    private int viewType = 0;
    /**
     * 8 dp is used as the frame's side and bottom padding, and also as the gap between tiles in a
     * row.
     */
    private int padding = DensityUtil.dpToPx(8f);
    /**
     * 32 dp is the margin under a row and also the default height of a spacer.
     */
    private int bottomMargin = DensityUtil.dpToPx(32f);

    public StoreItemContainer(Context context, int type, StoreItemListener listener) {
        super(context);
        init(type, listener);
    }

    private void init(int type, StoreItemListener listener) {
        this.lineType = type;
        this.clickListener = listener;
        setPadding(padding, 0, padding, padding);
    }

    // view types: 2 = line of items, 3 = spacer, -1 = ad
    private void switchViewType(ListItem info, int type, int curViewType) {
        // viewType starts at 0, so the first bind always builds a child. Later binds of the same
        // kind keep the current child. removeAllViews only detaches the old child; the cached
        // instance is kept for reuse.
        if (viewType != curViewType) {
            removeAllViews();
            viewType = curViewType;
            if (viewType == 2) {
                if (contentItem == null) {
                    // These casts are reached only for view type 2, which bindData passes only
                    // when the item is a StoreLineData.
                    int listItemWidth = ((StoreLineData) info).getItemWidth();
                    int listItemHeight = ((StoreLineData) info).getItemHeight();
                    contentItem = new StoreContentItem(getContext(), type, listItemWidth, listItemHeight, padding, clickListener);
                }

                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = bottomMargin;
                addView(contentItem, layoutParams);
            } else if (viewType == 3) {
                if (spacerView == null) {
                    spacerView = new View(getContext());
                    spacerView.setBackgroundResource(R.color.store_list_view_backgroud);
                }
                addView(spacerView, LayoutParams.MATCH_PARENT, bottomMargin);
            } else if (viewType == -1) {
                if (adView == null) {
                    // The ad view is inflated without a parent and then added as a full-width
                    // child.
                    adView = AdDownloadView.create(LayoutInflater.from(getContext()), R.layout.ad_store_view, null);
                }
                addView(adView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public void bindData(ListItem info, int type) {
        if (info instanceof StoreLineData) {
            switchViewType(info, type, 2);
            List<StoreOnlineBean> beans = ((StoreLineData) info).getItems();
            int listItemWidth = ((StoreLineData) info).getItemWidth();
            int listItemHeight = ((StoreLineData) info).getItemHeight();
            // Example: if the cell last laid out 3 tiles and is now bound with type 4, the row is
            // laid out again for the line's bean count. If it is bound with 3 again, the existing
            // tiles are only resized.
            if (type != lineType) {
                lineType = type;
                contentItem.layoutItems(getContext(), beans.size(), listItemWidth,
                        listItemHeight, padding, clickListener);
            } else {
                contentItem.resizeItems(type, listItemWidth, listItemHeight, padding);
            }

            // setData hides any tile that has no bean, so a short line shows fewer tiles.
            contentItem.setData((StoreLineData) info);
        } else if (info instanceof AdItemState) {
            // content ad
            AdItemState adInfo = (AdItemState) info;
            switchViewType(info, type, -1);
            Intent intent = AdIntentFactory.createIntent(adInfo.getCacheKey(), adInfo.getAd());
            // If the ad cannot be turned into an intent, only the ad view is hidden; the cell
            // stays in the list.
            if (intent != null) {
                adView.setVisibility(View.VISIBLE);
                adView.bind(intent);
            } else {
                adView.setVisibility(View.GONE);
            }

        } else if (info instanceof SpaceItem) {
            switchViewType(info, type, 3);
            int height = ((SpaceItem) info).getHeight();
            ViewGroup.LayoutParams layoutParams = spacerView.getLayoutParams();
            // A height of 0 falls back to bottomMargin, so a spacer is 32 dp tall unless the item
            // gives its own height.
            if (height != 0) {
                layoutParams.height = height;
            } else {
                layoutParams.height = bottomMargin;
            }
            spacerView.setLayoutParams(layoutParams);
        }
    }

}
