package defaultpackage;

/**
 * How a cell's corners are rounded: the corner radius chosen by the user times cornerScale.
 */
public class ContourCurve {
    public final float cornerScale;

    public ContourCurve(float cornerScale) {
        this.cornerScale = cornerScale;
    }
}
