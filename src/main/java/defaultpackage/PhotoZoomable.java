package defaultpackage;

/**
 * Marks a zoomable photo view and its attacher.
 */
public interface PhotoZoomable {
}
