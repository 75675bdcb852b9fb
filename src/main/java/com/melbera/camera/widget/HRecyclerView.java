/*
 * Lays items out in one horizontal row and puts a gap of spacing pixels before each item except
 * the first, so a negative value pulls every item over its left neighbour.
 */
package com.melbera.camera.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal list with a fixed gap between its items; a negative gap makes neighbours overlap.
 */
public class HRecyclerView extends RecyclerView {
    /**
     * Gap in pixels that the decoration reads at each layout; it starts at 0, so items touch until
     * setSpacing is called.
     */
    private int spacing;

    public HRecyclerView(Context context) {
        this(context, null);
    }

    public HRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.left = spacing;
                }
            }
        });
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        invalidateItemDecorations();
    }
}
