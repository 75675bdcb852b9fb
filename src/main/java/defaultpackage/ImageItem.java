package defaultpackage;

/** An image of the preview popup: where it is and its size as {width, height}. */
public interface ImageItem {
    String getUrl();

    int[] getSize();
}
