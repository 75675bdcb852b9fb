/*
 * Holds a shape made of contours, each paired by index with a curve in a parallel list, plus a
 * closed flag and a shape type. computeDragPoints compares the given contour with every other
 * contour and, for each of its edges that coincides with an edge of another contour away from the
 * outer frame, emits a drag handle at the edge midpoint in mapped coordinates. sameSlope decides
 * whether two touching edges line up by comparing the slopes from each edge's left neighbour to
 * its start. copy and clone rebuild the shape with copied contours but the same curve objects.
 */
package defaultpackage;

import com.melbera.camera.image.collage.templet.DragPoint;

import java.util.ArrayList;
import java.util.List;

public class PolygonShape {
    private boolean closed;
    /**
     * Mirrors contours.size() after every add; getContour and getCurve return null for indexes at
     * or past it, while a negative index still reaches ArrayList.get and throws.
     */
    private int count;
    private ArrayList<Contour> contours;
    private ArrayList<ContourCurve> curves;
    private int shapeType;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, which never throws CloneNotSupportedException.
        return copy();
    }

    public PolygonShape(int shapeType) {
        this.shapeType = shapeType;
        this.contours = new ArrayList<>();
        this.curves = new ArrayList<>();
        this.count = 0;
    }

    public Contour getContour(int index) {
        return index < this.count ? this.contours.get(index) : null;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isClosed() {
        return this.closed;
    }

    public ContourCurve getCurve(int index) {
        return index < this.count ? this.curves.get(index) : null;
    }

    public void addContour(Contour contour) {
        this.contours.add(contour);
        // A default curve is added so the curve list stays index-aligned with the contour list.
        this.curves.add(ContourCurves.defaultCurve());
        this.count = this.contours.size();
    }

    public void addContourWithCurve(Contour contour, ContourCurve curve) {
        this.contours.add(contour);
        this.curves.add(curve);
        this.count = this.contours.size();
    }

    public boolean hasType(int type) {
        return this.shapeType == type;
    }

    public int getCount() {
        return this.count;
    }

    public List<DragPoint> computeDragPoints(Contour contour, float width, float height, int gap) {
        ArrayList dragPoints = new ArrayList();
        // A closed shape or a null contour yields an empty list.
        if (isClosed() || null == contour) {
            return dragPoints;
        }
        // The contour is located by equals; if it is not one of this shape's contours no points
        // are produced.
        int ownIndex = -1;
        for (int index = 0; index < this.count; index++) {
            if (contour.equals(getContour(index))) {
                ownIndex = index;
                break;
            }
        }
        if (ownIndex == -1) {
            return dragPoints;
        }
        for (int contourIndex = 0; contourIndex < this.count; contourIndex++) {
            if (contourIndex != ownIndex) {
                Contour otherContour = getContour(contourIndex);
                int pointCount = otherContour.getPointCount();
                for (int current = 0; current < pointCount; current++) {
                    // Neighbour indexes wrap around the contour; with 4 points and current 3, next
                    // is 0, previous is 2 and afterNext is 1.
                    int next = current + 1;
                    if (next >= pointCount) {
                        next = 0;
                    }
                    int previous = current - 1;
                    int afterNext = next + 1;
                    if (previous < 0) {
                        previous = pointCount - 1;
                    }
                    if (afterNext >= pointCount) {
                        afterNext = 0;
                    }
                    ShapePoint point = otherContour.getPoint(current);
                    ShapePoint nextPoint = otherContour.getPoint(next);
                    ShapePoint previousPoint = otherContour.getPoint(previous);
                    ShapePoint afterNextPoint = otherContour.getPoint(afterNext);
                    boolean onHorizontalBorder = true;
                    // Edges whose ends share x or y at 0 or 1 lie on the outer frame of the unit
                    // square and are skipped below.
                    boolean onVerticalBorder = point.x == nextPoint.x && (nextPoint.x == 0.0f || nextPoint.x == 1.0f);
                    if (point.y != nextPoint.y || (nextPoint.y != 0.0f && nextPoint.y != 1.0f)) {
                        onHorizontalBorder = false;
                    }
                    // Edges lying on the outer frame cannot be dragged
                    if (!onVerticalBorder && !onHorizontalBorder) {
                        Edge edge = new Edge(point, nextPoint, previousPoint, afterNextPoint);
                        int ownCount = contour.getPointCount();
                        for (int ownCurrent = 0; ownCurrent < ownCount; ownCurrent++) {
                            int ownNext = ownCurrent + 1;
                            if (ownNext >= ownCount) {
                                ownNext = 0;
                            }
                            int ownPrevious = ownCurrent - 1;
                            int ownAfterNext = ownNext + 1;
                            if (ownPrevious < 0) {
                                ownPrevious = ownCount - 1;
                            }
                            if (ownAfterNext >= ownCount) {
                                ownAfterNext = 0;
                            }
                            ShapePoint ownPoint = contour.getPoint(ownCurrent);
                            ShapePoint ownNextPoint = contour.getPoint(ownNext);
                            ShapePoint ownPreviousPoint = contour.getPoint(ownPrevious);
                            ShapePoint ownAfterNextPoint = contour.getPoint(ownAfterNext);
                            // A match needs the own point to coincide with one endpoint of the
                            // other edge; when it coincides with nextPoint the other edge is
                            // reversed so its start and left neighbour line up with the own edge
                            // before the slopes are compared.
                            boolean sharesEdge = point.samePosition(ownPoint) ? sameSlope(edge, new Edge(ownPoint, ownNextPoint, ownPreviousPoint, ownAfterNextPoint)) : nextPoint.samePosition(ownPoint) ? sameSlope(new Edge(nextPoint, point, afterNextPoint, previousPoint), new Edge(ownPoint, ownNextPoint, ownPreviousPoint, ownAfterNextPoint)) : false;
                            if (sharesEdge) {
                                // Only the own contour's edge is mapped with the view size and
                                // gap; one handle is added per matching pair, so an own edge
                                // matching edges of two contours yields two handles.
                                ShapePoint dragStart = contour.mapPoint(ownCurrent, width, height, gap);
                                ShapePoint dragEnd = contour.mapPoint(ownNext, width, height, gap);
                                // Equal x means a vertical edge, which gets a horizontal handle;
                                // equal y gives a vertical one.
                                if (dragStart.x == dragEnd.x) {
                                    dragPoints.add(new DragPoint((dragStart.x + dragEnd.x) / 2.0f, (dragStart.y + dragEnd.y) / 2.0f, DragPoint.Orientation.horizontal));
                                } else if (dragStart.y == dragEnd.y) {
                                    dragPoints.add(new DragPoint((dragStart.x + dragEnd.x) / 2.0f, (dragStart.y + dragEnd.y) / 2.0f, DragPoint.Orientation.vertical));
                                } else {
                                    float slope = (dragStart.y - dragEnd.y) / (dragStart.x - dragEnd.x);
                                    // Steep edges count as vertical: from (0,0) to (10,20) the
                                    // slope is 2, giving horizontal; from (0,0) to (20,10) it is
                                    // 0.5, giving vertical.
                                    dragPoints.add(new DragPoint((dragStart.x + dragEnd.x) / 2.0f, (dragStart.y + dragEnd.y) / 2.0f, slope > 1.0f || slope < -1.0f ? DragPoint.Orientation.horizontal : DragPoint.Orientation.vertical));
                                }
                            }
                        }
                    }
                }
            }
        }
        return dragPoints;
    }

    private boolean sameSlope(Edge edge, Edge other) {
        boolean same;
        // Vertical segments are handled first to avoid dividing by zero, and match only when both
        // are vertical.
        if (edge.left.x == edge.start.x || other.left.x == other.start.x) {
            return edge.left.x == edge.start.x && other.left.x == other.start.x;
        }
        if (edge.left.y == edge.start.y || other.left.y == other.start.y) {
            same = edge.left.y == edge.start.y && other.left.y == other.start.y;
        } else {
            // Slopes within 0.013 count as equal; 0.5 and 0.51 differ by 0.01 and match.
            same = Math.abs(((edge.left.y - edge.start.y) / (edge.left.x - edge.start.x)) - ((other.left.y - other.start.y) / (other.left.x - other.start.x))) < 0.013f;
        }
        return same;
    }

    public PolygonShape copy() {
        PolygonShape polygonShape = new PolygonShape(this.shapeType);
        if (this.contours != null) {
            for (int i = 0; i < this.contours.size(); i++) {
                // Contours are copied through Contour.copy, while the curve objects themselves are
                // shared with this shape.
                polygonShape.addContourWithCurve(this.contours.get(i).copy(), getCurve(i));
            }
        }
        polygonShape.setClosed(this.closed);
        return polygonShape;
    }

    /**
     * start and end are the edge's endpoints; left is the point before start and right the point
     * after end along the contour.
     */
    class Edge {
        ShapePoint end;
        ShapePoint left;
        ShapePoint right;
        ShapePoint start;

        public Edge(ShapePoint start, ShapePoint end, ShapePoint left, ShapePoint right) {
            this.start = start;
            this.end = end;
            this.left = left;
            this.right = right;
        }
    }
}
