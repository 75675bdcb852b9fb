package com.melbera.camera.ui.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The filter bar of one cell: it keeps the cell's picture and the filtered one shown while the
 * filter is chosen.
 */
public class CollageFilterBarView extends LinearLayout {
	private Bitmap sourceBitmap;
	private Bitmap currentBitmap;

	public CollageFilterBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void show(int visibility, Bitmap source) {
		setVisibility(visibility);
		sourceBitmap = source;
		currentBitmap = source;
	}

	public Bitmap getSourceBitmap() {
		return sourceBitmap;
	}

	public Bitmap getCurrentBitmap() {
		return currentBitmap;
	}

	public void setColors(int background, int highlight) {
		setBackgroundColor(background);
	}

	public void release() {
		sourceBitmap = null;
		currentBitmap = null;
	}
}
