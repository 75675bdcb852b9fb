package defaultpackage;

import android.content.Context;

/**
 * The remotely configured ad switches. There is no config server here, so every read answers
 * the default: switches off, strings absent (the callers fall back to their own defaults).
 */
public class AdSwitch {

    public static final String PRIVACY_ALARM_TAG = "privacy_alarm";

    public static final AdSwitch config = new AdSwitch();

    final Context context;

    private AdSwitch() {
        context = AppContextHolder.getContext();
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isDebugMode() {
        return false;
    }

    public boolean isTestMode() {
        return false;
    }

    public String getString(String key) {
        return null;
    }
}
