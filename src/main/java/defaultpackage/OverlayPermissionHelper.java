package defaultpackage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the permissions the app needs: drawing over other apps (from the system settings
 * screen) and runtime permissions such as storage.
 */
public class OverlayPermissionHelper {

    /** The request code the answer comes back with in onActivityResult. */
    private static final int REQUEST_CODE = 4008;

    /** True when the runtime permission is not granted yet. */
    public static boolean isDenied(String permission) {
        return ContextCompat.checkSelfPermission(AppContextHolder.getContext(), permission)
                != PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the system screen where the user lets this app draw over other apps. */
    public static void requestPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** As above, with the answer delivered to the fragment's onActivityResult. */
    public static void requestPermission(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + fragment.getActivity().getPackageName())), REQUEST_CODE);
        }
    }

    /** Asks for a runtime permission; the answer comes to onRequestPermissionsResult. */
    public static boolean requestPermission(Activity activity, int requestCode, String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return true;
    }

    /** As above, with the answer delivered to the fragment. */
    public static boolean requestPermission(Fragment fragment, int requestCode, String permission) {
        fragment.requestPermissions(new String[]{permission}, requestCode);
        return true;
    }
}
