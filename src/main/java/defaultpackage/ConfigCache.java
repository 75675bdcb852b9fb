/*
 * Keeps one shared cache of configuration entries parsed from JSON objects and indexed by integer
 * id. The fromJson override sends each object to cacheEntry, which builds a ConfigEntry and stores
 * it in a map. Lookups return null until the first entry is cached. Each entry reads its fields by
 * keys from StringLookup and passes three of its string fields through StringCipher.decode.
 */
package defaultpackage;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfigCache extends BaseConfigCache {

    /**
     * Created by cacheEntry, so it stays null until the first entry is parsed; an entry whose id
     * is already present replaces the earlier one.
     */
    private Map<Integer, ConfigEntry> entriesById;

    private static ConfigCache instance;

    @Override
    protected BaseConfigEntry fromJson(JSONObject json) {
        // Goes through cacheEntry, so every parsed entry is also indexed by id.
        return cacheEntry(json);
    }


    public ConfigEntry getEntry(int id) {
        // Covers lookups made before anything was cached; an unknown id also yields null from the
        // map.
        if (entriesById != null) {
            return entriesById.get(id);
        }
        return null;
    }

    protected ConfigEntry cacheEntry(JSONObject entryJson) {
        if (entriesById == null) {
            entriesById = new HashMap();
        }
        ConfigEntry entry = ConfigEntry.create(entryJson);
        // Example: two objects both with id 7 leave only the second; objects without an id key are
        // stored under 0.
        entriesById.put(entry.getId(), entry);
        return entry;
    }

    /**
     * Creates and initializes the instance only on the first call; later calls return it without
     * initializing again.
     */
    public static ConfigCache getInstance() {
        if (instance != null) {
            return instance;
        }
        StringLookup.resolve("");
        instance = new ConfigCache();
        instance.initialize(25,
                StringLookup.resolve(""));
        return instance;
    }

    public static class ConfigEntry extends BaseConfigEntry {

        private String label = "";
        private String description = "";
        private int sortOrder = 0;
        private String url = "";
        private String imageUrl = "";
        private String category = "";
        private String iconUrl = "";
        private String linkUrl = "";
        private String thumbnailUrl = "";
        private boolean hidden = false;
        private int version = 1;
        /**
         * Starts true, but populate sets it false when its key is missing or 0.
         */
        private boolean enabled = true;
        private String extra = "";
        private long startTime = 0;
        private long endTime = 0;
        private int priority = 999;
        private String type = "";
        private int id = 0;


        /**
         * Whether this entry is enabled.
         */
        public boolean isEnabled() {
            return enabled;
        }

        public int getId() {
            return id;
        }

        public static ConfigEntry create(JSONObject json) {
            ConfigEntry entry = new ConfigEntry();
            entry.populate(json);
            return entry;
        }

        @Override
        protected void populate(JSONObject json) {
            // Base fields are filled before this class reads its own keys.
            super.populate(json);
            type = json.optString(StringLookup.resolve(""), "");
            category = json.optString(StringLookup.resolve(""), "");
            id = json.optInt(StringLookup.resolve(""), 0);
            label = json.optString(StringLookup.resolve(""), "");
            description = json.optString(StringLookup.resolve(""), "");
            // The default of 1 here differs from the field's initial 0, so a parsed entry without
            // this key gets 1.
            sortOrder = json.optInt(StringLookup.resolve(""), 1);
            url = json.optString(StringLookup.resolve(""), "");
            imageUrl = json.optString(StringLookup.resolve(""), "");
            iconUrl = json.optString(StringLookup.resolve(""), "");
            linkUrl = json.optString(StringLookup.resolve(""), "");
            thumbnailUrl = json.optString(StringLookup.resolve(""), "");
            // Any non-zero number, such as 2 or -1, counts as true.
            hidden = json.optInt(StringLookup.resolve(""), 0) != 0;
            version = json.optInt(StringLookup.resolve(""), 1);
            enabled = json.optInt(StringLookup.resolve(""), 0) != 0;
            extra = json.optString(StringLookup.resolve(""), "");
            startTime = json.optInt(StringLookup.resolve(""), 0);
            endTime = json.optInt(StringLookup.resolve(""), 0);
            priority = json.optInt(StringLookup.resolve(""), 999);

            // Only non-empty values are decoded, so absent fields stay "". If a decode throws, the
            // error is dropped and that field and the ones after it keep their raw JSON text.
            try {
                if (!TextUtils.isEmpty(url)) {
                    url = StringCipher.decode(url);
                }
                if (!TextUtils.isEmpty(imageUrl)) {
                    imageUrl = StringCipher.decode(imageUrl);
                }
                if (!TextUtils.isEmpty(thumbnailUrl)) {
                    thumbnailUrl = StringCipher.decode(thumbnailUrl);
                }
            } catch (Throwable e) {
            }
        }
    }
}
