/*
 * Runs a GIF search off the main thread and answers on it. load posts a loading-true state to the
 * listener at once, then fetches and parses the server's JSON on StoreDataManager's executor. It
 * then posts to the main handler a loading-false state, followed by exactly one of onResult or
 * onGifFailed. The caller's key comes back unchanged in the state calls and inside the GifResult,
 * so a caller running several searches can tell the answers apart.
 */
package defaultpackage;

import android.net.Uri;

import com.melbera.camera.gif.bean.TenorResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the store server's GIFs by keyword (an empty query gives the popular ones) and answers
 * on the main thread.
 */
public class GifLoader {

    public interface GifLoadListener {
        void onResult(GifLoadResult result);

        void onGifFailed(Throwable throwable);

        /** The request for that key started (true) or ended (false). */
        default void onGifStateChanged(String key, boolean loading) {
        }
    }

    /**
     * Created eagerly when the class loads, and every caller shares it; the loader keeps no fields
     * of its own between requests.
     */
    private static final GifLoader instance = new GifLoader();

    public static GifLoader getInstance() {
        return instance;
    }

    public void load(String query, String key, GifLoadListener listener) {
        // Sends 20 as the limit parameter of the search URL.
        load(query, key, 20, listener);
    }

    public void load(final String query, final String key, final int limit, final GifLoadListener listener) {
        // Called on the caller's thread before the work is queued, so the loading state starts
        // before any answer can arrive.
        listener.onGifStateChanged(key, true);
        StoreDataManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                GifResult result = null;
                Exception error = null;
                try {
                    // A null query is sent as an empty q. Uri.encode escapes spaces and symbols,
                    // so "cute cat" is sent as cute%20cat.
                    String url = StoreDataManager.getBaseUrl() + "/gif/search?q=" + Uri.encode(query == null ? "" : query)
                            + "&limit=" + limit;
                    JSONArray array = new JSONObject(StoreDataManager.get(url)).getJSONArray("results");
                    List<TenorResult> results = new ArrayList<>(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        results.add(new TenorResult(array.getJSONObject(i)));
                    }
                    result = new GifResult(key, results);
                } catch (Exception e) {
                    error = e;
                }
                // Copied into finals so the posted runnable can capture them.
                final GifResult answer = result;
                final Exception failure = error;
                StoreDataManager.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Loading ends before the answer is delivered, on failure as well as
                        // success.
                        listener.onGifStateChanged(key, false);
                        if (answer != null) {
                            listener.onResult(answer);
                        } else {
                            listener.onGifFailed(failure);
                        }
                    }
                });
            }
        });
    }
}
