package defaultpackage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the placement ad SDK's permission check: whether the app may read the phone state.
 */
class PermissionUtil {

    static boolean hasPermissions(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
