/*
 * Every touch event first goes to the scale detector. With two or more pointers the helper
 * computes two-finger moves and rotation itself from the first two pointers, carrying their last
 * positions and angle from one event to the next, and consumes the event. Single-pointer events go
 * to the GestureDetector, whose callbacks forward coordinates to the listener. longPressed links
 * onLongPress to the up or cancel that ends it.
 */
package defaultpackage;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns a view's touch events into taps, presses, scrolls, flings, pinch scaling, two-finger
 * moves and rotation for a GestureListener.
 */
public class GestureHelper {
    private final GestureListener listener;
    private final GestureDetector detector;
    private final ScaleGestureDetector scaleDetector;
    private float lastX0, lastY0, lastX1, lastY1;
    private double lastAngle;
    private boolean rotating;
    private boolean longPressed;

    public GestureHelper(Context context, final GestureListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return listener.onDown(e.getX(), e.getY());
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener.onSingleTapConfirmed(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener.onDoubleTap(e.getX(), e.getY());
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The flag lets onTouchEvent report the end of this long press when the finger
                // lifts or the gesture is cancelled.
                longPressed = true;
                listener.onLongPress(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                return listener.onScroll(e1, e2, dx, dy);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Only the velocities are forwarded; the two events are dropped.
                return listener.onFling(vx, vy);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                return listener.onScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                return listener.onScaleBegin();
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                listener.onScaleEnd();
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event, multi-pointer ones included, so pinch scaling runs
        // alongside two-finger moves and rotation.
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && longPressed) {
            longPressed = false;
            listener.onShowPress(event.getX(), event.getY());
        }
        if (event.getPointerCount() >= 2) {
            float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1);
            // Angle of the line from pointer 0 to pointer 1, in degrees from -180 to 180.
            double angle = Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                // Of the multi-pointer events only pointer-down reaches the GestureDetector, so
                // two-finger moves never produce scroll callbacks.
                detector.onTouchEvent(event);
            }
            if (action == MotionEvent.ACTION_MOVE) {
                // Deltas use positions stored by the previous multi-pointer event; the first move
                // after pointer-down measures from the positions stored on that pointer-down
                // event.
                listener.onTwoFingerMove(x0 - lastX0, y0 - lastY0, x1 - lastX1, y1 - lastY1,
                        (x0 + x1) / 2, (y0 + y1) / 2);
                rotating = true;
                // Wraps the change into -180 to 180: going from 170 to -170 gives a raw -340,
                // which becomes +20, so crossing the boundary isn't reported as a near-full turn.
                double delta = angle - lastAngle;
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                listener.onRotate((float) delta);
            } else if (action == MotionEvent.ACTION_POINTER_UP && rotating) {
                rotating = false;
                listener.onRotateEnd();
            }
            lastX0 = x0;
            lastY0 = y0;
            lastX1 = x1;
            lastY1 = y1;
            lastAngle = angle;
            return true;
        }
        // A single-finger lift is reported before the event goes on to the GestureDetector.
        if (action == MotionEvent.ACTION_UP) {
            listener.onTouchUp(event.getX(), event.getY());
        }
        return detector.onTouchEvent(event);
    }

    public interface GestureListener {
        boolean onSingleTapConfirmed(float x, float y);

        boolean onDown(float x, float y);

        /** Finger movements since the last event, then the centre between the fingers. */
        boolean onTwoFingerMove(float dx0, float dy0, float dx1, float dy1, float centerX, float centerY);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy);

        boolean onDoubleTap(float x, float y);

        boolean onFling(float velocityX, float velocityY);

        boolean onScale(float factor, float focusX, float focusY);

        /** Degrees turned since the last event. */
        boolean onRotate(float degrees);

        boolean onScaleBegin();

        void onScaleEnd();

        void onRotateEnd();

        void onTouchUp(float x, float y);

        /** The press ends (finger lifted or gesture cancelled) after a long press. */
        void onShowPress(float x, float y);

        void onLongPress(float x, float y);
    }
}
