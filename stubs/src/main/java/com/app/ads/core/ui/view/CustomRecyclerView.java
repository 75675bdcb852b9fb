package com.app.ads.core.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import defaultpackage.AutoScrollTask;

/**
 * Stand-in for the vendor ad SDK's auto-scrolling ad carousel (the SDK can't be had here): a
 * horizontal RecyclerView whose page is advanced by AutoScrollTask while auto-scroll is on. Only
 * the accessors that AutoScrollTask calls are offered.
 */
public class CustomRecyclerView extends FrameLayout {

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private boolean autoScrollEnabled;
    private long scrollDelay = 3000L;

    public CustomRecyclerView(Context context) {
        this(context, null);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public static boolean isAutoScrollEnabled(CustomRecyclerView view) {
        return view.autoScrollEnabled;
    }

    public static RecyclerView getRecyclerView(CustomRecyclerView view) {
        return view.recyclerView;
    }

    public static LinearLayoutManager getLayoutManager(CustomRecyclerView view) {
        return view.layoutManager;
    }

    public static long getScrollDelay(CustomRecyclerView view) {
        return view.scrollDelay;
    }

    public static void scheduleNextScroll(CustomRecyclerView view, long delay) {
        view.postDelayed(new AutoScrollTask(view), delay);
    }
}
