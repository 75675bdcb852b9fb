package defaultpackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.melbera.camera.R;
import com.melbera.camera.ui.entrance.EntranceFragment;

/**
 * The request the home screen keeps for a quiet moment of the launch: the one-time question
 * whether the app may show over other apps (the permission the home feed and the detail screens
 * follow up, asked at most once through AppPreferences.shouldRequestOverlayPermission). Allow opens
 * the system screen for it.
 */
public class PendingDialog {
    private final Activity activity;
    private AlertDialog dialog;

    public PendingDialog(Activity activity) {
        this.activity = activity;
    }

    public boolean isDisplayed() {
        return dialog != null && dialog.isShowing();
    }

    public void display() {
        if (activity.isFinishing() || !AppPreferences.shouldRequestOverlayPermission()
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
            return;
        }
        AppPreferences.setShouldRequestOverlayPermission(false);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.pending_overlay_title)
                .setMessage(R.string.pending_overlay_message)
                .setNegativeButton(R.string.pending_overlay_later, null)
                .setPositiveButton(R.string.pending_overlay_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The home feed follows the answer up, so the result goes to its fragment.
                        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof EntranceFragment) {
                                OverlayPermissionHelper.requestPermission(fragment);
                            }
                        }
                    }
                })
                .show();
    }
}
