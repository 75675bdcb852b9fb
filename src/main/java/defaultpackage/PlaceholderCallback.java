package defaultpackage;

/** Shows a placeholder while a photo loads. */
public interface PlaceholderCallback {
    void show();
}
