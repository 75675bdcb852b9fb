/*
 * A SeekBar fixed at 0..100 that adds an overload taking a SizeSeekBarListener. The overload
 * forwards each of the three platform callbacks to that listener, passing this bar.
 */
package com.melbera.camera.ui.image.hair;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import defaultpackage.SizeSeekBarListener;

/**
 * The brush size slider (0..100) of the beauty brushes.
 */
public class CustomSizeSeekBar extends SeekBar {

    public CustomSizeSeekBar(Context context) {
        this(context, null);
    }

    public CustomSizeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    /**
     * This is an overload, not an override, chosen by the argument type. The listener must not be
     * null, because every callback calls it without a check.
     */
    public void setOnSeekBarChangeListener(final SizeSeekBarListener listener) {
        // Installs the adapter as the platform listener, replacing any listener set earlier.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(CustomSizeSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(CustomSizeSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(CustomSizeSeekBar.this);
            }
        });
    }
}
