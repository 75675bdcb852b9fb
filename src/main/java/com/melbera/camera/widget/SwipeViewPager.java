package com.melbera.camera.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that tells page listeners which page was selected and, once a swipe has settled,
 * which page it rests on. Swiping can be turned off (setEdgesDragEnable(false)); the pages can
 * still be changed from code.
 */
public class SwipeViewPager extends ViewPager {

    public interface PageListener {
        void onPageSelected(int position);

        void onPageChanged(int position);
    }

    public static class SimplePageListener implements PageListener {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageChanged(int position) {
        }
    }

    private boolean edgesDragEnable = true;

    public SwipeViewPager(Context context) {
        super(context);
    }

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPageListener(final PageListener listener) {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    listener.onPageChanged(getCurrentItem());
                }
            }
        });
    }

    public void setEdgesDragEnable(boolean enable) {
        edgesDragEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return edgesDragEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return edgesDragEnable && super.onTouchEvent(ev);
    }
}
