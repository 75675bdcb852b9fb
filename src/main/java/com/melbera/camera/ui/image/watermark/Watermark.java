package com.melbera.camera.ui.image.watermark;

/**
 * A watermark offered in the watermark bar: the picture shown in the bar and the one drawn on
 * the collage (none for the empty watermark).
 */
public class Watermark {
	private final int demoResId;
	private final int imageResId;

	public Watermark(int demoResId, int imageResId) {
		this.demoResId = demoResId;
		this.imageResId = imageResId;
	}

	public int getDemoResId() {
		return demoResId;
	}

	public int getImageResId() {
		return imageResId;
	}
}
