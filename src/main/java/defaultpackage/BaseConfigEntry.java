package defaultpackage;

import org.json.JSONObject;

/**
 * One entry of a config list; subclasses read their fields in populate.
 */
public class BaseConfigEntry {

    protected void populate(JSONObject json) {
    }
}
