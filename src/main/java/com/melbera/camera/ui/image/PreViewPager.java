/*
 * A ViewPager with only the two standard constructors, so it can be built in code or inflated from
 * layout XML.
 */
package com.melbera.camera.ui.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the "my" pages.
 */
public class PreViewPager extends ViewPager {

    public PreViewPager(Context context) {
        super(context);
    }

    public PreViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
