package defaultpackage;

import android.content.pm.ApplicationInfo;

/**
 * Whether this is a debug build: the application is marked debuggable.
 */
public class DebugFlags {

    public static boolean isDebug() {
        return (AppContextHolder.getContext().getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
