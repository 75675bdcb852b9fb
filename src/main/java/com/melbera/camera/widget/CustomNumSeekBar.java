/*
 * Maps touch x positions on a horizontal track to a value clamped to 0..100 and reports it to a
 * NumSeekBarListener. The track, its filled part, the thumb and the optional number bubble are all
 * sized from the view's height. Programmatic changes go through the same update path as touches,
 * with fromUser false.
 */
package com.melbera.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melbera.camera.R;

import defaultpackage.NumSeekBarListener;

/**
 * A 0..100 slider with its value shown above the thumb. reset() returns to the start value given
 * by the layout (app:defaultProgress, 50 when absent).
 */
public class CustomNumSeekBar extends View {

    private static final int MAX = 100;
    private final int defaultProgress;
    private int progress;
    private boolean showText = true;
    private NumSeekBarListener listener;
    private Drawable numBg = new ColorDrawable(Color.DKGRAY);
    private Drawable progressDrawable = new ColorDrawable(Color.WHITE);
    private Drawable progressBg = new ColorDrawable(Color.GRAY);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomNumSeekBar(Context context) {
        this(context, null);
    }

    public CustomNumSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomNumSeekBar);
        defaultProgress = a.getInt(R.styleable.CustomNumSeekBar_defaultProgress, 50);
        a.recycle();
        progress = defaultProgress;
        float density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        thumbPaint.setColor(Color.WHITE);
    }

    public void reset() {
        setProgress(defaultProgress);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        update(value, false);
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    public void setOnSeekBarChangeListener(NumSeekBarListener listener) {
        this.listener = listener;
    }

    public void setDefaultColorStyle(int color) {
        thumbPaint.setColor(color);
        invalidate();
    }

    public void setNumBgTumb(Drawable drawable) {
        numBg = drawable;
        invalidate();
    }

    public void setProgressTumb(Drawable drawable) {
        progressDrawable = drawable;
        invalidate();
    }

    public void setProgressBgTumb(Drawable drawable) {
        progressBg = drawable;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    private void update(int value, boolean fromUser) {
        int clamped = Math.max(0, Math.min(MAX, value));
        // User changes notify the listener only when the clamped value differs; setProgress and
        // reset always notify with fromUser false, even when the value is unchanged.
        if (clamped != progress || !fromUser) {
            progress = clamped;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
        }
    }

    private float trackLeft() {
        // Each track end is inset by the padding plus a quarter of the height, which leaves room
        // for the thumb and bubble at the extremes.
        return getPaddingLeft() + getHeight() / 4f;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - getHeight() / 4f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The width is at least 1, so a view that is not laid out yet does not divide by zero.
        // With width 400, height 80 and no padding the track runs from 20 to 380, and x 200 gives
        // round(180 / 360 * 100) = 50; positions outside the track are clamped in update.
        float width = Math.max(1f, trackRight() - trackLeft());
        int value = Math.round((event.getX() - trackLeft()) / width * MAX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parent views such as scrolling containers from taking over the drag once
                // it starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                update(value, true);
                break;
            case MotionEvent.ACTION_MOVE:
                update(value, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL apply the last position before reporting the end of tracking.
                update(value, true);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft();
        float right = trackRight();
        // At height 80 the track centre is at y 56, the bar is 8 px thick, the thumb radius is 10
        // and the bubble is 32 by 32 at the top.
        float cy = getHeight() * 0.7f;
        int line = Math.max(2, getHeight() / 20);
        float x = left + (right - left) * progress / MAX;
        progressBg.setBounds((int) left, (int) cy - line, (int) right, (int) cy + line);
        progressBg.draw(canvas);
        // The filled part ends at the thumb's x, which comes from progress, so the bar and the
        // thumb always line up.
        progressDrawable.setBounds((int) left, (int) cy - line, (int) x, (int) cy + line);
        progressDrawable.draw(canvas);
        float thumb = getHeight() / 8f;
        canvas.drawCircle(x, cy, thumb, thumbPaint);
        if (showText) {
            float bubble = getHeight() / 5f;
            numBg.setBounds((int) (x - bubble), 0, (int) (x + bubble), (int) (2 * bubble));
            numBg.draw(canvas);
            // The baseline sits a third of the text size below the bubble's centre, which roughly
            // centres the digits vertically.
            canvas.drawText(String.valueOf(progress), x, bubble + textPaint.getTextSize() / 3f, textPaint);
        }
    }
}
