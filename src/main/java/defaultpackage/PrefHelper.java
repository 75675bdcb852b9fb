/*
 * A lazily built singleton over one private SharedPreferences file, so every caller reads and
 * writes the same counters; a read of a missing key returns the given default.
 */
package defaultpackage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named int and long values kept in SharedPreferences, for the ad display counters.
 */
public class PrefHelper {

    private static PrefHelper instance;

    private final SharedPreferences prefs;

    private PrefHelper(Context context) {
        prefs = context.getSharedPreferences("pref_helper", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context from
     * AppContextHolder must be available by then.
     */
    public static synchronized PrefHelper getInstance() {
        if (instance == null) {
            instance = new PrefHelper(AppContextHolder.getContext());
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getInt already sees the new value.
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
