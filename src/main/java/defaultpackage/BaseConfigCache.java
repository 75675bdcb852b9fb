package defaultpackage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ox.component.log.RLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A config list kept on the device: the stored form is {"time": ms, "entries": [...]} in the
 * preferences "config_<id>" under the config's key. A list younger than EXPIRY_MS is read into
 * entries through fromJson; an older one has expired and gives none (there is no config server
 * here to fetch a newer one).
 */
public abstract class BaseConfigCache {

    public static final long EXPIRY_MS = 24 * 60 * 60 * 1000L;

    protected abstract BaseConfigEntry fromJson(JSONObject json);

    public void initialize(int id, String key) {
        Context context = AppContextHolder.getContext();
        SharedPreferences prefs = context.getSharedPreferences("config_" + id, Context.MODE_PRIVATE);
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return;
        }
        try {
            JSONObject config = new JSONObject(stored);
            if (System.currentTimeMillis() - config.optLong("time") >= EXPIRY_MS) {
                return;
            }
            JSONArray entries = config.optJSONArray("entries");
            for (int i = 0; entries != null && i < entries.length(); i++) {
                fromJson(entries.getJSONObject(i));
            }
        } catch (Exception e) {
            RLog.w("BaseConfigCache", "unreadable config " + id + ": " + e);
        }
    }
}
