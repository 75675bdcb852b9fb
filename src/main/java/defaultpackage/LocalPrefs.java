package defaultpackage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's local counters, kept in one SharedPreferences file.
 */
public class LocalPrefs {
    private static LocalPrefs instance;
    private final Context context;
    private final SharedPreferences prefs;

    private LocalPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("local_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized LocalPrefs getInstance() {
        if (instance == null || instance.context != AppContextHolder.getContext()) {
            instance = new LocalPrefs(AppContextHolder.getContext());
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
