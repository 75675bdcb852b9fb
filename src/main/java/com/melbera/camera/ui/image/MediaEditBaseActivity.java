package com.melbera.camera.ui.image;

import android.os.Handler;
import android.os.Looper;

import com.melbera.camera.app.XActivity;
import com.ox.gpuimage.GPUImageFilter;

/**
 * Base of the editing screens: their filter bar reports the chosen filter here, and work can be
 * posted to the UI thread after a delay.
 */
public abstract class MediaEditBaseActivity extends XActivity {
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public void runOnUiDelayed(Runnable runnable, long delay) {
		uiHandler.postDelayed(runnable, delay);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * The strength slider's value, 0 to 100.
	 */
	protected abstract int getBottomBarProgress();

	protected abstract void onFilterSelected(GPUImageFilter filter);

	protected abstract void onFilterReset();

	protected abstract void onEditExit(boolean clickBack);
}
