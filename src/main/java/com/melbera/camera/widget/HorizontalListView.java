/*
 * Shows an adapter's items side by side in one row that a horizontal drag scrolls. rebuild mirrors
 * the adapter into child views, offering each existing child for reuse; onMeasure sizes them, and
 * onLayout places them left to right from the scroll offset after clamping it. onTouchEvent turns
 * a drag into offset changes plus a layout pass, and a release without a drag into an item click.
 */
package com.melbera.camera.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out in one row. A drag scrolls it; a tap on an item calls the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels the row is scrolled left; a drag may push it out of range, and onLayout clamps it
     * back.
     */
    private int offset;
    private float downX;
    private float lastX;
    private boolean dragging;
    private final int touchSlop;

    /**
     * A change and an invalidation both rebuild the children against the adapter's current count.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child at index i is offered to getView for reuse; if another view comes back, it
            // replaces the old one at that index.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = adapter.getView(i, old, this);
            if (child != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                addViewInLayout(child, i, params, true);
            }
        }
        // Children past the new count are removed from the end; a null adapter gives a count of 0,
        // so every child goes.
        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(getChildCount() - 1));
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // Only a positive fixed size is imposed; otherwise the width is left free and the
            // height is capped at the list's own measured height.
            int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : childHeight;
            child.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The left padding doubles as the gap after every item. Example: padding 10, two items 100
        // wide and a view 150 wide give total 230, so offset is clamped to 0..80; when the content
        // is narrower than the view the upper bound is negative and offset becomes 0.
        int gap = getPaddingLeft();
        int total = gap;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth() + gap;
        }
        offset = Math.max(0, Math.min(offset, total - getWidth()));
        int x = gap - offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int y = (getHeight() - child.getMeasuredHeight()) / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the slop is passed, the drag stays on until the next down; lastX still
                // holds the down point then, so the first scroll step includes the slop distance.
                if (dragging || Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    offset += (int) (lastX - event.getX());
                    lastX = event.getX();
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A release with no drag clicks the child whose scrolled left..right span contains
                // the finger's x; a release in a gap clicks nothing.
                if (!dragging) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
