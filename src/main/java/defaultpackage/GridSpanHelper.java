/*
 * Lets an adapter decide span sizes per position in grids. For a GridLayoutManager it wraps the
 * current span lookup, and for staggered grids it can mark one item to fill the whole row.
 */
package defaultpackage;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

public class GridSpanHelper {

    /**
     * The adapter is told it is attached first. The new lookup keeps the previous one so the
     * provider can fall back to it. Other layout managers are left unchanged.
     */
    public static void bindGridSpanLookup(final RecyclerView.Adapter adapter, RecyclerView recyclerView, final SpanSizeProvider provider) {
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup defaultSpanLoop = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return provider.getSpanSize(gridLayoutManager, defaultSpanLoop, position);
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }


    /**
     * Does nothing when the item has no layout params or when they are not staggered-grid params.
     */
    public static void setFullSpan(RecyclerView.ViewHolder vh) {
        ViewGroup.LayoutParams params = vh.itemView.getLayoutParams();
        if (params == null) return;
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) params;
            p.setFullSpan(true);
        }
    }

    public static interface SpanSizeProvider {
        public int getSpanSize(GridLayoutManager gridLayout, GridLayoutManager.SpanSizeLookup spanSizeLookup, int position);
    }
}
