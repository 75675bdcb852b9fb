/*
 * Draws a translucent bitmap into the rect shown, which is kept in screen coordinates and
 * converted to the view's own in onDraw. startShow animates shown from the source rect to the
 * lifted rect; moveBy places it at lifted plus the finger offset. dismiss animates it to home,
 * then clears the bitmap and reports onCoverAnimEnd(true); when nothing is showing it clears at
 * once and reports false. A new animation cancels the previous one, and each runs for 150 ms.
 */
package com.melbera.camera.ui.collage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import defaultpackage.CollageCoverListener;

/**
 * The lifted picture of a cell while it is dragged onto another: it grows from the cell, follows
 * the finger and flies back to the cell when dropped. Rects are in screen coordinates.
 */
public class CollageCoverView extends View {
	private Bitmap bitmap;
	/**
	 * Rect currently drawn, written by the animator and by moveBy.
	 */
	private final RectF shown = new RectF();
	/**
	 * Offsets from moveBy are applied to this rect, so they are totals since the drag began, not
	 * increments.
	 */
	private final RectF lifted = new RectF();
	private final RectF home = new RectF();
	private boolean show;
	private ValueAnimator animator;
	private CollageCoverListener listener;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public CollageCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Alpha 200 of 255 lets the cells beneath show through.
		paint.setAlpha(200);
	}

	public void setListener(CollageCoverListener listener) {
		this.listener = listener;
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Grows from source to crop; dismiss returns it to dest.
	 */
	public void startShow(RectF source, RectF crop, RectF dest) {
		lifted.set(crop);
		home.set(dest);
		show = true;
		animate(source, crop, false);
	}

	public void moveBy(float offsetX, float offsetY) {
		if (animator != null) {
			// Stops a running animation so it cannot overwrite the position set here.
			animator.cancel();
		}
		shown.set(lifted);
		shown.offset(offsetX, offsetY);
		invalidate();
	}

	public void setShow(boolean show) {
		this.show = show;
		invalidate();
	}

	public void dismiss() {
		if (show) {
			// shown is copied because the animator writes into shown on every frame while blending
			// from it.
			animate(new RectF(shown), home, true);
		} else {
			bitmap = null;
			invalidate();
			if (listener != null) {
				listener.onCoverAnimEnd(false);
			}
		}
	}

	private void animate(final RectF from, final RectF to, final boolean ending) {
		if (animator != null) {
			// Listeners are removed before cancel because cancel ends the animator and would call
			// onAnimationEnd; a cancelled dismiss would otherwise clear the bitmap and report the
			// end.
			animator.removeAllListeners();
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0f, 1f).setDuration(150);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				// Each edge is blended linearly: at f = 0.5 a left edge going from 0 to 100 sits
				// at 50.
				shown.set(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
						from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
				invalidate();
			}
		});
		if (ending) {
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					show = false;
					bitmap = null;
					invalidate();
					if (listener != null) {
						listener.onCoverAnimEnd(true);
					}
				}
			});
		}
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (show && bitmap != null && !bitmap.isRecycled()) {
			// getLocationOnScreen gives the view's top-left corner on screen; subtracting it
			// converts shown into view coordinates.
			int[] location = new int[2];
			getLocationOnScreen(location);
			RectF rect = new RectF(shown);
			rect.offset(-location[0], -location[1]);
			canvas.drawBitmap(bitmap, null, rect, paint);
		}
	}
}
