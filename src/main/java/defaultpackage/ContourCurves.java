/*
 * Returns one shared ContourCurve whose scale 1 keeps radii unchanged.
 */
package defaultpackage;

public class ContourCurves {
    private static final ContourCurve DEFAULT = new ContourCurve(1f);

    public static ContourCurve defaultCurve() {
        return DEFAULT;
    }
}
