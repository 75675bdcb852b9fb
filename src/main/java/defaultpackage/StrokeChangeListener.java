package defaultpackage;

/**
 * Told the number of strokes a brush holds after each stroke, undo or reset.
 */
public interface StrokeChangeListener {

    void onStrokeChanged(int strokes);
}
