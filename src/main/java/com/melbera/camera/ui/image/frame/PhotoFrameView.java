/*
 * An image view that disappears (GONE) while a touch is down and comes back when that touch is
 * released or cancelled. It draws with a filter that adds anti-aliasing and bitmap filtering.
 * setSrcImage keeps the bitmap of a BitmapDrawable, returns at once when given the same bitmap
 * instance again, and ignores other drawable types.
 */
package com.melbera.camera.ui.image.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoFrameView extends ImageView{
	
	private Bitmap srcBitmap;

	private PaintFlagsDrawFilter drawFilter;

	public PhotoFrameView(Context context) {
		this(context,null);
	}

	public PhotoFrameView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// With clear bits 0, the filter removes no paint flags and only adds smoothing to each
		// paint used during drawing.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	public PhotoFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 设置图片
	 */
	public void setSrcImage(Drawable ImageDrawable) {
		if (ImageDrawable instanceof BitmapDrawable) {
			Bitmap src = ((BitmapDrawable) ImageDrawable).getBitmap();
			/**
			 * 比较同一个，避免统一张图片多次调用，比如多次拖动，缩放产生的矩阵变化和刷新，而实际图片没有做出改变；
			 */
			if((srcBitmap!=null)&&(srcBitmap==src)){
				return;
			}
			srcBitmap = src;
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		// The action is compared without masking, so secondary-pointer events fall to the default
		// branch and are handled by ImageView.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setVisibility(GONE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// UP and CANCEL fall through, so after the view is shown again the event still reaches
			// ImageView's handling.
			setVisibility(VISIBLE);
		default:
			ret = super.onTouchEvent(event);
			break;
		}
		return ret;
	}

	@Override
	protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		// The filter is set before super.draw so that it covers both the background and the image.
		canvas.setDrawFilter(drawFilter);
		super.draw(canvas);
	}





}
