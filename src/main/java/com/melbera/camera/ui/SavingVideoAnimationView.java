/*
 * Draws an arc whose sweep follows a 0..100 progress value, with the percentage written at its
 * centre. setProgress, animateProgress and stop post their work to the view's message queue, so
 * the progress field and the animator are only touched on the UI thread and requests take effect
 * in call order. Each of them cancels a running animation first, so a later animation frame never
 * overwrites a value that was set directly. start shows the view and queues a reset to zero; stop
 * hides it.
 */
package com.melbera.camera.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import defaultpackage.DensityUtil;

/**
 * The cover shown while a video is exported: a ring filling up to the percentage done. Progress
 * may be set from any thread.
 */
public class SavingVideoAnimationView extends View {
	/**
	 * Percentage shown. 100 fills the whole circle because onDraw sweeps 3.6 degrees per unit.
	 */
	private int progress;
	/**
	 * The single running animation, if any; each animateProgress call replaces it, and setProgress
	 * and stop cancel it.
	 */
	private ValueAnimator animator;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SavingVideoAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(DensityUtil.dpToPx(context, 4));
		ringPaint.setColor(0xff2196f3);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(DensityUtil.dpToPx(context, 16));
	}

	public void start() {
		setVisibility(VISIBLE);
		// The zero is applied through a post, so it lands after any requests already queued.
		setProgress(0);
	}

	public void stop() {
		post(new Runnable() {
			@Override
			public void run() {
				if (animator != null) {
					animator.cancel();
				}
				setVisibility(GONE);
			}
		});
	}

	public void setProgress(final int value) {
		post(new Runnable() {
			@Override
			public void run() {
				if (animator != null) {
					animator.cancel();
				}
				progress = value;
				invalidate();
			}
		});
	}

	/**
	 * Moves the ring from where it is to target over duration milliseconds.
	 */
	public void animateProgress(final int target, final long duration) {
		post(new Runnable() {
			@Override
			public void run() {
				if (animator != null) {
					animator.cancel();
				}
				// The animation starts from the progress currently shown, so it continues from
				// where a cancelled one stopped; a negative duration is raised to 0.
				animator = ValueAnimator.ofInt(progress, target).setDuration(Math.max(0, duration));
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						progress = (Integer) animation.getAnimatedValue();
						invalidate();
					}
				});
				animator.start();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is one eighth of the shorter side, so a 400x800 view gets a 50 px ring
		// centred in the view.
		float radius = Math.min(getWidth(), getHeight()) / 8f;
		RectF ring = new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius,
				getHeight() / 2f + radius);
		// The arc starts at -90 degrees, at the top, and sweeps clockwise; progress 25 gives a
		// quarter ring of 90 degrees.
		canvas.drawArc(ring, -90, progress * 3.6f, false, ringPaint);
		// drawText places the baseline at y, so moving it down by a third of the text size roughly
		// centres the digits in the ring.
		canvas.drawText(progress + "%", ring.centerX(), ring.centerY() + textPaint.getTextSize() / 3, textPaint);
	}
}
