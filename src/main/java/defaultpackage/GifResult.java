/*
 * Pairs the parsed GIFs of one search with the caller's key; the kind given to the parent is
 * always "search".
 */
package defaultpackage;

import com.melbera.camera.gif.bean.TenorResult;

import java.util.List;

/**
 * A GIF search answer with its GIFs.
 */
public class GifResult extends GifLoadResult {

    private final List<TenorResult> results;

    public GifResult(String key, List<TenorResult> results) {
        super(key, "search");
        this.results = results;
    }

    public List<TenorResult> getResults() {
        return results;
    }
}
