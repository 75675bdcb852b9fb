/*
 * A two-state switch view that draws one of two drawables depending on its checked state.
 * Measuring sizes the view to the on drawable's intrinsic size plus padding, then centres both
 * drawables inside the padded content area. Drawing shifts the canvas by the padding before
 * drawing the current drawable. setCheck redraws only when the state actually changes.
 */
package com.melbera.camera.ui.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.melbera.camera.R;

public class SettingCheck extends View {

    private Context context;
    private Drawable onDrawable;
    private Drawable offDrawable;
    /**
     * Starts checked, so the on drawable shows until setCheck(false) is called.
     */
    private boolean checked = true;
    private int contentWidth;
    private int contentHeight;

    public SettingCheck(Context context) {
        super(context);
        init(context, null);
    }

    public SettingCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingCheck(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SettingCheck(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // Both drawables are loaded once here, and onMeasure and onDraw use them without null
        // checks.
        onDrawable = this.context.getResources().getDrawable(R.drawable.seitch_on);
        offDrawable = this.context.getResources().getDrawable(R.drawable.seitch_off);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the on drawable sets the wanted size, so the off drawable is centred within that
        // space even if its own size differs.
        int lw = onDrawable.getIntrinsicWidth();
        int lh = onDrawable.getIntrinsicHeight();
        lw += getPaddingLeft() + getPaddingRight();
        lh += getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(resolveSize(lw, widthMeasureSpec), resolveSize(lh, heightMeasureSpec));

        // Content size comes from the final measured size, which can differ from the wanted size
        // when the parent fixes or caps it.
        contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        contentHeight = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();

        centerDrawable(onDrawable);
        centerDrawable(offDrawable);
    }

    private void centerDrawable(Drawable drawable) {
        int dh = drawable.getIntrinsicHeight();
        int dw = drawable.getIntrinsicWidth();
        // Bounds are relative to the content area. For content 100×50 and a 60×30 drawable, dl =
        // 20 and dt = 10, giving bounds (20, 10, 80, 40). A drawable larger than the content gets
        // negative offsets and overflows evenly on both sides.
        int dl = (contentWidth - dw) / 2;
        int dt = (contentHeight - dh) / 2;
        drawable.setBounds(dl, dt, dl + dw, dt + dh);
    }

    /**
     * Picks the size for one axis. For a desired size of 80, AT_MOST 60 gives 60, EXACTLY 120
     * gives 120, and UNSPECIFIED keeps 80.
     */
    public static int resolveSize(int desiredSize, int measureSpec) {
        int result = desiredSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize =  MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                // Parent says we can be as big as we want.
                result = desiredSize;
                break;

            case MeasureSpec.AT_MOST:
                // Parent says we can be as big as we want, up to specSize.
                result = specSize < desiredSize ? specSize : desiredSize;
                break;

            case MeasureSpec.EXACTLY:
                // No choice. Do what we are told.
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Translating by the padding matches the content-relative bounds set in centerDrawable.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (checked) {
            onDrawable.draw(canvas);
        }else {
            offDrawable.draw(canvas);
        }
        canvas.restore();
    }

    public void setCheck(boolean check) {
        // Skips the redraw when the state is unchanged.
        if (checked != check) {
            checked = check;
            invalidate();
        }
    }

    public boolean isChecked() {
        return checked;
    }
}
