/*
 * Runnable that pages a CustomRecyclerView by one full screen when auto-scroll is on and the list
 * is idle. It then schedules itself again with the view's delay, so it keeps repeating whether or
 * not a scroll happened.
 */
package defaultpackage;

import com.app.ads.core.ui.view.CustomRecyclerView;

public class AutoScrollTask implements Runnable {
    final CustomRecyclerView recyclerView;
    public AutoScrollTask(CustomRecyclerView customRecyclerView) {
        recyclerView = customRecyclerView;
    }

    @Override
    public void run() {
        // Scroll state 0 is RecyclerView's idle state, so no page jump starts while the user drags
        // or an earlier scroll is settling.
        if (CustomRecyclerView.isAutoScrollEnabled(recyclerView) && CustomRecyclerView.getRecyclerView(recyclerView).getScrollState() == 0) {
            int orientation = CustomRecyclerView.getLayoutManager(recyclerView).getOrientation();
            // Orientation 0 is horizontal and 1 is vertical. The distance is the screen size, not
            // the view size.
            if (orientation == 0) {
                CustomRecyclerView.getRecyclerView(recyclerView).getWidth();
                CustomRecyclerView.getRecyclerView(recyclerView).smoothScrollBy(DensityUtil.getScreenWidth(AppContextHolder.getContext()), 0);
            } else if (orientation == 1) {
                CustomRecyclerView.getRecyclerView(recyclerView).getHeight();
                CustomRecyclerView.getRecyclerView(recyclerView).smoothScrollBy(0, DensityUtil.getScreenHeight(AppContextHolder.getContext()));
            }
        }
        CustomRecyclerView.scheduleNextScroll(recyclerView, CustomRecyclerView.getScrollDelay(recyclerView));
    }
}
