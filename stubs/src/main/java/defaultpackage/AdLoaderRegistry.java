package defaultpackage;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad aggregator's registry: keeps each loader with its request.
 */
class AdLoaderRegistry {

    private static final AdLoaderRegistry INSTANCE = new AdLoaderRegistry();

    private final Map<Object, Object> requests = new HashMap<>();
    private Context context;

    static AdLoaderRegistry getInstance() {
        return INSTANCE;
    }

    void init(Context context) {
        this.context = context.getApplicationContext();
    }

    void register(Object loader, Object request) {
        requests.put(loader, request);
    }
}
