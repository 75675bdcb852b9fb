package com.melbera.camera.ui.image;

import com.melbera.camera.app.XActivity;
import com.ox.gpuimage.GPUImageFilter;

/**
 * Base of the editing screens: their filter bar reports the chosen filter here.
 */
public abstract class MediaEditBaseActivity extends XActivity {
	/**
	 * The strength slider's value, 0 to 100.
	 */
	protected abstract int getBottomBarProgress();

	protected abstract void onFilterSelected(GPUImageFilter filter);

	protected abstract void onFilterReset();

	protected abstract void onEditExit(boolean clickBack);
}
