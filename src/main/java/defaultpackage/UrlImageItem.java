package defaultpackage;

/** A popup image given by its URL and size. */
public class UrlImageItem implements ImageItem {
    private final String url;
    private final int[] size;

    public UrlImageItem(String url, int[] size) {
        this.url = url;
        this.size = size;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int[] getSize() {
        return size;
    }
}
