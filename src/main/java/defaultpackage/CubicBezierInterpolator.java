package defaultpackage;

import android.view.animation.Interpolator;

/**
 * Eases along the cubic Bezier curve from (0,0) to (1,1) with control points (x1,y1) and
 * (x2,y2), as CSS cubic-bezier does.
 */
public class CubicBezierInterpolator implements Interpolator {
    private final double x1, y1, x2, y2;

    public CubicBezierInterpolator(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public float getInterpolation(float input) {
        double t = input;
        // Newton's method finds the curve parameter whose x is the input.
        for (int i = 0; i < 8; i++) {
            double x = bezier(t, x1, x2) - input;
            double slope = 3 * (1 - t) * (1 - t) * x1 + 6 * (1 - t) * t * (x2 - x1) + 3 * t * t * (1 - x2);
            if (Math.abs(x) < 1e-6 || slope == 0) {
                break;
            }
            t = Math.min(1, Math.max(0, t - x / slope));
        }
        return (float) bezier(t, y1, y2);
    }

    private static double bezier(double t, double p1, double p2) {
        double u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }
}
