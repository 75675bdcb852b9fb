package com.ox.component.ui.widget.ripple;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the maker's com.ox.component ripple text view (not served): a TextView that shows
 * the platform's ripple over its background when pressed.
 */
public class RippleTextView extends TextView {

    public RippleTextView(Context context) {
        this(context, null);
    }

    public RippleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackground(new RippleDrawable(ColorStateList.valueOf(0x33000000), getBackground(), null));
    }
}
