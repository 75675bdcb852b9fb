/*
 * Turns one of the app's own components on or off through the PackageManager and logs the outcome.
 * The DONT_KILL_APP flag keeps the running process alive across the change. Any exception is
 * caught and logged with the class name instead of reaching the caller.
 */
package defaultpackage;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class PackageManagerHelper {

    private static final String TAG = AppLogger.createTag("PackageManagerHelper");

    public static void setComponentEnabled(Context context, Class classInfo,
                                           boolean enabled) {
        try {
            context.getPackageManager()
                    .setComponentEnabledSetting(
                            new ComponentName(context, classInfo.getName()),
                            enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
            AppLogger.get().log(
                    TAG,
                    String.format("%s %s", classInfo.getName(),
                            enabled ? "enabled" : "disabled"));
        } catch (Exception e) {
            AppLogger.get().logError(TAG, String.format("%s could not be %s", classInfo.getName(),
                    enabled ? "enabled" : "disabled"), e);
        }
    }
}
