package defaultpackage;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Even gaps of a given size around the cells of a staggered grid: the outer edges get the full
 * gap, two neighbouring cells half of it each.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final StaggeredGridLayoutManager layoutManager;

    public GridSpacingItemDecoration(int spacing, StaggeredGridLayoutManager layoutManager) {
        this.spacing = spacing;
        this.layoutManager = layoutManager;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spans = layoutManager.getSpanCount();
        int column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        outRect.left = column == 0 ? spacing : spacing / 2;
        outRect.right = column == spans - 1 ? spacing : spacing / 2;
        outRect.top = parent.getChildAdapterPosition(view) < spans ? spacing : 0;
        outRect.bottom = spacing;
    }
}
