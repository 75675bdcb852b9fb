package com.melbera.camera.ui.collage;

import android.content.Context;

import defaultpackage.CollageChild;

/**
 * A video cell; its sound can be switched per cell or for the whole collage.
 */
public class CollageVideoView extends CollageChild {
	private boolean soundOn;

	public CollageVideoView(Context context) {
		super(context);
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}
}
