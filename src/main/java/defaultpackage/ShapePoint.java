package defaultpackage;

/**
 * A corner of a collage cell. In a template the coordinates are fractions of the collage (0 to
 * 1); mapped points are in pixels.
 */
public class ShapePoint {
    public float x;
    public float y;

    public ShapePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public boolean samePosition(Object other) {
        if (!(other instanceof ShapePoint)) {
            return false;
        }
        ShapePoint point = (ShapePoint) other;
        return Math.abs(point.x - x) < 0.001f && Math.abs(point.y - y) < 0.001f;
    }
}
