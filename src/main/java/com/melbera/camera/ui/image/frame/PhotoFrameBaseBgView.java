/*
 * Lays out children like a RelativeLayout and can also draw a border stroke, in the accent color
 * by default, around its own bounds. Layout records the view's on-screen rect. The border appears
 * only once a changed layout has recorded that rect and setShow(true) has been called. setColor
 * and setShow schedule a redraw with postInvalidate, so they may also be called off the UI thread.
 */
package com.melbera.camera.ui.image.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.melbera.camera.R;

import defaultpackage.ViewRectUtil;

public class PhotoFrameBaseBgView extends RelativeLayout {

	private Paint paint;
	private float strokeWidth;
	private RectF frameRect;
	private boolean ready=false;
	private boolean visible=false;
	
	public PhotoFrameBaseBgView(Context context) {
		super(context);
		initPaint();
	}

	public PhotoFrameBaseBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

    private void initPaint() {
    	// Layouts skip onDraw unless this flag is cleared, so without it the border would never be
    	// drawn.
    	setWillNotDraw(false);
    	strokeWidth = getResources().getDimensionPixelSize(R.dimen.animation_textview_border_width);
        paint =new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.accent_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
	}
    
   
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(changed){
		   RectF rectF=ViewRectUtil.getRectOnScreen(this);
		   // Only the width and height of this rect are used, because the border is drawn in local
		   // coordinates starting at 0,0.
		   if(!ready||!rectF.equals(frameRect)){
			   frameRect=rectF;
			   ready=true;
		   }
		}
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if(ready&&visible){
        	// The stroke is centered on the view's edges, so half of its width lies outside the
        	// bounds.
        	canvas.drawRect(0,0, frameRect.width(), frameRect.height(), paint);
    	}
    }
    
    public void setColor(int color){
        this.paint.setColor(color);
        postInvalidate();
    }
    
    public void setShow(boolean isVisible){
    	visible=isVisible;
    	postInvalidate();
    }
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

}
