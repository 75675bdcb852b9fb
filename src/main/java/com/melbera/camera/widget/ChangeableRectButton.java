package com.melbera.camera.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melbera.camera.R;

/**
 * The store detail screens' unlock button. Type 1 offers a reward video ("watch a video to
 * unlock"), type 2 sends the user to the item's Google Play page. startChange shrinks the rounded
 * rectangle into a circle, where the download ring takes over, and then calls back.
 */
public class ChangeableRectButton extends View {

    public interface OnChangeEndListener {
        void onChangeEnd();
    }

    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_MARKET = 2;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int type = TYPE_VIDEO;
    private String text;
    /** 0 for the full rectangle, 1 for the circle it shrinks into. */
    private float change;
    private ValueAnimator animator;

    public ChangeableRectButton(Context context) {
        this(context, null);
    }

    public ChangeableRectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 15);
        setVideoADType(false);
    }

    public int getType() {
        return type;
    }

    /** The reward-video button; for an item hosted on Google Play the video unlocks its page. */
    public void setVideoADType(boolean isGp) {
        show(TYPE_VIDEO, isGp ? R.string.store_watch_ad_to_gp : R.string.store_watch_ad_to_unlock, 0xFF8E44AD);
    }

    public void setMarketType() {
        show(TYPE_MARKET, R.string.store_get_on_gp, 0xFF27AE60);
    }

    /** Drops the video offer: back to the full-size Google Play button. */
    public void resetState() {
        setMarketType();
        setEnabled(true);
    }

    private void show(int type, int textRes, int color) {
        if (animator != null) {
            animator.cancel();
        }
        this.type = type;
        text = getResources().getString(textRes);
        backgroundPaint.setColor(color);
        change = 0;
        invalidate();
    }

    public void startChange(final OnChangeEndListener listener) {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                change = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onChangeEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float width = getWidth() - (getWidth() - height) * change;
        float left = (getWidth() - width) / 2;
        rect.set(left, 0, left + width, height);
        canvas.drawRoundRect(rect, height / 2, height / 2, backgroundPaint);
        if (text != null && change < 1) {
            textPaint.setAlpha((int) (255 * (1 - change)));
            float baseline = height / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
        }
    }
}
