package defaultpackage;

import android.util.Log;

/**
 * Reports that the user is in a session when a screen comes to the foreground. There is no
 * statistics server, so the report is written to the log.
 */
public class SessionTracker {

    private static final SessionTracker instance = new SessionTracker();

    public static SessionTracker getInstance() {
        return instance;
    }

    public void track() {
        Log.i("SessionTracker", "session active");
    }
}
