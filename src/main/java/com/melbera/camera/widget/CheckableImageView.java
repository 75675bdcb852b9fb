/*
 * Keeps a checked flag and two drawables, and on every change sets the matching drawable as the
 * view's background and copies the flag into the selected state.
 */
package com.melbera.camera.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An ImageView that shows one drawable when checked and another when not.
 */
public class CheckableImageView extends ImageView implements Checkable {

    private boolean checked;
    private Drawable selectedDrawable;
    private Drawable normalDrawable;

    public CheckableImageView(Context context) {
        this(context, null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawables(Drawable selected, Drawable normal) {
        selectedDrawable = selected;
        normalDrawable = normal;
        refresh();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private void refresh() {
        // A null drawable for the current state leaves the previous background in place, so
        // setDrawables may be called before or after setChecked.
        Drawable drawable = checked ? selectedDrawable : normalDrawable;
        if (drawable != null) {
            setBackground(drawable);
        }
        // Because the selected state follows checked, state-list drawables keyed on selection
        // change with it.
        setSelected(checked);
    }
}
