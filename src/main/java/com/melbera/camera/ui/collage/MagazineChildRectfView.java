package com.melbera.camera.ui.collage;

import android.content.Context;

import defaultpackage.CollageChild;

/**
 * A photo cell of a magazine template, drawn under the template's frame image.
 */
public class MagazineChildRectfView extends CollageChild {

	public MagazineChildRectfView(Context context) {
		super(context);
	}
}
