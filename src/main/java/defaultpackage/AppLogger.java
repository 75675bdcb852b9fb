package defaultpackage;

import android.util.Log;

/**
 * The log of the component helpers: a tag per class, lines and errors written to the log.
 */
public class AppLogger {

    private static final AppLogger INSTANCE = new AppLogger();

    public static String createTag(String name) {
        return "Melbera." + name;
    }

    public static AppLogger get() {
        return INSTANCE;
    }

    public void log(String tag, String message) {
        Log.d(tag, message);
    }

    public void logError(String tag, String message, Exception e) {
        Log.e(tag, message, e);
    }
}
