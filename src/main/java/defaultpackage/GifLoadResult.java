package defaultpackage;

/**
 * The answer to one GifLoader request: the key it was made with and its kind ("search").
 */
public class GifLoadResult {

    private final String key;
    private final String type;

    public GifLoadResult(String key, String type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }
}
