package com.ox.graffiti;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Stand-in for the maker's horizontal scroll view with an indicator: a plain
 * HorizontalScrollView (callers use only View members).
 */
public class IndicativeHorizontalScrollView extends HorizontalScrollView {

    public IndicativeHorizontalScrollView(Context context) {
        super(context);
    }

    public IndicativeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
