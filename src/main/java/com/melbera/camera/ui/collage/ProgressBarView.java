/*
 * Forwards every change of the spacing slider and the corner slider to the hosting
 * CollageActivity, which must be the context; user moves and programmatic changes are forwarded
 * alike.
 */
package com.melbera.camera.ui.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.melbera.camera.R;

/**
 * The border tool: one slider for the spacing between cells, one for their corner rounding.
 */
public class ProgressBarView extends LinearLayout {

	public ProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The sliders exist only after inflation, so the listeners are attached here.
		final CollageActivity activity = (CollageActivity) getContext();
		((SeekBar) findViewById(R.id.collage_border_seek_bar)).setOnSeekBarChangeListener(new Listener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				activity.updateDistanceProgress(progress);
			}
		});
		((SeekBar) findViewById(R.id.collage_corner_seek_bar)).setOnSeekBarChangeListener(new Listener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				activity.updateRoundProgress(progress);
			}
		});
	}

	/**
	 * Supplies empty start and stop callbacks, so each slider only has to provide
	 * onProgressChanged.
	 */
	private abstract static class Listener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
