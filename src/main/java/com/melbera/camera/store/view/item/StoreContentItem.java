/*
 * Lays out one row of StoreItem tiles and fills it with a line of store entries. layoutItems
 * reuses existing tiles, adds new ones or hides the surplus so that the requested number is shown,
 * and resizeItems only re-measures the tiles already present. setData then binds each
 * StoreOnlineBean to the tile at the same index, hides the tiles left over and logs a view event
 * for the line. Every child is cast to StoreItem, so no other kind of view may be added to this
 * layout.
 */
package com.melbera.camera.store.view.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melbera.camera.store.module.StoreOnlineBean;

import defaultpackage.Analytics;
import defaultpackage.StoreItemListener;
import defaultpackage.StoreLineData;

import java.util.List;

public class StoreContentItem extends LinearLayout {

    public StoreContentItem(Context context, int type, int itemWidth, int itemHeight, int padding, StoreItemListener clickListener) {
        super(context);
        layoutItems(context, type, itemWidth, itemHeight, padding, clickListener);
    }

    /**
     * The type argument is the number of tiles wanted. The loop runs up to the larger of that
     * count and the current child count. Example: with 4 children and type 2, tiles 0 and 1 are
     * resized and shown, and tiles 2 and 3 are set GONE. With 1 child and type 3, tile 0 is reused
     * and tiles 1 and 2 are created.
     */
    public void layoutItems(Context context, int type, int itemWidth, int itemHeight, int padding, StoreItemListener clickListener) {
        int childCount = getChildCount();

        if (type > 0) {
            int index = 0;
            while (index < type || index < childCount) {
                if (index < childCount) {
                    StoreItem view = (StoreItem) getChildAt(index);
                    if (index < type) {
                        // The tile resizes its own icon and selector first; the row then sets the
                        // tile's width and margin.
                        view.resizeItems(itemWidth, itemHeight);
                        // resize item
                        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                        layoutParams.width = itemWidth;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        // Only tiles after the first get a left margin, so the padding goes
                        // between tiles and never before the first one.
                        if (index != 0) {
                            layoutParams.leftMargin = padding;
                        }
                        view.setLayoutParams(layoutParams);
                        // The placeholder icon is reset because a reused tile is about to be bound
                        // to a different bean.
                        view.resetIcon();
                        view.setVisibility(View.VISIBLE);
                    } else {
                        // hide items beyond the requested count
                        view.setVisibility(View.GONE);
                    }
                } else {
                    // create a new item
                    StoreItem view = new StoreItem(context, itemWidth, itemHeight, clickListener);
                    // A new tile gets a fixed itemHeight, while a reused tile above gets
                    // WRAP_CONTENT for its height.
                    LayoutParams layoutParams = new LayoutParams(itemWidth, itemHeight);
                    if (index != 0) {
                        layoutParams.leftMargin = padding;
                    }
                    addView(view, layoutParams);
                }
                index++;
            }
        } else {
            // A count of zero or less hides every existing tile and creates none.
            for (int index = 0; index < childCount; index++) {
                View view = getChildAt(index);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Every child is resized, whether it is visible or hidden, and the number of tiles never
     * changes here.
     */
    public void resizeItems(int count, int itemWidth, int itemHeight, int padding) {
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            StoreItem view = (StoreItem) getChildAt(index);
            view.resizeItems(itemWidth, itemHeight);
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (index != 0) {
                layoutParams.leftMargin = padding;
            }
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Tiles beyond the bean count are hidden, and beans beyond the tile count are not shown.
     * Example: with 3 tiles and 2 beans, tiles 0 and 1 are bound and tile 2 is GONE.
     */
    public void setData(StoreLineData lineData) {
        List<StoreOnlineBean> beans = lineData.getItems();
        int beanCount = beans.size();
        int childCount = getChildCount();
        int index = lineData.getLineIndex();
        for (int i = 0; i < childCount; i++) {
            StoreItem view = (StoreItem) getChildAt(i);
            if (i < beanCount) {
                StoreOnlineBean bean = beans.get(i);
                view.setVisibility(View.VISIBLE);
                // The line index is passed to each tile so that its click and view analytics can
                // name the row.
                view.bind(lineData.getType(), bean, index);
            } else {
                view.setVisibility(View.GONE);
            }
        }
        // A type of 1 logs a filter line and a type of 3 logs a sticker line; any other type logs
        // nothing for the row.
        if (lineData.getType() == 1) {
            Analytics.logView("filter_line_" + index);
        } else if (lineData.getType() == 3) {
            Analytics.logView("sticker_line_" + index);
        }
    }
}
