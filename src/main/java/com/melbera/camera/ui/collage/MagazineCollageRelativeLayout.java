package com.melbera.camera.ui.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.melbera.camera.model.BitmapBean;

import defaultpackage.CollageChild;
import defaultpackage.CollageTemplets;
import defaultpackage.PolygonShape;

import java.util.ArrayList;

/**
 * The collage in magazine mode: the photos lie in cells under a downloaded template's frame
 * image, at the template's ratio.
 */
public class MagazineCollageRelativeLayout extends CollageRelativeLayout {
	private Bitmap frame;
	private int templetPosition = -1;
	private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public MagazineCollageRelativeLayout(Context context) {
		super(context);
	}

	public MagazineCollageRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CollageChild createChild(BitmapBean bean) {
		return new MagazineChildRectfView(getContext());
	}

	/**
	 * Takes the template chosen at position in the bar: its frame image and its ratio.
	 */
	public void setMagazineTemplet(float ratio, int position, Bitmap frame) {
		this.ratio = ratio;
		this.frame = frame;
		templetPosition = position;
		refreshTemplets();
	}

	@Override
	public void setSourceBitmaps(ArrayList<Bitmap> bitmaps) {
		super.setSourceBitmaps(bitmaps);
		refreshTemplets();
	}

	/**
	 * The cells follow the chosen template's position among the layouts for this many photos.
	 */
	public void refreshTemplets() {
		ArrayList<PolygonShape> shapes = CollageTemplets.TEMPLETS.get(Math.max(1, getSourceCount()));
		if (templetPosition >= 0 && shapes != null) {
			setTemplet(shapes.get(templetPosition % shapes.size()));
		}
		requestLayout();
		invalidate();
	}

	public int replaceBitmap(Bitmap bitmap) {
		CollageChild child = getSelectedChild();
		return child == null ? -1 : replaceBitmap(bitmap, child.getBitmapBean());
	}

	@Override
	protected void drawOverlay(Canvas canvas, int width, int height) {
		if (frame != null && !frame.isRecycled()) {
			canvas.drawBitmap(frame, null, new Rect(0, 0, width, height), framePaint);
		}
	}
}
