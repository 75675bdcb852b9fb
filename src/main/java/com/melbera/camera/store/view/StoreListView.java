package com.melbera.camera.store.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The vertical list of a store page, with a hook for a listener that loads more rows.
 */
public class StoreListView extends RecyclerView {
    private OnLoadListener onLoadListener;

    public StoreListView(Context context) {
        super(context);
    }

    public StoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    public interface OnLoadListener {
    }
}
