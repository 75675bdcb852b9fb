package defaultpackage;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the download taps on each item while the app runs.
 */
public class DownloadCounter {

    private static final DownloadCounter instance = new DownloadCounter();
    private final Map<String, Integer> counts = new HashMap<>();

    public static DownloadCounter getInstance() {
        return instance;
    }

    /** Counts one more tap on the item and returns its count, 1 for the first. */
    public synchronized int record(String name) {
        Integer count = counts.get(name);
        int next = count == null ? 1 : count + 1;
        counts.put(name, next);
        return next;
    }
}
