package com.ox.graffiti;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Stand-in for the maker's doodle view: while enabled, one finger draws strokes inside the bound
 * rect (view coordinates); drawOnCanvas replays them onto an output canvas whose origin is the
 * bound rect's top-left corner, scaled.
 */
public class GraffitoView extends View {

    private final ArrayList<Path> paths = new ArrayList<Path>();
    private final ArrayList<Paint> paints = new ArrayList<Paint>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF boundRect = new RectF();
    private Path current;

    public GraffitoView(Context context) {
        this(context, null);
    }

    public GraffitoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setBoundRect(RectF rect) {
        boundRect = new RectF(rect);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!boundRect.contains(x, y)) {
                    return false;
                }
                current = new Path();
                current.moveTo(x, y);
                paths.add(current);
                paints.add(new Paint(paint));
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.lineTo(x, y);
                }
                break;
            default:
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.clipRect(boundRect);
        drawPaths(canvas);
        canvas.restore();
    }

    private void drawPaths(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    /** The colour of the strokes drawn from now on. */
    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    /** Takes back the last stroke. */
    public void undo() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
            invalidate();
        }
    }

    public void drawOnCanvas(Canvas canvas, float scale) {
        canvas.save();
        canvas.scale(scale, scale);
        canvas.translate(-boundRect.left, -boundRect.top);
        drawPaths(canvas);
        canvas.restore();
    }

    public void release() {
        paths.clear();
        paints.clear();
        current = null;
    }
}
