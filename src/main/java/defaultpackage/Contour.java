package defaultpackage;

import java.util.ArrayList;

/**
 * One cell of a collage template: a polygon whose corners are fractions of the collage size.
 */
public class Contour {
    private final ArrayList<ShapePoint> points = new ArrayList<>();

    /**
     * Corners as x, y pairs in order around the cell.
     */
    public Contour(float... coordinates) {
        for (int i = 0; i + 1 < coordinates.length; i += 2) {
            points.add(new ShapePoint(coordinates[i], coordinates[i + 1]));
        }
    }

    public int getPointCount() {
        return points.size();
    }

    public ShapePoint getPoint(int i) {
        return points.get(i);
    }

    /**
     * The corner in pixels of a width x height collage with gap pixels between cells: a corner on
     * the outer frame moves gap inwards, an inner corner half a gap towards the cell's centre, so
     * two neighbouring cells end up gap apart.
     */
    public ShapePoint mapPoint(int i, float width, float height, int gap) {
        ShapePoint point = points.get(i);
        float centreX = 0;
        float centreY = 0;
        for (ShapePoint p : points) {
            centreX += p.x;
            centreY += p.y;
        }
        centreX /= points.size();
        centreY /= points.size();
        return new ShapePoint(inset(point.x, centreX, width, gap), inset(point.y, centreY, height, gap));
    }

    private static float inset(float fraction, float centre, float size, int gap) {
        if (fraction <= 0f) {
            return gap;
        }
        if (fraction >= 1f) {
            return size - gap;
        }
        return fraction * size + (centre > fraction ? gap / 2f : -gap / 2f);
    }

    public Contour copy() {
        Contour contour = new Contour();
        for (ShapePoint p : points) {
            contour.points.add(new ShapePoint(p.x, p.y));
        }
        return contour;
    }
}
