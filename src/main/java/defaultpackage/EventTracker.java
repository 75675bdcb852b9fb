package defaultpackage;

import android.content.Context;
import android.util.Log;

/**
 * A statistics reporter for one screen, identified by its source id. There is no statistics
 * server, so it only writes to the log.
 */
public class EventTracker {

    public EventTracker(Context context, int source) {
        Log.i("EventTracker", "source " + source);
    }
}
